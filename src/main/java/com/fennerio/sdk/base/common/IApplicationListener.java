/*
 * Callbacks for an Application proxy: creation, base-context attachment and configuration changes,
 * each given the Application instance.
 */
package com.fennerio.sdk.base.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
    void onProxyCreate(Application app);
    void onProxyAttachBaseContext(Application app, Context base);
    void onProxyConfigurationChanged(Application app, Configuration newConfig);
}
