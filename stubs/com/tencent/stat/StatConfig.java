/*
 * Stand-in for Tencent's statistics SDK (a statistics service, not rebuilt): its switches, kept
 * only so that StatService knows whether to log.
 */
package com.tencent.stat;

public class StatConfig {
    static boolean enabled;
    static boolean debug;

    public static void setEnableStatService(boolean enable) {
        enabled = enable;
    }

    public static void setDebugEnable(boolean enable) {
        debug = enable;
    }
}
