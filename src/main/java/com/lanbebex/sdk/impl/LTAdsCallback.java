/*
 * Receives the events of one ad: ready, shown, clicked, completed, closed, failed and rewarded.
 */
package com.lanbebex.sdk.impl;

public interface LTAdsCallback {

    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdComplete();

    void onAdClose();

    void onAdFailed(String error);

    void onReward();
}
