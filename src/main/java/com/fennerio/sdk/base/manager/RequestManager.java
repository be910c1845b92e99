/*
 * Builds, signs and sends GET requests to the backend and turns the reply into a success or
 * failure callback. initBaseRequestMap fills the shared identifier map; createRequestMap copies it
 * and adds a timestamp; asyncRequest builds a sorted, MD5-signed query string on the caller's
 * thread, then runs the HTTP GET through ThreadUtil. handlerResult picks onSuccess or onFail from
 * the reply text and its error code.
 */
package com.fennerio.sdk.base.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.model.BaseJsonBean;
import com.fennerio.sdk.base.utils.Constants;
import com.fennerio.sdk.base.utils.DeviceUtils;
import com.fennerio.sdk.base.utils.JsonParser;
import com.fennerio.sdk.base.utils.LogUtil;
import com.fennerio.sdk.base.utils.Md5Utils;
import com.fennerio.sdk.base.utils.MyHttpUtils;
import com.fennerio.sdk.base.utils.ThreadUtil;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求管理者
 */
public class RequestManager {
    /**
     * Identifiers copied into every request map; until initBaseRequestMap runs, a request carries
     * only the caller's fields plus time.
     */
    private HashMap<String, String> baseMap = new HashMap<>();
    private static RequestManager instance;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public static String encode(String s) {
        String result = "";
        try {
            result = URLEncoder.encode(s, Constants.ENCODING_UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Must run before createRequestMap for requests to carry app, channel and device fields;
     * running it again overwrites the same keys.
     */
    public void initBaseRequestMap(Activity activity) {
        baseMap.put("app_id", "" + LancSdk.getInstance().getGameConfig().getAppId());
        baseMap.put("tag1", DeviceUtils.getInstance().getChannelTag(activity));
        baseMap.put("tag2", "" + LancSdk.getInstance().getGameConfig().getAppId());
        baseMap.put("tag3", "" + LancSdk.getInstance().getGameConfig().getChannelId());
        baseMap.put("tag4", "");


        String android_id = DeviceUtils.getInstance().getAndroidId(activity);
        String device_id = DeviceUtils.getInstance().getDeviceId(activity);
        // The device id is used when present, the Android id only when the device id is empty.
        String code = TextUtils.isEmpty(device_id) ? android_id : device_id;
        String serial = DeviceUtils.getInstance().getSerial();

        // High half is android_id's hash. Low half is the chosen id's hash shifted into the upper
        // 32 bits, OR'd with serial's hash taken unsigned so it fills only the lower 32. The same
        // inputs give the same value on every run.
        UUID deviceUuid = new UUID(
                android_id.hashCode(), ((long) code.hashCode() << 32) | (serial.hashCode() & 0xffffffffL));

        baseMap.put("device", deviceUuid.toString());
        baseMap.put("ver", "1");
    }

    public HashMap<String, String> createRequestMap() {
        final HashMap<String, String> paramMap = new HashMap<>();
        if (baseMap.size() > 0) {
            paramMap.putAll(baseMap);
        }
        // Unix time in whole seconds: 12345678 ms becomes "12345".
        paramMap.put("time", "" + (System.currentTimeMillis() / 1000L));
        return paramMap;
    }

    public void request(String url, Map<String, String> paramMap, IRequestCallback callback) {
        // No activity is passed, so the callback is never posted to the UI thread; it runs on the
        // thread that did the GET.
        asyncRequest(null, url, paramMap, callback);
    }

    public String createRequestBody(Map<String, String> paramMap) {
        String exParam = "";
        try {
            // Keys sorted by String natural order, which is case-sensitive, give the body and the
            // signature input a fixed order for the same map.
            Object[] keyArr = paramMap.keySet().toArray();
            Arrays.sort(keyArr);
            StringBuffer sb = new StringBuffer();
            StringBuffer signSb = new StringBuffer();
            String value = "";
            for (Object key : keyArr) {
                value = paramMap.get(key);
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                // The signature input is the values alone, joined with no keys or separators, and
                // null values become empty. For {b=2, a=1} it is "12" plus the app key, and the
                // body is "a=1&b=2&sign=" followed by the encoded MD5.
                signSb.append(value);
                sb.append(key).append("=").append(encode(value)).append("&");
            }
            String sign = getSignWith(signSb.toString());
            exParam = sb.append("sign=").append(encode(sign)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.exception(e);
        }
        return exParam;
    }

    public void asyncRequest(final Activity activity, String url, Map<String, String> paramMap, final IRequestCallback callback) {
        // The body is built here, on the calling thread, so later changes to the map do not alter
        // this request.
        final String paramStr = createRequestBody(paramMap);
        LogUtil.info("asyncRequest====" + paramStr);
        startRequest(activity, url + "?" + paramStr, paramStr, callback);
    }

    private String getSignWith(String data) {
        // The app key is appended to the value string but never put in the query; only the digest
        // is sent.
        String infoStr = data + LancSdk.getInstance().getGameConfig().getAppKey();
        LogUtil.info("getSignWith--------signData====>" + data);
        String md5 = Md5Utils.md5(infoStr);
        LogUtil.info("getSignWith--------MD5====>" + md5);
        return md5;
    }

    private void startRequest(final Activity activity, final String url, final String paramStr, final IRequestCallback callback) {
        try {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    final String result = MyHttpUtils.httpGet(url);
                    // The result goes to the UI thread only when an activity is given and not
                    // finishing; otherwise the callback runs on the thread that did the GET.
                    if (null != activity && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handlerResult(result, callback);
                            }
                        });
                    } else {
                        handlerResult(result, callback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlerResult(String result, IRequestCallback callback) {
        if (TextUtils.isEmpty(result)) {
            // An empty or null reply becomes a fixed network-error message.
            callback.onFail("网络异常");
        } else {
            // A reply starting with ERROR goes to onFail unparsed.
            if (result.startsWith("ERROR")) {
                callback.onFail(result);
                return;
            }

            BaseJsonBean bean = JsonParser.parserBaseJsonBean(result);
            // Error code 0 passes only the data part to onSuccess; any other code passes the
            // server's error message.
            if (bean.getErrorCode() == 0) {
                callback.onSuccess(bean.getData());
            } else {
                callback.onFail(bean.getErrorMsg());
            }
        }
    }


    public interface IRequestCallback {
        void onSuccess(String json);

        void onFail(String msg);
    }
}
