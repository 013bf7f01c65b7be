// Plain stand-in for the ad service, written from the project's callers (FacebookNativeAd).
package com.facebook.ads;

/**
 * Impression of a native ad, reported when its registered view is attached to a window.
 */
public interface h {
	void a(a_2 ad);
}
