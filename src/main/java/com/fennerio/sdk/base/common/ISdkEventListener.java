/*
 * Results the SDK reports to the game: init success or failure, login with a user or error text,
 * logout and exit.
 */
package com.fennerio.sdk.base.common;

import com.fennerio.sdk.base.model.UserInfo;

public interface ISdkEventListener {
    /**
     * 初始化成功回调
     **/
    void initSuccess();

    /**
     * 初始化失败回调
     **/
    void initFail(String errMsg);

    /**
     * 登录成功回调
     **/
    void loginSuccess(UserInfo userInfo);

    /**
     * 登录失败回调
     **/
    void loginFail(String errMsg);

    /**
     * 登出回调
     **/
    void logout();

    /**
     * 退出回调
     **/
    void exit();
}
