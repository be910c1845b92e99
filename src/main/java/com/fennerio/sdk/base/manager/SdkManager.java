/*
 * Sends the SDK's backend traffic: config init, login, order creation and privacy lookup as signed
 * RequestManager requests, and the start log as a direct GET. init must run first, because it
 * fills the base map that the other request maps copy. A successful init sends the start log and
 * starts a one-minute Timer that calls keepAlive every five minutes once role data exists.
 * submitRoleInfo maintains the role map that keepAlive sends.
 */
package com.fennerio.sdk.base.manager;

import android.app.Activity;
import android.os.Build;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.model.OrderInfo;
import com.fennerio.sdk.base.model.PaymentInfo;
import com.fennerio.sdk.base.model.RoleInfo;
import com.fennerio.sdk.base.model.UserInfo;
import com.fennerio.sdk.base.utils.Constants;
import com.fennerio.sdk.base.utils.DeviceUtils;
import com.fennerio.sdk.base.utils.JsonParser;
import com.fennerio.sdk.base.utils.LogUtil;
import com.fennerio.sdk.base.utils.MyHttpUtils;
import com.fennerio.sdk.base.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SdkManager {

    private static SdkManager instance;

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Filling the base map comes first so that this map and every later request map includes the
     * identifier fields.
     */
    public void init(final Activity activity) {
        try {
            RequestManager.getInstance().initBaseRequestMap(activity);
            Map<String, String> paramMap = RequestManager.getInstance().createRequestMap();
            paramMap.put("os", "Android");
            paramMap.put("pkg_name", activity.getPackageName());
            paramMap.put("pkg_ver", "" + DeviceUtils.getInstance().getGameVersionCode(activity));
            paramMap.put("sdk_ver", Constants.VERSION_NAME);
            LogUtil.warning("SdkManager---sdk init");
            RequestManager.getInstance().request("https://api.playsvc.example/sdk/conf.php", paramMap, new RequestManager.IRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.warning("SdkManager---sdk init success,result=" + result);
                    SdkManager.this.onInitSuccess(activity);
                }

                @Override
                public void onFail(String msg) {
                    // A failed config request is only logged: no start log, no Timer and no result
                    // reaches LancSdk.
                    LogUtil.warning("sdk init fail msg=" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a 60-second period, the counter reaches this five-minute interval on the fifth tick.
     */
    private static final long EVENT_INTERVAL = 1000 * 60 * 5L;//上报间隔时间
    private Timer mTimer;
    private long m_timerPeriod = 60 * 1000; /*刷新周期*/
    /**
     * Milliseconds of ticks since the last keepAlive, which resets it to zero.
     */
    private long m_timerTime = 0;/*定时器累计的时间*/
    /**
     * Base identifiers plus role fields sent by keepAlive; null until the first submitRoleInfo,
     * and while null the Timer sends nothing.
     */
    public HashMap<String, String> mRoleMap;

    private void onInitSuccess(final Activity activity) {
        // The start log's GET blocks the thread that delivered the init callback before the Timer
        // is created.
        this.startReport(activity);
        //启动定时器
        mTimer = new Timer();
        // First tick after one period, then fixed-rate. Ticks add 60000 each, so totals 60000 to
        // 240000 return early and 300000 calls keepAlive, which resets the count. If no role is
        // set yet the count keeps growing, so the first tick after a role arrives sends at once.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                m_timerTime = m_timerTime + m_timerPeriod;
                if (m_timerTime < EVENT_INTERVAL) {
                    LogUtil.info("未到上报时间");
                    return;
                }

                if (mRoleMap == null) {
                    LogUtil.info("角色信息为空");
                    return;
                }

                SdkManager.this.keepAlive();
            }
        }, m_timerPeriod, m_timerPeriod);
    }

    public void login(HashMap<String, String> paramMap) {
        try {
            final HashMap<String, String> requestMap = RequestManager.getInstance().createRequestMap();
            // Caller entries are added last, so a key the caller supplies, such as time, replaces
            // the base value.
            requestMap.putAll(paramMap);
            RequestManager.getInstance().request("https://api.playsvc.example/user/login.php", requestMap, new RequestManager.IRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    UserInfo userInfo = JsonParser.parseUserInfo(result);
                    // Success gives LancSdk both the parsed user and the raw reply; failure gives
                    // null and the message.
                    LancSdk.getInstance().onAuthFinish(true, userInfo, result);
                }

                @Override
                public void onFail(String msg) {
                    LogUtil.warning("sdk login onFail=" + msg);
                    LancSdk.getInstance().onAuthFinish(false, null, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startReport(Activity activity) {
        try {
            int startTimes = 0;
            // The report's final field is 1 on a first start and 0 otherwise.
            if (Utils.isFirstStart(activity)) {
                startTimes = 1;
            }
            HashMap<String, String> requestMap = RequestManager.getInstance().createRequestMap();


            // One tab-separated line starting with start: fifteen text fields in this fixed order,
            // then the start flag. Tag and device fields come from a fresh request map, so they
            // print as null if init has not filled the base map.
            String data = String.format("start\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d", requestMap.get("tag1"),
                    requestMap.get("tag2"),
                    requestMap.get("tag3"),
                    requestMap.get("tag4"),
                    requestMap.get("device"),
                    "Android",
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    activity.getPackageName(),
                    "" + DeviceUtils.getInstance().getGameVersionCode(activity),
                    DeviceUtils.getInstance().getGameVersionName(activity),
                    Constants.VERSION_NAME,
                    DeviceUtils.getInstance().getDeviceId(activity),
                    DeviceUtils.getInstance().getAndroidId(activity),
                    DeviceUtils.getInstance().getSerial(),
                    startTimes
                    );

            // Sent as one URL-encoded data parameter, so it carries no signature or time field,
            // and the reply is not read.
            String url = "https://api.playsvc.example/log/event.php" + "?ver=1" + "&data=" +
                    URLEncoder.encode(data, Constants.ENCODING_UTF8);
            MyHttpUtils.httpGet(url);
            LogUtil.info("startReport>>>>end");
        } catch (UnsupportedEncodingException e) {
            // Only the encoding exception is caught here; other exceptions reach the caller.
            e.printStackTrace();
        }
    }


    // submitRoleInfo (game thread) and keepAlive (also the timer thread) share mRoleMap and the
    // counter, so both run under this object's lock.
    public synchronized void submitRoleInfo(final RoleInfo roleInfo) {
        try {
            if (mRoleMap == null) {
                // Created once from the base map without ver; later calls overwrite the role
                // fields in this same map.
                mRoleMap = RequestManager.getInstance().createRequestMap();
                mRoleMap.remove("ver");
            }

            mRoleMap.put("role_id", roleInfo.getRoleId());
            mRoleMap.put("role_name", roleInfo.getRoleName());
            mRoleMap.put("role_level", "" + roleInfo.getRoleLevel());
            mRoleMap.put("server_id", roleInfo.getServerId());
            mRoleMap.put("server_name", roleInfo.getSeverName());
            mRoleMap.put("user_id", LancSdk.getInstance().getmUserInfo().getUserId());

            // Only creating a role or entering the game sends at once; other scenes just update
            // the map for the next Timer send.
            if (roleInfo.getScene_Id() == RoleInfo.SCENE_CREATE_ROLE ||
                    roleInfo.getScene_Id() == RoleInfo.SCENE_ENTER_GAME) {
                keepAlive();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void keepAlive() {
        try {
            LogUtil.info("keepAlive---------");
            // Resetting here means an immediate send also delays the Timer's next send by a full
            // five minutes.
            m_timerTime = 0;
            mRoleMap.put("time", "" + (System.currentTimeMillis() / 1000L));
            // The map's query string is built before this call returns, so later changes under the
            // lock do not alter this request; results are only logged.
            RequestManager.getInstance().request("https://api.playsvc.example/user/alive.php", mRoleMap, new RequestManager.IRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.info("submitRoleInfo>>>onSuccess=" + result);
                }

                @Override
                public void onFail(String msg) {
                    LogUtil.info("submitRoleInfo>>>onFail=" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createOrder(final PaymentInfo paymentInfo) {
        try {
            RoleInfo roleInfo = paymentInfo.getRoleInfo();
            HashMap<String, String> paramMap = RequestManager.getInstance().createRequestMap();
            paramMap.put("app_data", paymentInfo.getExtension());
            paramMap.put("app_order_id", paymentInfo.getOrderId());
            paramMap.put("money", "" + paymentInfo.getAmount());
            paramMap.put("goods_name", paymentInfo.getProductName());
            paramMap.put("goods_des", paymentInfo.getProductDesc());
            // A null role info throws, is caught below, and no order request is sent.
            paramMap.put("server_id", roleInfo.getServerId());
            paramMap.put("user_id", LancSdk.getInstance().getmUserInfo().getUserId());

            RequestManager.getInstance().request("https://api.playsvc.example/pay/create_order.php", paramMap, new RequestManager.IRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    OrderInfo orderInfo = JsonParser.parseOrderInfo(result);
                    LancSdk.getInstance().onCreateOrderSuccess(paymentInfo, orderInfo);
                }

                @Override
                public void onFail(String msg) {
                    // Failure is only logged; LancSdk receives no result for a failed order.
                    LogUtil.warning("createOrder>>>>onFail=" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestPrivacyInfo(RequestManager.IRequestCallback requestCallback) {
        try {
            // A fresh map rather than a base-map copy, so this request carries only app_id, time
            // and the added sign.
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("app_id", "" + LancSdk.getInstance().getGameConfig().getAppId());
            paramMap.put("time", "" + (System.currentTimeMillis() / 1000L));
            // The caller's callback receives the result directly, on the thread that did the GET.
            RequestManager.getInstance().request("https://api.playsvc.example/sdk/privacy.php", paramMap, requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
