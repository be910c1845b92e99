/*
 * Stand-in for the ByteDance AppLog attribution SDK, which no registry serves: nothing leaves the
 * device. Each event is logged with its values and recorded (events()). The ids it hands out are
 * made at init: did from the app id and the device's ANDROID_ID, iid new for each start, ssid
 * from both; all are "" before init.
 */
package com.bytedance.applog;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AppLog {
    private static final List<String> EVENTS = new ArrayList<>();
    private static ILogger sLogger;
    private static String sDid = "";
    private static String sIid = "";
    private static String sSsid = "";

    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sLogger = config.logger;
        sDid = uuid(config.appId + "/" + androidId);
        sIid = UUID.randomUUID().toString();
        sSsid = uuid(sDid + "/" + sIid);
        record("init", "appId=" + config.appId, "channel=" + config.channel, "did=" + sDid);
    }

    public static void onResume(Context context) {
        record("onResume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID", "id=" + id);
    }

    public static String getDid() {
        return sDid;
    }

    public static String getIid() {
        return sIid;
    }

    public static String getSsid() {
        return sSsid;
    }

    /** Every event recorded so far, oldest first, as "name value ...". */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    static void record(String name, String... values) {
        String line = name + (values.length > 0 ? " " + TextUtils.join(" ", values) : "");
        synchronized (EVENTS) {
            EVENTS.add(line);
        }
        Log.i("AppLog", line);
        if (sLogger != null) {
            sLogger.log(line, null);
        }
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
