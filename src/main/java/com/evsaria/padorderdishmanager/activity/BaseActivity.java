/*
 * Base activity for the app's screens. On creation it builds one RequestAction bound to this
 * activity and reads the application object. It also forces the screen to landscape or portrait
 * from the stored "screenSetting" value. Subclasses send server calls through Request, so they
 * must let super.onCreate run first or requestAction is still null.
 */
package com.evsaria.padorderdishmanager.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.evsaria.padorderdishmanager.AppContext;
import com.evsaria.padorderdishmanager.api.RequestAction;
import com.evsaria.padorderdishmanager.bean.TaskInfo;
import com.evsaria.padorderdishmanager.common.SharePrefHelper;

/**
 * 基类，其他布局都继承于该布局
 * 
 */
public class BaseActivity extends Activity {
	/**
	 * Private to this class, so subclasses reach it only through Request.
	 */
	private RequestAction requestAction;
	public SharePrefHelper sharePrefHelper;
	public int screenConfigure;
	protected AppContext appContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestAction = new RequestAction(this);
		appContext=(AppContext) getApplication();
		//设置屏幕方向
		sharePrefHelper = new SharePrefHelper(this, "electronic_menu_sp");
		screenConfigure = sharePrefHelper.getSharePreInt("screenSetting");
        // A stored 0 asks for landscape and any other value asks for portrait. Nothing is
        // requested only when the stored number equals the current configuration orientation
        // value.
        if (getResources().getConfiguration().orientation != screenConfigure) {
            if (screenConfigure == 0) {
                Log.v("---","横屏");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
            	Log.v("---","竖屏");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
	}

	/**
	 * Hands the task and its callbacks to the shared RequestAction; the callbacks report start,
	 * client error and the JSON response.
	 */
	protected void Request(TaskInfo taskinfo, RequestAction.IJSONtoObjectUtil jou) {
		requestAction.Request(taskinfo, jou);
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
}
