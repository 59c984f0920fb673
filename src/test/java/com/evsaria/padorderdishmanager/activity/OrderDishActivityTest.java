/*
 * Robolectric tests drive the dish ordering screen in its two menu modes against the stub
 * restaurant server that ServerTest sets up. The picture-mode test walks through the categories,
 * the link from list to pager, search, and a round trip to the order screen. The grid-mode test
 * checks three things: plain dishes are added with one tap, an already chosen dish or a set meal
 * opens its dialog instead, and the mode and the hidden-title setting still hold when the screen
 * is opened again. Each dialog or order screen is built from the intent the ordering screen
 * starts, and is then passed to handBack before the ordering screen is checked again.
 */
package com.evsaria.padorderdishmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.ServerTest;
import com.evsaria.padorderdishmanager.api.PrefUtils;
import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.bean.TableInfo;
import com.evsaria.padorderdishmanager.common.SharePrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class OrderDishActivityTest extends ServerTest {

    /**
     * Reads the text of a view by id; the view must be a TextView or the cast fails.
     */
    private static String text(OrderDishActivity ordering, int id) {
        return ((TextView) ordering.findViewById(id)).getText().toString();
    }

    /**
     * In grid mode word_menu_ll holds one section per category, indexed from 0 in the order of the
     * category buttons, so index 1 is the set-meal category.
     */
    private static GridView grid(OrderDishActivity ordering, int category) {
        LinearLayout sections = ordering.findViewById(R.id.word_menu_ll);
        return sections.getChildAt(category).findViewById(R.id.grid_view);
    }

    @Test
    public void pictureModeShowsTheCategoryPicturesAndSearches() {
        OrderDishActivity ordering = openOrdering();
        LinearLayout categories = ordering.findViewById(R.id.dishes_types_ll);
        // The stub menu has three categories, and the first is selected on open, so its name is
        // also the list title.
        assertEquals(3, categories.getChildCount());
        assertEquals("热菜", ((Button) categories.getChildAt(0)).getText().toString());
        assertEquals("热菜", text(ordering, R.id.dishes_list_title));
        ListView list = ordering.findViewById(R.id.dishes_list_view);
        assertEquals(3, list.getAdapter().getCount());
        // "1/3" matches the three list rows and the three pager pages of the first category.
        assertEquals("1/3", text(ordering, R.id.pagination_tv));
        assertTrue(text(ordering, R.id.dish_name_tv3).startsWith("宫保鸡丁"));
        ViewPager pager = ordering.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 shows the first dish's picture, which is 160 pixels wide.
        assertEquals(160, ((BitmapDrawable) page(pager, 0).getDrawable()).getBitmap().getWidth());

        // Tapping list row 1 moves the pager to page 1 and shows that dish's name.
        tapItem(list, 1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(text(ordering, R.id.dish_name_tv3).startsWith("鱼香肉丝"));

        // Switching to the second category replaces the list; it has one entry, hence "1/1".
        categories.getChildAt(1).performClick();
        assertEquals("套餐", text(ordering, R.id.dishes_list_title));
        assertEquals("1/1", text(ordering, R.id.pagination_tv));

        EditText search = ordering.findViewById(R.id.search_et);
        search.requestFocus();
        // Typing into the search box replaces the category list with search results; "鱼" matches
        // two dishes.
        search.setText("鱼");
        assertEquals("搜索结果", text(ordering, R.id.dishes_list_title));
        assertEquals(2, list.getAdapter().getCount());

        // Page 0 now belongs to the first search hit, so tapping it starts OrderDishDialog with
        // that dish in the "dish" extra, not the first dish of a category.
        page(pager, 0).performClick();
        Intent dialog = shadowOf(ordering).getNextStartedActivity();
        assertEquals(OrderDishDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("鱼香肉丝", ((DishInfo) dialog.getSerializableExtra("dish")).getName());
        // The dialog is confirmed at its starting quantity, so one line is added before it is
        // handed back.
        OrderDishDialog add = Robolectric.buildActivity(OrderDishDialog.class, dialog).setup().get();
        click(add, R.id.confirm_btn);
        handBack(ordering, add);

        // back from the order screen while the search shows no dish
        search.setText("无此菜");
        assertEquals(0, list.getAdapter().getCount());
        // The test leaves for the order screen and comes back through go_on_order; the empty
        // search result must still be showing afterwards.
        click(ordering, R.id.have_order_ll);
        OrderActivity order = next(ordering, OrderActivity.class);
        click(order, R.id.go_on_order);
        handBack(ordering, order);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void gridModeAddsPlainDishesAndIsRemembered() {
        OrderDishActivity ordering = openOrdering();
        // view_02 switches to grid mode and stores show type 1.
        click(ordering, R.id.view_02);
        assertEquals(1, PrefUtils.getShowType(ordering));
        LinearLayout sections = ordering.findViewById(R.id.word_menu_ll);
        assertEquals(3, sections.getChildCount());
        // While the hidden-title setting is off, each category section shows its title.
        assertEquals(View.VISIBLE, sections.getChildAt(0).findViewById(R.id.classify_title).getVisibility());

        LinearLayout categories = ordering.findViewById(R.id.dishes_types_ll);
        categories.getChildAt(1).performClick();
        TextView setTitle = sections.getChildAt(1).findViewById(R.id.select_dishtype);
        // Choosing a category in grid mode colours that section's title red_1.
        assertEquals(ordering.getColor(R.color.red_1), setTitle.getCurrentTextColor());

        GridView hot = grid(ordering, 0);
        // Plain dishes are added straight from the grid, one portion per tap, with no dialog: dish
        // 0 at 28.00 plus dish 1 at 22.50 gives 2 portions and 50.50.
        tapItem(hot, 0);
        tapItem(hot, 1);
        assertEquals("2份", text(ordering, R.id.total_order_quantity));
        assertEquals("50.50元", text(ordering, R.id.jia_ge));
        assertNull(shadowOf(ordering).getNextStartedActivity());

        // Tapping a dish that is already in the order opens OrderDishDialog on its saved line,
        // which holds count 1.
        tapItem(hot, 0);
        OrderDishDialog edit = next(ordering, OrderDishDialog.class);
        assertEquals(1.0, ((SelectedDishInfo) edit.getIntent().getSerializableExtra("selectedDishInfos")).getCount(), 0);
        // a weighed portion: the count total 1 + 0.36 is a double with a long fraction
        for (int key : new int[] {R.id.keyboard_0, R.id.keyboard_p, R.id.keyboard_3, R.id.keyboard_6}) {
            click(edit, key);
        }
        // The first key replaces the shown 1, which leaves 0.36. Dish 0 then costs 0.36 × 28.00 =
        // 10.08, and the total is 10.08 + 22.50 = 32.58.
        click(edit, R.id.confirm_btn);
        handBack(ordering, edit);
        assertTrue(text(ordering, R.id.total_order_quantity).startsWith("1.3"));
        assertEquals("32.58元", text(ordering, R.id.jia_ge));

        // The first item of the set-meal grid opens SetMealsDialog instead, with dish type "1" on
        // its line.
        tapItem(grid(ordering, 1), 0);
        Intent meal = shadowOf(ordering).getNextStartedActivity();
        assertEquals(SetMealsDialog.class.getName(), meal.getComponent().getClassName());
        assertEquals("1", ((SelectedDishInfo) meal.getSerializableExtra("selectedDishInfos")).getDishType());

        // The order screen gets both chosen lines in "selectedDishInfos" and the table list in
        // "tables".
        click(ordering, R.id.have_order_ll);
        Intent order = shadowOf(ordering).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<SelectedDishInfo> chosen = (ArrayList<SelectedDishInfo>) order.getSerializableExtra("selectedDishInfos");
        assertEquals(2, chosen.size());
        @SuppressWarnings("unchecked")
        ArrayList<TableInfo> desks = (ArrayList<TableInfo>) order.getSerializableExtra("tables");
        assertEquals("A1", desks.get(0).getName());
        click(ordering, R.id.home_btn);
        assertTrue(ordering.isFinishing());

        // The setting is written straight to the "electronic_menu_sp" preferences, then a fresh
        // screen is opened. It comes up in grid mode from the stored show type, and its section
        // titles are gone.
        new SharePrefHelper(ordering, "electronic_menu_sp").setClissifyTitle(true);
        OrderDishActivity again = openOrdering();
        assertNotNull(again.findViewById(R.id.word_menu_ll));
        LinearLayout againSections = again.findViewById(R.id.word_menu_ll);
        assertEquals(View.GONE, againSections.getChildAt(0).findViewById(R.id.classify_title).getVisibility());
        // Pressing the grid-mode button again while grid mode is showing has no assertion; the
        // test only needs it not to throw.
        click(again, R.id.view_02);
    }
}
