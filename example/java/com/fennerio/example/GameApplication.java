/*
 * Hands the Application's start-up and configuration callbacks to the matching LancSdk proxy
 * methods, each after the framework's own super call.
 */
package com.fennerio.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.fennerio.sdk.base.LancSdk;

/**
 * The example game's Application: hands start-up to the SDK.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // super runs first, so the base context is attached before the SDK receives both the
        // application and that context.
        LancSdk.getInstance().onProxyAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LancSdk.getInstance().onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LancSdk.getInstance().onProxyConfigurationChanged(newConfig);
    }
}
