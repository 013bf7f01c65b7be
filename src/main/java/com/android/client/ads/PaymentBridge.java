/*
 * Static facade that routes payment calls to one Checkout implementation held in a shared
 * PaymentManager. init must run first: it builds the class name "com.android.<channel>.Payment"
 * from the configured payment channel, creates that class by reflection and initialises it. Any
 * failure is printed and leaves payment null, so later calls do nothing. purchase and consume are
 * posted through SdkEnv, while destroy and the activity callbacks forward directly.
 */
package com.android.client.ads;

import android.app.Activity;
import android.content.Intent;

import com.core.RewardListener;
import com.core.SdkConfig;
import com.core.common.SdkEnv;
import com.core.payment.PaymentManager;
import com.core.payment.Checkout;

public final class PaymentBridge {

	public static void setup() {
	}

	public static void init(Activity activity, RewardListener listener) {
		try {
			// The payment implementation class is chosen by the configured provider name
			handler.payment = Class.forName(String.format("com.android.%s.Payment", SdkConfig.getInstance().payment.channel))
					.asSubclass(Checkout.class).newInstance();
			// Channel "x" would load com.android.x.Payment, which must extend Checkout or
			// asSubclass throws into the catch below.
			handler.payment.init(activity, SdkConfig.getInstance().payment, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ready() {
	}

	public static void purchase(final int id) {
		SdkEnv.post(new Runnable() {
			@Override
			public void run() {
				// The check runs when the posted task executes, so a purchase before a successful
				// init is dropped.
				if (handler.payment != null) {
					handler.payment.purchase(id);
				}
			}
		});
	}

	public static void consume(final int id) {
		SdkEnv.post(new Runnable() {
			@Override
			public void run() {
				if (handler.payment != null) {
					// Consuming is forwarded as verify on the checkout.
					handler.payment.verify(id);
				}
			}
		});
	}

	public static void reset() {
	}

	public static void destroy() {
		if (handler.payment != null) {
			handler.payment.dispose();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (handler.payment != null) {
			handler.payment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onActivityCreated(Activity activity) {
		if (handler.payment != null) {
			handler.payment.setActivity(activity);
		}
	}

	/**
	 * Shared holder whose payment field every method reads.
	 */
	static final PaymentManager handler = new PaymentManager();
}
