/*
 * Started from the notification's off button. If the saved "main_color" flag is on, it sends the
 * stop command and stores the flag as off, then closes without setting a layout. When the flag is
 * already off, no command is sent.
 */
package com.brarivan.eyeprotector;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lf.helper.PT_FilterCommandFactory;
import com.lf.helper.PT_FilterCommandSender;

public class PT_StopActviity extends Activity {
    SharedPreferences pref;
    SharedPreferences.Editor et;
    boolean is_main_on = false, is_schedule = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PT_FilterCommandFactory screenEffectCommandFactory = new PT_FilterCommandFactory(this);
        final PT_FilterCommandSender screenEffectCommandSender = new PT_FilterCommandSender(PT_StopActviity.this);

        pref = getSharedPreferences("eye_protector", MODE_PRIVATE);
        et = pref.edit();

        is_main_on = pref.getBoolean("main_color", false);
        is_schedule = pref.getBoolean("schedule", false);

        // The stop command is sent only when the flag was set, and the flag is cleared right
        // after, so tapping off twice sends one command.
        if (is_main_on) {
            // command 1 stops the screen filter
            screenEffectCommandSender.send(screenEffectCommandFactory.createCommand(1));

            is_main_on = false;

            et.putBoolean("main_color", is_main_on);
            et.commit();
            et.apply();
        }
        // Logs the final flag value, which is false on both paths.
        Log.e("main", is_main_on + "");
        finish();
    }

    /**
     * Returns true at the first running service whose class name matches serviceClass's name,
     * false when none match, logging which.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.e("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.e("isMyServiceRunning?", false + "");
        return false;
    }
}
