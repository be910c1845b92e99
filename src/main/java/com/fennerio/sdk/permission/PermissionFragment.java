/*
 * Carries one permission request through a fragment with no UI. request attaches a fresh instance
 * that holds the list, the rationale flag and the callback, and onCreate asks Android.
 * onRequestPermissionsResult sorts the answer, detaches the fragment and calls back once. The
 * callback is held only in memory, so a fragment re-created by the system has none and removes
 * itself.
 */
package com.fennerio.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that asks Android for the permissions and receives the user's answer, so the
 * game's activity needs no onRequestPermissionsResult of its own.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionFragment extends Fragment {

    private static final String TAG = "lanc_permission_fragment";
    /**
     * Only results carrying this code are handled; any others are ignored.
     */
    private static final int REQUEST_CODE = 1024;

    private List<String> mPermissions;
    private boolean mRationale;
    private OnPermissionCallBack mCallBack;

    static void request(Activity activity, List<String> permissions, boolean rationale, OnPermissionCallBack callBack) {
        PermissionFragment fragment = new PermissionFragment();
        // Copied, so later changes to the caller's list do not affect the request.
        fragment.mPermissions = new ArrayList<>(permissions);
        fragment.mRationale = rationale;
        fragment.mCallBack = callBack;
        // commitAllowingStateLoss lets the request be added even after the activity has saved its
        // state. The transaction, and with it onCreate, runs later on the main thread.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallBack == null) {
            // Re-created by the system without a request: nothing to ask.
            remove();
        } else {
            requestPermissions(mPermissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mCallBack == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        // Stops at the shorter array. An empty answer, as when the request is interrupted, leaves
        // every permission denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        List<String> denied = new ArrayList<>();
        List<String> rationale = new ArrayList<>();
        // Decided over the requested list, so a permission missing from the answer counts as
        // denied.
        for (String permission : mPermissions) {
            if (!granted.contains(permission)) {
                denied.add(permission);
                if (mRationale && shouldShowRequestPermissionRationale(permission)) {
                    rationale.add(permission);
                }
            }
        }
        OnPermissionCallBack callBack = mCallBack;
        // Cleared before calling out, so a second result cannot deliver again.
        mCallBack = null;
        remove();
        // Calls go in this order: onGranted when any were granted, then either onGrantendAll or
        // onDenied followed by onRationale. For example, CAMERA granted and LOCATION refused gives
        // onGranted([CAMERA]) and onDenied([LOCATION]). If rationale was asked for and Android
        // wants one, onRationale([LOCATION]) follows.
        if (!granted.isEmpty()) {
            callBack.onGranted(granted);
        }
        if (denied.isEmpty()) {
            callBack.onGrantendAll();
        } else {
            callBack.onDenied(denied);
            if (!rationale.isEmpty()) {
                callBack.onRationale(rationale);
            }
        }
    }

    private void remove() {
        // Null once the fragment is detached, in which case there is nothing to remove.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
