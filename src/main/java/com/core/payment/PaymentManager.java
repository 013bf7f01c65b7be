package com.core.payment;

/**
 * Holds the payment channel that PaymentBridge created.
 */
public class PaymentManager {
    /**
     * Null until a channel is set, so callers check it before use.
     */
    public Checkout payment;
}
