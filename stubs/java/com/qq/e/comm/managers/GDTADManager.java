/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: no ad network is reached. The
 * manager logs the app id it is started with; see RewardVideoAD for the ads.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public final class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        Log.i("GDTADManager", "initWith appId=" + appId);
        return true;
    }
}
