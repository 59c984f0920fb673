/*
 * Robolectric tests of the dialog that sets the quantity, taste and remark of one order line. One
 * test goes through the ordering screen and hands the confirmed line back to check the totals,
 * including taking a line out by setting it to zero. The other two build the dialog straight from
 * an intent: one checks how a saved taste is restored, the other how the keypad edits the quantity
 * text.
 */
package com.evsaria.padorderdishmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.ServerTest;
import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OrderDishDialogTest extends ServerTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the given keypad buttons in order, one click per id.
     */
    private static void keys(OrderDishDialog dialog, int... ids) {
        for (int id : ids) {
            click(dialog, id);
        }
    }

    /** Taps the pager's first page, opens the dialog it asks for, and returns it. */
    private static OrderDishDialog tapFirstPicture(OrderDishActivity ordering) {
        page((ViewPager) ordering.findViewById(R.id.view_pager), 0).performClick();
        return next(ordering, OrderDishDialog.class);
    }

    @Test
    public void dishLineWithQuantityTasteAndRemarkReachesTheOrdering() {
        OrderDishActivity ordering = openOrdering();
        OrderDishDialog dialog = tapFirstPicture(ordering);
        assertEquals("宫保鸡丁", text(dialog, R.id.dish_name_tv));
        assertEquals("1", text(dialog, R.id.dish_quantity_tv));
        LinearLayout tastes = dialog.findViewById(R.id.taste_ll);
        // Each taste is a CheckBox in the first row of taste_ll; child 1 is the second taste
        // listed for the dish.
        CheckBox medium = (CheckBox) ((LinearLayout) tastes.getChildAt(0)).getChildAt(1);
        assertEquals("中辣", medium.getText().toString());
        medium.setChecked(true);
        // The first key replaces the starting 1, so the quantity becomes 2, not 12.
        keys(dialog, R.id.keyboard_2);
        ((EditText) dialog.findViewById(R.id.dish_remark_et)).setText("少盐");
        click(dialog, R.id.confirm_btn);
        assertTrue(dialog.isFinishing());
        // Confirming finishes with RESULT_OK and puts the line in the "selectedDish" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        SelectedDishInfo line = (SelectedDishInfo) shadowOf(dialog).getResultIntent().getSerializableExtra("selectedDish");
        assertEquals("中辣", line.getTaste());
        assertEquals("少盐", line.getRemark());
        handBack(ordering, dialog);
        assertEquals("2份", text(ordering, R.id.total_order_quantity));
        // Two portions at 28.00 each give 56.00.
        assertEquals("56.00元", text(ordering, R.id.jia_ge));

        // Tapping the same picture again edits the existing line, so the dialog shows the saved
        // quantity 2 with the taste still checked.
        OrderDishDialog edit = tapFirstPicture(ordering);
        assertEquals("2", text(edit, R.id.dish_quantity_tv));
        assertTrue(((CheckBox) ((LinearLayout) ((LinearLayout) edit.findViewById(R.id.taste_ll)).getChildAt(0))
                .getChildAt(1)).isChecked());
        // btn_zero sets the quantity to 0; after confirming, no lines remain and the total
        // quantity view is hidden.
        click(edit, R.id.btn_zero);
        click(edit, R.id.confirm_btn);
        handBack(ordering, edit);
        assertEquals(View.INVISIBLE, ordering.findViewById(R.id.total_order_quantity).getVisibility());
    }

    @Test
    public void savedTasteChecksOnlyTheTasteOfThatName() {
        // The line is built by hand and passed as a saved line in "selectedDishInfos", not as a
        // new dish in "dish".
        SelectedDishInfo saved = new SelectedDishInfo();
        saved.setName("宫保鸡丁");
        saved.setUnitCodename("份");
        saved.setCount(1);
        saved.setTastes("辣,微辣");
        // "辣" is also a substring of "微辣", so the checks below show that the saved taste is
        // matched by whole name: only the second box is ticked.
        saved.setTaste("微辣");
        saved.setRemark("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDishDialog.class).putExtra("selectedDishInfos", saved);
        OrderDishDialog dialog = Robolectric.buildActivity(OrderDishDialog.class, intent).setup().get();
        LinearLayout tastes = (LinearLayout) ((LinearLayout) dialog.findViewById(R.id.taste_ll)).getChildAt(0);
        assertFalse(((CheckBox) tastes.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) tastes.getChildAt(1)).isChecked());
        click(dialog, R.id.confirm_btn);
        SelectedDishInfo line = (SelectedDishInfo) shadowOf(dialog).getResultIntent().getSerializableExtra("selectedDish");
        assertEquals("微辣", line.getTaste());
    }

    @Test
    public void keypadEditsTheQuantity() {
        DishInfo dish = new DishInfo();
        dish.setName("米饭");
        dish.setTaste("");
        // A bare dish with an empty taste string, passed as a new dish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDishDialog.class).putExtra("dish", dish);
        OrderDishDialog dialog = Robolectric.buildActivity(OrderDishDialog.class, intent).setup().get();

        // The first key replaces the starting value, so 5 shows "5".
        keys(dialog, R.id.keyboard_5);
        assertEquals("5", text(dialog, R.id.dish_quantity_tv));
        // A second decimal point is ignored: 2, point, point, 5 gives "52.5".
        keys(dialog, R.id.keyboard_2, R.id.keyboard_p, R.id.keyboard_p, R.id.keyboard_5);
        assertEquals("52.5", text(dialog, R.id.dish_quantity_tv));
        // Each keyboard_d removes the last character: first the 5, then the point.
        keys(dialog, R.id.keyboard_d, R.id.keyboard_d);
        assertEquals("52", text(dialog, R.id.dish_quantity_tv));
        // The text stops at six characters, so the 8 after "523467" is dropped.
        keys(dialog, R.id.keyboard_3, R.id.keyboard_4, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8);
        assertEquals("523467", text(dialog, R.id.dish_quantity_tv));
        // btn_zero resets to zero, a typed 0 keeps the single zero, and the 9 then replaces it.
        keys(dialog, R.id.btn_zero, R.id.keyboard_0, R.id.keyboard_9);
        assertEquals("9", text(dialog, R.id.dish_quantity_tv));
        // Deleting the only digit and typing a point starts from zero, giving "0.1".
        keys(dialog, R.id.keyboard_d, R.id.keyboard_p, R.id.keyboard_1);
        assertEquals("0.1", text(dialog, R.id.dish_quantity_tv));
        // Four deletes on the three characters of "0.1" go past empty without failing, and the
        // confirmed count is 0.0.
        keys(dialog, R.id.keyboard_d, R.id.keyboard_d, R.id.keyboard_d, R.id.keyboard_d);
        click(dialog, R.id.confirm_btn);
        SelectedDishInfo line = (SelectedDishInfo) shadowOf(dialog).getResultIntent().getSerializableExtra("selectedDish");
        assertEquals(0.0, line.getCount(), 0);
    }
}
