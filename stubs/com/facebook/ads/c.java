// Plain stand-in for the ad service, written from the project's callers (facebook Banner, Full, Native).
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * An ad error; g is its message.
 */
public class c {
	/** Showing an ad that has not loaded. */
	public static final c e = new c("ad not loaded");

	public final String g;

	c(String message) {
		g = message;
	}

	/** The error a request made now runs into: none while the device is online. */
	public static c check(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? null : new c("no network");
	}
}
