/*
 * Finishes BillingHelper's setup once the billing service binds: it stores the service interface
 * in the helper, checks in-app support and reports the result to the SetupListener on each
 * connect.
 */
package com.android.checkout.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Takes the billing service from its binder and finishes the helper's setup.
 */
public class BillingServiceConnection implements ServiceConnection {
    final BillingHelper helper;
    final BillingHelper.SetupListener listener;

    public BillingServiceConnection(BillingHelper helper, BillingHelper.SetupListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        helper.logDebug("Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        int response;
        try {
            // Example: an answer of 3 leaves setupDone false and reports 3 with "In-app billing
            // not supported."; a RemoteException reports 6 and leaves setupDone unchanged.
            response = helper.service.isBillingSupported(3, helper.context.getPackageName(), "inapp");
        } catch (RemoteException e) {
            listener.onSetupFinished(new BillingResult(6, "Billing service failed: " + e));
            return;
        }
        helper.setupDone = response == 0;
        listener.onSetupFinished(new BillingResult(response, helper.setupDone ? "Setup successful." : "In-app billing not supported."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.logDebug("Billing service disconnected.");
        // Drops the helper's service reference; the setup listener is not called.
        helper.service = null;
    }
}
