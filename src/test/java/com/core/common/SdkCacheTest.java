package com.core.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkCacheTest {
	/**
	 * Name of an asset that readSecureText reads as JSON config starting with v_api 4.
	 */
	static final String CONFIG_ASSET = "9b7a3260416c5e787fc5dcc85d83d848";
	SdkCache cache = SdkCache.cache();
	Activity activity;
	HttpServer server;
	String base;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkEnv.env().context = null;
		// The nanoTime suffix gives each test its own cache directory name, so files cached by an
		// earlier test are not found.
		SdkEnv.onCreate(activity, "pub", "c" + System.nanoTime());
		// Port 0 lets the system pick a free port, which is read back into base. The handler
		// answers "art of <path>" and uses status 404 for paths under /missing.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ("art of " + ex.getRequestURI().getPath()).getBytes();
			ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void filesAreCachedUnderHashedNamesAndReadBack() throws Exception {
		// An internal (false) name is flat: the files dir, then CACHE_DIR, then md5 of the key.
		String internal = activity.getFilesDir() + SdkEnv.CACHE_DIR + SdkEnv.md5("a");
		assertEquals(internal, cache.makeName("a", false));
		String hash = SdkEnv.md5("b");
		// An external (true) name splits the hash, so a hash "ab12…" becomes CACHE_DIR + "ab/12…".
		assertTrue(cache.makeName("b", true).endsWith(SdkEnv.CACHE_DIR + hash.substring(0, 2) + "/" + hash.substring(2)));
		assertEquals("file://" + cache.makeName("b", true), cache.makeUri("b", true));

		assertFalse(cache.has("a", false));
		assertNull(cache.openCache("a", false));
		cache.cache("a", "one\ntwo".getBytes(), false);
		assertTrue(cache.has("a", false));
		// readText joins the lines without their line breaks: "one\ntwo" reads back as "onetwo".
		assertEquals("onetwo", cache.readText("a", false, false));

		assertTrue(cache.cacheInputStream("b", new ByteArrayInputStream("streamed".getBytes()), true));
		assertEquals("streamed", cache.readText("b", false, true));
		// Streaming leaves no ".td" file beside the cached one.
		assertFalse(new File(cache.makeName("b", true) + ".td").exists());

		// With the second flag set, the name is read from the app's assets; cacheAsset then copies
		// it so the plain cache read matches.
		String config = cache.readSecureText(CONFIG_ASSET, true, false);
		assertTrue(config.startsWith("{\"v_api\":4"));
		cache.cacheAsset(CONFIG_ASSET, false);
		assertEquals(config, cache.readSecureText(CONFIG_ASSET, false, false));
		// A missing asset reads as null rather than throwing.
		assertNull(cache.readText("missing", true, false));

		Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		cache.cacheBitmap("bmp", bmp, false);
		Bitmap read = cache.readBitmap("bmp", null, false);
		assertEquals(4, read.getWidth());
		assertEquals(3, read.getHeight());
	}

	@Test
	public void secureTextShiftsOnlyTheCountedBytes() {
		// The two bytes stored one above 'i' and 'j' come back as "ij", while the trailing '!' is
		// returned unchanged.
		byte[] data = { 1, 0, 0, 0, 2, 0, 0, 0, 3, 'i' + 1, 'j' + 1, '!' };
		assertEquals("ij!", SdkCache.readSecureText(new ByteArrayInputStream(data)));
		// A one-byte input is too short and gives null.
		assertNull(SdkCache.readSecureText(new ByteArrayInputStream(new byte[] { 1 })));
	}

	@Test
	public void urlsAreDownloadedInTheBackgroundWithCallbacks() throws Exception {
		// The path comes back at once, but the file appears only later; the loop further down
		// polls for it.
		String path = cache.cacheUrl(base + "/plain.png", true);
		assertEquals(cache.makeName(base + "/plain.png", true), path);

		// Results are indexed by the callback id, 0 to 2.
		final String[] result = new String[3];
		final CountDownLatch done = new CountDownLatch(2);
		SdkCache.CacheCallback callback = new SdkCache.CacheCallback() {
			public void onSuccess(int id, String p) {
				result[id] = p;
				done.countDown();
			}

			public void onFailure(int id) {
				result[id] = "failed";
				done.countDown();
			}
		};
		cache.cacheUrl(0, base + "/icon.png", false, callback);
		// The 404 for /missing reaches onFailure and leaves nothing cached.
		cache.cacheUrl(1, base + "/missing.png", false, callback);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(cache.makeName(base + "/icon.png", false), result[0]);
		assertEquals("art of /icon.png", cache.readText(base + "/icon.png", false, false));
		assertEquals("failed", result[1]);
		assertFalse(cache.has(base + "/missing.png", false));

		cache.cacheUrl(2, base + "/icon.png", false, callback);
		// result[2] is checked right after the call without waiting, so for an already cached URL
		// the success callback runs before cacheUrl returns.
		assertEquals(result[0], result[2]);
		// Polls up to 100 × 50 ms, about 5 s, for the background download started at the top of
		// the test.
		for (int i = 0; i < 100 && !new File(path).exists(); i++) {
			Thread.sleep(50);
		}
		assertEquals("art of /plain.png", cache.readText(base + "/plain.png", false, true));
	}
}
