/*
 * Passes the filter view's window calls straight to the WindowManager it was built with: the
 * presenter adds the view once, updates its layout while it shows, and removes it when the filter
 * closes.
 */
package com.lf.manager;

import android.view.View;
import android.view.WindowManager;

/**
 * Adds, updates and removes a view in the window manager.
 */
public class PT_WindowViewManager {

    private WindowManager mWindowManager;

    public PT_WindowViewManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    public void openWindow(View view, WindowManager.LayoutParams params) {
        mWindowManager.addView(view, params);
    }

    public void reLayoutWindow(View view, WindowManager.LayoutParams params) {
        mWindowManager.updateViewLayout(view, params);
    }

    public void closeWindow(View view) {
        mWindowManager.removeView(view);
    }
}
