/*
 * Settings screen for the ordering pad: it switches the menu title bar and the screen orientation,
 * edits the saved login IP, starts a self-update check and reloads the local menu from the server.
 * A reload clears the dish tables and fetches the category list. It then requests each category's
 * dishes, and each dish response saves rows and adds picture URLs to urlList. When the last
 * category has answered, downLoadPic and downLoadNext fetch the pictures one at a time, sharing
 * loadIndex. One progress dialog, created in showProgress before any request, is updated and
 * dismissed by all these callbacks.
 */
package com.evsaria.padorderdishmanager.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evsaria.padorderdishmanager.AppConfig;
import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.api.ApiParam;
import com.evsaria.padorderdishmanager.api.RequestAction;
import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.DishTypeInfo;
import com.evsaria.padorderdishmanager.bean.GroupDishInfo;
import com.evsaria.padorderdishmanager.bean.TaskInfo;
import com.evsaria.padorderdishmanager.bean.TypeOfDishInfo;
import com.evsaria.padorderdishmanager.common.GetMac;
import com.evsaria.padorderdishmanager.db.DBHelper;
import com.evsaria.padorderdishmanager.view.MyDialogProgressBar;
import com.evsaria.update.Check_Self;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_setting)
public class SystemSettingActivity extends BaseActivity { // 0 横屏 1 竖屏

	@ViewInject(R.id.change_screen_btn)
	private Button changeScreenBtn;

	@ViewInject(R.id.check_upload)
	private Button checkUpload;

	/**
	 * Not injected like the other views; it is looked up in onCreate and shows the terminal number
	 * from GetMac.
	 */
	private TextView mac;

	@ViewInject(R.id.login_setting_ip)
	private TextView ipSettingTv;

	@ViewInject(R.id.login_setting_main)
	private RelativeLayout ipSettingView;

	private DBHelper dbHelper;

	@ViewInject(R.id.hide_title)
	private Button hideTitleBtn;

	private MyDialogProgressBar mypDialog;

	/**
	 * Number of categories in the latest category response; zero until that response arrives, and
	 * the divisor for each dish step's share of progress.
	 */
	private int classifySize;

	/** Categories whose dish list has answered in this reload. */
	private int answeredClassifySize;

	private Context context;

	/**
	 * Index into urlList of the next picture to fetch; reset to 0 on each reload and advanced in
	 * each download's onStart.
	 */
	private int loadIndex = 0;

	private SharedPreferences sharedPreferences;

	/**
	 * Small and big picture URLs from all dish responses, in arrival order; cleared at the start
	 * of each reload.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();

	private FinalHttp fh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);
		context = this;
		dbHelper = new DBHelper(this);

		sharedPreferences = getSharedPreferences(
				"electronic_menu_sp", Context.MODE_PRIVATE);
		mac = findViewById(R.id.mac);
		mac.setText("终端编号：" + GetMac.getLMacOrIp(true, this));

		// The version label falls back to "1.0" when the package info lookup fails.
		String versionName = "1.0";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			StatService.reportException(this, e);
		}
		checkUpload.setText("版本更新( v" + versionName + ")");

		monitor();
	}

	/**
	 * Labels the title button from the stored flag and flips that flag on each click, updating the
	 * label to match the new value.
	 */
	private void monitor() {

		if (!sharePrefHelper.getClissifyTitle()) {
			hideTitleBtn.setText("切换为菜单界面2(表格菜单)，隐藏标题栏");
		} else {
			hideTitleBtn.setText("切换为菜单界面2(表格菜单)，显示标题栏");
		}

		hideTitleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!sharePrefHelper.getClissifyTitle()) {
					sharePrefHelper.setClissifyTitle(true);
					hideTitleBtn.setText("切换为菜单界面2(表格菜单)，显示标题栏");
				} else {
					sharePrefHelper.setClissifyTitle(false);
					hideTitleBtn.setText("切换为菜单界面2(表格菜单)，隐藏标题栏");
				}
			}
		});
	}

	@OnClick(value = { R.id.upload_all, R.id.home_btn, R.id.ip_setting_btn, R.id.ip_setting_cancel,
			R.id.change_screen_btn, R.id.ip_setting_ok, R.id.login_setting_main, R.id.check_upload, R.id.about_btn })
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.home_btn:

			Intent intents = new Intent(this, TableActivity.class);
			startActivity(intents);
			finish();

			break;

		case R.id.ip_setting_btn:

			// The field is pre-filled only when an IP was saved before; otherwise it keeps
			// whatever text it had.
			if (!sharedPreferences.getString("login_ip", "").equals("")) {

				ipSettingTv.setText(sharedPreferences.getString(
						"login_ip", ""));
			}

			ipSettingView.setVisibility(View.VISIBLE);

			break;

		case R.id.ip_setting_ok:

			SharedPreferences.Editor editor = sharedPreferences.edit();
			String ipStr = ipSettingTv.getText().toString();
			// Saved exactly as typed, with no format check; commit writes the preference
			// synchronously.
			editor.putString("login_ip", ipStr);
			editor.commit();

			ipSettingView.setVisibility(View.GONE);

			break;

		case R.id.ip_setting_cancel:

			ipSettingView.setVisibility(View.GONE);

			break;

		case R.id.upload_all:

			// Every counter is reset before the requests start, because dish responses compare
			// answeredClassifySize with classifySize to decide when downloads begin. The dialog is
			// shown first because all the reload callbacks use mypDialog.
			urlList.clear();

			showProgress();

			loadIndex = 0;

			classifySize = 0;

			answeredClassifySize = 0;

			getDishClassifyList();

			// Runs alongside the menu reload and never touches the progress dialog.
			getWaiterSetting();

			break;

		case R.id.about_btn:

			Intent intent = new Intent(context, AboutActivity.class);
			startActivity(intent);

			break;

		case R.id.change_screen_btn:

			screenConfigure = sharePrefHelper
					.getSharePreInt("screenSetting");

			// A stored 0 switches to portrait and stores 1; any other value stores 0 and requests
			// landscape.
			if (screenConfigure == 0) {

				sharePrefHelper.setSharePre(
						"screenSetting", 1);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			} else {

				sharePrefHelper.setSharePre(
						"screenSetting", 0);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			}

			break;
		case R.id.check_upload:

			Check_Self cSelf = new Check_Self(this);
			cSelf.update(false, true, SystemSettingActivity.class);

			break;
		default:
			break;
		}
	}

	/**
	 * Creates a new non-cancelable dialog at 0 on each reload; every reload callback expects
	 * mypDialog to be set.
	 */
	public void showProgress() {

		mypDialog = new MyDialogProgressBar(this);

		mypDialog.setProgress(0);

		mypDialog.setCancelable(false);

		mypDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back does the same as the home button: it opens TableActivity and finishes this screen
		// instead of simply closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this, TableActivity.class);
			startActivity(intent);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	public void getDishClassifyList() {

		TaskInfo taskinfo = ApiParam.getDishClassify(context);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {

			@Override
			public void onStart() {

			}

			@Override
			public void Response(JSONObject jsonobj) {
				try {
					if (AppConfig.STATE_SUCCESS == jsonobj.getInt("code")) {

						mypDialog.setProgress(10);

						mypDialog.setTitle("正在更新(菜品分类)，请等待...");
						JSONArray jasonArray = jsonobj
								.getJSONArray("result");

						// The type, dish, set-meal group and set-meal item tables are cleared only
						// after a successful category response; the dish responses that follow
						// rebuild them.
						dbHelper.delAllDishType();
						dbHelper.delAllDish();
						dbHelper.delAllDishMeals();
						dbHelper.delAllTaoCanCaiPing();

						for (int i = 0; i < jasonArray.length(); i++) {
							// Reassigned on every pass to the array length; each category's dish
							// request is sent before that category's row is saved.
							classifySize = jasonArray.length();
							TypeOfDishInfo info = new TypeOfDishInfo();
							JSONObject obj = jasonArray.getJSONObject(i);

							info.setClassifyId(obj
									.getInt("cid"));
							info.setName(obj
									.getString("cname"));
							getDishList(obj.getInt("cid"));
							dbHelper.saveDishType(info);
						}
					}
					// With no category (or no success) no dish request runs, so nothing else would
					// close the dialog.
					if (classifySize == 0) {
						mypDialog.dismiss();
					}
				} catch (JSONException e) {
					mypDialog.dismiss();
					e.printStackTrace();
					StatService.reportException(SystemSettingActivity.this, e);
				}
			}

			@Override
			public void onClientError() {
				mypDialog.dismiss();
			}
		});

	}

	public void getDishList(final int classifyId) {

		TaskInfo taskinfo = ApiParam.getDish(context, classifyId);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {

			@Override
			public void onStart() {

			}

			@Override
			public void Response(JSONObject jsonObject) {

				// Each answer adds 20 / classifySize + 1 using integer division; with 7 categories
				// that is 2 + 1 = 3 per answer. The counter rises even for a failed or empty
				// response, so one answer per category ends the wait.
				mypDialog
						.setProgress(mypDialog.getProgress()
								+ (20 / classifySize + 1));
				answeredClassifySize++;
				mypDialog.setTitle("正在更新(菜品)，请等待...");
				try {
					// A result whose text is exactly "[]" is treated as an empty category and
					// skipped.
					if (AppConfig.STATE_SUCCESS == jsonObject.getInt("code")
							&& !jsonObject.getString(
									"result").equals("[]")) {
						JSONArray jasonArray = jsonObject
								.getJSONArray("result");
						for (int i = 0; i < jasonArray.length(); i++) {
							DishInfo d = new DishInfo();
							JSONObject obj = jasonArray.getJSONObject(i);

							// S 收集 套餐名称 及其 菜品类型。
							String taoCanString = obj
									.optString("comboGroups");
							if (taoCanString != null && !taoCanString.equals("")) {
								JSONArray taoCanArray = new JSONArray(
										taoCanString);
								for (int m = 0; m < taoCanArray.length(); m++) {
									JSONObject taoCan = taoCanArray
											.getJSONObject(m);

									DishTypeInfo dishTypeInfo = new DishTypeInfo();
									dishTypeInfo.setDishId(taoCan
											.getString("dishId"));
									dishTypeInfo
											.setGroupId(taoCan
													.getString("groupId"));
									dishTypeInfo
											.setGroupName(taoCan
													.getString("groupName"));
									dishTypeInfo
											.setTotalNum(taoCan
													.getString("totalNum"));
									dishTypeInfo
											.setNeedChooseNum(taoCan
													.getString("needChooseNum"));
									String taoCanCaiPing = taoCan
											.getString("groupDishes");

									dbHelper.saveDishMealsType(dishTypeInfo);

									if (taoCanCaiPing != null
											&& !taoCanCaiPing.equals("")) {

										JSONArray taoCanCaiPingArray = new JSONArray(
												taoCanCaiPing);

										for (int s = 0; s < taoCanCaiPingArray
												.length(); s++) {
											JSONObject object = taoCanCaiPingArray
													.getJSONObject(s);

											GroupDishInfo info = new GroupDishInfo();

											info.setGroupDishUnitName(object
													.getString("groupDishUnitName"));
											info.setGroupDishTastes(object
													.getString("groupDishTastes"));
											info.setGroupDishNum(object
													.getString("groupDishNum"));

											info.setGroupDishId(object
													.getString("groupDishId"));
											info.setGroupId(object
													.getString("groupId"));
											info.setGroupDishName(object
													.getString("groupDishName"));

											Log.v("groupDishName",
													"----"
															+ info.getGroupDishName());

											dbHelper.saveTaoCanCaiPing(info);
										}
									}

								}
							}
							// S 收集 套餐名称 及其 菜品类型。

							d.setDishId(obj.getInt("menuId"));
							d.setName(obj.getString("menuName"));
							d.setImgUrl(obj.getString("picurl"));
							if (!obj.getString("picurl")
									.equals("")) {
								// Only non-empty picture URLs are queued; the same URL from two
								// dishes is queued twice.
								urlList.add(obj
										.getString("picurl"));
							}
							d.setImgUrlBig(obj
									.getString("bigPicUrl"));
							if (!obj.getString("bigPicUrl")
									.equals("")) {
								urlList.add(obj
										.getString("bigPicUrl"));
							}
							d.setTaste(obj.getString("tastes"));
							d.setPrice(obj.getDouble("price"));
							d.setDishType(obj
									.getString("dishType"));
							d.setT9key(obj.getString("t9key"));
							d.setClassifyId(classifyId);
							d.setUnitCodename(obj
									.getString("unitCodename"));
							d.setUnitCode(obj
									.getString("unitCode"));
							dbHelper.saveDish(d);
						}
					}
					// Progress starts at 10 after the category step. The image download only
					// begins once every category has answered, with the full list of pictures.
					// With 3 categories that is the third response, at 31.
					if (answeredClassifySize == classifySize) {
						// With no picture URLs the dialog jumps straight to 100 and closes.
						if (urlList.size() > 0) {
							downLoadPic();
						} else {
							mypDialog.setProgress(100);
							if (mypDialog.getProgress() == 100) {
								mypDialog.dismiss();
							}
						}
					}
				} catch (JSONException e) {
					// A malformed dish response closes the dialog and stops processing that
					// response.
					mypDialog.dismiss();
					e.printStackTrace();

				}
			}

			@Override
			public void onClientError() {
				mypDialog.dismiss();
			}
		});
	}

	/**
	 * Reads isElectronic and stores it under use_psw; optInt returns 0 when the key is missing.
	 * Client errors and parse errors leave the stored value as it was.
	 */
	public void getWaiterSetting() {

		TaskInfo taskinfo = ApiParam.getWaiterUserPsw(context);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {

			@Override
			protected Object clone() throws CloneNotSupportedException {
				return super.clone();
			}

			@Override
			public void onClientError() {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void Response(JSONObject jsonobj) {
				try {
					if (jsonobj.getInt("code") == AppConfig.STATE_SUCCESS) {

						int usePsw = jsonobj.optInt("isElectronic");// 是否开启密码功能

						SharedPreferences.Editor editor = sharedPreferences.edit();

						editor.putInt("use_psw", usePsw);
						editor.commit();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Saves urlList[loadIndex] in the image folder under the URL's last path segment, so URLs that
	 * share a file name write to the same file. The folder is created if absent, and any existing
	 * file is deleted and recreated empty before the download.
	 */
	public void downLoadPic() {

		String downLoadUrl = urlList.get(loadIndex);

		String picPath = AppConfig.DOWNLOAD_IMAGE_PATH
				+ downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);

		File file = new File(picPath);

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		fh = new FinalHttp();
		fh.download(downLoadUrl, picPath, new AjaxCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();

				// downLoadNext reads this advanced index to choose the next URL and to decide when
				// the list is done.
				loadIndex++;

			}

			@SuppressLint("DefaultLocale")
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);

				// Success and failure both move on to the next picture, so one failed download
				// does not stop the rest.
				downLoadNext();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				downLoadNext();
			}

		});
	}

	/**
	 * While URLs remain, starts the next download and then moves the bar toward 100. Once
	 * loadIndex reaches the list size, it sets the bar to 100 and closes the dialog.
	 */
	public void downLoadNext() {

		if (loadIndex < urlList.size()) {

			downLoadPic();

			// i counts URLs from loadIndex - 1 to the end, with 0 replaced by 1 so the division
			// below cannot divide by zero. p then closes a 1/i share of the gap to 100: at 31 with
			// i = 3, 31 + 69 / 3 = 54.
			int i = urlList.size() - (loadIndex - 1) == 0 ? 1 : urlList.size()
					- (loadIndex - 1);

			int p = mypDialog.getProgress() + (100 - mypDialog.getProgress())
					/ i;

			if (p > 100) {
				p = 100;
			}

			if (p == 100) {

				mypDialog.dismiss();
			}

			mypDialog.setProgress(p);

			mypDialog.setTitle("正在更新(菜品图片)，请等待...");

		} else {

			mypDialog.setProgress(100);

			if (mypDialog.getProgress() == 100) {

				mypDialog.dismiss();
			}

		}
	}
}
