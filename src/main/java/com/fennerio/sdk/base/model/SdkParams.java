/*
 * Wraps a String-to-String map of configuration values and reads entries back as typed values,
 * falling back to a default instead of throwing. Every typed getter goes through getString and
 * treats a missing or empty value as the type's zero. Parse errors are caught, the stack trace is
 * printed, and the same zero is returned, so callers cannot tell a bad value from an absent one.
 */
package com.fennerio.sdk.base.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

public class SdkParams {
    /**
     * Held by reference: the map passed to the constructor or to setConfig is the one read, so
     * later changes to it show here. It must not be null, or contains, the getters and toString
     * throw.
     */
    private HashMap<String, String> config;

    public SdkParams(HashMap<String, String> params) {
        this.config = params;
    }

    public SdkParams() {
        this.config = new HashMap<String, String>();
    }

    public HashMap<String, String> getConfig() {
        return this.config;
    }

    public void setConfig(HashMap<String, String> config) {
        this.config = config;
    }

    public boolean contains(String key) {
        return config.containsKey(key);
    }

    public String getString(String key) {
        // A missing key gives an empty string, but a key mapped to null gives null.
        return config.containsKey(key) ? config.get(key) : "";
    }

    public int getInt(String key) {
        int result = 0;
        try {
            String value = getString(key);
            if (!TextUtils.isEmpty(value)) {
                // Integer.parseInt does not trim, so " 5" or "5.0" throws and the method returns
                // 0. Text outside the int range also returns 0.
                result = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Float getFloat(String key) {
        Float result = 0.0F;
        try {
            String value = getString(key);
            if (!TextUtils.isEmpty(value)) {
                result = Float.parseFloat(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Double getDouble(String key) {
        double result = 0.0;
        try {
            String value = getString(key);
            if (!TextUtils.isEmpty(value)) {
                result = Double.parseDouble(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Long getLong(String key) {
        Long result = 0L;
        try {
            String value = getString(key);
            if (!TextUtils.isEmpty(value)) {
                result = Long.parseLong(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Boolean getBoolean(String key) {
        boolean result = false;
        try {
            String value = getString(key);
            if (!TextUtils.isEmpty(value)) {
                // parseBoolean never throws. Only "true" in any letter case gives true, so "1" or
                // "yes" gives false.
                result = Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // HashMap key order is unspecified, so the lines come out in no fixed order, one key=value
        // per line, each ending in a newline.
        Set<String> keys = config.keySet();
        for (String key : keys) {
            sb.append(key).append("=").append(config.get(key)).append("\n");
        }
        return sb.toString();
    }
}
