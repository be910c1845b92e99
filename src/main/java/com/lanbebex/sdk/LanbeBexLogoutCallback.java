/*
 * A single run() method, with no arguments or result, signals logout.
 */
package com.lanbebex.sdk;

/**
 * 登出回调接口
 */
public interface LanbeBexLogoutCallback {
    void run();
}
