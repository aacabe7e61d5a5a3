/*
 * Turns each command the service receives into showing, refreshing or removing one full-screen
 * overlay view, painted in the model's colour and strength. onScreenFilterCommand first puts the
 * service in the foreground. It then adds or re-lays out the view, or removes it and stops the
 * service. mScreenFilterOpen records whether the view is in the window manager, so each add is
 * paired with one removal. Model changes reach the view directly through the listener methods.
 */
package com.lf.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.WindowManager;

import com.brarivan.eyeprotector.PT_Utill;
import com.lf.helper.PT_FilterCommandFactory;
import com.lf.helper.PT_FilterCommandParser;
import com.lf.manager.PT_ScreenManager;
import com.lf.manager.PT_WindowViewManager;
import com.lf.model.PT_SettingsModel;
import com.lf.service.PT_ServiceLifeCycleController;
import com.lf.view.PT_ScreenFilterView;

/**
 * Shows and hides the filter view on the commands its service receives, in the model's colour and
 * strength, and redraws it when either changes.
 */
public class PT_ScreenFilterPresenter implements PT_SettingsModel.OnSettingsChangedListener {

    private PT_ScreenFilterView mView;
    private PT_SettingsModel mSettingsModel;
    private Context mContext;
    private PT_ServiceLifeCycleController mServiceController;
    private PT_WindowViewManager mWindowViewManager;
    private PT_ScreenManager mScreenManager;
    private PT_FilterCommandParser mFilterCommandParser;
    /**
     * True only between an openWindow and the matching closeWindow, because the window manager
     * throws on adding a view that is already added or removing one that is not.
     */
    private boolean mScreenFilterOpen = false;

    public PT_ScreenFilterPresenter(PT_ScreenFilterView view,
                                    PT_SettingsModel settingsModel,
                                    Context context,
                                    PT_ServiceLifeCycleController serviceController,
                                    PT_WindowViewManager windowViewManager,
                                    PT_ScreenManager screenManager,
                                    NotificationCompat.Builder notificationBuilder,
                                    PT_FilterCommandFactory filterCommandFactory,
                                    PT_FilterCommandParser filterCommandParser) {
        mView = view;
        mSettingsModel = settingsModel;
        mContext = context;
        mServiceController = serviceController;
        mWindowViewManager = windowViewManager;
        mScreenManager = screenManager;
        mFilterCommandParser = filterCommandParser;
    }

    public void onScreenFilterCommand(Intent command) {
        // Every command may arrive as a foreground start, so the service first goes into the
        // foreground, under the control notification (same id).
        PT_Utill.setNotification(mContext);
        mServiceController.startForeground(PT_Utill.NOTIFICATION_ID, PT_Utill.builder.build());
        // Only 0 shows the filter; 1, any other number and the -1 of an Intent without a command
        // all take the stop path.
        if (mFilterCommandParser.parseCommandFlag(command) == PT_FilterCommandFactory.COMMAND_ON) {
            openScreenFilter();
        } else {
            closeScreenFilter();
            // On the stop path, the foreground state entered just above is dropped together with
            // its notification before stopSelf, so a stop command still meets a foreground start.
            mServiceController.stopForeground(true);
            mServiceController.stop();
        }
    }

    private void openScreenFilter() {
        // Colour and strength are pushed on every ON command, before the view is added or re-laid
        // out, so it draws current values from its first frame.
        mView.setFilterColor(mSettingsModel.getShadesColor());
        mView.setFilterDimLevel(mSettingsModel.getDIMValue());
        if (mScreenFilterOpen) {
            // An ON while the filter shows measures the screen again and updates the existing
            // window instead of adding a second one.
            mWindowViewManager.reLayoutWindow(mView, createFilterLayoutParams());
        } else {
            mWindowViewManager.openWindow(mView, createFilterLayoutParams());
            mScreenFilterOpen = true;
        }
    }

    public void closeScreenFilter() {
        if (mScreenFilterOpen) {
            mWindowViewManager.closeWindow(mView);
            mScreenFilterOpen = false;
        }
    }

    /**
     * Covers the whole screen, bars included, and lets every touch through to the apps below.
     */
    private WindowManager.LayoutParams createFilterLayoutParams() {
        // From Android O on, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; earlier
        // releases take TYPE_SYSTEM_OVERLAY.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // TRANSLUCENT lets the view's alpha blend with the apps beneath; the size is the real
        // display size from PT_ScreenManager.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                mScreenManager.getScreenWidth(),
                mScreenManager.getScreenHeight(),
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, the default x and y of 0 put the window at the screen's corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * The view is redrawn at once; while the filter is closed the new value waits for it.
     */
    @Override
    public void onShadesColorChanged(int color) {
        mView.setFilterColor(color);
    }

    @Override
    public void onShadesDimLevelChanged(int level) {
        mView.setFilterDimLevel(level);
    }

    @Override
    public void onShadesPowerStateChanged(boolean isOn) {
    }

    @Override
    public void onShadesPauseStateChanged(boolean isPaused) {
    }
}
