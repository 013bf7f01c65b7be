/*
 * Tests SdkEnv's static helpers under Robolectric at hdpi. It covers what onCreate reads from the
 * package, locale and display, dp conversion, md5, the device UUID and main-looper posting. It
 * also covers the intents behind the store, share and app launches, dialogs and network state.
 * setUp sets ANDROID_ID before onCreate so the UUID comes from a known value, and nextStarted pops
 * the next activity intent the shadow recorded, or null when none is left.
 */
package com.core.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The hdpi qualifier sets density 1.5 and 240 dpi, which the dp assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class SdkEnvTest {
	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkEnv.env().context = null;
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		SdkEnv.onCreate(activity, "pub", "env");
	}

	Intent nextStarted() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	/**
	 * Registers a bare package with the shadow package manager, so hasApp and the store and share
	 * logic see it as installed.
	 */
	void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void onCreateReadsTheAppAndScreenAndMakesTheCache() {
		SdkEnv env = SdkEnv.env();
		assertSame(activity, SdkEnv.getActivity());
		assertSame(activity.getApplicationContext(), SdkEnv.context());
		assertEquals("com.core", env.packageName);
		assertEquals(1, env.versionCode);
		assertEquals("1.0", env.versionName);
		assertEquals("en", env.language);
		assertEquals(1.5f, env.screenDensity, 0f);
		assertEquals(240, env.screenDensityDpi);
		assertTrue(env.screenWidth > 0 && env.screenHeight > 0);
		assertNotNull(env.bus);
		assertTrue(new File(activity.getFilesDir(), "env").isDirectory());
		// At density 1.5, dp2px(10) is 15 and fixDp(30) is 40.
		assertEquals(15, SdkEnv.dp2px(10));
		assertEquals(40, SdkEnv.fixDp(30));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SdkEnv.md5("abc"));
		String uuid = SdkEnv.getUUID();
		// The UUID is the name-based UUID of the ANDROID_ID bytes, and a second call returns the
		// same value.
		assertEquals(java.util.UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString(), uuid);
		assertEquals(uuid, SdkEnv.getUUID());
		// Without ANDROID_ID the device id is used.
		SdkEnv.deviceUuid = null;
		activity.getSharedPreferences("device_id.xml", 0).edit().clear().commit();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("imei-1");
		assertEquals(java.util.UUID.nameUUIDFromBytes("imei-1".getBytes()).toString(), SdkEnv.getUUID());
		final ArrayList<String> ran = new ArrayList<String>();
		SdkEnv.post(new Runnable() {
			public void run() {
				// Records "post" only when the runnable runs on the main looper's thread.
				ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "post" : "off");
			}
		});
		SdkEnv.postDelay(new Runnable() {
			public void run() {
				ran.add("delayed");
			}
		}, 1000);
		// idle runs only the immediate post; the 1000 ms one runs after idleFor advances the clock
		// by a second.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[post]", ran.toString());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("[post, delayed]", ran.toString());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void dpRoundsOtherDensitiesUp() {
		// At xxhdpi, dp2px(10) is 30 and fixDp(30) stays 30.
		assertEquals(30, SdkEnv.dp2px(10));
		assertEquals(30, SdkEnv.fixDp(30));
	}

	@Test
	public void openPlayStoreAppendsTheReferrerOnceAndPrefersTheMarket() {
		SdkEnv.setAppId(5);
		SdkEnv.openPlayStore("com.game.run", "menu");
		Intent web = nextStarted();
		// The referrer is appended URL-encoded: utm_source is the "pub" given to onCreate,
		// utm_campaign is the caller's tag, and utm_medium is the app id from setAppId joined to
		// the package. With no store app installed, the web address is opened with no target
		// package and with NEW_TASK | BROUGHT_TO_FRONT.
		assertEquals(SdkEnv.GOOGLE_PALY_URL + "com.game.run&referrer=utm_source%3Dpub%26utm_campaign%3Dmenu%26utm_medium%3D5_com.core",
				web.getDataString());
		assertNull(web.getPackage());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, web.getFlags());

		install("com.gamerun.subway.subwayrush");
		// An id that already carries "&referrer=" is left as it is, with no second referrer added.
		SdkEnv.openPlayStore("com.game.run&referrer=x", "menu");
		Intent market = nextStarted();
		assertEquals("market://details?id=com.game.run&referrer=x", market.getDataString());
		assertEquals("com.gamerun.subway.subwayrush", market.getPackage());

		// An http address is opened unchanged.
		SdkEnv.openPlayStore("http://example.org/app&referrer=y", "menu");
		assertEquals("http://example.org/app&referrer=y", nextStarted().getDataString());

		// rateUs opens the app's own package with the campaign "rate", through market since the
		// store package is installed.
		SdkEnv.rateUs();
		assertEquals("market://details?id=com.core&referrer=utm_source%3Dpub%26utm_campaign%3Drate%26utm_medium%3D5_com.core",
				nextStarted().getDataString());
	}

	@Test
	public void appsAreLaunchedAndSharedThroughTheFirstPresentOne() {
		assertFalse(SdkEnv.hasApp("com.facebook.orca"));
		// With no preferred app installed, share opens a chooser that wraps a text intent.
		SdkEnv.share("hi");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("hi", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		install("com.facebook.orca");
		assertTrue(SdkEnv.hasApp("com.facebook.orca"));
		SdkEnv.share("hi");
		assertEquals("com.facebook.orca", nextStarted().getPackage());
		install("com.facebook.katana");
		SdkEnv.share("hi");
		// With both packages installed, share targets the one installed last here, so it ranks
		// ahead of the other.
		assertEquals("com.facebook.katana", nextStarted().getPackage());

		activity.getPackageManager().setApplicationEnabledSetting("com.facebook.katana",
				android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		// A package that is disabled counts as absent for hasApp.
		assertFalse(SdkEnv.hasApp("com.facebook.katana"));

		ComponentName main = new ComponentName("com.facebook.orca", "com.facebook.orca.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
		// launchApp starts the launcher activity of an installed package. For a missing one it
		// starts nothing, which the final null confirms.
		SdkEnv.launchApp("com.facebook.orca");
		SdkEnv.launchApp("com.missing");
		Intent started = nextStarted();
		assertNotNull(started);
		assertEquals("com.facebook.orca", started.getPackage());
		assertNull(nextStarted());
	}

	@Test
	public void dialogsShowTheGivenViewAndNetworkStateIsRead() {
		View v = new View(activity);
		// showDialog returns an AlertDialog that is already showing and is the latest dialog.
		AlertDialog dialog = SdkEnv.showDialog(activity, v);
		assertTrue(dialog.isShowing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		View common = new View(activity);
		assertTrue(SdkEnv.showCommonDialog(activity, common).isShowing());

		// The shadow starts with a connected active network; clearing the active network info
		// makes isNetworkConnected false.
		assertTrue(SdkEnv.isNetworkConnected());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(SdkEnv.isNetworkConnected());
	}
}
