/*
 * Holds process-wide app and device state in one singleton reached through env(), and offers
 * static helpers for dp conversion, main-thread posting, event dispatch, store and share intents,
 * dialogs and hashing. One of the onCreate overloads must run first. It makes initialize set up
 * the main-thread handler, the application context, the event bus, the signing certificate hex and
 * the cache path. Then reset fills the screen, locale and package fields. Helpers such as post,
 * sendEvent and share use context, handler or bus without a null check, so calling them before
 * onCreate throws NullPointerException.
 */
package com.core.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SdkEnv {
	public EventBus bus;
	public Context context;

	/**
	 * Set during initialize to the cache name wrapped in slashes, e.g. "data" becomes "/data/"; it
	 * stays null until then.
	 */
	public static String CACHE_DIR;
	public final static int ANDROID_API_VERSION = android.os.Build.VERSION.SDK_INT;
	/**
	 * Built at class load, so env() never returns null, but its fields stay empty until initialize
	 * runs.
	 */
	private static final SdkEnv instance = new SdkEnv();
	public final static String GOOGLE_PALY_URL = "https://play.google.com/store/apps/details?id=";

	public String packageName, language, country, signInfo, versionName;
	/**
	 * Computed lazily by getUUID and shared by all callers; being static, it survives later reset
	 * calls.
	 */
	protected static UUID deviceUuid;
	public float screenDensity;
	public int screenDensityDpi, screenHeight, screenWidth;
	
	public Handler handler;
	/**
	 * Stays 1 until reset reads the installed package's version code.
	 */
	public int versionCode = 1;
	/**
	 * Appended to the utm_medium referrer in openPlayStore; it is 0 unless setAppId is called.
	 */
	private int appId = 0;

	/**
	 * Publisher name given to onCreate; it is used as utm_source in openPlayStore and printed in
	 * the debug dump.
	 */
	private String source;

	/**
	 * Weak so the singleton does not keep a destroyed activity alive; getActivity returns null
	 * once the activity is collected.
	 */
	private WeakReference<Activity> currentActivity;

	/**
	 * NEW_TASK is needed because callers pass the application context, which cannot start an
	 * activity without it. Any failure, including a null intent or no matching activity, is
	 * printed and swallowed.
	 */
	private static void startIntentNewTask(Context context, Intent intent) {
		try {
	        // setFlags replaces any flags already on the intent rather than adding to them.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	        context.startActivity(intent);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Pins the intent to the first app that resolves the url, so no chooser appears. When nothing
	 * resolves, the intent stays implicit and startIntentNewTask's catch absorbs the failed
	 * launch.
	 */
	private static void startIntentWithPackage(Context context, String url, Intent intent) {
	    // Setting data
	    intent.setData(Uri.parse(url));

	    String packageName = null;
	    // Getting activity list by intent
	    List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
	    if(resInfo.size() > 0) {
	        // Catch first result
	        ResolveInfo ri = resInfo.get(0);
	        packageName = ri.activityInfo.packageName;
	    }
	    // If found, restrict the intent to that app
	    if (packageName != null) {
	        intent.setPackage(packageName);
	    }
	    // Starting activity
	    startIntentNewTask(context, intent);
	}
	
	/**
	 * The body runs only while context, handler or bus is still null, so later onCreate calls keep
	 * the first publisher and cache. getSignInfo reads the instance context, so it must come after
	 * context is assigned.
	 */
	private void initialize(Context applicationContext, String publisher, String cache) {
		if (context == null || handler == null || bus == null) {
			handler = new Handler(Looper.getMainLooper());
			source = publisher;
			context = applicationContext.getApplicationContext();
			bus = new EventBus();	
			
			signInfo = getSignInfo();
			CACHE_DIR = "/" + cache + "/";
			// reset and the cache get the application context stored just above, not the passed one.
			reset(context);
			SdkCache.cache().makeValid(context);
		}
	}
	/**
	 * Writes lower-case hex, two characters per byte, high nibble first; e.g. byte 0xA3 gives high
	 * 10 -> 'a' and low 3 -> '3', so "a3". Masking after the shift drops the sign bits of negative
	 * bytes.
	 */
	private static char[] toHex(byte[] buffer) {
	    int length = buffer.length;
	    char[] out = new char[length * 2];
	    for (int i = 0, index = 0; i < length; i++) {
	      byte k = buffer[i];
	      int high = (k >> 4) & 0x0F;
	      out[index++] = (char) ((high >= 10) ? 'a' + high - 10 : '0' + high);
	      int low = k & 0x0F;
	      out[index++] = (char) ((low >= 10) ? 'a' + low - 10 : '0' + low);
	    }
	    return out;
	  }
	public static Context context() {
		return env().context;
	}
	
	/**
	 * Multiplies by the density rounded up to a whole number, except when the density sits exactly
	 * halfway (1.5, 2.5), where the raw density is used. E.g. density 2.625 has ceil 3 and
	 * difference 0.375, so 10dp gives 30px. Density 1.5 has difference 0.5, so 10dp gives 15px.
	 * Results truncate, and give 0 before reset sets the density.
	 */
	public static int dp2px(int unit) {
		float ratio = env().screenDensity;
		if((float) Math.ceil(ratio) - ratio == .5f) {
			return (int) (unit * ratio);
		}
		return (int) (unit * (float) Math.ceil(ratio));
	}
	public static SdkEnv env() {
		return instance;
	}
	
	/**
	 * Scales by ceil(density)/density, e.g. density 2.625 and original 100 gives 3/2.625*100 ≈
	 * 114.28, truncated to 114. With density still 0 the ratio is NaN and the result is 0.
	 */
	public static int fixDp(int original) {
		float ratio = env().screenDensity;
		return (int) ((float) Math.ceil(ratio) / ratio * original);
	}
	
	public static Activity getActivity() {
		WeakReference<Activity> ref = env().currentActivity;
		return ref != null ? ref.get() : null;
	}
	
	
	/**
	 * Uses double-checked lazy initialisation under the class lock and persists the id in
	 * device_id.xml, so later runs read it back instead of recomputing it. Returns an empty string
	 * while no context is set.
	 */
	public static String getUUID() {

	    final Context context = SdkEnv.context();
	    if (deviceUuid == null && context != null) {
	        synchronized (SdkEnv.class) {
	            if (deviceUuid == null) {
	                final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
	                final String id = prefs.getString("device_id", null);

	                if (id != null) {
	                    // Use the ids previously computed and stored in the prefs file
	                    deviceUuid = UUID.fromString(id);

	                } else {

	                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

	                    // Use the Android ID unless it's broken, in which case fallback on deviceId,
	                    // unless it's not available, then fallback on a random number which we store
	                    // to a prefs file
	                    try {
	                        // Name-based UUIDs give the same id for the same input on each run.
	                        // The one excluded ANDROID_ID value falls through to the telephony
	                        // branch, as a null one does.
	                        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
	                            deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
	                        } else {
	                            final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	                            // The random fallback is stable only because it is stored below;
	                            // it is not derived from the device.
	                            deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
	                        }
	                    } catch (UnsupportedEncodingException e) {
	                        throw new RuntimeException(e);
	                    }

	                    // Write the value out to the prefs file
	                    prefs.edit().putString("device_id", deviceUuid.toString()).commit();
	                }
	            }
	        }
	    }
	    return deviceUuid == null ? "" : deviceUuid.toString();
	}
	
	/**
	 * A package counts as present when its enabled setting is default or enabled. Disabled states
	 * return false, and so does a missing package, which throws.
	 */
	public static boolean hasApp(String packageName) {
		try {
			int setting = env().context.getPackageManager().getApplicationEnabledSetting(packageName);
			switch (setting) {
			case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
			case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}
	public static boolean hasPlayStore() {
		return hasApp("com.gamerun.subway.subwayrush");
	}
	
	/**
	 * Uses isAvailable on the active network rather than isConnected. Any exception or Error,
	 * including from a null context before onCreate, yields false.
	 */
	public static boolean isNetworkConnected() {
	    try {
	    	ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(cm != null){
	            NetworkInfo ni = cm.getActiveNetworkInfo();
	            if(ni != null){
	                return ni.isAvailable();
	            }
	        }
	    } catch (Exception | Error e) {
	    	e.printStackTrace();
	    }
	    return false;
	}
	
	/**
	 * getLaunchIntentForPackage returns null for a package with no launcher activity;
	 * startIntentNewTask then fails on the null intent and only prints the error.
	 */
	public static void launchApp(String packageName) {
		Intent i;
			try {
				Context ctx = env().context;
				i = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
				startIntentNewTask(ctx, i);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Records the activity before initialize, so getActivity works even when initialization is
	 * skipped on later calls.
	 */
	public static void onCreate(Activity activity, String publisher, String cache) {
		env().currentActivity = new WeakReference<Activity>(activity);
		env().initialize(activity.getApplicationContext(), publisher, cache);
	}
	
	/**
	 * Leaves currentActivity untouched, so getActivity stays null until onResume or the Activity
	 * overload runs.
	 */
	public static void onCreate(Context context, String publisher, String cache) {
		env().initialize(context, publisher, cache);
	}
	
	/**
	 * Called on resume so that getActivity tracks the activity in front.
	 */
	public static void onResume(Activity activity) {
		env().currentActivity = new WeakReference<Activity>(activity);
	}
	/**
	 * Adds a referrer unless the argument already has one. E.g. source "pub", from "rate", appId
	 * 7, package "a.b" and input "x.y" give
	 * "x.y&referrer=utm_source%3Dpub%26utm_campaign%3Drate%26utm_medium%3D7_a.b". The https store
	 * prefix is then added because that string does not start with "http".
	 */
	public static void openPlayStore(String packageName, String from) {
		 Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		 if (!packageName.contains("&referrer")) {
			 StringBuffer sb = new StringBuffer(packageName);
			 sb.append("&referrer=utm_source%3D").append(env().source).append("%26utm_campaign%3D").append(from)
			 	.append("%26utm_medium%3D").append(env().appId).append("_").append(env().packageName);
			 packageName = sb.toString();
		 }
		 if (!packageName.startsWith("http")) {
			 packageName = GOOGLE_PALY_URL + packageName;
		 }
		 if (packageName.startsWith(GOOGLE_PALY_URL)) {
			 if (hasPlayStore()) {
				 packageName = packageName.replace(GOOGLE_PALY_URL, "market://details?id=");
				 sendIntent.setPackage("com.gamerun.subway.subwayrush");
				 sendIntent.setData(Uri.parse(packageName));
				 startIntentNewTask(env().context, sendIntent);
			 } else {
				 startIntentWithPackage(env().context, packageName, sendIntent);
			 }
		 } else {
			 startIntentWithPackage(env().context, packageName, sendIntent);
		 }
	}
	
	/**
	 * Runs r on the main looper through the handler made in initialize.
	 */
	public static void post(Runnable r) {
		env().handler.post(r);
	}
	
	/**
	 * The delay in ms counts from now, as postDelayed takes it.
	 */
	public static void postDelay(Runnable r, int ms) {
		env().handler.postDelayed(r, ms);
	}

	/**
	 * Opens the store page for this app's own package with campaign "rate"; any exception, such as
	 * a null context before onCreate, is ignored.
	 */
	public static void rateUs() {
		try {
			openPlayStore(env().context.getPackageName(), "rate");
		} catch (Exception ignored) {
		}
	}
	/**
	 * Delegates to the single bus made in initialize, which sendEvent also uses.
	 */
	public static void registerEvent(EventBus.EventListener l, int... events) {
		env().bus.register(l, events);
	}
	
	/**
	 * Removes only pending posts of this exact Runnable from the main handler.
	 */
	public static void remove(Runnable r) {
		env().handler.removeCallbacks(r);
	}
	
	public static void removeEventListener(EventBus.EventListener l) {
		env().bus.unregister(l);
	}
	public static void sendEvent(int event, Object... args) {
		env().bus.sendEvent(event, args);
	}
	public static void setAppId(int id) {
		env().appId = id;
	}
	/**
	 * Tries two hard-coded packages in order and targets the first installed one directly;
	 * otherwise it shows a chooser titled "Nice play share". Exceptions from startActivity reach
	 * the caller here.
	 */
	public static void share(String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		if(hasApp("com.facebook.katana")) {
			intent.setPackage("com.facebook.katana");
			// addFlags keeps any flags already set on the intent.
			env().context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		} else if(hasApp("com.facebook.orca")) {
			intent.setPackage("com.facebook.orca");
			env().context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		}else{
			Intent mIntent = Intent.createChooser(intent, "Nice play share");
			env().context.startActivity(mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		}
	}
	
	/**
	 * setContentView must follow show, because showing creates the dialog and installs its default
	 * layout, which would otherwise replace v. The transparent background lets v draw its own
	 * frame.
	 */
	public static AlertDialog showCommonDialog(Activity activity, View v) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create(); 
		alertDialog.show(); 
		Window window = alertDialog.getWindow(); 
		window.setContentView(v);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return alertDialog;
	}

	/**
	 * Works like showCommonDialog but uses a full-screen, no-title theme on API 11 and above.
	 */
	public static AlertDialog showDialog(Activity activity, View v) {
		AlertDialog alertDialog;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			alertDialog = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
		} else {
			alertDialog = new AlertDialog.Builder(activity).create();
		}
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(v);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return alertDialog;
	}
	
	/**
	 * Sets the window type before show, which adds the window. It uses the system-error type when
	 * overApp is true or below API 19, and the toast type otherwise. These types let it take a
	 * non-activity context.
	 */
	public static AlertDialog showDialog(Context c, View v, boolean overApp) {
		AlertDialog alertDialog;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			alertDialog = new AlertDialog.Builder(c, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
		} else {
			alertDialog = new AlertDialog.Builder(c).create();
		}
		Window window = alertDialog.getWindow();
		if (overApp || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		} else{
			window.setType(WindowManager.LayoutParams.TYPE_TOAST);
		}
		alertDialog.show();
		window.setContentView(v);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return alertDialog;
	}
	
	public static void unregisterEvents(EventBus.EventListener l, int... events) {
		env().bus.unregister(l, events);
	}
	/**
	 * Returns hex of the first signing certificate's full encoded bytes, not a digest, so the
	 * string is twice the certificate's length. Returns null if the lookup or parsing fails,
	 * including while context is null.
	 */
	public String getSignInfo() {
		String result = null;
		try {
			Signature sig = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES).signatures[0];
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sig
					.toByteArray()));
			byte[] bytes = c.getEncoded();
			result = new String(toHex(bytes)).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean requireEvent(int what) {
		return env().bus.requireEvent(what);
	}
	/**
	 * Returns lower-case hex MD5 of s in the default charset, turning 16 digest bytes into 32
	 * characters. On any failure, including null input, s itself is returned.
	 */
	public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length << 1);
            for (byte aMessageDigest : messageDigest) {
                hexString.append(Character.forDigit((aMessageDigest >> 4) & 0xF, 16));
                hexString.append(Character.forDigit((aMessageDigest & 0xF), 16));
            }
            return hexString.toString();

        } catch (Exception e) {
            return s;
        }
    }
	/**
	 * Stores the given context, then refreshes display metrics, default locale and package version
	 * in the instance fields.
	 */
	public void reset(Context context) {
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenDensityDpi = dm.densityDpi;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		screenDensity = dm.density;
		Locale l = Locale.getDefault();
		language = l.getLanguage();
		country = l.getCountry();
		try {
			packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Logs only if SdkLog debug mode was enabled before this call; the dump shows signInfo,
		// appId and source as they are at this point.
		if (SdkLog.debug()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Android device: ").append(Build.DEVICE);
			sb.append("\nCpu: ").append(Build.CPU_ABI);
			sb.append("\nfinger print: ").append(Build.FINGERPRINT);
			sb.append("\nmanufacture: ").append(Build.MANUFACTURER);
			sb.append("\nmodel: ").append(Build.MODEL);
			sb.append("\ndensity: ").append(screenDensity);
			sb.append("\ndensity dpi: ").append(screenDensityDpi);
			sb.append("\nwidth: ").append(screenWidth);
			sb.append("\nheight: ").append(screenHeight);
			sb.append("\nlanguage: ").append(language);
			sb.append("\ncountry: ").append(country);
			sb.append("\npackage name: ").append(packageName);
			sb.append("\nversion name: ").append(versionName);
			sb.append("\nversion code: ").append(versionCode);
			sb.append("\nsign info: ").append(signInfo);
			sb.append("\napp id: ").append(appId);
			sb.append("\nsource: ").append(source);
			sb.append("\ncache: ").append(CACHE_DIR);
			
			SdkLog.log(sb.toString());
		}
	}
}
