package com.android.checkout.billing;

/**
 * A billing response code (0 ok, 3 unavailable, 7 already owned, -1005 user canceled) and its message.
 */
public class BillingResult {
    public final int response;
    public final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * True only for 0, so 7 (already owned) counts as not successful.
     */
    public boolean isSuccess() {
        return response == 0;
    }
}
