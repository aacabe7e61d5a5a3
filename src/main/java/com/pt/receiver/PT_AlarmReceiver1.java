/*
 * Broadcast receiver that sends command 1 through PT_FilterCommandSender when both the schedule
 * and main_color flags in the eye_protector preferences are true. It does not check whether a
 * service is running first. It reads the same two flags as PT_AlarmReceiver, which ends by sending
 * command 0.
 */
package com.pt.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lf.helper.PT_FilterCommandFactory;
import com.lf.helper.PT_FilterCommandSender;

public class PT_AlarmReceiver1 extends BroadcastReceiver {
	SharedPreferences pref;
	SharedPreferences.Editor et;
	boolean is_main_on = false;
	boolean is_schedule = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The flags are read fresh on every broadcast, so the receiver's
		// fields keep nothing between calls.
		pref = context.getSharedPreferences("eye_protector", Context.MODE_PRIVATE);
		et = pref.edit();
		is_main_on = pref.getBoolean("main_color", false);
		is_schedule = pref.getBoolean("schedule", false);

        final PT_FilterCommandFactory commandFactory = new PT_FilterCommandFactory(context);
        
        final PT_FilterCommandSender commandSender = new PT_FilterCommandSender(context);
        
        // Both flags default to false when missing, so nothing is sent until both have been saved
        // as true.
        if (is_schedule && is_main_on) {
        	Log.e("call stop", "stop");
	            // Command 1 is sent once, whatever the current state of the service.
	            commandSender.send(commandFactory.createCommand(1));
        }
	}
	
	/**
	 * Scans every running service reported by ActivityManager and returns true at the first one
	 * whose class name equals serviceClass's name. It returns false when the list is empty.
	 */
	private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	        	Log.e("onstopreceiver?", "true");
	            return true;
	        }
	    }
	    Log.e("onstopreceiver?", "false");
	    return false;
	}
	
	


}
