// Plain stand-in for the ad service, written from the project's callers (admob Banner, Full, Native).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A request for one ad; it can only be answered while the device is online.
 */
public final class AdRequest {
    /** Error code given to onAdFailedToLoad when there is no network. */
    static final int ERROR_NETWORK = 2;

    private AdRequest() {
    }

    static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
