/*
 * Builds an Inventory from the helper's owned purchases on whatever thread runs it, then posts the
 * result and the end of the async flag to the handler's thread.
 */
package com.android.checkout.billing;

import android.os.Handler;

/**
 * Queries the owned purchases of both item types on its thread and answers on the handler,
 * then ends the helper's async operation.
 */
public class InventoryQueryTask implements Runnable {
    final BillingHelper helper;
    final BillingHelper.InventoryListener listener;
    final Handler handler;

    public InventoryQueryTask(BillingHelper helper, BillingHelper.InventoryListener listener, Handler handler) {
        this.helper = helper;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        final Inventory inventory = new Inventory();
        BillingResult result = new BillingResult(0, "Inventory queried.");
        try {
            // inapp is read before subs, so a sku found in both keeps the subs purchase.
            for (String type : new String[] {"inapp", "subs"}) {
                for (Purchase p : helper.queryPurchases(type)) {
                    inventory.purchaseMap.put(p.sku, p);
                }
            }
        } catch (BillingHelper.BillingException e) {
            // The result becomes 6 while the inventory keeps what was read first, such as the
            // inapp purchases when subs fails.
            result = new BillingResult(6, e.getMessage());
        }
        final BillingResult answer = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryQueried(answer, inventory);
                // Ends the flag after the listener, so an async operation started inside the
                // listener is refused.
                helper.flagEndAsync();
            }
        });
    }
}
