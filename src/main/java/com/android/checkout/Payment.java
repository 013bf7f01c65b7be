/*
 * Implements in-app checkout on top of BillingHelper. init binds the billing service; once setup
 * succeeds it queries the inventory on a background thread, reports whether the payment system is
 * usable and consumes any owned repeatable items. purchase maps a bill id to a configured
 * PaymentItem and launches an "inapp" flow for repeatable items or a "subs" flow otherwise,
 * turning the result into success, cancel or fail callbacks. verify answers from the last queried
 * inventory, and dispose waits to tear down while an async operation is running.
 */
package com.android.checkout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.android.checkout.billing.BillingHelper;
import com.android.checkout.billing.BillingResult;
import com.android.checkout.billing.BillingServiceConnection;
import com.android.checkout.billing.Inventory;
import com.android.checkout.billing.InventoryQueryTask;
import com.android.checkout.billing.Purchase;
import com.core.RewardListener;
import com.core.SdkConfig;
import com.core.payment.Checkout;
import com.core.common.SdkLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class Payment implements Checkout {
    public static final int REQUEST_CODE = 942215732;
    /**
     * Weak, so the checkout does not keep an Activity alive; purchase fails if it has been
     * collected.
     */
    WeakReference<Activity> activityRef;
    SdkConfig.PaymentConfig config;
    RewardListener listener;
    BillingHelper billing;
    /**
     * Null until the background inventory query calls back; verify reads it.
     */
    Inventory inventory;

    @Override
    public void dispose() {
        // Any exception, including billing still being null because init never ran, is printed and
        // swallowed.
        try {
            BillingHelper helper = billing;
            synchronized (helper.asyncInProgressLock) {
                // defer disposal while an async operation is still running
                if (helper.asyncInProgress) {
                    helper.logDebug("Will dispose after async operation finishes.");
                    helper.disposeAfterAsync = true;
                } else {
                    try {
                        helper.dispose();
                    } catch (BillingHelper.BillingException e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void purchase(final int billId) {
        try {
            // Bill ids are looked up as strings: billId 3 reads fees.get("3"). An unknown id gives
            // a null item, and the exception it raises lands in the catch below, which reports
            // onPaymentFail.
            final SdkConfig.PaymentConfig.PaymentItem item = config.fees.get(String.valueOf(billId));
            Activity activity = activityRef.get();
            if (activity == null) {
                throw new RuntimeException("activity is null");
            }
            SdkLog.log("Payment#checkout launch... " + billId);
            BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {

                @Override
                public void onPurchaseFinished(BillingResult result, Purchase info) {
                    // A successful repeatable purchase is consumed before success is reported; a
                    // consume error is only printed, and success is still reported.
                    if (result.isSuccess()) {
                        try {
                            if (item.repeatable)
                                billing.consume(info);
                        } catch (BillingHelper.BillingException e) {
                            e.printStackTrace();
                        }
                        listener.onPaymentSuccess(billId);
                    } else if (result.response == -1005) {
                        listener.onPaymentCanceled(billId);
                    } else {
                        // For non-repeatable items response 7 counts as success; for repeatable
                        // ones it leads to consuming info and then a failure report.
                        if (!item.repeatable) {
                            if (result.response == 7) {
                                listener.onPaymentSuccess(billId);
                            } else {
                                listener.onPaymentFail(billId);
                            }
                        } else {
                            if (result.response == 7) {
                                try {
                                    billing.consume(info);
                                } catch (BillingHelper.BillingException e) {
                                    e.printStackTrace();
                                }
                            }
                            listener.onPaymentFail(billId);
                        }
                    }
                }

            };
            // Repeatable items use the "inapp" type and all others use "subs", both with an empty
            // extra string.
            if (item.repeatable) {
                billing.launchPurchaseFlow(activity, item.feeName, "inapp", purchaseListener, "");
            } else {
                billing.launchPurchaseFlow(activity, item.feeName, "subs", purchaseListener, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("Payment#checkout error: " + e.getMessage() + " \nbill: " + billId);
            if (listener != null)
                listener.onPaymentFail(billId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded without filtering by requestCode.
        billing.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void init(Activity context, SdkConfig.PaymentConfig config, final RewardListener listener) {
        // A listener is required; the setup, purchase and verify callbacks use it without a null
        // check.
        if (listener == null) throw new RuntimeException("pay listener is empty");
        activityRef = new WeakReference<Activity>(context);
        this.listener = listener;
        this.config = config;
        billing = new BillingHelper(context.getApplicationContext(), config.key);
        boolean debug = SdkLog.debug();
        billing.checkNotDisposed();
        billing.debugLog = debug;
        BillingHelper.SetupListener setupListener = new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // Only a successful setup moves on to the inventory query; any other result goes
                // straight to onPaymentSystemError.
                if (result.isSuccess()) {
                    try {
                        BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
                            @Override
                            public void onInventoryQueried(BillingResult result, Inventory inv) {
                                // The inventory is stored before the result is checked, so verify
                                // sees whatever inv was delivered, successful or not.
                                Payment.this.inventory = inv;
                                if (result.isSuccess()) {
                                    listener.onPaymentSystemValid();
                                } else {
                                    listener.onPaymentSystemError(result.response, result.message);
                                }
                                // After reporting status, each repeatable item that the inventory
                                // shows as purchased is consumed, with errors only printed.
                                for (SdkConfig.PaymentConfig.PaymentItem item : Payment.this.config.fees.values()) {
                                    if (item.repeatable) {
                                        if (inv.hasPurchase(item.feeName)) {
                                            try {
                                                billing.consume(inv.purchaseMap.get(item.feeName));
                                            } catch (BillingHelper.BillingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                            }
                        };
                        // The Handler is created on the thread running onSetupFinished and is
                        // handed to InventoryQueryTask along with the listener.
                        Handler handler = new Handler();
                        billing.checkNotDisposed();
                        billing.checkSetupDone("queryInventory");
                        billing.flagStartAsync("refresh inventory");
                        // the inventory is queried on a background thread
                        new Thread(new InventoryQueryTask(billing, inventoryListener, handler)).start();
                    } catch (BillingHelper.BillingException e) {
                        // A BillingException from the checks before the query is reported with the
                        // exception's hashCode as the code.
                        listener.onPaymentSystemError(e.hashCode(), e.getMessage());
                    }
                } else {
                    listener.onPaymentSystemError(result.response, result.message);
                }
            }
        };
        billing.checkNotDisposed();
        // Setup must not already be done on this helper; otherwise an IllegalStateException is
        // thrown out of init.
        if (billing.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        billing.logDebug("Starting in-app billing setup.");
        billing.serviceConnection = new BillingServiceConnection(billing, setupListener);
        // bind the billing service if one answers the intent, else report it as unavailable
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.example.app");
        List<ResolveInfo> list = billing.context.getPackageManager().queryIntentServices(intent, 0);
        if (list != null && !list.isEmpty()) {
            billing.context.bindService(intent, billing.serviceConnection, 1);
        } else {
            // With no matching service, setup fails at once with response 3, which the listener
            // reports through onPaymentSystemError.
            setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    @Override
    public void verify(int billId) {
        try {
            SdkConfig.PaymentConfig.PaymentItem item = config.fees.get(String.valueOf(billId));
            // An unknown billId or an inventory not yet queried throws, and the catch reports that
            // as onPaymentFail.
            if (inventory.hasPurchase(item.feeName)) {
                listener.onPaymentSuccess(billId);
            } else {
                listener.onPaymentFail(billId);
            }
        } catch (Exception e) {
            listener.onPaymentFail(billId);
        }
    }

}
