package com.evsaria.padorderdishmanager.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeats a task on the UI thread every given number of milliseconds until stop.
 */
public class Timer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public Timer(final int millis, final Runnable task) {
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, millis);
            }
        };
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
