/*
 * Runs the ordering flow end to end against the local server. Dishes are picked on the ordering
 * screen, listed on OrderActivity, confirmed in ConfirmDialog and submitted. Results are checked
 * through the server's order detail endpoint or the refreshed tables screen. The helpers chain
 * screens the way the app does: next starts whichever activity a screen asked for, and handBack
 * delivers a finished screen's result. The cases cover a desk taken by another pad meanwhile,
 * short stock, a refused order, adding to an opened desk, set-meal encoding, and the reviseDish
 * request.
 */
package com.evsaria.padorderdishmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.ServerTest;
import com.evsaria.padorderdishmanager.api.ApiParam;
import com.evsaria.padorderdishmanager.api.RequestAction;
import com.evsaria.padorderdishmanager.bean.DishTypeInfo;
import com.evsaria.padorderdishmanager.bean.GroupDishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.bean.TableInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class OrderActivityTest extends ServerTest {
    /**
     * One line for dish 101 with count 1 and price "28.0" in the menu form the server takes;
     * openOrder and reviseDish use it to stand for another pad's order.
     */
    private static final String ONE_CHICKEN = "[{\"dishId\":101,\"nums\":1,\"price\":\"28.0\",\"unitCodeName\":\"份\",\"tastes\":\"\"}]";

    /** Once the ordering screen has loaded, a first tap in grid mode on each given hot dish. */
    private static OrderDishActivity tapHotDishes(OrderDishActivity ordering, int... hotDishes) {
        click(loaded(ordering), R.id.view_02);
        LinearLayout sections = ordering.findViewById(R.id.word_menu_ll);
        // Each value indexes the first section's grid, so 0, 1 and 2 are its first three dishes.
        for (int dish : hotDishes) {
            tapItem((GridView) sections.getChildAt(0).findViewById(R.id.grid_view), dish);
        }
        return ordering;
    }

    /** Ordering for desk A1 with the given hot dishes. */
    private static OrderDishActivity ordering(int... hotDishes) {
        return tapHotDishes(openOrdering(), hotDishes);
    }

    private static OrderActivity orderScreen(OrderDishActivity ordering) {
        // have_order_ll starts the order list screen for the dishes picked so far.
        click(ordering, R.id.have_order_ll);
        return next(ordering, OrderActivity.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * order_btn, then the confirm dialog with the first waiter, four people and the member found
     * by the given phone (none when null), handed back to the order screen.
     */
    private static void submit(OrderActivity order, String memberPhone) {
        click(order, R.id.order_btn);
        ConfirmDialog confirm = next(order, ConfirmDialog.class);
        Spinner waiters = confirm.findViewById(R.id.waiter_name);
        // Confirm is refused while the waiter list is missing, so the test waits for the spinner
        // to fill first.
        waitFor(() -> waiters.getAdapter() != null);
        ((EditText) confirm.findViewById(R.id.people_count_et)).setText("4");
        if (memberPhone != null) {
            ((EditText) confirm.findViewById(R.id.customer_key)).setText(memberPhone);
            click(confirm, R.id.customer_search_btn);
            // Waiting for the panel makes sure the found member is included in the result.
            waitFor(() -> confirm.findViewById(R.id.customer_msg_ll).getVisibility() == View.VISIBLE);
        }
        click(confirm, R.id.confirm_btn);
        // The confirm result reaches OrderActivity only through handBack, and the order is sent
        // only after that.
        handBack(order, confirm);
    }

    private static void submit(OrderActivity order) {
        submit(order, null);
    }

    private static AlertDialog waitForDialog(String title) {
        // Matching the exact title keeps an older dialog that is still the latest from satisfying
        // the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newOrderOpensTheDeskOnTheServer() throws Exception {
        OrderActivity order = orderScreen(ordering(0, 1));
        ListView list = order.findViewById(R.id.order_list);
        // Dishes 0 and 1 give three rows: the new-dishes header first, then one row per dish.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("新加菜", ((SelectedDishInfo) list.getAdapter().getItem(0)).getName());
        // The header row shows the sum of both dishes, 50.50, with two decimals, while the total
        // text holds 50.5.
        assertEquals("50.50元", text(list.getAdapter().getView(0, null, list).findViewById(R.id.price)));
        assertTrue(text(order.findViewById(R.id.total_tv)).contains("50.5"));
        assertEquals("A1", text(order.findViewById(R.id.order_title_tv)));

        submit(order, "13800000001");
        waitFor(order::isFinishing);
        // A successful new order also closes the ordering screen, which the test reaches through
        // its static instance.
        assertTrue(OrderDishActivity.instance.isFinishing());
        TableActivity tables = TableActivity.instance;
        // The tables screen is refreshed by pressing fresh_btn, and the wait then checks that desk
        // 0 is drawn as opened.
        click(tables, R.id.fresh_btn);
        GridView grid = tables.findViewById(R.id.table_grid_view);
        waitFor(() -> drawnState(grid, 0) == R.drawable.table_opened);

        // Reads order 1 back from the server to check the stored waiter, four guests, member id 7,
        // desk name and both dishes.
        JSONObject detail = post("getorderdetail.ashx", "orderId=1").getJSONObject("result");
        assertEquals("张三", detail.getString("realName"));
        assertEquals("4", detail.getString("pCount"));
        assertEquals("7", detail.getString("mid"));
        assertEquals("A1", detail.getString("deskName"));
        assertEquals(2, detail.getJSONArray("menu").length());
    }

    @Test
    public void orderNeedsNewDishesAndADesk() {
        Intent empty = new Intent(app, OrderActivity.class).putExtra("selectedDishInfos", new ArrayList<SelectedDishInfo>());
        OrderActivity nothing = Robolectric.buildActivity(OrderActivity.class, empty).setup().get();
        // An empty dish list is refused with a toast before a desk is asked for.
        click(nothing, R.id.order_btn);
        assertEquals("请选择菜品", ShadowToast.getTextOfLatestToast());

        download(openSettings());
        // Without a desk in the Intent, the order screen has to ask for one.
        Intent noDesk = new Intent(app, OrderDishActivity.class);
        OrderDishActivity deskless = Robolectric.buildActivity(OrderDishActivity.class, noDesk).setup().get();
        OrderActivity order = orderScreen(tapHotDishes(deskless, 1));
        click(order, R.id.order_btn);
        TableActivity pick = next(order, TableActivity.class);
        // order_btn opens the tables screen in picking mode, marked by isFromTable 1, instead of
        // the confirm dialog.
        assertEquals(1, pick.getIntent().getIntExtra("isFromTable", 0));
        GridView grid = pick.findViewById(R.id.table_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        tapItem(grid, 1);
        click(pick, R.id.confirm_btn);
        handBack(order, pick);
        // Handing back the picked desk sets the title to A2, so the next order_btn goes on to the
        // confirm dialog.
        assertEquals("A2", text(order.findViewById(R.id.order_title_tv)));
        click(order, R.id.order_btn);
        next(order, ConfirmDialog.class);
    }

    @Test
    public void deskTakenMeanwhileIsSharedWhenMerged() throws Exception {
        OrderActivity order = orderScreen(ordering(0));
        // Another pad opens desk 1 after the order list was built, so the submit finds an order
        // already on that desk.
        openOrder("1", ONE_CHICKEN);
        submit(order);
        AlertDialog choice = waitForDialog("该桌已有订单请选择以下操作");
        // Pressing the positive button without picking an item takes the default choice, which
        // shares the desk with the other order.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(order::isFinishing);

        TableActivity tables = TableActivity.instance;
        click(tables, R.id.fresh_btn);
        GridView grid = tables.findViewById(R.id.table_grid_view);
        // Both orders now sit on desk 0 as comma-joined codes, so tapping the desk offers a list
        // of two orders.
        waitFor(() -> "DD1001,DD1002".equals(((TableInfo) grid.getAdapter().getItem(0)).getOrderCode()));
        tapItem(grid, 0);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void addingToTheTakenDeskReportsShortStockFirst() throws Exception {
        OrderActivity order = orderScreen(ordering(2));
        ListView list = order.findViewById(R.id.order_list);
        tapItem(list, 1);
        OrderDishDialog edit = next(order, OrderDishDialog.class);
        // Key 2 followed by confirm sets row 1, the dish itself, to a count of 2.
        click(edit, R.id.keyboard_2);
        click(edit, R.id.confirm_btn);
        handBack(order, edit);
        assertEquals(2.0, ((SelectedDishInfo) list.getAdapter().getItem(1)).getCount(), 0);

        openOrder("1", ONE_CHICKEN);
        submit(order);
        AlertDialog choice = waitForDialog("该桌已有订单请选择以下操作");
        // Item 1 adds the dishes to the order already on the desk, and the server answers that the
        // fish is short with one left.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog shortDishes = waitForDialog("菜品数量不足");
        ListView names = (ListView) shadowOf(shortDishes).getView();
        assertEquals("清蒸鲈鱼    剩余数量：1", names.getAdapter().getItem(0));

        tapItem(list, 1);
        edit = next(order, OrderDishDialog.class);
        // Lowering the count to 1 fits the stock, so the next submit succeeds and the fish becomes
        // the second line of order 1.
        click(edit, R.id.keyboard_1);
        click(edit, R.id.confirm_btn);
        handBack(order, edit);
        submit(order);
        waitFor(order::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        JSONArray menu = post("getorderdetail.ashx", "orderId=1").getJSONObject("result").getJSONArray("menu");
        assertEquals("清蒸鲈鱼", menu.getJSONObject(1).getString("menuName"));
    }

    @Test
    public void refusedOrderToastsAndContinuingHandsTheDishesBack() {
        OrderDishActivity ordering = ordering(0);
        OrderActivity order = orderScreen(ordering);
        // A desk the server refuses orders for, put into a second order screen that holds the same
        // dishes.
        TableInfo booked = new TableInfo();
        booked.setDeskId(4);
        booked.setName("B1");
        ArrayList<TableInfo> desks = new ArrayList<TableInfo>();
        desks.add(booked);
        Intent intent = new Intent(order.getIntent()).putExtra("tables", desks);
        OrderActivity refused = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        submit(refused);
        // A refusal is reported only as a toast.
        waitFor(() -> "提交失败请重试".equals(ShadowToast.getTextOfLatestToast()));

        // go_on_order finishes with result code 2, and handing that back restores the one picked
        // dish on the ordering screen.
        click(order, R.id.go_on_order);
        assertTrue(order.isFinishing());
        assertEquals(2, shadowOf(order).getResultCode());
        handBack(ordering, order);
        assertEquals("1份", text(ordering.findViewById(R.id.total_order_quantity)));
    }

    @Test
    public void openedDeskShowsItsOrderAndTakesMoreDishes() throws Exception {
        openOrdering();
        // Another pad opens desk 2, and the refresh then waits for that desk's state to become 1.
        openOrder("2", ONE_CHICKEN);
        TableActivity tables = TableActivity.instance;
        click(tables, R.id.fresh_btn);
        GridView grid = tables.findViewById(R.id.table_grid_view);
        waitFor(() -> ((TableInfo) grid.getAdapter().getItem(1)).getState() == 1);
        tapItem(grid, 1);
        click(tables, R.id.confirm_btn);
        // For an opened desk, confirm first loads the order from the server and only then starts
        // the order screen, hence the wait.
        waitFor(() -> shadowOf(tables).peekNextStartedActivity() != null);
        OrderActivity order = next(tables, OrderActivity.class);
        ListView list = order.findViewById(R.id.order_list);
        // Rows start with the already-ordered header, followed by the dish that was already on the
        // order.
        assertEquals("已点菜", ((SelectedDishInfo) list.getAdapter().getItem(0)).getName());
        assertEquals("宫保鸡丁", ((SelectedDishInfo) list.getAdapter().getItem(1)).getName());

        click(order, R.id.go_on_order);
        OrderDishActivity more = tapHotDishes(next(order, OrderDishActivity.class), 1);
        click(more, R.id.have_order_ll);
        // In this flow have_order_ll finishes the ordering screen, and its list is handed back so
        // the new-dishes header moves to the top.
        assertTrue(more.isFinishing());
        handBack(order, more);
        assertEquals("新加菜", ((SelectedDishInfo) list.getAdapter().getItem(0)).getName());
        click(order, R.id.order_btn);
        ConfirmDialog confirm = next(order, ConfirmDialog.class);
        // The member panel is hidden when dishes are added to an opened order.
        assertEquals(View.GONE, confirm.findViewById(R.id.customer).getVisibility());
        Spinner waiters = confirm.findViewById(R.id.waiter_name);
        waitFor(() -> waiters.getAdapter() != null);
        click(confirm, R.id.confirm_btn);
        handBack(order, confirm);
        waitFor(order::isFinishing);
        JSONArray menu = post("getorderdetail.ashx", "orderId=1").getJSONObject("result").getJSONArray("menu");
        // The added dish arrives on the server as the order's second line.
        assertEquals("鱼香肉丝", menu.getJSONObject(1).getString("menuName"));
    }

    @Test
    public void setMealsAreSentWithTheirChosenDishes() throws Exception {
        SelectedDishInfo meal = new SelectedDishInfo();
        meal.setDishId(201);
        meal.setDishType("1");
        meal.setCount(2);
        meal.setPrice(58);
        meal.setTaste("少辣 ");
        meal.setRemark(" 快上");
        ArrayList<DishTypeInfo> groups = new ArrayList<DishTypeInfo>();
        ArrayList<GroupDishInfo> dishes = new ArrayList<GroupDishInfo>();
        // Two groups, 11 and 12, each with a header entry in the dish list; group 11 also has one
        // chosen dish with its own taste and one dish not chosen.
        for (String groupId : new String[] {"11", "12"}) {
            DishTypeInfo group = new DishTypeInfo();
            group.setGroupId(groupId);
            groups.add(group);
            GroupDishInfo header = new GroupDishInfo();
            header.setGroupId(groupId);
            dishes.add(header);
        }
        GroupDishInfo pork = new GroupDishInfo();
        pork.setGroupId("11");
        pork.setGroupDishId("1101");
        pork.setTaste("不辣");
        pork.setChoose(true);
        GroupDishInfo ribs = new GroupDishInfo();
        ribs.setGroupId("11");
        ribs.setGroupDishId("1102");
        dishes.add(pork);
        dishes.add(ribs);
        meal.setListDishTypeInfos(groups);
        meal.setListGroupDishInfos(dishes);
        ArrayList<SelectedDishInfo> lines = new ArrayList<SelectedDishInfo>();
        lines.add(meal);

        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                new Intent(app, OrderActivity.class).putExtra("selectedDishInfos", lines)).setup().get();
        // dishListToArray is called directly. Taste "少辣 " and remark " 快上" are trimmed and joined
        // into "少辣快上", and the count becomes nums 2.0. There is one comboGroups entry per group,
        // holding only chosen dishes, so group 12's list is empty.
        JSONObject sent = order.dishListToArray(lines).getJSONObject(0);
        assertEquals("少辣快上", sent.getString("tastes"));
        assertEquals(2.0, sent.getDouble("nums"), 0);
        JSONArray combo = sent.getJSONArray("comboGroups");
        assertEquals(2, combo.length());
        assertEquals(1, combo.getJSONObject(0).getJSONArray("groupDishes").length());
        assertEquals("不辣", combo.getJSONObject(0).getJSONArray("groupDishes").getJSONObject(0).getString("groupDishTastes"));
        assertEquals(0, combo.getJSONObject(1).getJSONArray("groupDishes").length());
    }

    @Test
    public void urgingReachesTheServerForTheDesksOrder() throws Exception {
        openOrder("2", ONE_CHICKEN);
        TableActivity tables = Robolectric.setupActivity(TableActivity.class);
        // Starting at -9 lets the wait tell that both answers have arrived.
        int[] codes = {-9, -9};
        String[] desks = {"A2", "A3"};
        for (int i = 0; i < 2; i++) {
            final int at = i;
            // Sends reviseDish through RequestAction for desk A2, which has an open order, and for
            // A3, which has none.
            new RequestAction(tables).Request(ApiParam.reviseDish(tables, 1, null, new JSONArray(ONE_CHICKEN), "28", 3,
                    desks[i], null), new RequestAction.IJSONtoObjectUtil() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onClientError() {
                        }

                        @Override
                        public void Response(JSONObject jsonobj) {
                            codes[at] = jsonobj.optInt("code");
                        }
                    });
        }
        waitFor(() -> codes[0] != -9 && codes[1] != -9);
        // The server answers code 1 for the desk with an order and 0 for the other one.
        assertEquals(1, codes[0]);
        assertEquals(0, codes[1]);
    }
}
