/*
 * Collects Android device and app identifiers and combines some of them into one id. getDeviceId
 * builds a "|"-joined text from the first IMEI given by getImei, the Android ID, getSerial and
 * getDeviceUUID, hashes it with SHA-1 and returns upper-case hex, or a random UUID when nothing
 * usable is found. getImei relies on getPhoneImeiState. getMac falls back to reading the interface
 * address files. getChannelTag reads a 12-character tag from the end of the installed APK, then
 * from manifest meta-data, and otherwise builds one from the SDK's game config. Callers reach the
 * class through a lazily created singleton, and failures are mostly caught and turned into an
 * empty string, zero or a fallback value.
 */
package com.fennerio.sdk.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fennerio.sdk.base.LancSdk;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 用于collect 设备相关信息
 *
 */

public class DeviceUtils {
    /**
     * Created on the first getInstance call. The class holds no other instance state.
     */
    private static DeviceUtils instance;
    /**
     * Method names looked up by reflection on TelephonyManager. Each takes an int slot argument.
     */
    private static final String SIM_IMEI = "getImei";
    private static final String SIM_DEVICEID = "getDeviceId";

    /**
     * Synchronized, so two threads calling at the same time cannot each build an instance.
     */
    public synchronized static DeviceUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUtils();
        }
        return instance;
    }

    /**
     * SHA-1 of the UTF-8 bytes. On any failure it returns an empty array, which bytesToHex turns
     * into "", and getDeviceId then replaces that with a random UUID.
     */
    private static byte[] getHashByString(String info) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            sha.reset();
            sha.update(info.getBytes(Constants.ENCODING_UTF8));
            return sha.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    /**
     * Each byte is masked with 0xFF so negative bytes map to 0..255, and single digits are padded.
     * For example, byte -1 gives "ff" and byte 10 gives "a", padded to "0a". A 20-byte SHA-1
     * digest therefore becomes 40 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public String getImei(Context context) {
        List<String> imeiInfo = getPhoneImeiState(context);
        String imeili = null;
        if (imeiInfo != null && imeiInfo.size() > 0) {
            String imeiArr[] = new String[3];
            LogUtil.info("imei" + imeiInfo);

            // 最多取前三个
            for (int i = 0; i < imeiInfo.size() && i < imeiArr.length; i++) {
                imeiArr[i] = imeiInfo.get(i);
            }
            // Unfilled slots print as "null". For example, [A] gives "A_null_null" and [A, B]
            // gives "A_B_null". An empty or null list leaves imeili null, which becomes "".
            imeili = imeiArr[0] + "_" + imeiArr[1] + "_" + imeiArr[2];
        }
        if (null == imeili) {
            imeili = "";
        }
        LogUtil.info("getimei" + imeili);
        return imeili;
    }

    /**
     * Reflect get device id.
     *
     * @param context the context
     * @return the imei
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private List<String> getPhoneImeiState(Context context) {
        // Entries are kept in first-seen order and each later source checks contains first, so no
        // value appears twice.
        List<String> phoneMsg = new ArrayList<String>();

        // From Android 10 the list is returned empty without querying, so getImei yields "".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return phoneMsg;
        }

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Without the phone-state permission getDeviceId throws; the other ids are still tried.
        try {
            if (tm != null) {
                String imei = tm.getDeviceId();
                LogUtil.info("getPhoneImeiState-----imei:" + imei);
                if (!TextUtils.isEmpty(imei)) {
                    phoneMsg.add(imei);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Asks slots 0 and 1 through getImei(int). If the method cannot be found, this block
            // is skipped and the getDeviceId(int) block below still runs.
            Method method = tm.getClass().getDeclaredMethod(SIM_IMEI, int.class);
            Method method1 = tm.getClass().getDeclaredMethod(SIM_IMEI, int.class);

            LogUtil.info("getPhoneImeiState-----imei1:" + method.invoke(tm, 0) + "\n" + "imei2:" +
                    method1.invoke(tm, 1)
            );

            // Concatenating with "" turns a null result into the text "null". It is removed at the
            // end.
            String imei1 = "" + method.invoke(tm, 0);
            if (!("".equals(imei1)) && (phoneMsg.contains(imei1) == false)) {
                phoneMsg.add(imei1);
            }

            String imei2 = "" + method1.invoke(tm, 1);
            if (!("".equals(imei2)) && (phoneMsg.contains(imei2)) == false) {
                phoneMsg.add(imei2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 第二种，通过反射调用getDeviceId(int)
        try {

            // Queries slots 0, 2, 1 and 3 in that order, so new values join the list in that
            // order.
            Method method0 = tm.getClass()
                    .getDeclaredMethod(SIM_DEVICEID, int.class);

            Method method2 = tm.getClass()
                    .getDeclaredMethod(SIM_DEVICEID, int.class);

            Method method1 = tm.getClass()
                    .getDeclaredMethod(SIM_DEVICEID, int.class);

            Method method3 = tm.getClass()
                    .getDeclaredMethod(SIM_DEVICEID, int.class);

            LogUtil.info("getPhoneImeiState---------PHONE_TYPE_NONE:" + method0
                    .invoke(tm, 0)
                    + "\n"
                    + "PHONE_TYPE_CDMA:"
                    + method2.invoke(tm, 2)
                    + "\n"
                    + "PHONE_TYPE_GSM:"
                    + method1.invoke(tm, 1)
                    + "\n"
                    + "PHONE_TYPE_SIP:" + method3.invoke(tm, 3));

            String imei0 = "" + method0.invoke(tm, 0);
            if (!("".equals(imei0)) && (phoneMsg.contains(imei0) == false)) {
                phoneMsg.add(imei0);
            }

            String imei2 = "" + method2.invoke(tm, 2);
            if (!("".equals(imei2)) && (phoneMsg.contains(imei2) == false)) {
                phoneMsg.add(imei2);
            }
            String imei1 = "" + method1.invoke(tm, 1);
            if (!("".equals(imei1)) && (phoneMsg.contains(imei1) == false)) {
                phoneMsg.add(imei1);
            }
            String imei3 = "" + method3.invoke(tm, 3);
            if (!("".equals(imei3)) && (phoneMsg.contains(imei3)) == false) {
                phoneMsg.add(imei3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A device without an IMEI, such as a tablet, answers the reflective calls with null.
        phoneMsg.remove("null");
        return phoneMsg;
    }

    /**
     * 使用WifiManager获取手机的MAC地址
     *
     * @param context
     * @return 手机的MAC地址
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getMac(Context context) {
        // Stays "" when no WifiManager or connection info is available.
        String macAdreess = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if (wifiManager != null) {
                wifiInfo = wifiManager.getConnectionInfo();
            }

            if (wifiInfo != null) {
                // "02:00:00:00:00:00" is the fixed value Android reports when it withholds the
                // real address. In that case, or when the address is empty, the file-based
                // getMac() is used instead.
                if (wifiInfo.getMacAddress() != null
                        && !TextUtils.isEmpty(wifiInfo.getMacAddress()) && !wifiInfo
                        .getMacAddress().equals("02:00:00:00:00:00")) {
                    macAdreess = wifiInfo.getMacAddress();
                } else {
                    macAdreess = getMac();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.info("getMac----macAdreess:" + macAdreess);
        return macAdreess;
    }

    /**
     * Takes the trimmed first line printed by cat for the wlan0 address file. If that is empty, it
     * reads the whole eth0 address file and returns it as read.
     */
    private String getMac() {
        String macAdress = "";
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            try {
                String line = "";
                while (line != null) {
                    line = input.readLine();
                    if (line != null) {
                        macAdress = line.trim();
                        break;
                    }
                }
            } finally {
                // Runs even if readLine throws, so the reader is closed and the child process ends
                // in either case.
                input.close();
                process.destroy();
            }
            if ("".equals(macAdress) || macAdress == null) {
                String address = "/sys/class/net/eth0/address";
                FileReader reader = new FileReader(address);
                StringBuilder builder = new StringBuilder();
                try {
                    // Reads in 4 KB chunks until read returns -1, appending only the characters
                    // actually read each time.
                    char[] buffer = new char[1024 * 4];
                    int readCount = reader.read(buffer);
                    while (readCount >= 0) {
                        builder.append(buffer, 0, readCount);
                        readCount = reader.read(buffer);
                    }
                } finally {
                    reader.close();
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAdress;
    }

    /**
     * 获取设备厂商，如Xiaomi
     *
     * @return 设备厂商
     */
    public String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取设备型号，如MI2SC
     *
     * @return 设备型号
     */
    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机号码
     *
     * @param context
     * @return 手机号码 String
     */
    @SuppressLint({"HardwareIds", "PrivateApi", "MissingPermission"})
    public String getPhoneNum(Context context) {
        // The list holds at most one entry, so the join below returns that number or "".
        List<String> list = new ArrayList<String>();
        String phoneNum = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getLine1Number() != null) {
                String phoneNumber = tm.getLine1Number();
                LogUtil.info("getPhoneNum------phoneNum:" + phoneNumber);
                // Numbers starting with "+" keep only their last 11 characters. For example,
                // "+8612345678901" (14 characters) gives substring(3, 14) = "12345678901".
                phoneNumber = phoneNumber
                        .startsWith("+") ? phoneNumber.substring(
                        phoneNumber.length() - 11, phoneNumber.length())
                        : phoneNumber;
                list.add(phoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list.size() > 0) {
            for (String s : list) {
                if ("".equals(phoneNum)) {
                    phoneNum = s;
                } else {
                    phoneNum = phoneNum + "..." + s;
                }
            }
        }
        return phoneNum;
    }

    /**
     * 获取内函版本号
     *
     * @return 内函版本号
     */
    public int getGameVersionCode(Activity context) {
        // Returns 0 when the package lookup fails.
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取内函版本名称
     *
     * @return 内函版本名称
     */
    public String getGameVersionName(Activity context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    public String getAndroidId(Context context) {
        String android_id = "";
        try {
            // Any failure leaves the result as "".
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            e.printStackTrace();
            android_id = "";
        }
        return android_id;
    }

    /**
     * 获取唯一id
     *
     * @param context 应用上下文
     * @return 唯一id
     */
    public String getDeviceId(Context context) {
        String deviceId = "";
        StringBuffer stringBuffer = null;
        try {
            stringBuffer = new StringBuffer();
            String imei = getImei(context);
            if (!TextUtils.isEmpty(imei)) {
                // Only the first IMEI segment is used. For example, "A_B_null" gives "A".
                String[] imeis = imei.split("_");
                imei = imeis[0];
                if (!TextUtils.isEmpty(imei)) {
                    stringBuffer.append(imei).append("|");
                }
            }
            String androidId = getAndroidId(context);
            // With IMEI "A", Android ID "B", no serial and UUID "U", the text becomes "A|B|U".
            if (!TextUtils.isEmpty(androidId)) {
                stringBuffer.append(androidId).append("|");
            }
            String seralNumber = getSerial();
            if (!TextUtils.isEmpty(seralNumber)) {
                stringBuffer.append(seralNumber).append("|");
            }
            String deviceUUid = getDeviceUUID();
            if (!TextUtils.isEmpty(deviceUUid)) {
                stringBuffer.append(deviceUUid);
            }

            // If every source is empty, no hash is made and deviceId stays "".
            if (stringBuffer.length() > 0) {
                deviceId = bytesToHex(getHashByString(stringBuffer.toString()));
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }

        // The random fallback is 32 hex characters and is not stored, so each call in that case
        // returns a different id.
        return TextUtils.isEmpty(deviceId) ? UUID.randomUUID().toString().replace("-", "") : deviceId;
    }

    /**
     * The value "unknown" counts the same as empty, so callers get either a real serial or "".
     */
    @SuppressLint("MissingPermission")
    public String getSerial() {
        String serial = "";

        // Build.getSerial() is used on O and later. Without the privileged phone-state
        // permission it throws, which counts as no serial, so the other ids still make the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            serial = Build.SERIAL;
        }
        if (TextUtils.isEmpty(serial) || TextUtils.equals("unknown", serial)) {
            serial = "";
        }
        return serial;
    }

    /**
     * The first string is a fixed prefix followed by the last digit of the length of eight Build
     * fields. For example, a BOARD of length 13 contributes "3". Its hashCode becomes the high 64
     * bits of the UUID, widened from int with sign extension, and the serial's hashCode becomes
     * the low bits. The dashes are then removed.
     */
    public String getDeviceUUID() {
        String serial = "";
        try {
            String m_szDevIDShort = "3883756" + Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.SERIAL.length() % 10;

            serial = getSerial();
            // An empty serial is replaced by a fixed word, so the low half stays the same from
            // call to call.
            if (TextUtils.isEmpty(serial)) {
                serial = "apologize";
            }

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().replace("-", "");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached only after an exception. It returns whatever serial held at that point.
        return serial;
    }

    /**
     * "000000000000" is the value meaning no tag was found. It decides whether the meta-data
     * source and then the config-built tag are tried.
     */
    @SuppressLint("DefaultLocale")
    public String getChannelTag(Context context) {
        String tag = "000000000000";
        RandomAccessFile randomAccessFile = null;

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Tries publicSourceDir, then sourceDir, then the package code path, taking the first
            // that is non-empty.
            String sourceDir = appInfo.publicSourceDir;

            if (sourceDir == null || sourceDir.length() <= 0) {
                sourceDir = appInfo.sourceDir;
                if (sourceDir == null || sourceDir.length() <= 0) {
                    sourceDir = context.getPackageCodePath();
                }
            }

            if (sourceDir.length() > 0) {
                randomAccessFile = new RandomAccessFile(sourceDir, "r");
                // The last 27 bytes are expected to be a 12-byte tag followed by the 15-byte
                // marker "SDK_TAG_END_V01". For example, a 1000-byte file seeks to 973, reads the
                // tag from 973–984 and the marker from 985–999. A file of 27 bytes or fewer is
                // skipped.
                long indexOf = randomAccessFile.length() - 12L - 15L;

                if (indexOf > 0L) {
                    randomAccessFile.seek(indexOf);
                    byte[] tagBytes = new byte[12];
                    byte[] endBytes = new byte[15];

                    randomAccessFile.readFully(tagBytes);
                    randomAccessFile.readFully(endBytes);
                    // Uses the platform default charset. The marker compared against it is plain
                    // ASCII.
                    String endStr = new String(endBytes);

                    if ("SDK_TAG_END_V01".equals(endStr)) {
                        tag = new String(tagBytes);
                    } else {
                        tag = "000000000000";
                    }

                } else {
                    tag = "000000000000";
                }

            } else {
                tag = "000000000000";
            }

            if (tag.equals("000000000000")) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo1 = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo1.metaData != null) {
                    // Every "tag" substring is stripped. For example, "tag123456789012" gives
                    // "123456789012". If there is no meta-data, the zero tag remains.
                    tag = appInfo1.metaData.getString("sdk_tag", "").replace("tag", "");
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever tag was set before it. The finally block still closes
            // the file.
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Any tag that is not exactly 12 characters, or is still zeros, is rebuilt as appId +
        // "00000" + the channel id padded to two digits. For example, appId 12345 and channel 7
        // give "123450000007".
        if (tag.length() != 12 || "000000000000".equals(tag)) {
            tag = String.format("%s00000%02d", LancSdk.getInstance().getGameConfig().getAppId(), LancSdk.getInstance().getGameConfig().getChannelId());
        }

        return tag;
    }

    public void getDeviceUuid(Context context) {
    }
}
