/*
 * Operations a channel adapter exposes: init, login, pay, role submission, logout and exit, plus
 * activity lifecycle forwarding, extra pay info as a string, the auth-finish notice and a channel
 * flag.
 */
package com.fennerio.sdk.base.common;

import android.app.Activity;
import android.content.Intent;

import com.fennerio.sdk.base.model.OrderInfo;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.RoleInfo;
import com.fennerio.sdk.base.model.SdkParams;
import com.fennerio.sdk.base.model.UserInfo;

public interface IChannelSdk {

    void init(Activity activity, SdkParams params);

    void login();

    void pay(PaymentInfo paymentInfo, OrderInfo orderInfo);

    void submitExtraData(RoleInfo roleInfo);

    void logout();

    void exit();

    void onCreate();

    void onResume();

    void onDestroy();

    void onPause();

    void onStart();

    void onStop();

    void onRestart();

    void onBackPressed();

    void onNewIntent(Intent intent);

    /**
     * BaseSdk returns an empty string here when it holds no extra info.
     */
    String getExtPayInfo();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onAuthFinish(UserInfo lancUserInfo);

    boolean isChannelSdk();
}
