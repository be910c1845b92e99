/*
 * Stand-in for the Tencent GDT ad SDK's rewarded video ad, which no registry serves: no ad network
 * is reached. loadAD posts load and video cached to the main looper; showAD posts show, expose,
 * video complete, reward and close, in that order. A missing position id fails the load.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final String TAG = "RewardVideoAD";
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(posId)) {
            Log.w(TAG, "loadAD: position id empty");
            main.post(() -> listener.onError(new AdError(4001, "position id empty")));
            return;
        }
        Log.i(TAG, "loadAD posId=" + posId);
        main.post(listener::onADLoad);
        main.post(listener::onVideoCached);
    }

    public void showAD() {
        Log.i(TAG, "showAD posId=" + posId);
        main.post(listener::onADShow);
        main.post(listener::onADExpose);
        main.post(listener::onVideoComplete);
        main.post(listener::onReward);
        main.post(listener::onADClose);
    }
}
