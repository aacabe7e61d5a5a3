/*
 * Broadcast receiver that sends command 0 through PT_FilterCommandSender when main_color is true
 * in the eye_protector preferences. It sends command 0 again when the back switch stored by
 * PT_SharedPreference is on. The two checks are independent, so with both true the command goes
 * out twice. The running-service check changes only what is logged, because both of its branches
 * send the same command.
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
import com.lf.service.PT_ScreenFilterService;
import com.pt.preference.PT_SharedPreference;

public class PT_BootReceiver extends BroadcastReceiver {
	PT_SharedPreference sp;
	SharedPreferences pref;
	SharedPreferences.Editor et;
	boolean is_main_on = false;
	boolean is_schedule = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Constructing PT_SharedPreference also sets its static Context, which readBackSwitch
		// below relies on.
		sp = new PT_SharedPreference(context);
		final PT_FilterCommandFactory commandFactory = new PT_FilterCommandFactory(context);
        
        final PT_FilterCommandSender commandSender = new PT_FilterCommandSender(context);
		pref = context.getSharedPreferences("eye_protector", Context.MODE_PRIVATE);
		et = pref.edit();
		is_main_on = pref.getBoolean("main_color", false);
		is_schedule = pref.getBoolean("schedule", false);
		Log.e("main1",""+ is_main_on);
        if (is_main_on) {
        	Log.e("call start", "start");
        	
        	// The result only changes logging, because both branches below send command 0.
        	boolean ch = isMyServiceRunning(context, PT_ScreenFilterService.class);
        	
        	if (!ch) {
	        	Log.e("start_true", "start");
            commandSender.send(commandFactory.createCommand(0));  
        	} else
        	{
	            commandSender.send(commandFactory.createCommand(0));
        	}
		}
        
        // back_switch lives in the settings file, not eye_protector, and defaults to false.
        if((sp.readBackSwitch()))
        	commandSender.send(commandFactory.createCommand(0));
        
	}
	
	/**
	 * Compares each running service's class name with serviceClass's name and returns on the first
	 * match, or false if none matches.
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
