/*
 * On each process start, this sets up the OAID helper first and then runs
 * LanbeBexManager.doDitchInit, passing this Application to both.
 */
package com.lanbebex.sdk;

import android.app.Application;

import com.lanbebex.sdk.Util.LtOaidHelper;

public class LanbeBexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化OAID
        LtOaidHelper.init(this);
        //多渠道初始化
        LanbeBexManager.doDitchInit(this);
    }
}
