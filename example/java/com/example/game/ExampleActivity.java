/*
 * Starts the SDK the way a game does and prints each callback it gets. onCreate runs its steps in
 * order: SDK environment and event registration, config load, server sync, billing with one
 * purchase, then a native banner after one second and a rewarded video shown after two. The
 * Activity is its own RewardListener and event listener, so every answer from the SDK ends in
 * print.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.android.client.ClientNativeAd;
import com.android.client.ads.NativeBannerManager;
import com.android.client.ads.PaymentBridge;
import com.android.umeng.UMengClient;
import com.android.unity.Video;
import com.core.RewardListener;
import com.core.SdkConfig;
import com.core.ServerSync;
import com.core.ads.AdEvent;
import com.core.common.EventBus;
import com.core.common.SdkEnv;

import org.json.JSONObject;

/**
 * The example game: starts the SDK in its own onCreate as a game does and prints every callback.
 */
public class ExampleActivity extends Activity implements RewardListener, EventBus.EventListener {
	/**
	 * Set on the main thread only when the one-second task runs, so it is null before then; the
	 * host walks this view for ad titles.
	 */
	View nativeBanner;
	final Video video = new Video();

	/**
	 * Every callback logs through here to standard output; the "[game]" prefix keeps these lines
	 * apart from the host's "[host]" lines.
	 */
	static void print(String line) {
		System.out.println("[game] " + line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes before the other SDK calls below, which use SdkEnv's posting and size helpers.
		SdkEnv.onCreate(this, "example", "example_cache");
		// Subscribes to the two events that onReceiveEvent tells apart; each is expected to carry
		// an AdEvent as its first argument.
		SdkEnv.registerEvent(this, AdEvent.ASSET_READY, AdEvent.FULL_AD_LOADED);
		SdkConfig config = SdkConfig.getInstance();
		config.load(this);
		// Reads the fields right after load returns, which needs load to have filled them by then.
		print("config loaded: app " + config.appId + ", payment " + config.payment.channel + ", domains " + config.domains);
		ServerSync.getInstance().start(this);

		PaymentBridge.init(this, this);
		// Asks for bill id 1 straight after init; the outcome is reported through the onPayment
		// callbacks below.
		PaymentBridge.purchase(1);

		NativeBannerManager.initialize(this);
		// the native ads load in the background: the banner is made once they are in
		SdkEnv.postDelay(new Runnable() {
			@Override
			public void run() {
				// Asks for a 320 by 100 dp banner of the "home" group; dp2px turns dp into pixels
				// for this screen. The decor view is cast to FrameLayout and the banner is added
				// on top of the content.
				nativeBanner = NativeBannerManager.createNativeBanner("home", SdkEnv.dp2px(320), SdkEnv.dp2px(100),
						new ClientNativeAd.NativeAdClickListener() {
							@Override
							public void onNativeAdClicked(ClientNativeAd ad) {
								print("native ad clicked");
							}
						});
				((FrameLayout) getWindow().getDecorView()).addView(nativeBanner);
			}
		}, 1000);

		// Takes the first entry of the "reward" video group, whose second part is the key given to
		// the provider; a missing or empty group throws here.
		Pair<String, String> unity = config.videos.get("reward").get(0);
		video.init(this, unity.second, this);
		SdkEnv.postDelay(new Runnable() {
			@Override
			public void run() {
				print("video ready: " + video.isReady());
				// 10 is the reward amount handed to the provider when the ad is shown, two seconds
				// after onCreate.
				video.showAd(10);
			}
		}, 2000);

		// An exception from building the JSON or from the analytics client is only printed, so
		// onCreate still completes.
		try {
			UMengClient umeng = new UMengClient();
			umeng.create(this, new JSONObject().put("key", "example-umeng-key").put("channel", "example"));
			umeng.onEvent("example_started");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result so the billing side can pick up the buy screen's answer; the host
		// calls this directly with Payment.REQUEST_CODE.
		PaymentBridge.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onReceiveEvent(int event, Object... args) {
		// The payload is cast before the event is checked; ASSET_READY prints the asset type and
		// id, any other event the provider of the loaded interstitial.
		AdEvent e = (AdEvent) args[0];
		print(event == AdEvent.ASSET_READY ? "ASSET_READY type " + e.type + " app " + e.id : "FULL_AD_LOADED " + e.provider);
	}

	@Override
	public void onBannerAdClicked() {
		print("onBannerAdClicked");
	}

	@Override
	public void onFullAdClosed() {
		print("onFullAdClosed");
	}

	@Override
	public void onFullAdClicked() {
		print("onFullAdClicked");
	}

	@Override
	public void onReceiveReward(boolean success, int reward) {
		print("onReceiveReward " + success + " " + reward);
	}

	@Override
	public void onVideoAdClosed() {
		print("onVideoAdClosed");
	}

	@Override
	public void onPaymentSuccess(int billId) {
		print("onPaymentSuccess " + billId);
	}

	@Override
	public void onPaymentCanceled(int billId) {
		print("onPaymentCanceled " + billId);
	}

	@Override
	public void onPaymentFail(int billId) {
		print("onPaymentFail " + billId);
	}

	@Override
	public void onPaymentSystemValid() {
		print("onPaymentSystemValid");
	}

	@Override
	public void onPaymentSystemError(int code, String message) {
		print("onPaymentSystemError " + code + " " + message);
	}

	@Override
	public void onReceiveServerExtra(String data) {
		print("onReceiveServerExtra " + data);
	}
}
