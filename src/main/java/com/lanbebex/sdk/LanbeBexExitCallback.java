package com.lanbebex.sdk;

/**
 * 退出回调接口
 */
public interface LanbeBexExitCallback {
    /**
     * @param bExit 是否退出游戏
     */
    void onSdkExit(Boolean bExit);

    /**
     * SDK不提供退出界面，由游戏自行处理
     */
    void onNoSdkExitProvide();
}
