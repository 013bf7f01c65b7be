// Plain stand-in for the ad service, written from the project's callers (facebook Native).
package com.facebook.ads.a;

/**
 * Placement type of a native ads request.
 */
public enum f_2 {
	NATIVE_UNKNOWN
}
