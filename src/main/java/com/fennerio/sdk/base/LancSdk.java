/*
 * Connects the game to a channel SDK that is created by reflection, and wraps it in one shared
 * singleton. The host application's proxy must call onProxyAttachBaseContext before init, because
 * that call loads SdkParams into GameConfig and creates the IChannelSdk and IApplicationListener.
 * init then forwards onCreate, settles runtime permissions and initializes the channel with those
 * params. Login, payment and role reporting go to the channel, and for an aggregated channel also
 * to SdkManager. The channel and SdkManager report back through the public onSdk*, onAuthFinish
 * and onCreateOrderSuccess methods, which update mUserInfo and notify the game's
 * ISdkEventListener.
 */
package com.fennerio.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.fennerio.sdk.base.common.IActivityCallback;
import com.fennerio.sdk.base.common.IApplicationListener;
import com.fennerio.sdk.base.common.IChannelSdk;
import com.fennerio.sdk.base.common.ISdkEventListener;
import com.fennerio.sdk.base.manager.SdkManager;
import com.fennerio.sdk.base.model.GameConfig;
import com.fennerio.sdk.base.model.OrderInfo;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.RoleInfo;
import com.fennerio.sdk.base.model.SdkParams;
import com.fennerio.sdk.base.model.UserInfo;
import com.fennerio.sdk.base.utils.AntiAddictionHelper;
import com.fennerio.sdk.base.utils.Constants;
import com.fennerio.sdk.base.utils.LogUtil;
import com.fennerio.sdk.base.utils.Utils;
import com.fennerio.sdk.base.view.LoadingDialog;
import com.fennerio.sdk.permission.MyPermission;
import com.fennerio.sdk.permission.OnPermissionCallBack;

import java.util.HashMap;
import java.util.List;

public class LancSdk implements IActivityCallback {

    private LoadingDialog mLoadingDialog;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile LancSdk instance = null;

    public LancSdk() {
        Log.w("sdkinfo","当前SDK版本为：1.0.0");
        Log.w("sdkinfo","更新时间：2021-9-26");
    }

    public static LancSdk getInstance() {
        if (instance == null) {
            synchronized (LancSdk.class) {
                if (instance == null) {
                    instance = new LancSdk();
                }
            }
        }
        return instance;
    }


    //activity
    private Activity mActivity;

    //application
    private Application mApplication;

    //公用请求对象
    private IChannelSdk mChannelSdk;
    /**
     * Stays null when its class cannot be created by reflection, and every onProxy* forward then
     * does nothing.
     */
    private IApplicationListener mApplicationListener;

    //是否是聚合sdk
    private boolean isChannelSdk;

    //游戏基础参数
    private GameConfig mGameConfig = new GameConfig();
    //回调接口
    private ISdkEventListener mSdkEventListener;

    //从SDK获取的参数
    private SdkParams mSdkParams;

    //用户信息
    private UserInfo mUserInfo;

    /*********
     * 初始化接口
     * @param activity
     */
    public void init(Activity activity, ISdkEventListener eventListener) {
        // Dialogs, toasts and runOnUiThread all use this activity, so the other methods that touch
        // the UI need init to have run first.
        this.mActivity = activity;
        this.mSdkEventListener = eventListener;
        // The loading dialog belongs to an activity: a new one is built for this activity.
        this.mLoadingDialog = null;
        //主动调用SDK的生命周期
        onCreate();
        //检查权限
        checkPermissionAndInit();
    }

    /**
     * 初始化之前检查权限
     */
    private void checkPermissionAndInit() {
        // Below API 23 permissions are granted at install time, so the SDK is initialized at once.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            //如果是6.0以上，进行动态权限申请，并初始化SDK
            Log.w("sdkinfo","开始进行动态权限申请");
            requestPermissions();
        }else {
            //否则直接初始化sdk
            initSdk();
        }
    }

    /**
     * 申请动态权限
     */
    private void requestPermissions() {
        LogUtil.warning("requestPermissions");
        //检查权限，权限申请完，初始化SDK
        List<String> permissions = Utils.getPermissionList(mActivity);
        // A null or empty permission list means nothing needs asking, and initialization goes
        // ahead at once.
        if (permissions==null || permissions.size()==0) {
            //如果权限为空，直接初始化
            initSdk();
        }else {
            // Initialization continues only from onGrantendAll. onRationale, onGranted and
            // onDenied only log or toast, so while any permission is refused the channel is not
            // initialized on this path.
            MyPermission
                    .with(mActivity)
                    .request(permissions,true, new OnPermissionCallBack() {
                        @Override
                        public void onRationale(List<String> list) {
                            LogUtil.warning("requestPermissions>>>>>>>onRationale="+list);
                            showToast("当前应用缺少必要权限，请到手机设置界面开启所需权限");
                        }

                        @Override
                        public void onGranted(List<String> list) {
                            LogUtil.warning("requestPermissions>>>>>>>onGranted="+list);
                        }

                        @Override
                        public void onDenied(List<String> list) {
                            LogUtil.warning("requestPermissions>>>>>>>denied="+list);
                        }

                        @Override
                        public void onGrantendAll() {
                            LogUtil.warning("requestPermissions>>>>>>>onGrantendAll>>>>>获取到全部权限，初始化sdk");
                            //检查权限，权限申请完，初始化SDK
                            initSdk();
                        }
                    });
        }
    }

    /**
     * 初始化SDK
     */
    private void initSdk() {
        //初始化聚合SDK
        if (isChannelSdk) {
            // An aggregated channel also initializes SdkManager with the activity, before the
            // channel's own init below.
            initAnySdk();
        }
        //聚合SDK或单机SDK初始化
        if (mChannelSdk==null) {
            // Null when onProxyAttachBaseContext was never called or the reflective creation
            // failed; no init callback reaches the game in that case.
            LogUtil.warning("The channel sdk init fail");
        }else {
            //初始化SDK
            mChannelSdk.init(mActivity,mSdkParams);
        }
    }

    //初始化anysdk
    public void initAnySdk(){
        if(mActivity!=null){
            SdkManager.getInstance().init(mActivity);
        }
    }
    /*******
     * 初始化游戏参数
     * @param applicationContext
     */
    private void initGameConfig(Context applicationContext) {
        // mSdkParams is kept for the channel's init call and for getSdkParams; the keys read below
        // fill the shared GameConfig.
        mSdkParams = Utils.getSdkParams(applicationContext);
        //appid
        mGameConfig.setAppId(mSdkParams.getInt("appId"));
        //appkey
        mGameConfig.setAppKey(mSdkParams.getString("appKey"));
        //channelId
        mGameConfig.setChannelId(mSdkParams.getInt("channelId"));
        //subId
        mGameConfig.setSubId(mSdkParams.getInt("sub_id"));
        //是否开启横屏
        mGameConfig.setLandscape(mSdkParams.getBoolean("IsLandscape"));

        initDebug(mSdkParams);
    }

    /**
     * Debug logging is switched on only when the value under this key equals the constant;
     * otherwise LogUtil is left as it was.
     */
    private void initDebug(SdkParams sdkParams) {
        //设置是否开启debug
        if ("55C614F3BCC431FFE3D5821A90437903".equals(sdkParams.getString("AD42F6697B035B7580E4FEF93BE20B4D"))) {
            LogUtil.init(true);
        }
    }

    /**
     * Entry from the proxy Application; it must run before init. Config is loaded first, then the
     * channel SDK and the channel Application listener are created, and only then is the
     * listener's own attach callback forwarded.
     */
    public void onProxyAttachBaseContext(Application application, Context applicationContext) {
        this.mApplication = application;
        //初始化SDK配置
        initGameConfig(applicationContext);
        //初始化聚合sdk
        initChannelSdk();
        //初始化
        initChannelApplication();
        //调用聚合application生命周期
        if (mApplicationListener!=null) {
            mApplicationListener.onProxyAttachBaseContext(mApplication, applicationContext);
        }
    }

    public void onProxyCreate() {
        if (mApplicationListener!=null) {
            mApplicationListener.onProxyCreate(this.mApplication);
        }
    }

    public void onProxyConfigurationChanged(Configuration newConfig) {
        if (mApplicationListener!=null) {
            mApplicationListener.onProxyConfigurationChanged(mApplication, newConfig);
        }
    }

    /********
     * 初始化聚合sdk
     */
    private void initChannelSdk() {
        // If this runs before init, mSdkEventListener is still null, so a failure is only printed
        // and onSdkInitFail reaches no one.
        try {
            //反射创建对象
            mChannelSdk = (IChannelSdk) Class.forName(Constants.CHANNEL_SDK_NAME).newInstance();
            //获取是否是聚合SDK
            isChannelSdk = mChannelSdk.isChannelSdk();
        } catch (Exception e) {
            e.printStackTrace();
            onSdkInitFail("sdk init fail");
        }
    }

    private void initChannelApplication() {
        try {
            // A failure leaves mApplicationListener null, and only the stack trace records it.
            mApplicationListener = (IApplicationListener) Class.forName(Constants.CHANNEL_SDK_APPLICATION_NAME).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //sdk初始化成功
    public void onSdkInitSuccess(){
        if (mSdkEventListener!=null) {
            mSdkEventListener.initSuccess();
        }
    }

    //sdk初始化失败
    public void onSdkInitFail(String msg){
        if (mSdkEventListener!=null) {
            mSdkEventListener.initFail(msg);
        }
    }

    /********
     * 初始化成功，聚合SDK触发用户登录，并回调登录信息
     */
    public void onSdkLoginSuccess(HashMap<String,String> extParam) {
        // The loading dialog stays up until onAuthFinish dismisses it. The extra parameters go to
        // SdkManager unchanged.
        showDialog();
        SdkManager.getInstance().login(extParam);
    }

    public void onSdkLoginFail(String msg){
        if (mSdkEventListener!=null) {
            mSdkEventListener.loginFail(msg);
        }
    }

    private void showDialog() {
        // Posted to the UI thread so that channel callbacks from any thread can show it; mActivity
        // must already be set by init.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog is reused for each login; init resets it to null so that the next one
                // is built for the new activity.
                if(mLoadingDialog==null){
                    mLoadingDialog = new LoadingDialog(mActivity);
                }
                mLoadingDialog.show();
            }
        });
    }
    private void dismissDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mLoadingDialog!=null){
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    //授权完成
    public void onAuthFinish(boolean isSuccess,UserInfo userInfo,final String msg){
        LogUtil.info("onAuthFinish>>>>>"+userInfo);
        dismissDialog();
        // Only a successful auth sets mUserInfo, which gates pay for aggregated channels and
        // submitExtraData.
        if (isSuccess) {
            mUserInfo = userInfo;
            if (mSdkEventListener!=null) {
                mSdkEventListener.loginSuccess(userInfo);
            }
            //调用聚合sdk
            if (mChannelSdk!=null) {
                mChannelSdk.onAuthFinish(mUserInfo);
            }

        }
        else {
            if (mSdkEventListener!=null) {
                mSdkEventListener.loginFail(msg);
            }

        }
    }

    /******
     * 创建订单成功
     * @param paymentInfo
     */
    public void onCreateOrderSuccess(PaymentInfo paymentInfo,OrderInfo orderInfo) {
        sdkPay(paymentInfo, orderInfo);
    }

    /**
     * The channel payment always runs on the UI thread. With no activity or no channel, the
     * request is silently skipped.
     */
    public void sdkPay(final PaymentInfo paymentInfo, final OrderInfo orderInfo) {
        if (mActivity!=null && mChannelSdk!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChannelSdk.pay(paymentInfo,orderInfo);
                }
            });
        }
    }

    //退出登录成功
    public void onSdkLogout(){
        mUserInfo=null;
        if (mSdkEventListener!=null) {
            mSdkEventListener.logout();
        }
    }

    //退出成功
    public void onSdkExit(){
        if (mSdkEventListener!=null) {
            mSdkEventListener.exit();
        }
    }



    /***************
     * 登录sdk
     */
    public void login() {
        // Clears the previous user first, so payments and role reports are refused until the next
        // successful onAuthFinish.
        mUserInfo=null;
        if (mChannelSdk!=null) {
            mChannelSdk.login();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }


    public void pay(PaymentInfo paymentInfo) {
        LogUtil.warning("pay>>>>"+paymentInfo);
        // For an aggregated channel the order is created through SdkManager only when a user is
        // logged in, and otherwise the request is dropped. For any other channel an OrderInfo
        // carrying the game's own order id is built here and paid at once.
        if (isChannelSdk) {
            if(mUserInfo!=null){
            	SdkManager.getInstance().createOrder(paymentInfo);
            }
        }else {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setOrderId(paymentInfo.getOrderId());
            sdkPay(paymentInfo, orderInfo);
        }
    }


    /**********
     * 提交角色信息的接口
     * @param roleInfo
     */
    public void submitExtraData(RoleInfo roleInfo) {
        LogUtil.warning("submitExtraData>>>>"+roleInfo);
        // Role data is reported only after login; without a user neither SdkManager nor the
        // channel hears of it.
        if (mUserInfo==null) {
            LogUtil.warning("submitExtraData>>>上报角色失败失败，用户未登录");
            return;
        }
        // An aggregated channel reports to SdkManager and then to the channel SDK as well.
        if (isChannelSdk) {
        	SdkManager.getInstance().submitRoleInfo(roleInfo);
        }
        if (mChannelSdk!=null) {
            mChannelSdk.submitExtraData(roleInfo);
        } else{
            LogUtil.warning("The channel sdk is null");
        }
    }

    public void logout() {
    	// Clears SdkManager's role map before the channel logout.
    	SdkManager.getInstance().mRoleMap=null;
        if (mChannelSdk!=null) {
            mChannelSdk.logout();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }


    public void exit() {
        if (mChannelSdk!=null) {
            mChannelSdk.exit();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    /******
     * 退出提示窗口
     */
    public void showExitDialog() {
        // The exit button only calls onSdkExit, which notifies the game's listener and does not
        // call the channel's exit; the cancel button just closes the dialog.
        if(mActivity!=null){
            //弹窗提示
            AlertDialog.Builder normalDialog = new AlertDialog.Builder(mActivity);
            normalDialog.setMessage("是否退出游戏");
            //退出按钮
            normalDialog.setPositiveButton("退出",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSdkExit();
                }
            });
            normalDialog.setNeutralButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            normalDialog.show();
        }
    }

    public GameConfig getGameConfig() {
        return mGameConfig;
    }

    /**
     * Returns an empty string when there is no channel or the channel throws, so callers always
     * get a non-null value from this method.
     */
    public String getExtPayInfo(){
        String result = "";
        try{
            if (mChannelSdk!=null) {
                result = mChannelSdk.getExtPayInfo();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public SdkParams getSdkParams() {
        return mSdkParams;
    }

    public UserInfo getmUserInfo() {
        return mUserInfo;
    }

    public void logInfo(String log) {
        LogUtil.info(log);
    }

    public void showToast(String msg) {
        Toast.makeText(mActivity,msg,Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the channelId that initGameConfig copied from SdkParams.
     */
    public int getChannelId() {

        if (mGameConfig!=null) {
            return mGameConfig.getChannelId();
        }

        return 0;
    }
    public int getSubId() {
        if (mGameConfig!=null) {
            return mGameConfig.getSubId();
        }

        return 0;
    }

    /**
     * The cooldown is passed to AntiAddictionHelper unchanged; when the timer fires,
     * onAntiAddictionTimeEnd runs.
     */
    public void startAntiAddiction(long cooldown) {
        AntiAddictionHelper.startKickTimer(cooldown);
    }

    // 防沉迷时间用完
    public void onAntiAddictionTimeEnd() {
        // Called on the kick timer's thread, so the toast is posted to the UI thread. It is skipped
        // if the activity is finishing. The local logout then follows either way, without asking
        // the channel SDK to log out.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "您当天的游戏时间已超出防沉迷的规定时间，请注意休息。", Toast.LENGTH_LONG).show();
                }
            });
        }

        onSdkLogout();
    }


    /**
     * Each lifecycle method below logs, then forwards to the channel SDK, or logs a warning when
     * no channel exists. init calls this onCreate itself, so the host must not also count on it to
     * initialize anything.
     */
    @Override
    public void onCreate() {
        LogUtil.info("onCreate");
        if (mChannelSdk!=null) {
            mChannelSdk.onCreate();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onStart() {
        LogUtil.info("onStart");
        if (mChannelSdk!=null) {
            mChannelSdk.onStart();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onPause() {
        LogUtil.info("onPause");
        if (mChannelSdk!=null) {
            mChannelSdk.onPause();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onResume() {
        LogUtil.info("onResume");
        if (mChannelSdk!=null) {
            mChannelSdk.onResume();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onStop() {
        LogUtil.info("onStop");
        if (mChannelSdk!=null) {
            mChannelSdk.onStop();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.info("onDestroy");
        if (mChannelSdk!=null) {
            mChannelSdk.onDestroy();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onRestart() {
        LogUtil.info("onRestart");
        if (mChannelSdk!=null) {
            mChannelSdk.onRestart();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.info("onBackPressed");
        if (mChannelSdk!=null) {
            mChannelSdk.onBackPressed();
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        LogUtil.info("onNewIntent");
        if (mChannelSdk!=null) {
            mChannelSdk.onNewIntent(newIntent);
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info("onActivityResult");
        if (mChannelSdk!=null) {
            mChannelSdk.onActivityResult(requestCode, resultCode, data);
        }else {
            LogUtil.warning("The channel sdk is null");
        }
    }
}
