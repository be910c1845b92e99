/*
 * Stand-in for the Pangle (CSJ) ad SDK's manager (see TTAdSdk): hands out ad loaders; the
 * stand-in ads need no permission.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {

    public void requestPermissionIfNecessary(Context context) {
        Log.i(TTAdSdk.TAG, "requestPermissionIfNecessary: none needed");
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
