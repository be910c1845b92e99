/*
 * Drives the SDK from a game activity. onCreate registers one listener with LancSdk.init, and that
 * listener's initSuccess is the only place login is started, so a failed init never reaches login.
 * Every callback only prints a tagged line to standard output. Each lifecycle override calls the
 * framework's super method first and then the LancSdk method of the same name, so the SDK always
 * sees an event after Android has handled it.
 */
package com.fennerio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennerio.sdk.base.LancSdk;
import com.fennerio.sdk.base.common.ISdkEventListener;
import com.fennerio.sdk.base.model.UserInfo;

/**
 * The example game's activity (intent action lanc.game.MAIN, started by SplashActivity): inits the
 * SDK, logs in once init succeeds, and forwards its lifecycle.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener stays with the singleton SDK, and its callbacks are the only way the
        // results of init and login come back to the game.
        LancSdk.getInstance().init(this, new ISdkEventListener() {
            @Override
            public void initSuccess() {
                log("initSuccess");
                LancSdk.getInstance().login();
            }

            @Override
            public void initFail(String errMsg) {
                log("initFail " + errMsg);
            }

            @Override
            public void loginSuccess(UserInfo userInfo) {
                // userInfo is used without a null check, so a null here would throw inside the
                // SDK's callback.
                log("loginSuccess userId=" + userInfo.getUserId() + " sessionId=" + userInfo.getSessionId());
            }

            @Override
            public void loginFail(String errMsg) {
                log("loginFail " + errMsg);
            }

            @Override
            public void logout() {
                log("logout");
            }

            @Override
            public void exit() {
                log("exit");
            }
        });
    }

    private static void log(String msg) {
        // Uses plain standard output, so these lines also appear in the test run's console.
        System.out.println("game received: " + msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LancSdk.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LancSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LancSdk.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LancSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LancSdk.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LancSdk.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LancSdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the same three values, so results of activities the SDK started reach it
        // through the game's activity.
        LancSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling finishes the activity before the SDK is told about the press.
        LancSdk.getInstance().onBackPressed();
    }
}
