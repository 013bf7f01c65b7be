// Plain stand-in for the ad service, written from the project's callers (admob Banner, Native).
package com.google.android.gms.ads;

/**
 * Size of an ad view in dp.
 */
public final class AdSize {
    /** The standard banner. */
    public static final AdSize a_4 = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
