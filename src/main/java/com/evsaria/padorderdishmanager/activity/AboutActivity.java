/*
 * Fills the about screen with the app's version name and a terminal number from GetMac. xUtils
 * sets the layout from the class annotation and fills both TextViews in onCreate. The back button
 * only closes the screen.
 */
package com.evsaria.padorderdishmanager.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.common.GetMac;

/**
 * 关于：版本号与终端编号
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.about_version)
	private TextView aboutVersion;
	@ViewInject(R.id.mac_tv)
	private TextView macTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both TextView fields stay null until this injection runs, so the setText calls below
		// depend on it coming first.
		ViewUtils.inject(this);
		String versionName = "";
		// If the package lookup fails, versionName stays empty and the label ends right after the
		// "v".
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aboutVersion.setText("版本号：v" + versionName);
		macTv.setText("终端编号：" + GetMac.getLMacOrIp(true, this));
	}

	@OnClick(R.id.back_btn)
	public void onClick(View v) {
		finish();
	}
}
