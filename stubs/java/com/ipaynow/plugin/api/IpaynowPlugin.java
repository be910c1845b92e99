/*
 * Stand-in for the Ipaynow payment plug-in, a billing service that can't be had here: no payment
 * is ever made. pay() always answers the receiver "not paid" (respCode "02") on the main thread.
 */
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final String TAG = "IpaynowPlugin";
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private ReceivePayResult receiver;

    private IpaynowPlugin() {
    }

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        Log.i(TAG, "init");
        return this;
    }

    public void unCkeckEnvironment() {
        Log.i(TAG, "environment check off");
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        final ReceivePayResult r = receiver;
        Log.i(TAG, "pay " + payData + " -> not paid");
        if (r == null) {
            return;
        }
        final ResponseParams result = new ResponseParams();
        result.respCode = "02";
        result.errorCode = "";
        result.respMsg = "stand-in: not paid";
        new Handler(Looper.getMainLooper()).post(() -> r.onIpaynowTransResult(result));
    }
}
