/*
 * Stand-in for the Tencent GDT user-action attribution SDK, which no registry serves: nothing
 * leaves the device. Each action is logged with its values and recorded (events()).
 */
package com.qq.gdt.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GDTAction {
    private static final List<String> EVENTS = new ArrayList<>();

    private GDTAction() {
    }

    public static void init(Context context, String userActionSetId, String secretKey) {
        record("init", "setId=" + userActionSetId);
    }

    public static void logAction(String actionType) {
        record(actionType);
    }

    public static void setUserUniqueId(String id) {
        record("setUserUniqueId", "id=" + id);
    }

    /** Every action recorded so far, oldest first, as "name value ...". */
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
        Log.i("GDTAction", line);
    }
}
