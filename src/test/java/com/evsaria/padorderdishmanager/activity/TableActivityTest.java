/*
 * Robolectric tests of the desk-choosing screen, run against the four desks served through
 * ServerTest. Each test starts TableActivity, waits for the grid to fill, then taps desks and
 * buttons. It checks each desk's drawable, the toasts, and the Intent the screen starts or
 * returns. Orders opened with openOrder beforehand change a desk's state, and so change where
 * confirm leads.
 */
package com.evsaria.padorderdishmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.ServerTest;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.bean.TableInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class TableActivityTest extends ServerTest {
    /**
     * Order contents for openOrder: one entry, dish 101, two portions at 28.0, which the third
     * test reads back as one dish with count 2.
     */
    private static final String ONE_CHICKEN = "[{\"dishId\":101,\"nums\":2,\"price\":\"28.0\",\"unitCodeName\":\"份\",\"tastes\":\"微辣\"}]";

    private TableActivity tables;
    private GridView grid;

    /**
     * The grid may fill after setupActivity returns, so tests wait for all four desks before
     * reading or tapping items.
     */
    private void startTables() {
        tables = Robolectric.setupActivity(TableActivity.class);
        grid = tables.findViewById(R.id.table_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 4);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<TableInfo> desks(Intent intent) {
        return (ArrayList<TableInfo>) intent.getSerializableExtra("tables");
    }

    @Test
    public void freeDesksAreChosenAndHandedToOrdering() {
        startTables();
        assertEquals(R.drawable.table_idle, drawnState(grid, 0));
        assertEquals(R.drawable.table_booked, drawnState(grid, 3));

        click(tables, R.id.confirm_btn);
        assertEquals("请选择餐桌", ShadowToast.getTextOfLatestToast());

        tapItem(grid, 0);
        tapItem(grid, 2);
        // A chosen desk switches to the select_ form of its drawable.
        assertEquals(R.drawable.select_table_idle, drawnState(grid, 0));
        click(tables, R.id.confirm_btn);
        OrderDishActivity ordering = next(tables, OrderDishActivity.class);
        ArrayList<TableInfo> chosen = desks(ordering.getIntent());
        // The desks arrive in tap order: position 0 is A1, and position 2 carries desk id 3.
        assertEquals(2, chosen.size());
        assertEquals("A1", chosen.get(0).getName());
        assertEquals(3, chosen.get(1).getDeskId());
    }

    @Test
    public void choiceKeepsTheFirstDesksStateAndRefusesBookedDesks() throws Exception {
        // Desk id 2 sits at position 1, so the order opened on it draws that item as opened.
        openOrder("2", ONE_CHICKEN);
        startTables();
        assertEquals(R.drawable.table_opened, drawnState(grid, 1));

        tapItem(grid, 3);
        assertEquals("该桌已经被预定", ShadowToast.getTextOfLatestToast());
        // After idle desk 0 is chosen, opened desk 1 is refused and keeps its plain drawable,
        // because a choice holds only desks in the first desk's state.
        tapItem(grid, 0);
        tapItem(grid, 1);
        assertEquals(R.drawable.table_opened, drawnState(grid, 1));
        // Dropping desk 0 empties the choice, so desk 1 may then be chosen.
        tapItem(grid, 0);
        assertEquals(R.drawable.table_idle, drawnState(grid, 0));
        tapItem(grid, 1);
        assertEquals(R.drawable.select_table_opened, drawnState(grid, 1));
    }

    @Test
    public void openedDeskLoadsItsOrderBeforeTheOrderScreen() throws Exception {
        openOrder("2", ONE_CHICKEN);
        startTables();
        tapItem(grid, 1);
        click(tables, R.id.confirm_btn);
        // The desk's dishes travel in the started Intent, so the test polls until the Intent
        // appears instead of reading it at once.
        waitFor(() -> shadowOf(tables).peekNextStartedActivity() != null);
        Intent intent = shadowOf(tables).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("orderId", 0));
        assertEquals(1, intent.getIntExtra("isFromTable", 0));
        @SuppressWarnings("unchecked")
        ArrayList<SelectedDishInfo> ordered = (ArrayList<SelectedDishInfo>) intent.getSerializableExtra("orderedDish");
        assertEquals("宫保鸡丁", ordered.get(0).getName());
        assertEquals(2.0, ordered.get(0).getCount(), 0);
        assertEquals(1, ordered.get(0).getIsOrder());
        assertNull(desks(intent).get(0).getFacingOrderCode());
    }

    @Test
    public void deskWithSeveralOrdersAsksWhichOne() throws Exception {
        openOrder("1", ONE_CHICKEN);
        openOrder("1", ONE_CHICKEN);
        startTables();
        tapItem(grid, 0);
        // Two orders on desk id 1 bring up a list of both; choosing the second passes its code
        // DD1002 on with the desk.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        click(tables, R.id.confirm_btn);
        waitFor(() -> shadowOf(tables).peekNextStartedActivity() != null);
        assertEquals("DD1002", desks(shadowOf(tables).getNextStartedActivity()).get(0).getFacingOrderCode());
    }

    @Test
    public void pickingForTheOrderScreenHandsTheDesksBack() {
        // With isFromTable 1, confirm finishes the screen and returns the chosen desks instead of
        // starting an order screen.
        Intent pick = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TableActivity.class)
                .putExtra("isFromTable", 1);
        tables = Robolectric.buildActivity(TableActivity.class, pick).setup().get();
        grid = tables.findViewById(R.id.table_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        tapItem(grid, 2);
        click(tables, R.id.confirm_btn);
        assertTrue(tables.isFinishing());
        assertEquals("A3", desks(shadowOf(tables).getResultIntent()).get(0).getName());
    }

    @Test
    public void freshReloadsAndBackOpensTheSettings() throws Exception {
        startTables();
        // This order is opened after the grid has loaded, so desk id 3 at position 2 shows as
        // opened only once the refresh button reloads the desks.
        openOrder("3", ONE_CHICKEN);
        click(tables, R.id.fresh_btn);
        waitFor(() -> drawnState(grid, 2) == R.drawable.table_opened);
        click(tables, R.id.back_btn);
        next(tables, SystemSettingActivity.class);
        assertTrue(tables.isFinishing());
    }
}
