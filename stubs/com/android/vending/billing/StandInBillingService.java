// Plain stand-in for the store's billing service, written from the billing helper's calls.
// It answers unpaid: it owns nothing and a buy ends unpaid, unless the caller's own own()/pay()
// gives it a purchase. Register it as the binder for the billing intent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StandInBillingService extends IInAppBillingService.Stub {
    public static final int UNPAID = 6;
    final Context context;
    final Map<String, String[]> owned = new LinkedHashMap<>(); // token -> {type, sku}
    final Set<String> paid = new HashSet<>();
    int orders;
    /** What the buy screen of the last buy intent answers when it closes. */
    public Intent answer;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    /** The store holds a purchase of sku; returns its token. */
    public synchronized String own(String type, String sku) {
        String token = sku + "." + ++orders;
        owned.put(token, new String[] {type, sku});
        return token;
    }

    /** The next buy of sku gets paid. */
    public synchronized void pay(String sku) {
        paid.add(sku);
    }

    public synchronized boolean owns(String sku) {
        for (String[] p : owned.values()) {
            if (p[1].equals(sku)) return true;
        }
        return false;
    }

    static String json(String token, String sku) {
        return new JSONObject(Map.of("productId", sku, "purchaseToken", token)).toString();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            if (e.getValue()[0].equals(type)) {
                data.add(json(e.getKey(), e.getValue()[1]));
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        // Only the data list is filled; the store also returns item and signature lists.
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle b = new Bundle();
        if (owns(sku)) {
            b.putInt("RESPONSE_CODE", 7);
            return b;
        }
        answer = new Intent();
        if (paid.remove(sku)) {
            // No INAPP_DATA_SIGNATURE extra here, unlike the store's answer.
            answer.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json(own(type, sku), sku));
        } else {
            answer.putExtra("RESPONSE_CODE", UNPAID);
        }
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, answer, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String token) {
        return owned.remove(token) != null ? 0 : 8;
    }
}
