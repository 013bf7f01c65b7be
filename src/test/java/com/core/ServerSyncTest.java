/*
 * Tests ServerSync against a local HTTP server that serves a config JSON on any path and "png"
 * under /art/. startWith applies an old config naming the domains to try, starts the sync and
 * waits for its single server-extra callback; the tests then check which config was applied, which
 * address was cached as the last good one and which asset events arrived.
 */
package com.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.core.ads.AdEvent;
import com.core.common.EventBus;
import com.core.common.SdkCache;
import com.core.common.SdkEnv;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
	/**
	 * Nothing serves port 1 here, so every request to this address fails.
	 */
	static final String BAD = "http://127.0.0.1:1/config";
	HttpServer server;
	String good;
	Activity activity;
	SdkConfig conf = SdkConfig.getInstance();
	/**
	 * Synchronized because the sync thread adds to it while the test thread polls it.
	 */
	final List<String> extras = Collections.synchronizedList(new ArrayList<String>());
	final List<String> assets = new ArrayList<String>();
	final EventBus.EventListener assetListener = new EventBus.EventListener() {
		public void onReceiveEvent(int event, Object... args) {
			AdEvent e = (AdEvent) args[0];
			assets.add(e.type + ":" + e.id);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, read back to build the good and art addresses.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		good = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
		final String art = "http://127.0.0.1:" + server.getAddress().getPort() + "/art/";
		server.createContext("/", ex -> {
			String body = ex.getRequestURI().getPath().startsWith("/art/") ? "png"
					: "{\"v_api\":4,\"appid\":42,\"data\":{\"gift\":1},\"domain\":\"" + good + "\",\"more\":\"11\",\"apps\":{\"11\":{\"package\":\"com.game.run\",\"appid\":11,"
							+ "\"cover\":\"" + art + "c.png\",\"icon\":\"" + art + "i.png\",\"banner\":\"" + art + "b.png\"}}}";
			ex.sendResponseHeaders(200, body.length());
			ex.getResponseBody().write(body.getBytes());
			ex.close();
		});
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkEnv.env().context = null;
		SdkEnv.onCreate(activity, "pub", "sync" + System.nanoTime());
		SdkEnv.registerEvent(assetListener, AdEvent.ASSET_READY);
		// A fixed cacheKey of "config" lets the tests read the stored config back by that name.
		conf.cacheKey = "config";
		ServerSync.getInstance().executor = null;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	void startWith(String... domains) throws Exception {
		StringBuilder list = new StringBuilder();
		// Each domain is put in front, so the list is reversed: startWith(BAD, good) gives
		// "good,BAD,".
		for (String d : domains)
			list.insert(0, d + ",");
		conf.apply(activity, new JSONObject("{\"appid\":1,\"data\":{\"old\":1},\"domain\":\"" + list + "\"}"));
		RewardListener listener = (RewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { RewardListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onReceiveServerExtra"))
						extras.add((String) args[0]);
					return null;
				});
		ServerSync.getInstance().start(listener);
		// Polls up to 200 times 25 ms, about five seconds, then requires exactly one extra.
		for (int i = 0; i < 200 && extras.isEmpty(); i++)
			Thread.sleep(25);
		assertEquals(1, extras.size());
	}

	@Test
	public void startFetchesAppliesAndCachesTheConfigAndItsArt() throws Exception {
		startWith(good);
		assertEquals("{\"gift\":1}", extras.get(0));
		assertEquals(42, conf.appId);
		assertTrue(SdkCache.cache().readText("config", false, false).contains("\"appid\":42"));
		// The _s_d_d_k_ entry holds the address that last answered.
		assertEquals(good, SdkCache.cache().readText("_s_d_d_k_", false, false));
		for (int i = 0; i < 200 && assets.size() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Asset events may arrive in any order, so they are sorted before checking the three types
		// for app 11.
		Collections.sort(assets);
		assertEquals("[1:11, 2:11, 3:11]", assets.toString());
		assertEquals("png", SdkCache.cache().readText(conf.apps.get(11).cover, false, true));
		assertEquals(1, conf.getSlotCount(2));

		assets.clear();
		// A second prefetch needs only one idle for all three events, without polling.
		ServerSync.getInstance().prefetchAssets(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, assets.size());
	}

	@Test
	public void aFailedDomainIsReplacedByAnotherOnce() throws Exception {
		startWith(BAD, good);
		assertEquals(42, conf.appId);
		assertEquals(good, SdkCache.cache().readText("_s_d_d_k_", false, false));
	}

	@Test
	public void theLastGoodAddressIsTriedFirst() throws Exception {
		// With good cached as the last working address, it is tried though the list names only
		// BAD.
		SdkCache.cache().cache("_s_d_d_k_", good.getBytes(), false);
		startWith(BAD);
		assertEquals(42, conf.appId);
	}

	@Test
	public void afterTheLastFailureTheListenerGetsTheOldData() throws Exception {
		// Every domain failing leaves the old data for the listener and caches no address.
		startWith(BAD, "http://127.0.0.1:1/other");
		assertEquals("{\"old\":1}", extras.get(0));
		assertEquals(1, conf.appId);
		assertFalse(SdkCache.cache().has("_s_d_d_k_", false));
	}

	@Test
	public void anErrorAnswerIsNotApplied() throws Exception {
		server.createContext("/err", ex -> {
			// An answer carrying err is not applied, so appId stays 1 and the listener gets the
			// old data.
			byte[] body = "{\"err\":1,\"appid\":5}".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		startWith(good.replace("/config", "/err"));
		assertEquals("{\"old\":1}", extras.get(0));
		assertEquals(1, conf.appId);
	}
}
