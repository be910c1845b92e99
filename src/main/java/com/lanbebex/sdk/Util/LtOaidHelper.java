/*
 * Initialises the device identifier library through JLibrary and MdidSdkHelper, then caches the
 * OAID, VAID and AAID it reports in static fields. has_init becomes true either when InitSdk
 * returns a code outside the listed failure codes or when the listener's OnSupport fires. Each
 * getter returns an empty string until then. Values arrive through the callback, so a getter
 * called right after init can still see empty strings.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class LtOaidHelper {

    private static boolean has_init = false;
    private static String s_oaid = "";
    private static String s_vaid = "";
    private static String s_aaid = "";
    private static String TAG = "LtOaidHelper";

    public static void init(Context context) {
        try {
            // An exception here is only printed, and InitSdk still runs.
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int errCode = initMdidSdk(context);
        // 1008611~1008615 为 SDK 初始化失败的返回码
        if (errCode != 1008612 && errCode != 1008613 &&
                errCode != 1008611 && errCode != 1008614 &&
                errCode != 1008615) {
            // A failure code leaves has_init as it was; it does not clear a flag already set by
            // the callback.
            has_init = true;
        }
        LogUtil.info("return value: " + String.valueOf(errCode));
    }

    private static int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // Any callback, even with isSupport false or a null supplier, marks the helper
                // initialised.
                if(!has_init){
                    has_init = true;
                }
                if(idSupplier == null){
                    return;
                }
                String _oaid = idSupplier.getOAID();
                String _vaid = idSupplier.getVAID();
                String _aaid = idSupplier.getAAID();
                // A null leaves the earlier cached value in place, so a previously reported id
                // survives.
                if(_oaid != null){
                    s_oaid = _oaid;
                }
                if(_vaid != null){
                    s_vaid = _vaid;
                }
                if(_aaid != null){
                    s_aaid = _aaid;
                }
                LogUtil.info("Oaid = " + s_oaid + "&Vaid=" + s_vaid + "&Aaid=" + s_aaid);
            }
        });

    }
    
    public static String getOaid() {
        // Returns empty when neither a success code nor a callback has been seen.
        if(!has_init) {
            LogUtil.warning("LtOaidHelper init failed");
            return "";
        }
        return s_oaid;
    }

    public static String getAaid() {
        if(!has_init) {
            LogUtil.warning("LtOaidHelper init failed");
            return "";
        }
        return s_aaid;
    }

    public static String getVaid() {
        if(!has_init) {
            LogUtil.warning("LtOaidHelper init failed");
            return "";
        }
        return s_vaid;
    }
}
