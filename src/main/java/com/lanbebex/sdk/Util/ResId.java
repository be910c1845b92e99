/*
 * Resolves layout and view ids by name at run time through the Context saved by init, which must
 * run before getResId. getResId returns 0 when the name isn't found, or when the lookup throws,
 * for example before init has run.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;

public class ResId {
    public static Context s_context;
    public static String s_packageName = "";

    public static void init(Context context) {
        s_context = context;
    }

    public static int getResId(String type, String name) {
        int id = 0;
        try {
            id = s_context.getResources().getIdentifier(name, type, s_context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
