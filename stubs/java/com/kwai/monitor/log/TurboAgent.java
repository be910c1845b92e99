/*
 * Stand-in for the Kuaishou attribution SDK (TurboAgent), which no registry serves: nothing leaves
 * the device. Each event is logged with its values and recorded (events()).
 */
package com.kwai.monitor.log;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TurboAgent {
    private static final List<String> EVENTS = new ArrayList<>();

    private TurboAgent() {
    }

    public static void init(TurboConfig config) {
        record("init", "appId=" + config.appId, "appName=" + config.appName, "channel=" + config.appChannel);
    }

    public static void onAppActive() {
        record("appActive");
    }

    public static void onRegister() {
        record("register");
    }

    public static void onPay(int money) {
        record("pay", "money=" + money);
    }

    public static void onGameCreateRole(String roleName) {
        record("createRole", "name=" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("upgradeRole", "level=" + level);
    }

    public static void onVipLevelUp(int level) {
        record("vipLevelUp", "level=" + level);
    }

    public static void reportGameServer(ServerType type) {
        record("gameServer", "type=" + type);
    }

    public static void onPageResume(Activity activity) {
        record("pageResume", activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        record("pagePause", activity.getClass().getSimpleName());
    }

    /** Every event recorded so far, oldest first, as "name value ...". */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    private static void record(String name, String... values) {
        String line = name + (values.length > 0 ? " " + TextUtils.join(" ", values) : "");
        synchronized (EVENTS) {
            EVENTS.add(line);
        }
        Log.i("TurboAgent", line);
    }
}
