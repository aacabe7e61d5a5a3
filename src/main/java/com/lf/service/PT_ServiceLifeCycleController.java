package com.lf.service;

import android.app.Notification;

/**
 * What the presenter asks of the service that runs the filter.
 */
public interface PT_ServiceLifeCycleController {

    void startForeground(int id, Notification notification);

    void stopForeground(boolean removeNotification);

    void stop();
}
