/*
 * Static helpers for the SDK's start-up. getSdkParams turns the game properties asset into
 * SdkParams, and getPermissionList filters the permission asset down to the permissions still
 * missing. isFirstStart keeps a one-time flag in SharedPreferences, and hashMapToJson serialises a
 * string map. Asset read errors are logged and give empty results instead of exceptions.
 */
package com.fennerio.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.fennerio.sdk.base.model.SdkParams;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class Utils {

    private static final String PREFS_NAME = "lanc_sdk";
    private static final String KEY_STARTED = "has_started";

    /**
     * Reads assets lanc/game.properties (UTF-8). A missing or unreadable file gives empty params,
     * so every typed getter falls back to its default.
     */
    public static SdkParams getSdkParams(Context context) {
        HashMap<String, String> map = new HashMap<>();
        try {
            InputStream in = context.getAssets().open(Constants.PROPERTIES_NAME);
            try {
                Properties properties = new Properties();
                // Reads through a UTF-8 reader, because Properties.load on a raw stream decodes as
                // ISO-8859-1 and would garble non-Latin values.
                properties.load(new InputStreamReader(in, Constants.ENCODING_UTF8));
                for (String key : properties.stringPropertyNames()) {
                    // Properties keeps the trailing spaces of a value, so without trim "appId = 12
                    // " would be stored as "12 ".
                    map.put(key, properties.getProperty(key).trim());
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Entries read before a failure stay in the map.
            LogUtil.warning("getSdkParams fail: " + e);
        }
        return new SdkParams(map);
    }

    /**
     * The permissions listed in assets lanc/permission.txt, one a line, that are not granted yet.
     */
    public static List<String> getPermissionList(Activity activity) {
        List<String> list = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    activity.getAssets().open(Constants.PERMISSION_FILE), Constants.ENCODING_UTF8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines are skipped, and a permission listed twice appears twice.
                    if (!TextUtils.isEmpty(line) && !isGranted(activity, line)) {
                        list.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            LogUtil.warning("getPermissionList fail: " + e);
        }
        return list;
    }

    private static boolean isGranted(Activity activity, String permission) {
        // Runtime permissions arrived with Android 6.0 (M); below it every permission counts as
        // granted, so the list comes back empty there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only on the first call after installation; the answer is remembered at once.
     */
    public static boolean isFirstStart(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_STARTED, false)) {
            return false;
        }
        // apply writes in the background but updates the in-memory preferences at once, so a
        // second call made right after already returns false.
        preferences.edit().putBoolean(KEY_STARTED, true).apply();
        return true;
    }

    public static String hashMapToJson(HashMap<String, String> map) {
        // Key order follows the HashMap, so it is not fixed.
        return new JSONObject(map).toString();
    }
}
