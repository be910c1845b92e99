/*
 * Channel-adapter base that runs the init, login and pay flow as a state machine over sdkState and
 * isLogining, and forwards results to the LancSdk singleton. A subclass supplies the four abstract
 * doSdk and callback hooks and reports back through the onSdk methods, which move the state. login
 * proceeds only after init has succeeded, and pay only after login has succeeded; otherwise each
 * starts the earlier step instead.
 */
package com.fennerio.sdk.base.common;

import android.app.Activity;
import android.content.Intent;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.model.OrderInfo;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.RoleInfo;
import com.fennerio.sdk.base.model.SdkParams;
import com.fennerio.sdk.base.model.UserInfo;
import com.fennerio.sdk.base.utils.Constants;
import com.fennerio.sdk.base.utils.LogUtil;
import com.fennerio.sdk.base.utils.Utils;

import java.util.HashMap;

public abstract class BaseSdk implements IChannelSdk {

    public Activity mActivity;
    /**
     * Extra key/value pairs for the channel; getExtPayInfo turns them into JSON, or returns an
     * empty string while the map is empty.
     */
    public HashMap<String, String> mExtInfo = new HashMap<>();

    public int sdkState = Constants.STATE_DEFAULT;     //sdk 状态 未初始化
    /**
     * Set when doSdkLogin starts and cleared by either login result or by onResume; while it is
     * set, login() returns at once.
     */
    public boolean isLogining = false;

    @Override
    public void init(Activity activity, SdkParams params) {
        LogUtil.info("init>>>>activity=" + activity);
        // The activity is stored before the re-entry check, so even a call refused as already
        // initing replaces mActivity.
        this.mActivity = activity;
        // Only STATE_INITING is refused; calling init from an inited or logged-in state moves back
        // to STATE_INITING and runs the channel init again, always calling initSdkCallBack before
        // doSdkInit.
        if (sdkState == Constants.STATE_INITING) {
            LogUtil.warning("The sdk is initing,return");
            return;
        }
        this.sdkState = Constants.STATE_INITING;
        initSdkCallBack();
        doSdkInit(this.mActivity, params);
    }

    public abstract void initSdkCallBack();

    public abstract void doSdkInit(Activity mActivity, SdkParams params);

    public abstract void doSdkLogin();

    public abstract void doSdkPay(PaymentInfo paymentInfo, OrderInfo orderInfo);

    @Override
    public void login() {
        LogUtil.info("login>>>>sdkState=" + sdkState);
        if (isLogining) {
            LogUtil.warning("The sdk is logining");
            return;
        }
        // Any state numerically below STATE_INITED counts as not initialized; this call then only
        // starts init with LancSdk's activity and params and does not log in.
        if (sdkState < Constants.STATE_INITED) {
            //游戏在调用登录接口的时候
            LogUtil.warning("The sdk is not inited,now to init the sdk");
            init(LancSdk.getInstance().getActivity(), LancSdk.getInstance().getSdkParams());
        } else {
            isLogining = true;
            doSdkLogin();
        }
    }

    @Override
    public void pay(PaymentInfo paymentInfo, OrderInfo orderInfo) {
        LogUtil.info("pay>>>>sdkState=" + sdkState);
        // Only exactly STATE_LOGINED passes, so after logout a pay call starts login instead, and
        // the payment and order passed in are not kept.
        if (sdkState != Constants.STATE_LOGINED) {
            LogUtil.warning("Current user is not login,now to login");
            login();
        } else {
            doSdkPay(paymentInfo, orderInfo);
        }
    }

    @Override
    public void submitExtraData(RoleInfo roleInfo) {
        LogUtil.warning("submitExtraData>>>>" + roleInfo);
    }

    @Override
    public void logout() {
        LogUtil.info("logout>>>>");
        // No subclass hook runs here; this goes straight to the logout result, which notifies
        // LancSdk and then sets STATE_LOGOUT.
        onSdkLogoutGame();
    }

    @Override
    public void exit() {
        LogUtil.info("exit>>>>");
        LancSdk.getInstance().showExitDialog();
    }

    public void onSdkInitSuccess() {
        LogUtil.info("onInitSuccess>>>>");
        sdkState = Constants.STATE_INITED;
        LancSdk.getInstance().onSdkInitSuccess();
    }

    public void onSdkInitFail(String msg) {
        LogUtil.info("onSdkInitFail>>>>" + msg);
        // Falling back to STATE_DEFAULT makes the next login() attempt init again.
        sdkState = Constants.STATE_DEFAULT;
        LancSdk.getInstance().onSdkInitFail(msg);
    }

    public void onSdkLoginSuccess(HashMap<String, String> extra) {
        LogUtil.info("onSdkLoginSuccess>>>>");
        // State changes before LancSdk is notified, so a pay() made from that notification sees
        // STATE_LOGINED; isLogining is cleared only afterwards, so a login() made from it is
        // ignored.
        sdkState = Constants.STATE_LOGINED;
        LancSdk.getInstance().onSdkLoginSuccess(extra);
        isLogining = false;
    }

    public void onSdkLoginFail(String msg) {
        LogUtil.info("onSdkLoginFail>>>>" + msg);
        // sdkState is left unchanged, so a later login() can call doSdkLogin again without
        // re-init.
        LancSdk.getInstance().onSdkLoginFail(msg);
        isLogining = false;
    }

    public void onSdkLogoutGame() {
        LogUtil.info("onSdkLogoutGame>>>>");
        LancSdk.getInstance().onSdkLogout();
        sdkState = Constants.STATE_LOGOUT;
    }

    public void onSdkExitGame() {
        LogUtil.info("onSdkExitGame>>>>");
        LancSdk.getInstance().onSdkExit();
    }

    /**
     * @return 获取给SDK方提供更多Extra参数
     **/
    @Override
    public String getExtPayInfo() {
        return !mExtInfo.isEmpty() ? Utils.hashMapToJson(mExtInfo) : "";
    }

    @Override
    public void onAuthFinish(UserInfo lancUserInfo) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        // Returning to the foreground clears the in-progress flag, so a login() after resume is
        // accepted even if no login result arrived.
        this.isLogining = false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean isChannelSdk() {
        return true;
    }

}
