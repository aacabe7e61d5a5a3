/*
 * Opens the notification panel by looking up the hidden StatusBarManager class through reflection
 * and invoking its expand method on the status bar system service. Any exception is printed and
 * otherwise ignored.
 */
package com.pt.handler;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class PT_StatusBarHelper {
	public static void expand(final Context context)
	{
	   try
	   {
	       Object service = context.getSystemService("statusbar");
	       Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
	       Method expand;
	       // API 17 and later name the method expandNotificationsPanel, while older releases call
	       // it expand.
	       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	         expand = statusbarManager.getMethod("expandNotificationsPanel");
	       else
	         expand = statusbarManager.getMethod("expand");
	       expand.invoke(service);            
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
}
