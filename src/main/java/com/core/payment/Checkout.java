/*
 * Lists the calls a payment channel answers: setup with activity, config and listener, buying or
 * checking a bill by id, forwarding activity results, swapping the activity and shutdown.
 */
package com.core.payment;

import android.app.Activity;
import android.content.Intent;

import com.core.RewardListener;
import com.core.SdkConfig;

/**
 * A payment channel; com.android.<channel>.Payment implements it and PaymentBridge drives it.
 */
public interface Checkout {
    void init(Activity activity, SdkConfig.PaymentConfig config, RewardListener listener);

    void purchase(int billId);

    void verify(int billId);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setActivity(Activity activity);

    void dispose();
}
