/*
 * Stand-in for the MSA device identifier SDK (OAID), which no registry serves; it stands for the
 * device's identifier service. InitSdk answers through the listener at once with ids derived from
 * the device's ANDROID_ID: OAID from it alone, VAID from it and the maker, AAID from it and the
 * app's package; then it returns 0 (success).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MdidSdkHelper {

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = uuid("oaid/" + androidId);
        final String vaid = uuid("vaid/" + androidId + "/" + Build.MANUFACTURER);
        final String aaid = uuid("aaid/" + androidId + "/" + context.getPackageName());
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        });
        return 0;
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
