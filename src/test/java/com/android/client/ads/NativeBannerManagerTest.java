/*
 * Robolectric tests for native banners that page a config group's ads through a ViewPager, and for
 * the contexts handed to pooled ads. setUp fills the shared config before the first
 * AdsManager.manager() call and idles so the posted loads finish; every test builds on those
 * pools. A banner must be attached to the window and idled before its pager has pages.
 */
package com.android.client.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.core.R;
import com.core.SdkConfig;
import com.core.ads.AdsManager;
import com.core.ads.BannerAd;
import com.core.ads.FullAd;
import com.core.ads.NativeAdSource;
import com.core.common.SdkEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeBannerManagerTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
	final List<Object> calls = new ArrayList<Object>();

	/**
	 * Builds a group from provider and id pairs, each slot asking for two ads; group(1, 1,
	 * "facebook", "123_778") gives one facebook slot with maxCount 1 and hide 1.
	 */
	static SdkConfig.AdGroup group(int maxCount, int hide, String... slots) {
		SdkConfig.AdGroup group = new SdkConfig.AdGroup();
		group.maxCount = maxCount;
		group.hide = hide;
		group.greenStyle = true;
		for (int k = 0; k < slots.length; k += 2) {
			SdkConfig.AdGroup.AdSlot slot = new SdkConfig.AdGroup.AdSlot(slots[k]);
			// slots[k + 1] is read unguarded, so slots must come in pairs.
			slot.id = slots[k + 1];
			slot.count = 2;
			group.slots.add(slot);
		}
		return group;
	}

	@Before
	public void setUp() {
		SdkEnv.onCreate(activity, "pub", "cache");
		SdkConfig config = SdkConfig.getInstance();
		// AdsManager fills its pools once, from the config it first sees.
		config.banners.put("main", new ArrayList<Pair<String, String>>(List.of(Pair.create("admob", "ca-app-pub-1/banner"),
				Pair.create("facebook", "123_456"), Pair.create("nosuch", "123_457"))));
		config.fullScreens.put("full", new ArrayList<Pair<String, String>>(List.of(Pair.create("admob", "ca-app-pub-1/full"),
				Pair.create("facebook", "123_458"))));
		config.nativeAds.put("feed", group(3, 0, "facebook", "123_777", "admob", "ca-app-pub-1/native"));
		config.nativeAds.put("top", group(1, 1, "facebook", "123_778"));
		AdsManager.manager();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerPagesTheGroupsAdsAndIsRemovedByTag() {
		View banner = NativeBannerManager.createNativeBanner("feed", 320, 250, ad -> calls.add(ad));
		assertEquals("native_banner_feed", banner.getTag());
		decor.addView(banner);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) banner.findViewWithTag("view_pager");
		// Three pages, matching the group's maxCount of 3.
		assertEquals(3, pager.getAdapter().getCount());
		// greenStyle, set by group(), makes the green action view the visible one.
		assertEquals(View.VISIBLE, pager.findViewWithTag("ac_action_green").getVisibility());
		View firstPage = pager.getChildAt(0);
		View firstTitle = firstPage.findViewWithTag("ad_title");
		firstTitle.performClick();
		assertEquals(1, calls.size());
		assertNotNull(calls.get(0));
		// Paged to the last page, page 0 leaves the pager and its facebook ad lets go of its view.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(firstPage.getParent());
		firstTitle.performClick();
		assertEquals(1, calls.size());

		// Removed, the banner releases the ads of its remaining pages too.
		View title = pager.findViewWithTag("ad_title");
		NativeBannerManager.removeNativeBanner("feed");
		assertNull(banner.getParent());
		title.performClick();
		assertEquals(1, calls.size());
		// Removing a tag that is already gone is tolerated.
		NativeBannerManager.removeNativeBanner("feed");
		// A name with no nativeAds group yields null instead of a view.
		assertNull(NativeBannerManager.createNativeBanner("nosuch", 320, 250, null));
	}

	@Test
	public void hidingBannerShowsItsAdReportsDragsAndScrollsBack() {
		View banner = NativeBannerManager.createNativeBanner("top", 320, 100, R.layout.native_ad, null, calls::add);
		decor.addView(banner);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) banner.findViewWithTag("view_pager");
		// With hide set, the pager holds one page more than the single ad and starts on page 1.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.beginFakeDrag();
		pager.fakeDragBy(80);
		pager.endFakeDrag();
		// The listener receives the fraction of the width left after the 80 px drag: (320 - 80) /
		// 320 = 0.75.
		assertEquals((320f - 80) / 320, (Float) calls.get(0), 0.01f);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void initializeHandsContextsToEveryPooledAd() {
		AdsManager manager = AdsManager.manager();
		List<BannerAd> banners = manager.bannerPool.cache.get("main");
		// Of the three "main" entries only admob and facebook become banners; the "nosuch"
		// provider adds none, as the size of two confirms.
		assertEquals(List.of(com.android.admob.Banner.class, com.android.facebook.Banner.class),
				List.of(banners.get(0).getClass(), banners.get(1).getClass()));
		assertEquals(2, banners.size());
		assertEquals(Set.of("admob", "facebook"), manager.fullPool.indexed.get("full").keySet());
		// Both slots of "feed" give one native source each.
		assertEquals(2, manager.providerPool.nativeGroup.get("feed").size());

		// Recording proxies are added under key "t" so the arguments initialize passes can be
		// seen; they are removed afterwards so the shared pools hold only real ads again.
		manager.bannerPool.cache.put("t", new ArrayList<BannerAd>(List.of(record(BannerAd.class))));
		manager.fullPool.indexed.put("t", new HashMap<String, FullAd>(Map.of("t", record(FullAd.class))));
		manager.providerPool.nativeGroup.put("t", new ArrayList<NativeAdSource>(List.of(record(NativeAdSource.class))));
		NativeBannerManager.initialize(activity);
		manager.bannerPool.cache.remove("t");
		manager.fullPool.indexed.remove("t");
		manager.providerPool.nativeGroup.remove("t");
		// Banner and full-screen ads get the application context, native sources the activity
		// itself.
		assertEquals(List.of(List.of("BannerAd", activity.getApplicationContext()), List.of("FullAd", activity.getApplicationContext()),
				List.of("NativeAdSource", activity)), calls);
	}

	<T> T record(Class<T> type) {
		// Builds a proxy of type that logs every call as [simple name, first argument]; each call
		// must carry at least one argument since a[0] is read.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
				(p, m, a) -> calls.add(List.of(type.getSimpleName(), a[0]))));
	}
}
