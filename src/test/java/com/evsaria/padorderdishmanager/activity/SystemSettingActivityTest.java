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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class SystemSettingActivityTest extends ServerTest {

    @Test
    public void serverAddressPanelSavesTheAddressThatUrlsUses() {
        SystemSettingActivity settings = openSettings();
        View panel = settings.findViewById(R.id.login_setting_main);
        TextView ip = settings.findViewById(R.id.login_setting_ip);
        click(settings, R.id.ip_setting_btn);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("127.0.0.1", ip.getText().toString());
        click(settings, R.id.ip_setting_cancel);
        assertEquals(View.GONE, panel.getVisibility());

        click(settings, R.id.ip_setting_btn);
        ip.setText("localhost");
        click(settings, R.id.ip_setting_ok);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("localhost", prefs().getString("login_ip", ""));
        assertEquals("http://localhost:50050/api/food/getdesks.ashx", new Urls(settings).getUrl(Urls.GET_DESKS));
        prefs().edit().putString("login_ip", "127.0.0.1").commit();
    }

    @Test
    public void terminalVersionAboutAndWayBack() {
        SystemSettingActivity settings = openSettings();
        assertTrue(((TextView) settings.findViewById(R.id.mac)).getText().toString().startsWith("终端编号："));
        assertEquals("版本更新( v1.0)", ((Button) settings.findViewById(R.id.check_upload)).getText().toString());
        click(settings, R.id.check_upload);
        assertEquals("当前已是最新版本 v1.0", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.about_btn);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("版本号：v1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.mac_tv)).getText().length() > "终端编号：".length());
        click(about, R.id.back_btn);
        assertTrue(about.isFinishing());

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
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        click(settings, R.id.change_screen_btn);
        assertEquals(1, prefs().getInt("screenSetting", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
        TableActivity tables = Robolectric.setupActivity(TableActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tables.getRequestedOrientation());
        click(settings, R.id.change_screen_btn);
        assertEquals(0, prefs().getInt("screenSetting", 1));

        Button hideTitle = settings.findViewById(R.id.hide_title);
        assertEquals("切换为菜单界面2(表格菜单)，隐藏标题栏", hideTitle.getText().toString());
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
        waitFor(() -> prefs().getInt("use_psw", -1) == 1);

        DBHelper db = new DBHelper(settings);
        assertEquals(3, db.getDishTypeList().size());
        List<DishInfo> hot = db.getDishListByDishType(1);
        assertEquals(3, hot.size());
        assertEquals("宫保鸡丁", hot.get(0).getName());
        assertEquals(2, db.getDishMealsType("201").size());
        assertEquals(3, db.getTaoCanCaiPing("11").size());
        for (String picture : PICTURES) {
            assertTrue(picture, new File(AppConfig.DOWNLOAD_IMAGE_PATH + picture).length() > 0);
        }

        download(settings);
        assertEquals(3, db.getDishTypeList().size());
        assertEquals(3, db.getDishListByDishType(1).size());
        assertEquals(2, db.getDishMealsType("201").size());
        assertEquals(2, db.getTaoCanCaiPing("12").size());
    }

    @Test
    public void unreachableServerClosesTheProgressDialog() {
        SystemSettingActivity settings = openSettings();
        server.stop();
        click(settings, R.id.upload_all);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(new DBHelper(settings).getDishTypeList().size() > 0);
    }
}
