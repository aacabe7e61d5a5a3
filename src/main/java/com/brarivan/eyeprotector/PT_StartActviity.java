/*
 * Started from the notification's on button: it saves the filter as on under "main_color" in
 * "eye_protector", sends the start command and closes at once without setting a layout.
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

public class PT_StartActviity extends Activity {

    SharedPreferences pref;
    SharedPreferences.Editor et;
    boolean is_main_on = false, is_schedule = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PT_FilterCommandFactory screenEffectCommandFactory = new PT_FilterCommandFactory(this);
        final PT_FilterCommandSender screenEffectCommandSender = new PT_FilterCommandSender(this);

        pref = getSharedPreferences("eye_protector", MODE_PRIVATE);
        et = pref.edit();


        is_main_on = pref.getBoolean("main_color", false);
        is_schedule = pref.getBoolean("schedule", false);
        Log.e("main1", is_main_on + "");

        // Turns the saved flag on if it was off, so is_main_on is always true below and command 0
        // is the one sent.
        if (!is_main_on) {
            is_main_on = true;
            et.putBoolean("main_color", is_main_on);
            et.commit();
            et.apply();
        }

        Log.e("start", is_main_on + "");
        // command 0 starts the screen filter, 1 stops it
        if (is_main_on) {
            screenEffectCommandSender.send(screenEffectCommandFactory.createCommand(0));
        } else {
            screenEffectCommandSender.send(screenEffectCommandFactory.createCommand(1));
        }
        // Finishing right away means tapping the notification leaves no screen open.
        finish();
    }

    /**
     * Returns true at the first running service whose class name matches serviceClass's name,
     * false when none match, logging the result.
     */
    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.e("onstartreceiver?", true + "");
                return true;
            }
        }
        Log.e("onstartreceiver?", false + "");
        return false;
    }
}
