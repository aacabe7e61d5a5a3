package com.lf.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts PT_ScreenFilterService with a command. Receivers and finished activities send too, so from
 * Android O on the start is a foreground one, and the service answers it with startForeground.
 */
public class PT_FilterCommandSender {

    private Context mContext;

    public PT_FilterCommandSender(Context context) {
        mContext = context;
    }

    public void send(Intent command) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(command);
        } else {
            mContext.startService(command);
        }
    }
}
