package com.fennerio.sdk.permission;

import java.util.List;

/**
 * Answers of a MyPermission request.
 */
public interface OnPermissionCallBack {

    /** Refused permissions for which Android says the app should explain why it needs them. */
    void onRationale(List<String> list);

    /** The permissions that are granted. */
    void onGranted(List<String> list);

    /** The permissions that are refused. */
    void onDenied(List<String> list);

    /** Every requested permission is granted. */
    void onGrantendAll();
}
