package com.core;

/**
 * Callbacks from the SDK to the game, which implements this and hands it in.
 */
public interface RewardListener
{
    void onBannerAdClicked();

    void onFullAdClosed();

    void onFullAdClicked();

    /**
     * The outcome of a rewarded video and the reward amount.
     */
    void onReceiveReward(boolean success, int reward);

    void onVideoAdClosed();

    void onPaymentSuccess(int billId);

    void onPaymentCanceled(int billId);

    void onPaymentFail(int billId);

    void onPaymentSystemValid();

    void onPaymentSystemError(int code, String message);

    void onReceiveServerExtra(String data);
}
