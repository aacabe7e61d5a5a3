/*
 * In onCreate, builds the settings model over the default preferences and the presenter, and
 * registers the presenter for setting changes. It then hands every start Intent to the presenter,
 * and on destroy it unregisters and removes any showing view. The service is its own lifecycle
 * controller: the startForeground and stopForeground it inherits from Service fill that interface,
 * and stop ends the service.
 */
package com.lf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import com.lf.helper.PT_FilterCommandFactory;
import com.lf.helper.PT_FilterCommandParser;
import com.lf.manager.PT_ScreenManager;
import com.lf.manager.PT_WindowViewManager;
import com.lf.model.PT_SettingsModel;
import com.lf.presenter.PT_ScreenFilterPresenter;
import com.lf.view.PT_ScreenFilterView;

/**
 * Runs the screen filter. Its presenter is built from the same parts PT_Eye_Protector builds, over
 * the default preferences, and gets every command this service receives.
 */
public class PT_ScreenFilterService extends Service implements PT_ServiceLifeCycleController {

    private PT_ScreenFilterPresenter mPresenter;
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly, and this
     * reference keeps the registration alive for the service's life.
     */
    private PT_SettingsModel mSettingsModel;

    @Override
    public void onCreate() {
        super.onCreate();
        mSettingsModel = new PT_SettingsModel(getResources(), PreferenceManager.getDefaultSharedPreferences(this));
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mPresenter = new PT_ScreenFilterPresenter(
                new PT_ScreenFilterView(this),
                mSettingsModel,
                this,
                this,
                new PT_WindowViewManager(windowManager),
                new PT_ScreenManager(this, windowManager),
                new NotificationCompat.Builder(this),
                new PT_FilterCommandFactory(this),
                new PT_FilterCommandParser());
        mSettingsModel.setOnSettingsChangedListener(mPresenter);
        mSettingsModel.openSettingsChangeListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPresenter.onScreenFilterCommand(intent);
        // If the process is killed, the system restarts the service and redelivers the Intent it
        // last delivered, so the filter returns in its last commanded state.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first, so no late preference change touches the view while it is
        // being removed.
        mSettingsModel.closeSettingsChangeListener();
        mPresenter.closeScreenFilter();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void stop() {
        stopSelf();
    }
}
