/*
 * Holds an MD5 hex helper and a reversible string cipher. encrypt runs AES over the UTF-8 bytes
 * and Base64-encodes the result, and decrypt undoes both steps. Every method catches its own
 * errors, prints the stack trace and returns "".
 */
package com.lanbebex.sdk.Util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具：MD5摘要，以及保存在本地的密码的AES加密（encrypt与decrypt互逆）
 */
public class LTEncryptDecrypt {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY_SEED = "lanbebex_sdk_local_key";

    /**
     * 32位小写十六进制MD5，失败时返回""
     */
    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF keeps each byte to two hex digits, so -1 gives "ff" instead of
                // a sign-extended value.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * AES加密后Base64编码，失败时返回""
     */
    public static String encrypt(String text) {
        try {
            // NO_WRAP leaves out line breaks, so the encrypted text stays on one line.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * encrypt的逆运算，失败时返回""
     */
    public static String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // The key is rebuilt on every call from the fixed seed, so encrypt and decrypt always
        // agree. An MD5 digest is 16 bytes, which makes it an AES-128 key.
        byte[] key = MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
