package com.pt.handler;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers onSuccess when every permission named is granted; otherwise asks the system for the
 * missing ones under the given request code, and the answer reaches the activity's
 * onRequestPermissionsResult.
 */
public class PT_RequestPermissionHandler {

	public void requestPermission(Activity activity, String[] permissions, int requestCode,
			RequestPermissionListener listener) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onSuccess();
		} else {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		}
	}

	public interface RequestPermissionListener {
		void onSuccess();

		void onFailed();
	}
}
