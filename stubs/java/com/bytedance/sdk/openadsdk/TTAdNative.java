/*
 * Stand-in for the Pangle (CSJ) ad SDK's ad loader (see TTAdSdk): a rewarded ad loads, then its
 * video is cached, each step posted to the main looper; it fails when the SDK has no init or the
 * request no position id.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    TTAdNative() {
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!TTAdSdk.isInit() || TextUtils.isEmpty(slot.codeId)) {
            final String message = TTAdSdk.isInit() ? "code id empty" : "sdk not init";
            Log.w(TTAdSdk.TAG, "loadRewardVideoAd: " + message);
            main.post(() -> listener.onError(-1, message));
            return;
        }
        Log.i(TTAdSdk.TAG, "loadRewardVideoAd codeId=" + slot.codeId + " user=" + slot.userId
                + " orientation=" + slot.orientation);
        main.post(() -> listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot)));
        main.post(listener::onRewardVideoCached);
    }
}
