package com.android.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the billing service's purchase data JSON.
 */
public class Purchase {
    public final String sku;
    public final String token;

    /**
     * Throws JSONException if the text is not JSON or lacks productId or purchaseToken.
     */
    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        token = o.getString("purchaseToken");
    }
}
