/*
 * Static entry point the game calls to drive the SDK. init has to run first: it stores the app id,
 * key, orientation, debug flags and the host activity in static fields, and login and pay refuse
 * to run until it has. Login and pay do not do their work here; they write a screen type into
 * LTUtil.s_acitvityType (and, for pay, the pay info) and start LanbeBexActivity, which reads them.
 * loginCallback and loginFailCallback report a result to the game's stored login callback, while
 * logout and exit use their own stored callbacks. The lifecycle hooks tie the float window and
 * collection tracking to the host activity's resume and pause.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lanbebex.sdk.Collection.CollectionManager;
import com.lanbebex.sdk.Util.AntiAddictionHelper;
import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.lanbebex.sdk.Util.LTHttpHandler;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.ysdk.WxSharing;

import org.json.JSONObject;

public class LanbeBexManager {
    /**
     * Set only after LTUtil init returns, so if that init throws the flag stays false and login
     * and pay keep showing the not-initialised toast.
     */
    protected static boolean             s_isInit            = false;
    protected static boolean             s_isDebug           = false;
    protected static boolean             s_isSdkDebug        = false;
    protected static boolean             s_isLandscape       = true;
    /**
     * init resets this to the empty literal, so getAppTag falls back to the app id unless
     * something later assigns a different string.
     */
    protected static String              s_appTag            = "";
    /**
     * The ACTIVITY_TYPE values are written to LTUtil.s_acitvityType before LanbeBexActivity
     * starts, and they choose which screen it shows.
     */
    public static int                    ACTIVITY_TYPE_LOGIN       = 0;
    public static int                    ACTIVITY_TYPE_PAY         = 1;
    public static int                    ACTIVITY_TYPE_FIRST_START = 2;
    public static int                    BIllBOOK_TYPE_RECODE      = 1;
    public static int                    BILLBOOK_TYPE_RECHARGE    = 2;
    /**
     * These status values are mutable statics. LanbeBexPayStatusActivity reads them to pick its
     * result screen.
     */
    public static int                    PAY_SUCCESS_STATUS        = 0;
    public static final String           TAG                 = "LanbebexSdk";
    public static int                    PAY_FAIL_STATUS           = 1;
    public static String                 PLATFORM_GAME_PAYMONEY = "";
    public static String                 WX_GAME_PAYMONEY = "";
    public static String                 ALI_GAME_PAYMONEY = "";
    public static int                    CHECK_PAY_METHOD    = 0;
    /**
     * These sharing values must be filled in by the caller before wxSharingImg or wxSharingUrl
     * runs, because those pass them straight to WxSharing.
     */
    public static String wx_sharing_appid     = "";
    public static String wx_sharing_img       = "";
    public static String wx_sharing_title_img = "";
    public static String wx_sharing_title     = "";
    public static String wx_sharing_web_url   = "";
    public static Boolean toutiao_is_open       = false;
    public static String toutiao_appname       = "";
    public static String toutiao_channel       = "";
    public static String toutiao_aid       = "";
    /**
     * Stays null until doDitchInit runs; init does not set it.
     */
    public static IpaynowPlugin ipaynowPlugin;
    /**
     * Holds the activity given to the first successful init. Toasts in loginCallback and
     * loginFailCallback, the pay screen launch and sharing all use it, not the activity passed to
     * those calls.
     */
    public static Activity m_activity              = null;
    public static String   SDK_VERSION             = "1.0.0";

    /**
     * Every field and method is static, so this instance carries no state of its own.
     */
    protected static LanbeBexManager       s_instance          = new LanbeBexManager();
    protected static String                s_appId             = "";
    protected static String                s_appKey            = "";
    /**
     * Replaced on each login call and invoked by both loginCallback and loginFailCallback when it
     * is not null.
     */
    protected static LanbeBexLoginCallback s_loginCallback     = null;
    protected static LanbeBexLogoutCallback s_logoutCallback     = null;
    protected static LanbeBexExitCallback  s_exitCallback      = null;

    protected static LTUtil.HttpCallback   m_httpCallback = null;


    static public LanbeBexManager getInstance() {
        return s_instance;
    }
    static public boolean isDebug() {
        return s_isDebug;
    }
    static public boolean isLandscape() {
        return s_isLandscape;
    }
    static public boolean isSdkDebug() {
        return s_isSdkDebug;
    }
    static public String  getAppId() {
        return s_appId;
    }
    static public String  getAppKey() {
        return s_appKey;
    }


    /**
     * Returns s_appId while s_appTag still holds the empty literal from init; for example, with
     * app id "123" and no tag set, the result is "123".
     */
    static public String  getAppTag() {
        if ("" == s_appTag) {
            return s_appId;
        }
        return s_appTag;
    }
    /**
     * The pay and pay-status activities call this so that SDK screens follow the orientation
     * chosen at init.
     */
    static public void fitScreanOrientation(Activity activity) {
        if (LanbeBexManager.isLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    static public String getVersion() {
        return LanbeBexManager.SDK_VERSION;
    }

    /**
     * Works out landscape from the current display size. A 1920x1080 display has width greater
     * than height, so landscape is true; a 1080x1920 display gives portrait.
     */
    @Deprecated
    static public void init(Activity activity, String appId, String appKey, String channelid, boolean isDebug) {
        WindowManager windowManager = activity.getWindowManager();
        init(activity, appId, appKey, windowManager.getDefaultDisplay().getWidth() > windowManager.getDefaultDisplay().getHeight(), isDebug);
    }

    /**
     * Only the first call takes effect; later calls return at once, even when their arguments
     * differ. Both debug flags copy isDebug.
     */
    static public void init(Activity activity, String appId, String appKey, Boolean isScreenLandscape, boolean isDebug) {
        if (s_isInit) {
            return;
        }

        s_appId = appId;
        s_appKey = appKey;
        s_isLandscape = isScreenLandscape;

        s_isDebug = isDebug;
        s_appTag = "";



        s_isSdkDebug = isDebug;

        m_activity = activity;

            LTUtil.getInstance().init(m_activity);
            s_isInit = true;
            if (s_isDebug) Log.i(TAG, "init sdk succ!");

    }

    static public void openGameCenter(final Activity activity) {

    }

    static public void onNewIntent(Intent intent) {


    }

    static public void onRestart(Activity activity) {


    }

    static public void onStop(Activity activity) {


    }

    /**
     * Runs its checks in this order: SDK initialised, a user id present, money of at least 0.01
     * (so 0.005 is refused), and then goods name and order id not empty. The last two failures
     * only log, with no toast.
     */
    static public void pay(final Activity activity, LanbeBexPayInfo info) {
        if (!LanbeBexManager.s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            Log.e(LanbeBexManager.TAG, "pay fail: not init sdk!");
            return;
        }

        if(LTUserData.s_curUserId.equals("")){
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        if (info.getMoney() < 0.01f) {
            Toast.makeText(activity, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
            Log.e(LanbeBexManager.TAG, "pay fail: money must be more than 0!");
            return;
        }

        if (info.getGoodsName().equals("")) {
            Log.e(LanbeBexManager.TAG, "pay fail: goodsName empty!");
            return;
        }

        if (info.getOrderId().equals("")) {
            Log.e(LanbeBexManager.TAG, "pay fail: userOrderId empty!");
            return;
        }
        // The activity type must be set and the pay info stored before LanbeBexActivity starts,
        // because that screen reads both.
        LTUtil.s_acitvityType = LanbeBexManager.ACTIVITY_TYPE_PAY;
        LTUtil.updatePayInfo(info);
            // The launch starts from m_activity, the activity stored by init, not from the
            // activity argument.
            doDitchPay(m_activity, "");

    }

    /*登录*/

    static public void login(final Activity activity, LanbeBexLoginCallback callback) {
        if (!s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            Log.e(LanbeBexManager.TAG, "login fail: not init sdk!");
            return;
        }
        // Stored before the login screen opens so that a later loginCallback can forward the
        // result to this callback.
        s_loginCallback = callback;

            doDitchLogin(activity);

    }

    static private void httpRequest(int type, String url) {
        if (m_httpCallback != null) {
            LTHttpHandler.disconnect(m_httpCallback);
        }
        m_httpCallback = new LTUtil.HttpCallback() {
            @Override
            public void httpCallback(int type, int code, String result) {
                m_httpCallback = null;
                Log.i(TAG, "httpCallback:" + result);
                LanbeBexManager.httpCallback(type, code, result);
            }
        };

        LTUtil.httpGet(type, url, LanbeBexManager.m_httpCallback);
    }

    static private void httpCallback(final int type, int code, String result) {
        LanbeBexLoginCallback.Data data = new LanbeBexLoginCallback.Data();

        // type 1: login request
        if (type == 1) {
            try {
                if (code == 0) {
                    JSONObject responseJson = new JSONObject(result);
                    String dataText = responseJson.getString("data");
                    JSONObject json = new JSONObject(dataText);
                    LTUserData.s_curUserId = json.getString("user_id");
                    data.userId = LTUserData.s_curUserId;
                    data.sessionId = json.getString("session_id");
                    loginCallback(LanbeBexLoginCallback.SUCCEED, "succeed", data);
                } else {
                    data.userId = "";
                    data.sessionId = "";
                    loginCallback(LanbeBexLoginCallback.FAIL, "fail", data);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

    }

    /**
     * On success it also shows the float window on m_activity. The game callback runs last, after
     * the toast, with the same code, result and data.
     */
    static public void loginCallback(final int code, String result, final LanbeBexLoginCallback.Data data) {
        if (code == LanbeBexLoginCallback.SUCCEED) {
            Toast.makeText(m_activity, "登录成功", Toast.LENGTH_SHORT).show();
            Log.i(LanbeBexManager.TAG, "登录成功," + result);
            showFloatViewV2(m_activity);
        } else {
            Toast.makeText(m_activity, "登录失败：" + result, Toast.LENGTH_SHORT).show();
            Log.i(LanbeBexManager.TAG, "登录失败," + result);
        }
        if (null != s_loginCallback) {
            s_loginCallback.run(code, result, data);
        }
    }

    /**
     * Unlike loginCallback, this shows the result text as given and never shows the float window.
     */
    static public void loginFailCallback(final int code, String result, final LanbeBexLoginCallback.Data data) {
        Toast.makeText(m_activity, result, Toast.LENGTH_SHORT).show();
        Log.i(LanbeBexManager.TAG, "登录失败," + result);
        if (null != s_loginCallback) {
            s_loginCallback.run(code, result, data);
        }
    }

    /****************退出******************************/

    static public void logout(Activity activity) {
        // Does nothing when no user is logged in. The user name and password are saved before the
        // ids are cleared, and the logout callback runs only after the float window is hidden.
        if (!LTUserData.s_curUserId.equals("")) {
            LTUtil.getInstance().saveUserData(activity, LTUserData.s_curUserName, LTUserData.s_curPassword);
            AntiAddictionHelper.stopTimer();
            LTUtil.user_id = "";
            LTUserData.s_curUserId = "";
            LTUserData.s_hasLogin = false;

            CollectionManager.getInstance().clearUserUniqueID();
            hideFloatViewV2();
            logoutCallback();
        }
    }
    /**
     * Does nothing unless setLogoutCallback has stored a callback.
     */
    static public void logoutCallback() {
        if (null != s_logoutCallback) {
            s_logoutCallback.run();

        }
    }

    static public void setLogoutCallback(LanbeBexLogoutCallback callback) {
        s_logoutCallback = callback;
    }

    /**
     * With a null callback, nothing happens; otherwise the callback is stored and exit is handed
     * to it.
     */
    static public void exit(Activity activity, LanbeBexExitCallback callback) {
        if (callback != null) {
            s_exitCallback = callback;
            doDitchExit(activity);
        }
    }

    /**
     * Every mode except LEVEL_UPDATE triggers LTUtil's onReport(true) after the user info is
     * updated.
     */
    static public void setUserInfo(LanbeBexDataMode dataMode, LanbeBexUserInfo userInfo) {
        userInfo.getRoleId();
        LTUserData.updateUserInfo(userInfo);

        if (LanbeBexDataMode.LEVEL_UPDATE != dataMode) {
            LTUtil.getInstance().onReport(true);
        }

    }

    //微信分享
    public static void wxSharingInit() {
        // Registers WxSharing only once, guarded by its isRegister flag, using the
        // wx_sharing_appid value current at that moment.
        if(!WxSharing.isRegister){
            WxSharing.init(m_activity, wx_sharing_appid);
        }
    }

    public static void wxSharingImg(int sharingType) {
        wxSharingInit();
        WxSharing.wxSharingImg(m_activity, sharingType, wx_sharing_img);
    }

    public static void wxSharingUrl(int sharingType) {
        wxSharingInit();
        WxSharing.wxSharingUrl(m_activity, sharingType, wx_sharing_title_img, wx_sharing_title, wx_sharing_web_url);
    }

    /**事件回调**/
    static public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    static public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
    }
    private static void showFloatViewV2(Activity activity) {
            FloatWindowUtil.show(activity);
    }

    private static void hideFloatViewV2() {
            FloatWindowUtil.removeView();
    }
    /**
     * Separate from init and takes a Context. It sets up the payment plugin held in ipaynowPlugin
     * and then the ads manager.
     */
    public static void doDitchInit(Context context) {
            //支付初始化
        ipaynowPlugin = IpaynowPlugin.getInstance().init(context);
        ipaynowPlugin.unCkeckEnvironment();


            //广告初始化
        LTAdsManager.getInstance().init(context);

    }

    static private void doDitchLogin(Activity activity) {
        // A first-start flag of 1 opens the first-start screen; any other value opens the normal
        // login screen.
        if(LTUtil.s_isfirstStart == 1){
            LTUtil.s_acitvityType = LanbeBexManager.ACTIVITY_TYPE_FIRST_START;
        }else {
            LTUtil.s_acitvityType = LanbeBexManager.ACTIVITY_TYPE_LOGIN;
        }

        Intent in = new Intent(activity.getBaseContext(), LanbeBexActivity.class);
        activity.startActivity(in);
    }

    static private void doDitchPay(Activity activity, String tag) {
        LTUtil.s_acitvityType = LanbeBexManager.ACTIVITY_TYPE_PAY;
        Intent in = new Intent(activity.getBaseContext(), LanbeBexActivity.class);
        activity.startActivity(in);

    }

    /**
     * Handing exit back to the game through onNoSdkExitProvide is the only step taken.
     */
    static private void doDitchExit(Activity activity) {
            s_exitCallback.onNoSdkExitProvide();
    }

    /**
     * Float-window visibility follows the host lifecycle: shown on resume and removed on pause and
     * destroy.
     */
    static public void onResume(Activity activity) {
        Log.i(LanbeBexManager.TAG, "onResume...");
        CollectionManager.getInstance().onResume(activity);
        showFloatViewV2(activity);
    }

    static public void onPause(Activity activity) {
        Log.i(LanbeBexManager.TAG, "onPause...");
        CollectionManager.getInstance().onPause(activity);
        hideFloatViewV2();
    }

    /**
     * Reports the game logout for this activity before it removes the float window.
     */
    static public void onDestroy(Activity activity) {
        LTUtil.onReportLogoutGame(activity);
        hideFloatViewV2();
    }

    @Deprecated
    static public void showFloatView(final Activity activity) {
    }

    @Deprecated
    static public void hideFloatView() {
    }

}
