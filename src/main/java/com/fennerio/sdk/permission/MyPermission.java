package com.fennerio.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for runtime permissions: MyPermission.with(activity).request(list, rationale, cb).
 */
public class MyPermission {

    private final Activity mActivity;

    private MyPermission(Activity activity) {
        mActivity = activity;
    }

    public static MyPermission with(Activity activity) {
        return new MyPermission(activity);
    }

    /**
     * When every permission is already granted the callback answers at once; otherwise Android's
     * permission dialog is shown and the answer comes once the user has decided. With rationale
     * set, refused permissions that Android wants explained are also given to onRationale.
     */
    public void request(List<String> permissions, boolean rationale, OnPermissionCallBack callBack) {
        boolean allGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        if (allGranted) {
            callBack.onGranted(new ArrayList<>(permissions));
            callBack.onGrantendAll();
        } else {
            PermissionFragment.request(mActivity, permissions, rationale, callBack);
        }
    }
}
