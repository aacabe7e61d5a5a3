/*
 * Broadcast receiver that acts only when both the main_color and schedule flags in the
 * eye_protector preferences are true. It then checks whether PT_ScreenFilterService is running and
 * sends commands built by PT_FilterCommandFactory through PT_FilterCommandSender. If the service
 * is not running, it sends command 0. If it is running, it sends command 1 first and then command
 * 0. When either flag is false, nothing is sent.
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

public class PT_AlarmReceiver extends BroadcastReceiver {
	SharedPreferences pref;
	SharedPreferences.Editor et;
	boolean is_main_on = false;
	boolean is_schedule = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// This is a different file from PT_Setting's "settings".
		pref = context.getSharedPreferences("eye_protector", Context.MODE_PRIVATE);
		et = pref.edit();
		// Both flags default to false, so nothing is sent before they have been saved.
		is_main_on = pref.getBoolean("main_color", false);
		is_schedule = pref.getBoolean("schedule", false);

        final PT_FilterCommandFactory commandFactory = new PT_FilterCommandFactory(context);
        
        final PT_FilterCommandSender commandSender = new PT_FilterCommandSender(context);
        
        if (is_main_on && is_schedule) {
        	Log.e("call start1", "start");
        	// The result only decides whether command 1 is sent before command 0.
        	boolean ch = isMyServiceRunning(context, PT_ScreenFilterService.class);
        	if (!ch) {
  	        	
  	        	Log.e("start_true", "start");
  	            commandSender.send(commandFactory.createCommand(0));
            		        	
        	} else
        	{
	        	
	        	
	        	Log.e("start_false", "start");
	            // Order matters: 1 goes first, so command 0 is the last one sent in both branches.
	            commandSender.send(commandFactory.createCommand(1));
	            commandSender.send(commandFactory.createCommand(0));
        	}
        }
	}
	
	private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE requests every entry; matching is by fully qualified class name, with
	    // a return on the first hit. On Android 8.0 and later, the list holds only the app's own
	    // services.
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	        	 Log.e("isMyServiceRunning?", "true");
	            return true;
	        }
	    }
	    Log.e("isMyServiceRunning?", "false");
	    return false;
	}
	
	 
	


}
