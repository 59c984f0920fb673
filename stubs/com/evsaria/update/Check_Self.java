/*
 * Stand-in for the maker's update service (not rebuilt): it never finds a newer version. When the
 * caller asks for feedback, a toast says the installed version is current.
 */
package com.evsaria.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class Check_Self {
    private final Activity activity;

    public Check_Self(Activity activity) {
        this.activity = activity;
    }

    public void update(boolean force, boolean feedback, Class<?> from) {
        if (!feedback) {
            return;
        }
        String versionName = "";
        try {
            versionName = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the toast then names no version
        }
        Toast.makeText(activity, "当前已是最新版本 v" + versionName, Toast.LENGTH_SHORT).show();
    }
}
