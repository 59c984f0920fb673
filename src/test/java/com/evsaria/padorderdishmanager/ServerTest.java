package com.evsaria.padorderdishmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evsaria.padorderdishmanager.activity.OrderDishActivity;
import com.evsaria.padorderdishmanager.activity.SystemSettingActivity;
import com.evsaria.padorderdishmanager.activity.TableActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.RestaurantServer;

/** Runs the app in Robolectric against the replacement restaurant server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected RestaurantServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        server = RestaurantServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs().edit().putString("login_ip", "127.0.0.1").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("electronic_menu_sp", Context.MODE_PRIVATE);
    }

    /** Runs the UI thread until the condition holds: server answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the screen that the given one asked for, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no start of " + type.getSimpleName(),
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static final String[] PICTURES = {"101.png", "101_big.png", "102.png", "102_big.png",
            "103_big.png", "201.png", "201_big.png"};

    /** The settings screen as the app opens it: from the tables screen's back_btn. */
    protected static SystemSettingActivity openSettings() {
        TableActivity tables = Robolectric.setupActivity(TableActivity.class);
        click(tables, R.id.back_btn);
        return next(tables, SystemSettingActivity.class);
    }

    /**
     * Runs upload_all until its dialog has closed and every picture has arrived (the dialog closes
     * once the last download has started).
     */
    protected static void download(SystemSettingActivity settings) {
        click(settings, R.id.upload_all);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> {
            for (String picture : PICTURES) {
                if (new File(AppConfig.DOWNLOAD_IMAGE_PATH + picture).length() == 0) {
                    return false;
                }
            }
            return !progress.isShowing();
        });
    }

    /** Downloads the menu, then opens ordering for the first desk from the tables screen. */
    protected static OrderDishActivity openOrdering() {
        download(openSettings());
        TableActivity tables = Robolectric.setupActivity(TableActivity.class);
        GridView grid = tables.findViewById(R.id.table_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        tapItem(grid, 0);
        click(tables, R.id.confirm_btn);
        return loaded(next(tables, OrderDishActivity.class));
    }

    /** Waits until the ordering screen has read the menu and shown it in its saved mode. */
    protected static OrderDishActivity loaded(OrderDishActivity ordering) {
        waitFor(() -> ordering.findViewById(R.id.pic_view_stub) == null
                || ordering.findViewById(R.id.menu_view_stub) == null);
        return ordering;
    }

    /** Posts a form to the server, as another waiter's pad would, and returns its answer. */
    protected static JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:50050/api/food/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Opens an order on the given desks from another pad. */
    protected static void openOrder(String deskIds, String menu) throws Exception {
        post("foodorder.ashx", "isMerger=1&deskId=" + deskIds + "&menu=" + URLEncoder.encode(menu, "UTF-8"));
    }

    /**
     * Hands a finished screen's result to the screen that started it for a result, copied through
     * a Parcel as the system does, so the caller gets its own lists.
     */
    protected static void handBack(Activity caller, Activity child) {
        Intent result = shadowOf(child).getResultIntent();
        if (result != null) {
            Parcel parcel = Parcel.obtain();
            result.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            result = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable that the tables screen draws for the desk at the position. */
    protected static int drawnState(GridView grid, int position) {
        View tile = grid.getAdapter().getView(position, null, grid);
        return shadowOf(tile.findViewById(R.id.table_state_bg).getBackground()).getCreatedFromResId();
    }

    /** The ordering screen's picture page for the dish at the index. */
    protected static ImageView page(ViewPager pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + index);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tapItem(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
