// Plain stand-in for the ad service, written from the project's callers (admob Banner, Full, Native).
package com.google.android.gms.ads;

/**
 * Ad events; callers override the ones they want: a() loaded, b() clicked, c() closed, d() impression.
 */
public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
