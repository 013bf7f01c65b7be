// Plain stand-in for the ad service, written from the project's callers (facebook Full).
package com.facebook.ads;

/**
 * An ad; a() destroys it.
 */
public interface a_2 {
	void a();
}
