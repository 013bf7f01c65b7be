/*
 * Gates logging behind a static flag that setDebug enables for debuggable builds or a true "debug"
 * intent extra; log writes at error level.
 */
package com.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class SdkLog {
	private static boolean debugMode = false;

	public static boolean debug() {
		return debugMode;
	}

	public static void log(String msg) {
		if (debugMode) {
			Log.e("SdkLog", msg);
		}
	}

	/**
	 * Re-evaluates on each call, so a later call from a non-debuggable build without the extra
	 * turns logging off.
	 */
	public static void setDebug(Activity activity) {
		// check if android:debuggable is set to true
		int appFlags = activity.getApplicationInfo().flags;
		if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			debugMode = true;
		} else {
			try {
				Intent intent = activity.getIntent();
				debugMode = intent.getBooleanExtra("debug", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
