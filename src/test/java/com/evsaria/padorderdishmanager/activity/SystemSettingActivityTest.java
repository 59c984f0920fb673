/*
 * Robolectric tests of the system settings screen. They cover the server address panel and the URL
 * built from it, terminal and version info with the About screen, the orientation and hidden-title
 * switches, and the full menu download into the local database and image folder. Two tests stop
 * the shared stub server. One puts a local HttpServer in its place, which can hold a category
 * back; the other leaves nothing listening. These check how the progress dialog behaves while
 * pictures wait and when requests fail.
 */
package com.evsaria.padorderdishmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.AppConfig;
import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.ServerTest;
import com.evsaria.padorderdishmanager.api.Urls;
import com.evsaria.padorderdishmanager.common.SharePrefHelper;
import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.db.DBHelper;
import com.evsaria.padorderdishmanager.view.MyDialogProgressBar;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import stubserver.RestaurantServer;

public class SystemSettingActivityTest extends ServerTest {

    @Test
    public void serverAddressPanelSavesTheAddressThatUrlsUses() {
        SystemSettingActivity settings = openSettings();
        View panel = settings.findViewById(R.id.login_setting_main);
        TextView ip = settings.findViewById(R.id.login_setting_ip);
        // ip_setting_btn shows the panel filled with the saved address; cancel hides it.
        click(settings, R.id.ip_setting_btn);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("127.0.0.1", ip.getText().toString());
        click(settings, R.id.ip_setting_cancel);
        assertEquals(View.GONE, panel.getVisibility());

        click(settings, R.id.ip_setting_btn);
        ip.setText("localhost");
        // OK saves the field under "login_ip", and Urls builds the request address from it with
        // port 50050 and the API path.
        click(settings, R.id.ip_setting_ok);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("localhost", prefs().getString("login_ip", ""));
        assertEquals("http://localhost:50050/api/food/getdesks.ashx", new Urls(settings).getUrl(Urls.GET_DESKS));
        // Restores the address this class reads as the saved value.
        prefs().edit().putString("login_ip", "127.0.0.1").commit();
    }

    @Test
    public void terminalVersionAboutAndWayBack() {
        SystemSettingActivity settings = openSettings();
        assertTrue(((TextView) settings.findViewById(R.id.mac)).getText().toString().startsWith("终端编号："));
        assertEquals("版本更新( v1.0)", ((Button) settings.findViewById(R.id.check_upload)).getText().toString());
        // With v1.0 already current, the update check shows a toast saying so.
        click(settings, R.id.check_upload);
        assertEquals("当前已是最新版本 v1.0", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.about_btn);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("版本号：v1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // The terminal text must be longer than its label, so a terminal number was filled in.
        assertTrue(((TextView) about.findViewById(R.id.mac_tv)).getText().length() > "终端编号：".length());
        click(about, R.id.back_btn);
        assertTrue(about.isFinishing());

        // home_btn starts TableActivity and finishes settings; below, the back key does the same,
        // and onKeyDown returns true to show it handled the key.
        click(settings, R.id.home_btn);
        next(settings, TableActivity.class);
        assertTrue(settings.isFinishing());

        SystemSettingActivity again = openSettings();
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        next(again, TableActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void screenAndTitleSettingsToggle() {
        SystemSettingActivity settings = openSettings();
        // The land qualifier makes the screen start in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        // The toggle stores 1 under "screenSetting" and switches to portrait. A TableActivity
        // opened afterwards is portrait too, so the setting reaches other screens.
        click(settings, R.id.change_screen_btn);
        assertEquals(1, prefs().getInt("screenSetting", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
        TableActivity tables = Robolectric.setupActivity(TableActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tables.getRequestedOrientation());
        click(settings, R.id.change_screen_btn);
        assertEquals(0, prefs().getInt("screenSetting", 1));

        Button hideTitle = settings.findViewById(R.id.hide_title);
        assertEquals("切换为菜单界面2(表格菜单)，隐藏标题栏", hideTitle.getText().toString());
        // Each press flips the hidden-title setting and switches the button text between hide and
        // show.
        click(settings, R.id.hide_title);
        assertEquals("切换为菜单界面2(表格菜单)，显示标题栏", hideTitle.getText().toString());
        assertTrue(new SharePrefHelper(settings, "electronic_menu_sp").getClissifyTitle());
        click(settings, R.id.hide_title);
        assertEquals("切换为菜单界面2(表格菜单)，隐藏标题栏", hideTitle.getText().toString());
    }

    @Test
    public void menuDownloadReplacesTheStoredMenuAndFetchesEveryPicture() {
        SystemSettingActivity settings = openSettings();
        download(settings);
        // The download runs off the main thread; the test takes "use_psw" becoming 1 as the sign
        // that it has finished.
        waitFor(() -> prefs().getInt("use_psw", -1) == 1);

        DBHelper db = new DBHelper(settings);
        // From the stub menu: three categories, three dishes in category 1, two rows for "201" and
        // three for "11".
        assertEquals(3, db.getDishTypeList().size());
        List<DishInfo> hot = db.getDishListByDishType(1);
        assertEquals(3, hot.size());
        assertEquals("宫保鸡丁", hot.get(0).getName());
        assertEquals(2, db.getDishMealsType("201").size());
        assertEquals(3, db.getTaoCanCaiPing("11").size());
        // Every picture in PICTURES must be saved under DOWNLOAD_IMAGE_PATH with some content.
        for (String picture : PICTURES) {
            assertTrue(picture, new File(AppConfig.DOWNLOAD_IMAGE_PATH + picture).length() > 0);
        }

        // A second download leaves the same counts, so stored rows are replaced, not added to.
        download(settings);
        assertEquals(3, db.getDishTypeList().size());
        assertEquals(3, db.getDishListByDishType(1).size());
        assertEquals(2, db.getDishMealsType("201").size());
        assertEquals(2, db.getTaoCanCaiPing("12").size());
    }

    /**
     * Against a server on the app's port that answers the given number of categories, each with
     * one dish and its picture, and holds the last category's dishes until the test lets them go.
     */
    @Test
    public void picturesWaitForEveryCategoryAndNoCategoryClosesTheDialog() throws Exception {
        SystemSettingActivity settings = openSettings();
        // The shared stub server is stopped first so this one can bind the same port.
        server.stop();
        // A one-element array lets the handler lambda read a count that the test changes later.
        int[] categories = {8};
        // Holds the reply for the last category's dishes until the test counts it down.
        CountDownLatch lastDishes = new CountDownLatch(1);
        HttpServer menu = HttpServer.create(new InetSocketAddress("127.0.0.1", RestaurantServer.PORT), 0);
        menu.setExecutor(Executors.newCachedThreadPool());
        // Every path under /api/food/ gets the same wrapper with code 1. The catalog path lists
        // the categories, and the menu path returns one dish whose picture URL points back to this
        // server. Any other path, such as a picture, gets an empty result array, which still gives
        // a non-empty file.
        menu.createContext("/api/food/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONArray result = new JSONArray();
            if (exchange.getRequestURI().getPath().endsWith("getmenucatalog.ashx")) {
                for (int cid = 1; cid <= categories[0]; cid++) {
                    result.add(new JSONObject().fluentPut("cid", cid).fluentPut("cname", "c" + cid));
                }
            } else if (exchange.getRequestURI().getPath().endsWith("getmenu.ashx")) {
                // The form body must be exactly "cid=" followed by the number, or parseInt fails.
                int cid = Integer.parseInt(form.substring("cid=".length()));
                if (cid == categories[0]) {
                    try {
                        // Blocks only this handler thread; the cached pool keeps serving the other
                        // requests meanwhile.
                        lastDishes.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                result.add(new JSONObject().fluentPut("menuId", cid).fluentPut("menuName", "d" + cid)
                        .fluentPut("picurl", "http://127.0.0.1:50050/api/food/p" + cid + ".png").fluentPut("bigPicUrl", "")
                        .fluentPut("tastes", "").fluentPut("price", 1).fluentPut("dishType", "0").fluentPut("t9key", "")
                        .fluentPut("unitCodename", "份").fluentPut("unitCode", "01"));
            }
            byte[] body = new JSONObject().fluentPut("code", 1).fluentPut("result", result).toJSONString()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        menu.start();
        try {
            click(settings, R.id.upload_all);
            MyDialogProgressBar progress = (MyDialogProgressBar) ShadowDialog.getLatestDialog();
            // 20 / 8 is 2 in integer arithmetic, so each category adds 3 and the target is 10 + 7
            // × 3 = 31: seven categories loaded while the eighth is held.
            waitFor(() -> progress.getProgress() == 10 + 7 * (20 / 8 + 1));
            // No picture exists yet, so pictures are not fetched until every category is in.
            for (int cid = 1; cid <= 8; cid++) {
                assertFalse(new File(AppConfig.DOWNLOAD_IMAGE_PATH + "p" + cid + ".png").exists());
            }
            // Releasing the last category must lead to all eight pictures being saved and the
            // dialog closing.
            lastDishes.countDown();
            waitFor(() -> {
                for (int cid = 1; cid <= 8; cid++) {
                    if (new File(AppConfig.DOWNLOAD_IMAGE_PATH + "p" + cid + ".png").length() == 0) {
                        return false;
                    }
                }
                return !progress.isShowing();
            });

            // With zero categories the catalog is empty, and the dialog must still close.
            categories[0] = 0;
            click(settings, R.id.upload_all);
            Dialog noMenu = ShadowDialog.getLatestDialog();
            waitFor(() -> !noMenu.isShowing());
        } finally {
            // The latch is released here too, so a failed assertion cannot leave a handler
            // blocked; stop(0) then shuts the server without waiting.
            lastDishes.countDown();
            menu.stop(0);
        }
    }

    @Test
    public void unreachableServerClosesTheProgressDialog() {
        SystemSettingActivity settings = openSettings();
        // With nothing listening the requests fail, yet the progress dialog must close and no
        // category may be stored.
        server.stop();
        click(settings, R.id.upload_all);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(new DBHelper(settings).getDishTypeList().size() > 0);
    }
}
