/*
 * Stand-in for Tencent's statistics SDK (a statistics service, not rebuilt): nothing is sent
 * anywhere; reports are written to the log while the service is enabled.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void startStatService(Context context, String appKey, String sdkVersion)
            throws MtaSDkException {
        if (StatConfig.debug) {
            Log.d(TAG, "statistics stand-in started for " + context.getPackageName());
        }
    }

    public static void reportException(Context context, Throwable t) {
        if (StatConfig.enabled) {
            Log.w(TAG, "exception", t);
        }
    }

    public static void reportError(Context context, String error) {
        if (StatConfig.enabled) {
            Log.w(TAG, error);
        }
    }
}
