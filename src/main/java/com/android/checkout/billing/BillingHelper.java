/*
 * Wraps the store's billing service for this app's package: a BillingServiceConnection sets
 * service and setupDone, after which the service is called with API version 3. A purchase takes
 * two steps: launchPurchaseFlow keeps the listener and opens the buy screen, and
 * handleActivityResult, fed from the Activity's onActivityResult, answers that listener once. One
 * async operation at a time is tracked by a flag under a lock, and dispose clears the state and
 * unbinds.
 */
package com.android.checkout.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.checkout.Payment;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service: setup (through BillingServiceConnection), owned purchases,
 * the purchase flow and consumption. The key is kept as given; no signature is checked.
 */
public class BillingHelper {
    public final Context context;
    public final String key;
    /**
     * Off by default; logDebug writes to the log only when set.
     */
    public boolean debugLog;
    /**
     * Set by BillingServiceConnection when the support check answers 0 and cleared by dispose;
     * checkSetupDone guards on it.
     */
    public boolean setupDone;
    /**
     * The connection that dispose unbinds; when null, dispose unbinds nothing.
     */
    public ServiceConnection serviceConnection;
    /**
     * True between flagStartAsync and flagEndAsync; read and written under asyncInProgressLock.
     */
    public boolean asyncInProgress;
    public final Object asyncInProgressLock = new Object();
    /**
     * When set, flagEndAsync disposes the helper as soon as the running async operation ends.
     */
    public boolean disposeAfterAsync;
    boolean disposed;
    /**
     * Null until the service connects, and again after dispose or a disconnect.
     */
    IInAppBillingService service;
    /**
     * The listener of the open buy screen; handleActivityResult takes and clears it.
     */
    PurchaseListener purchaseListener;

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public void logDebug(String msg) {
        if (debugLog) Log.d("BillingHelper", msg);
    }

    public void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("Billing helper was disposed.");
    }

    public void checkSetupDone(String operation) throws BillingException {
        if (!setupDone) throw new BillingException("Billing is not set up: " + operation);
    }

    /**
     * Test and set happen under one lock, so of two threads starting at once one gets the
     * BillingException; a refused start leaves the flag as it was.
     */
    public void flagStartAsync(String operation) throws BillingException {
        synchronized (asyncInProgressLock) {
            if (asyncInProgress) throw new BillingException("Another async operation is in progress: " + operation);
            asyncInProgress = true;
        }
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears the flag and, if a dispose was asked for meanwhile, runs it here; a failing unbind is
     * only logged.
     */
    void flagEndAsync() {
        synchronized (asyncInProgressLock) {
            asyncInProgress = false;
            if (disposeAfterAsync) {
                try {
                    dispose();
                } catch (BillingException e) {
                    logDebug(e.getMessage());
                }
            }
        }
    }

    /**
     * No disposed or setup check here, so service must already be connected. A non-zero code, a
     * RemoteException or a bad JSON entry becomes BillingException; an empty data list gives an
     * empty list.
     */
    List<Purchase> queryPurchases(String itemType) throws BillingException {
        try {
            Bundle b = service.getPurchases(3, context.getPackageName(), itemType);
            int response = b.getInt("RESPONSE_CODE");
            if (response != 0) throw new BillingException("Owned purchases not read: " + response);
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<Purchase> list = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                list.add(new Purchase(data.get(i)));
            }
            return list;
        } catch (RemoteException | JSONException e) {
            throw new BillingException("Owned purchases not read: " + e);
        }
    }

    /**
     * Example: code 7 for sku "gem" with owned "gem" and "coin" purchases calls the listener at
     * once with 7 and the "gem" purchase, while any other non-zero code passes null. If reading
     * the owned purchases fails, its BillingException leaves this method and the listener is not
     * called. On 0 the listener waits for handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, PurchaseListener listener, String payload) throws BillingException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle b = service.getBuyIntent(3, context.getPackageName(), sku, itemType, payload);
            int response = b.getInt("RESPONSE_CODE");
            if (response != 0) {
                Purchase owned = null; // already owned (7): hand on the owned purchase
                if (response == 7) {
                    for (Purchase p : queryPurchases(itemType)) {
                        if (p.sku.equals(sku)) owned = p;
                    }
                }
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), owned);
                return;
            }
            PendingIntent buyIntent = b.getParcelable("BUY_INTENT");
            // Stored before the buy screen starts, so a result that comes right after finds it.
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), Payment.REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            throw new BillingException("Purchase flow not started: " + e);
        }
    }

    /**
     * Returns false for other request codes or when no purchase is pending, leaving those to the
     * caller. The listener is cleared before it is called, so a repeated result is ignored.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != Payment.REQUEST_CODE || purchaseListener == null) return false;
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
            return true;
        }
        // Missing data or a missing RESPONSE_CODE extra count as 6; a 0 whose purchase data is
        // absent or not valid JSON also becomes 6, with a null purchase.
        int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 6);
        Purchase purchase = null;
        if (response == 0) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
            } catch (JSONException | NullPointerException e) {
                response = 6;
            }
        }
        listener.onPurchaseFinished(new BillingResult(response, response == 0 ? "Purchased." : "Purchase failed."), purchase);
        return true;
    }

    /**
     * Spends the purchase by its token; a RemoteException or a non-zero code becomes
     * BillingException, the latter naming the sku.
     */
    public void consume(Purchase purchase) throws BillingException {
        checkNotDisposed();
        checkSetupDone("consume");
        int response;
        try {
            response = service.consumePurchase(3, context.getPackageName(), purchase.token);
        } catch (RemoteException e) {
            throw new BillingException("Consume failed: " + e);
        }
        if (response != 0) throw new BillingException("Consume of " + purchase.sku + " failed: " + response);
        logDebug("Consumed " + purchase.sku);
    }

    /**
     * The connection is taken first because its field is cleared before unbinding, so the helper
     * ends up disposed even when unbind throws. A second call finds no connection and skips
     * unbinding.
     */
    public void dispose() throws BillingException {
        logDebug("Disposing.");
        ServiceConnection connection = serviceConnection;
        setupDone = false;
        disposed = true;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                throw new BillingException("Billing service was not bound: " + e.getMessage());
            }
        }
    }
}
