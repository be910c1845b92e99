/*
 * Static helpers for the account SDK, which share device and session state through public static
 * fields. init fills the device ids and channel tags once from an activity. Every request URL then
 * goes through buildUrl, which puts common parameters before the endpoint's own, and through
 * getUrlSign, which appends an MD5 signature keyed with the app key. httpGet passes the URL and
 * the caller's callback to a handler on a worker thread created when first needed. The check
 * methods show a toast and return false on bad input, saveUserData maintains the saved-account
 * table, and the report methods send role and logout data.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.utils.DeviceUtils;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.order.OrderCheck;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * SDK公共工具：设备信息、网络请求、签名、接口地址、输入检查、账号保存和数据上报
 */
public class LTUtil {
    public static final String HOST = "https://api.game.example";

    /**
     * 网络请求回调，resultCode为0表示HTTP 200，在主线程回调
     */
    public interface HttpCallback {
        /**
         * type is the value given to httpGet, handed back so one callback can tell requests apart;
         * the report calls use 20 and 21.
         */
        void httpCallback(int type, int resultCode, String result);
    }

    private static LTUtil s_instance = new LTUtil();
    /**
     * Created by getHttpHandler and replaced, together with the handler, when the thread has died.
     */
    private static HandlerThread s_httpThread = null;
    private static LTHttpHandler s_httpHandler = null;
    private static Handler s_mainHandler = null;
    /**
     * Holds the application context from init, so this static field does not keep an activity
     * alive.
     */
    private static Context s_context = null;

    public static int s_acitvityType = 0;
    /**
     * Set to 1 when init finds no saved account, and set back to 0 by saveUserData.
     */
    public static int s_isfirstStart = 0;
    public static int mActiviyOpen = 0;
    public static boolean isLoadPlatCurrency = false;
    public static LanbeBexPayInfo s_payInfo = null;

    /**
     * Four tags sent with every URL. init sets tag1 from the device's channel tag, tag2 from the
     * app id, tag3 from the game config's channel id, and tag4 to "".
     */
    public static String s_tag1 = "";
    public static String s_tag2 = "";
    public static String s_tag3 = "";
    public static String s_tag4 = "";
    public static String s_packageName = "";
    public static String s_oaid = "";
    public static String s_mac = "";
    public static String s_imei = "";
    public static String s_androidId = "";
    public static String s_deviceUuid = "";
    /**
     * Sent as user_id in the session-bound URLs; the report URLs use LTUserData.s_curUserId
     * instead.
     */
    public static String user_id = "";
    public static String s_userPhone = "";
    /** 当前登录的session，登录成功时设置 */
    public static String s_sessionId = "";

    public static LTUtil getInstance() {
        return s_instance;
    }

    /**
     * 读取设备信息和渠道标记，判断是否首次启动（从未保存过账号），开启订单查询
     */
    public void init(Activity activity) {
        s_context = activity.getApplicationContext();
        s_packageName = activity.getPackageName();
        DeviceUtils device = DeviceUtils.getInstance();
        // Wrapped in notNull so the query and the signature never meet a null value.
        s_imei = notNull(device.getImei(activity));
        s_mac = notNull(device.getMac(activity));
        s_androidId = notNull(device.getAndroidId(activity));
        s_deviceUuid = notNull(device.getDeviceId(activity));
        s_oaid = notNull(LtOaidHelper.getOaid());
        s_tag2 = notNull(LanbeBexManager.getAppId());
        s_tag4 = "";
        // One try covers both tags: if getChannelTag throws, tag3 is not set either, and both keep
        // their earlier values.
        try {
            s_tag1 = notNull(device.getChannelTag(activity));
            s_tag3 = "" + LancSdk.getInstance().getGameConfig().getChannelId();
        } catch (Exception e) {
            // 直接接入渠道时没有聚合配置
            e.printStackTrace();
        }
        // An empty saved-account table is what counts as a first start.
        s_isfirstStart = querySavedUsers(activity).isEmpty() ? 1 : 0;
        OrderCheck.getInstance().setCheck(true);
    }

    private static String notNull(String s) {
        return s == null ? "" : s;
    }

    /*************************** 网络 ***************************/

    /**
     * 请求在工作线程执行（LTHttpHandler），结果在主线程回调
     */
    public static void httpGet(int type, String url, HttpCallback callback) {
        // The request type travels as the message's what and the callback as its obj, while the
        // URL goes in the data bundle.
        Message msg = getHttpHandler().obtainMessage(type, callback);
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        msg.sendToTarget();
    }

    private static synchronized LTHttpHandler getHttpHandler() {
        // synchronized, so two first callers cannot start two threads; a thread that has quit is
        // replaced on the next request.
        if (s_httpHandler == null || !s_httpThread.isAlive()) {
            s_httpThread = new HandlerThread("LTHttp");
            s_httpThread.start();
            // getLooper waits until the new thread's looper exists.
            s_httpHandler = new LTHttpHandler(s_httpThread.getLooper());
        }
        return s_httpHandler;
    }

    public static synchronized void runMainThread(Runnable r) {
        if (s_mainHandler == null) {
            s_mainHandler = new Handler(Looper.getMainLooper());
        }
        s_mainHandler.post(r);
    }

    /**
     * 签名后的查询串 "k1=v1&k2=v2&...&sign=xxx"：值做URL编码；
     * sign = MD5(按键名排序后各值依次拼接 + appKey)
     */
    public static String getUrlSign(String[] keysAndValues) {
        // Values are read in pairs, so a trailing key with no value is ignored.
        int count = keysAndValues.length / 2;
        String[][] pairs = new String[count][];
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String key = keysAndValues[2 * i];
            String value = notNull(keysAndValues[2 * i + 1]);
            pairs[i] = new String[]{key, value};
            // The query keeps the caller's order and URL-encodes values, with each pair followed
            // by '&', so "sign=" comes right after the last pair.
            query.append(key).append('=').append(encode(value)).append('&');
        }
        // Sorted by key alone; the object sort is stable, so equal keys keep their given order.
        Arrays.sort(pairs, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        StringBuilder signData = new StringBuilder();
        for (String[] pair : pairs) {
            signData.append(pair[1]);
        }
        signData.append(LanbeBexManager.getAppKey());
        // For example, {"b","2","a","x y"} gives "b=2&a=x+y&sign=" followed by the MD5 of "x y2"
        // plus the app key. The signature uses the values in key order, raw and unencoded.
        return query.append("sign=").append(LTEncryptDecrypt.MD5(signData.toString())).toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // Only an unsupported charset name makes encode throw; the value is then used as it
            // is.
            return value;
        }
    }

    /** 拼接接口地址：公共参数（app_id、时间、渠道标记、设备）加上各接口参数，整体签名 */
    private static String buildUrl(String path, String... params) {
        // Time is in whole seconds, so the signature of the same request changes every second.
        String[] common = {
                "app_id", LanbeBexManager.getAppId(),
                "time", "" + System.currentTimeMillis() / 1000,
                "tag1", s_tag1,
                "tag2", s_tag2,
                "tag3", s_tag3,
                "tag4", s_tag4,
                "device", s_deviceUuid,
        };
        // Common parameters come first and endpoint parameters after, all covered by one
        // signature.
        String[] all = Arrays.copyOf(common, common.length + params.length);
        System.arraycopy(params, 0, all, common.length, params.length);
        return HOST + path + "?" + getUrlSign(all);
    }

    public static String getLoginUrl(Context c, String userName, String password) {
        return buildUrl("/user/login.php", "user_name", userName, "password", password);
    }

    public static String getRegisterUrl(Context c, String userName, String password) {
        return buildUrl("/user/register.php", "user_name", userName, "password", password);
    }

    public static String getSendCodeUrl(Context c, String userName, String phone, String type) {
        return buildUrl("/user/send_code.php", "user_name", userName, "phone", phone, "type", type);
    }

    public static String getModifyUrl(Context c, String userName, String oldPassword, String newPassword, String code, String type) {
        return buildUrl("/user/modify_passwd.php", "user_name", userName, "old_passwd", oldPassword,
                "new_passwd", newPassword, "code", code, "type", type);
    }

    public static String getPrivacyUrl(Context c) {
        return buildUrl("/sdk/privacy.php", "package_name", s_packageName);
    }

    public static String getSeePlatformCurrentyUrl() {
        return buildUrl("/user/platform_currency.php", "user_id", user_id, "session_id", s_sessionId);
    }

    public static String getAdvertInfoUrl() {
        return buildUrl("/advert/info.php", "user_id", user_id, "session_id", s_sessionId);
    }

    public static String sendAdvertRewardUrl(String transId) {
        return buildUrl("/advert/reward.php", "user_id", user_id, "session_id", s_sessionId, "trans_id", transId);
    }

    public static String getRedpaperUrl(Activity activity) {
        return buildUrl("/activity/redpaper.html", "user_id", user_id, "session_id", s_sessionId);
    }

    /** money以分为单位 */
    public static String getCreateOrderUrl(Context c, LanbeBexPayInfo info, String payType) {
        // Converts yuan to fen with rounding, since a float times 100 is rarely exact: 0.1f * 100
        // is about 10.0000001, which rounds to 10.
        return buildUrl("/pay/create_order.php", "user_id", user_id, "session_id", s_sessionId,
                "app_order_id", info.getOrderId(), "money", "" + Math.round(info.getMoney() * 100),
                "goods_name", info.getGoodsName(), "goods_des", info.getGoodsDes(),
                "currency", "" + info.getCurrency(), "extra_info", info.getExtraInfo(),
                "notify_url", info.getNotifyUrl(), "pay_type", payType);
    }

    /*************************** 输入检查：不合规则时提示并返回false ***************************/

    private static boolean refuse(Context c, String msg) {
        // Toast needs a thread with a Looper, so these checks must be called from the main thread.
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** 手机号：非空的11位数字 */
    public static boolean checkPhoneName(Context c, String phone) {
        if (phone == null || phone.length() == 0) {
            return refuse(c, "请输入手机号");
        }
        // Only length and digits are checked here; isMobile adds the prefix rule, so "12345678901"
        // passes here and fails there.
        if (!phone.matches("\\d{11}")) {
            return refuse(c, "手机号应为11位数字");
        }
        return true;
    }

    /** 中国大陆手机号段：1[3-9]开头的11位数字 */
    public static boolean isMobile(Context c, String phone) {
        // Null gets the same message as a wrong number.
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return refuse(c, "请输入正确的手机号");
        }
        return true;
    }

    /** 验证码：4到6位数字 */
    public static boolean checkCode(Context c, String code) {
        if (code == null || code.length() == 0) {
            return refuse(c, "请输入验证码");
        }
        // "1234" and "123456" pass, while "123" and "1234567" do not.
        if (!code.matches("\\d{4,6}")) {
            return refuse(c, "验证码应为4到6位数字");
        }
        return true;
    }

    /** 账号：4到20位字母、数字或下划线；再检查密码 */
    public static boolean checkNameAndPassword(Context c, String name, String password) {
        if (name == null || name.length() == 0) {
            return refuse(c, "请输入账号");
        }
        // For example, "abc" is too short and "user-1" contains a dash, which is not allowed.
        if (!name.matches("[A-Za-z0-9_]{4,20}")) {
            return refuse(c, "账号应为4到20位字母、数字或下划线");
        }
        // The name is checked first, so at most one toast appears.
        return checkPassword(c, password);
    }

    /** 密码：6到20位可见ASCII字符，不含空格 */
    public static boolean checkPassword(Context c, String password) {
        if (password == null || password.length() == 0) {
            return refuse(c, "请输入密码");
        }
        // The range runs from '!' to '~', so a space or any non-ASCII character is refused, as in
        // "abc 123".
        if (!password.matches("[\\x21-\\x7e]{6,20}")) {
            return refuse(c, "密码应为6到20位字母、数字或符号");
        }
        return true;
    }

    /** 网络是否连接 */
    public static boolean checkNetInfo() {
        // Falls back to the manager's activity when init has not run.
        Context c = s_context != null ? s_context : LanbeBexManager.m_activity;
        if (c == null) {
            // With no context it returns false without showing a toast.
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return refuse(c, "网络连接失败，请检查网络");
        }
        return true;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest integer: 3 dp at
        // density 1.5 is 4.5, which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void updatePayInfo(LanbeBexPayInfo info) {
        s_payInfo = info;
    }

    /*************************** 账号保存 ***************************/

    /** 保存过的账号，最近登录的在前 */
    public static List<LTUserData> querySavedUsers(Context c) {
        // A null selection reads every row, newest LAST_TIME first.
        return new LTSQLiteHelper(c).queryData(null, LTSQLiteHelper.LAST_TIME + " DESC");
    }

    /**
     * 每个账号一条记录，最近一次保存的为最后登录的账号；最多保留MAX_COUNT个账号
     */
    public void saveUserData(Context c, String userName, String password) {
        // A null or empty name stores nothing and leaves the first-start flag as it is.
        if (userName == null || userName.length() == 0) {
            return;
        }
        LTSQLiteHelper helper = new LTSQLiteHelper(c);
        List<LTUserData> saved = querySavedUsers(c);
        LTUserData data = new LTUserData();
        long time = System.currentTimeMillis();
        for (LTUserData old : saved) {
            // A matching name carries that record's id over to the new data.
            if (userName.equals(old.userName)) {
                data.id = old.id;
            }
            // 保证新记录的时间晚于已有记录
            try {
                // The new time ends up at least one above every stored time: with stored times
                // 1500 and 1200 and now at 1000, it becomes 1501. Times that cannot be parsed are
                // skipped.
                time = Math.max(time, Long.parseLong(old.time) + 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        data.userName = userName;
        data.SetSrcPassword(password == null ? "" : password);
        data.isLogin = true;
        // Zero-padded to 13 digits, so every stored time has the same width and text comparison
        // orders them numerically.
        data.time = String.format(Locale.US, "%013d", time);
        helper.saveData(data);
        // kept is the account count after the save: unchanged when an existing record was matched,
        // and one more for a new name.
        int kept = data.id > 0 ? saved.size() : saved.size() + 1;
        // Deletes from the end of the newest-first list, so the oldest accounts go first, and the
        // record with the saved name's id is skipped.
        for (int i = saved.size() - 1; i >= 0 && kept > LTSQLiteHelper.MAX_COUNT; i--) {
            if (saved.get(i).id != data.id) {
                helper.deleteData(saved.get(i).id);
                kept--;
            }
        }
        s_isfirstStart = 0;
    }

    /*************************** 数据上报 ***************************/

    private static HttpCallback logCallback(final String what) {
        return new HttpCallback() {
            @Override
            public void httpCallback(int type, int resultCode, String result) {
                // The result is only logged.
                Log.i(LanbeBexManager.TAG, what + ":" + resultCode + " " + result);
            }
        };
    }

    /**
     * 上报当前用户的角色信息
     * @param reportRole 是否为游戏内角色数据（setUserInfo传true）
     */
    public void onReport(boolean reportRole) {
        // Role fields come from LTUserData's static fields, whatever they hold when this runs.
        String url = buildUrl("/user/report.php",
                "user_id", LTUserData.s_curUserId,
                "user_name", LTUserData.s_curUserName,
                "report_role", reportRole ? "1" : "0",
                "server_id", LTUserData.s_serverId,
                "server_name", LTUserData.s_serverName,
                "role_id", LTUserData.s_roleId,
                "role_name", LTUserData.s_roleName,
                "role_level", LTUserData.s_roleLevel,
                "vip_level", LTUserData.s_vipLevel,
                "balance", LTUserData.s_balance,
                "party_name", LTUserData.s_partyName,
                "role_create_time", LTUserData.s_roleCreateTime,
                "role_level_update_time", LTUserData.s_roleLevelUpdateTime);
        httpGet(20, url, logCallback("onReport"));
    }

    /**
     * 上报离开游戏，没有登录用户时不上报
     */
    public static void onReportLogoutGame(Activity activity) {
        // With no logged-in user there is nothing to report; s_curUserId must not be null here.
        if (LTUserData.s_curUserId.equals("")) {
            return;
        }
        String url = buildUrl("/user/logout_report.php",
                "user_id", LTUserData.s_curUserId,
                "server_id", LTUserData.s_serverId,
                "role_id", LTUserData.s_roleId);
        // Sent with type 21, which differs from onReport's 20.
        httpGet(21, url, logCallback("onReportLogoutGame"));
    }
}
