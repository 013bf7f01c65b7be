/*
 * Robolectric tests of PaymentBridge against StandInBillingService: setUp configures a checkout
 * channel with a repeatable "coins" fee 1 and a one-time "vip" fee 2, and start() binds the store
 * before init. Results reach a proxy listener as method name plus arguments. init must finish its
 * inventory query, seen as onPaymentSystemValid, before purchases or consumes are checked.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.client.ads.PaymentBridge;
import com.android.vending.billing.StandInBillingService;
import com.core.common.SdkEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    final List<String> calls = new ArrayList<>();
    /**
     * Each call is recorded as its name followed by its argument array, such as onPaymentFail[2].
     */
    final RewardListener listener = (RewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {RewardListener.class}, (p, m, a) -> calls.add(m.getName() + (a == null ? "" : Arrays.toString(a))));
    Activity activity;
    StandInBillingService store;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.onCreate(activity, "pub", "cache");
        SdkConfig.getInstance().apply(activity, new JSONObject("{\"payment\":{\"checkout\":{\"key\":\"k\","
                + "\"1\":{\"feename\":\"coins\",\"repeat\":1},\"2\":{\"feename\":\"vip\",\"repeat\":0}}}}"));
        store = new StandInBillingService(activity);
    }

    void start(boolean withStore) throws Exception {
        if (withStore) {
            // Resolving the billing intent to the store and calling onServiceConnected straight
            // from bindService lets init connect inside this test.
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.example.app");
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = "com.example.app";
            info.serviceInfo.name = "Billing";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
            shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.example.app", "Billing"), store);
            shadowOf(activity.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        }
        PaymentBridge.init(activity, listener); // set up: the inventory query runs
    }

    // runs posted work until the call arrives (the inventory is queried on its own thread)
    void await(String call) throws Exception {
        // Waits up to 500 rounds of idle plus 10 ms, about five seconds.
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(calls.toString(), calls.contains(call));
    }

    // purchase(id) posts; the buy screen then closes with resultCode and the store's answer
    void buy(int id, int resultCode) {
        PaymentBridge.purchase(id);
        shadowOf(Looper.getMainLooper()).idle();
        // The request code of the last launched intent sender ties the result to this purchase;
        // store.answer is the store's reply data.
        PaymentBridge.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, store.answer);
    }

    @Test
    public void gameStartsBuysAndChecks() throws Exception {
        store.own("inapp", "coins");
        store.own("subs", "vip");
        start(true);
        await("onPaymentSystemValid");
        // The coins owned before start are consumed by the inventory query without any success
        // callback, while vip stays owned.
        assertFalse(store.owns("coins"));
        store.pay("coins");
        buy(1, Activity.RESULT_OK);
        // Consuming the owned one-time vip reports success yet leaves it owned.
        PaymentBridge.consume(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onPaymentSystemValid, onPaymentSuccess[1], onPaymentSuccess[2]]", calls.toString());
        assertFalse(store.owns("coins"));
        assertTrue(store.owns("vip"));
    }

    @Test
    public void canceledUnpaidUnknownAndNotOwnedFail() throws Exception {
        start(true);
        await("onPaymentSystemValid");
        // Canceled gives onPaymentCanceled; RESULT_OK without store.pay gives a failure, as do an
        // id absent from the config and consuming an item not owned.
        buy(1, Activity.RESULT_CANCELED);
        buy(2, Activity.RESULT_OK);
        PaymentBridge.purchase(99);
        PaymentBridge.consume(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onPaymentSystemValid, onPaymentCanceled[1], onPaymentFail[2], onPaymentFail[99], onPaymentFail[2]]",
                calls.toString());
    }

    @Test
    public void alreadyOwnedIsSuccessForSubAndConsumedFailForRepeatable() throws Exception {
        start(true);
        await("onPaymentSystemValid");
        store.own("subs", "vip");
        store.own("inapp", "coins");
        // Both items owned when bought: the one-time vip counts as success and stays, the
        // repeatable coins fails and is consumed.
        PaymentBridge.purchase(2);
        PaymentBridge.purchase(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onPaymentSystemValid, onPaymentSuccess[2], onPaymentFail[1]]", calls.toString());
        assertTrue(store.owns("vip"));
        assertFalse(store.owns("coins"));
    }

    @Test
    public void noBillingServiceIsError3() throws Exception {
        start(false);
        // No service resolves the bind intent, so init reports error 3 at once, with no waiting.
        assertEquals("[onPaymentSystemError[3, Billing service unavailable on device.]]", calls.toString());
    }

    @Test
    public void destroyDuringInventoryQueryUnbindsAfterIt() throws Exception {
        start(true);
        PaymentBridge.destroy();
        // destroy during the running inventory query unbinds nothing yet; the single unbind
        // follows the query's end.
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
        await("onPaymentSystemValid");
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }
}
