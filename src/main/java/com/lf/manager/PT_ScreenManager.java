package com.lf.manager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The screen's real size, status and navigation bars included, so that the filter covers them too.
 */
public class PT_ScreenManager {

    private WindowManager mWindowManager;

    public PT_ScreenManager(Context context, WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    public int getScreenWidth() {
        return getRealMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getRealMetrics().heightPixels;
    }

    private DisplayMetrics getRealMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
