/*
 * Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: no ad network is reached. A
 * rewarded ad loads, caches, shows, completes, verifies its reward and closes through the
 * listeners the caller sets, each step posted to the main looper in that order.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    static final String TAG = "TTAdSdk";
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig sConfig;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName);
    }

    static boolean isInit() {
        return sConfig != null;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
