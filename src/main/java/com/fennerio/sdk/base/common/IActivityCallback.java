/*
 * Lifecycle hooks an activity forwards, one per Activity event, including back press, new intents
 * and activity results.
 */
package com.fennerio.sdk.base.common;

import android.content.Intent;

public interface IActivityCallback {
    void onCreate();

    void onResume();

    void onDestroy();

    void onPause();

    void onStop();

    void onStart();

    void onRestart();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
