/*
 * Hooks into the host application's lifecycle: on create it initializes LtOaidHelper and then runs
 * LanbeBexManager.doDitchInit with the Application, and the attach and configuration-change hooks
 * do nothing.
 */
package com.fennerio.sdk.channel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.fennerio.sdk.base.common.IApplicationListener;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LtOaidHelper;

public class ChannelApplication implements IApplicationListener {
    
	@Override
	public void onProxyCreate(Application application) {
		LtOaidHelper.init(application);
		LanbeBexManager.doDitchInit(application);
	}
	@Override
	public void onProxyAttachBaseContext(Application application, Context base) {
	}
	@Override
	public void onProxyConfigurationChanged(Application application, Configuration newConfig) {
	}
}
