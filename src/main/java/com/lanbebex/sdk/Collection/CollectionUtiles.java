/*
 * Builds one GET request per event, carrying the current user, hashed device identifiers, tags,
 * package name and the AppLog ssid, did and iid, and sends it with LTUtil.httpGet.
 * CollectionManager calls it with event 1 at launch, 2 at registration and 3 with the amount at
 * recharge.
 */
package com.lanbebex.sdk.Collection;

import com.bytedance.applog.AppLog;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTEncryptDecrypt;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CollectionUtiles {

    private static CollectionUtiles instance;
    public static CollectionUtiles getInstance() {
        if (instance == null) {
            synchronized (CollectionUtiles.class) {
                if (instance == null)
                    instance = new CollectionUtiles();
            }
        }
        return instance;
    }


    /**
     * The MAC is normalised before hashing: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", is
     * MD5-hashed and lower-cased; an empty MAC stays empty.
     */
    public void lclog(final int evt,final int money)
    {
        /*
        1 = 启动游戏，
        2 = 注册,
        3 = 充值
         */
        final String mac = !LTUtil.s_mac.isEmpty() ? LTEncryptDecrypt.MD5(LTUtil.s_mac.toUpperCase().replace(":", "")).toLowerCase() : "";
        final String imei = LTUtil.s_imei;
        // Unlike the MAC, the Android ID is hashed without an emptiness check, while IMEI and OAID
        // are sent as stored.
        final String androidid = LTEncryptDecrypt.MD5(LTUtil.s_androidId).toLowerCase();
        final String oaid = LTUtil.s_oaid;

        // act and os are fixed, evt and money go in as plain numbers, and every other value passes
        // through encode.
        final String lc_field = String.format("?act=1&user_id=%s&user_name=%s&os=0&evt=%s&money=%s&mac=%s&imei=%s&androidid=%s&oaid=%s&app_id=%s&device=%s&tag1=%s&tag2=%s&tag3=%s&tag4=%s&packageName=%s&ssid=%s&did=%s&iid=%s",
                encode(LTUserData.s_curUserId),encode(LTUserData.s_curUserName),evt,money,encode(mac),encode(imei),encode(androidid),encode(oaid),encode(LanbeBexManager.getAppId()),
                encode(LTUtil.s_deviceUuid),encode(LTUtil.s_tag1),encode(LTUtil.s_tag2),encode(LTUtil.s_tag3),encode(LTUtil.s_tag4),encode(LTUtil.s_packageName),
                encode(AppLog.getSsid()),encode(AppLog.getDid()),encode(AppLog.getIid()));
        // 999 is the request code handed back as the callback's what; only resultCode 0 is logged,
        // other results are dropped without retry.
        LTUtil.httpGet(999, "https://api.game.example//log/debug.php" + lc_field, new LTUtil.HttpCallback() {
            @Override
            public void httpCallback(int what, int resultCode, String data) {
                if (resultCode == 0) {
                    logSdk("lclog over:"+evt+","+money);
                }
            }
        });
    }



    private static String encode(Object value) {
        // String.valueOf turns null into the text "null", so a missing value is sent as that word
        // rather than omitted.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private void logSdk(String msg) {
        LogUtil.warning("CollectionUtiles:"+msg);
    }

}
