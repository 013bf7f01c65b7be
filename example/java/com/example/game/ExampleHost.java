/*
 * Runs the example end to end as a Robolectric test: it starts the config server, routes the
 * billing bind intent to an in-process billing service, builds the Activity, then drives its main
 * looper while acting for the store and the player. It ends by printing the native banner's ad
 * titles and stopping the server.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.checkout.Payment;
import com.android.vending.billing.StandInBillingService;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the example: the config-server and billing stand-ins, then the example
 * Activity under Robolectric with its main looper run for a while.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void run() throws Exception {
		// Serves the files under example/server on port 18080; it is stopped at the end of run.
		HttpServer server = ConfigServer.start(18080, new File("example/server"));
		Application app = RuntimeEnvironment.getApplication();
		StandInBillingService billing = new StandInBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.example.app");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.example.app";
		info.serviceInfo.name = "Billing";
		// Both registrations are needed: the resolve info lets the bind intent be found, and the
		// bind mapping makes binding to it connect to the billing object above.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.example.app", "Billing"), billing);

		// setup() takes the Activity through create, start and resume, so onCreate's SDK start
		// runs here.
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		boolean answered = false;
		// 160 rounds of 50 ms looper time make 8 seconds of posted work, past the Activity's 1 and
		// 2 second delays; the 25 ms real sleep gives background threads time between rounds.
		for (int i = 0; i < 160; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(25);
			// The flag makes the buy screen's result go in only once, at the first round where the
			// billing object holds an answer.
			if (!answered && billing.answer != null) {
				answered = true;
				System.out.println("[host] the store's buy screen closes");
				activity.onActivityResult(Payment.REQUEST_CODE, Activity.RESULT_OK, billing.answer);
			}
		}
		System.out.println("[host] the player closes the video");
		// Dismisses the most recent dialog, here the video, then idles so its close callbacks run.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		printTitles(activity.nativeBanner);
		server.stop(0);
	}

	/**
	 * Depth-first walk that prints each TextView tagged "ad_title"; a null view matches neither
	 * branch, so nothing prints when no banner was made.
	 */
	static void printTitles(View view) {
		if (view instanceof TextView && "ad_title".equals(view.getTag())) {
			System.out.println("[host] native banner page: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTitles(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
