/*
 * Computes the MD5 of a string's bytes in the platform default charset as 32 lower-case hex
 * characters. It returns "" for null or empty input, or when MD5 is unavailable.
 */
package com.fennerio.sdk.base.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * 获取Md5值
     *
     * @param info
     * @return
     */
    public static String md5(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] result = digest.digest(info.getBytes());
                StringBuffer stringBuffer = new StringBuffer();
                for (byte b : result) {
                    // Masking maps negative bytes to 0..255, and single digits are padded. For
                    // example, 0x05 gives "05" and 0xAB gives "ab".
                    int number = b & 0xff;
                    String str = Integer.toHexString(number);
                    if (str.length() == 1) {
                        stringBuffer.append("0");
                    }
                    stringBuffer.append(str);
                }
                return stringBuffer.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
