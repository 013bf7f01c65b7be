/*
 * Robolectric tests of SdkConfig: loading from the bundled asset, from a cached copy that takes
 * precedence, and applying JSON with bad entries. Each test gets its own cache directory named
 * with System.nanoTime().
 */
package com.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.core.common.SdkCache;
import com.core.common.SdkEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
	Activity activity;
	SdkConfig conf = SdkConfig.getInstance();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.game.installed";
		shadowOf(activity.getPackageManager()).installPackage(installed);
		SdkEnv.env().context = null;
		SdkEnv.onCreate(activity, "pub", "cfg" + System.nanoTime());
		// load sets cacheKey and a second load does nothing, so it is cleared for each test to
		// load afresh.
		conf.cacheKey = null;
	}

	@Test
	public void loadReadsTheAssetAppliesAndCachesIt() {
		conf.load(activity);
		// The applied config is stored in the cache under cacheKey.
		assertTrue(SdkCache.cache().has(conf.cacheKey, false));
		assertEquals(4, conf.apiVersion);
		assertEquals(7, conf.appId);
		assertEquals("{\"level\":3}", conf.getData());
		assertEquals("[http://127.0.0.1:1/a/, http://127.0.0.1:1/b/]", conf.domains.toString());
		assertEquals(1, conf.apps.size());
		assertEquals("com.game.run", conf.apps.get(11).packageName);
		assertEquals("[11]", conf.moreApps.toString());
		assertEquals("banner", conf.adPositions.get("menu"));
		SdkConfig.AdGroup group = conf.nativeAds.get("home");
		assertEquals(2, group.maxCount);
		assertTrue(group.greenStyle);
		assertEquals(1, group.hide);
		assertEquals("fb_native_1", group.slots.get(0).id);
		assertEquals(3, group.slots.get(0).count);
		assertEquals(2, conf.banners.get("home").size());
		assertEquals("fb_full_1", conf.fullScreens.get("pause").get(0).second);
		assertEquals("unity", conf.videos.get("reward").get(0).first);
		assertEquals("checkout", conf.payment.channel);
		assertEquals("pk", conf.payment.key);
		// The repeat values in the asset become the repeatable flags of fees 1 and 2.
		assertTrue(conf.payment.fees.get("1").repeatable);
		assertFalse(conf.payment.fees.get("2").repeatable);
		assertEquals("http://like", conf.sns.likeUrl);
	}

	@Test
	public void loadPrefersTheCachedConfigAndRunsOnce() throws Exception {
		// The key is the md5 of "config_" with the package name and version code, so a copy cached
		// under it is read ahead of the asset.
		String key = SdkEnv.md5("config_" + SdkEnv.env().packageName + SdkEnv.env().versionCode);
		SdkCache.cache().cache(key, "{\"appid\":9,\"domain\":\"http://x/\"}".getBytes(), false);
		conf.load(activity);
		assertEquals(9, conf.appId);
		assertEquals("[http://x/]", conf.domains.toString());
		SdkCache.cache().cache(key, "{\"appid\":10}".getBytes(), false);
		// A second load is ignored: appId stays 9 though the cached copy now says 10.
		conf.load(activity);
		assertEquals(9, conf.appId);
	}

	@Test
	public void applyKeepsGoingPastBadEntries() throws Exception {
		// The app keyed "x" is skipped and "5" kept; "more" names 5 and 6, but only 5, which has
		// an app entry, remains.
		conf.apply(activity, new JSONObject("{\"apps\":{\"x\":{\"package\":\"p\"},\"5\":{\"package\":\"q\"}},\"more\":\"5,6\"}"));
		assertEquals(1, conf.apps.size());
		assertEquals("[5]", conf.moreApps.toString());
		// No payment block leaves the channel null.
		assertNull(conf.payment.channel);
	}
}
