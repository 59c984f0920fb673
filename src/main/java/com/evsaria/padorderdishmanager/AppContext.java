package com.evsaria.padorderdishmanager;

import android.app.Application;

/**
 * 应用程序Application，BaseActivity 通过 getApplication() 取得
 */
public class AppContext extends Application {
}
