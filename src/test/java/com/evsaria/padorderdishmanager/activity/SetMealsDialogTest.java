/*
 * Robolectric test of the set-meal dialog, reached from the grid menu of the ordering screen. It
 * checks the rows of groups and dishes, the per-group limit that disables rows, and the portion
 * buttons. It also checks that the confirmed meal returns to the ordering screen with its choices
 * kept. The list field is shared with the row helper, which reads rows through the adapter rather
 * than the laid-out ListView.
 */
package com.evsaria.padorderdishmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.ServerTest;
import com.evsaria.padorderdishmanager.bean.GroupDishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SetMealsDialogTest extends ServerTest {
    /**
     * Set once the dialog is open; row() reads its adapter.
     */
    private ListView list;

    /** Binds every row, as the list does when it shows them, and returns the one asked for. */
    private View row(int position) {
        View asked = null;
        ListAdapter adapter = list.getAdapter();
        // Each call builds fresh views, with no recycled view passed in, for every position from 0
        // up.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (i == position) {
                asked = row;
            }
        }
        return asked;
    }

    private String portions(SetMealsDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_number)).getText().toString();
    }

    @Test
    public void mealIsChosenWithinGroupLimitsAndReachesTheOrdering() {
        OrderDishActivity ordering = openOrdering();
        click(ordering, R.id.view_02);
        LinearLayout sections = ordering.findViewById(R.id.word_menu_ll);
        tapItem((GridView) sections.getChildAt(1).findViewById(R.id.grid_view), 0);
        SetMealsDialog dialog = next(ordering, SetMealsDialog.class);
        list = dialog.findViewById(R.id.lv_set_meals);
        // The adapter is set only after the dialog loads the meal, so the test waits until it
        // exists.
        waitFor(() -> list.getAdapter() != null);
        // The seven rows mix group titles and dishes. Row 0 is a group title, and row 4 is the
        // title of a group whose dish is already chosen and cannot be changed.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("主菜", ((TextView) row(0).findViewById(R.id.title_name)).getText().toString());
        assertEquals("(已选菜且不可更改)", ((TextView) row(4).findViewById(R.id.title_name2)).getText().toString());
        ListAdapter adapter = list.getAdapter();
        // Row 2 is bound into the view made for row 1 and must come out with no taste buttons, so
        // taste buttons from a reused view are not carried over.
        View tasteless = adapter.getView(2, adapter.getView(1, null, list), list);
        assertEquals(0, ((RadioGroup) tasteless.findViewById(R.id.group_kou_wei)).getChildCount());

        // Confirming before every group is filled shows a toast and keeps the dialog open.
        click(dialog, R.id.confirm_btn);
        assertEquals("套餐菜品没有选够，请继续添加菜品", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());

        // Choosing rows 1 and 2 reaches the limit of their group, so row 3 is disabled.
        row(1).performClick();
        row(2).performClick();
        assertFalse(row(3).isEnabled());
        // Binding row 1 into row 3's disabled view gives an enabled row, so the enabled state is
        // reset on reuse.
        assertTrue(adapter.getView(1, row(3), list).isEnabled());
        // Deselecting row 2 frees a place and row 3 is enabled again; choosing row 3 then disables
        // row 2.
        row(2).performClick();
        assertTrue(row(3).isEnabled());
        row(3).performClick();
        assertFalse(row(2).isEnabled());
        // The second taste of row 1 is picked here; it comes back below as the saved taste "不辣".
        RadioGroup tastes = row(1).findViewById(R.id.group_kou_wei);
        ((RadioButton) tastes.getChildAt(1)).performClick();

        // Portions start at 1, so plus, plus, minus gives 2.
        click(dialog, R.id.btn_plus);
        click(dialog, R.id.btn_plus);
        click(dialog, R.id.btn_reduce);
        assertEquals("份数：2", portions(dialog));
        click(dialog, R.id.btn_zero);
        assertEquals("份数：0", portions(dialog));
        // Minus at 0 leaves 0; the count does not go negative.
        click(dialog, R.id.btn_reduce);
        assertEquals("份数：0", portions(dialog));
        click(dialog, R.id.btn_plus);
        click(dialog, R.id.btn_plus);

        // Two portions at 58.00 each give 116.00.
        click(dialog, R.id.confirm_btn);
        assertTrue(dialog.isFinishing());
        handBack(ordering, dialog);
        assertEquals("2份", ((TextView) ordering.findViewById(R.id.total_order_quantity)).getText().toString());
        assertEquals("116.00元", ((TextView) ordering.findViewById(R.id.jia_ge)).getText().toString());

        // Tapping the meal again starts the dialog with the saved line, in which four group dishes
        // are marked chosen.
        tapItem((GridView) sections.getChildAt(1).findViewById(R.id.grid_view), 0);
        SelectedDishInfo meal = (SelectedDishInfo) shadowOf(ordering)
                .getNextStartedActivity().getSerializableExtra("selectedDishInfos");
        int chosen = 0;
        for (GroupDishInfo dish : meal.getListGroupDishInfos()) {
            chosen += dish.isChoose() ? 1 : 0;
        }
        assertEquals(4, chosen);
        assertEquals("不辣", meal.getListGroupDishInfos().get(1).getTaste());
    }
}
