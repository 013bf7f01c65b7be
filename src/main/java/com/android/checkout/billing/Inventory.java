/*
 * Owned purchases keyed by sku; InventoryQueryTask fills it and hasPurchase tests a sku.
 */
package com.android.checkout.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases by sku.
 */
public class Inventory {
    public final Map<String, Purchase> purchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }
}
