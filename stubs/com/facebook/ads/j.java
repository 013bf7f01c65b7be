// Plain stand-in for the ad service, written from the project's callers (facebook Full).
package com.facebook.ads;

/**
 * Interstitial events: those of d, plus b(ad) when the shown ad is closed.
 */
public interface j extends d {
	void b(a_2 ad);
}
