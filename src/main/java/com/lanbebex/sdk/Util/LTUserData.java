/*
 * Instance fields mirror one row of the account table handled by LTSQLiteHelper, with the password
 * held in its encrypted form. Static fields hold process-wide session and role state that any
 * caller can read. updateUserInfo copies server and role details from a LanbeBexUserInfo into
 * those statics in one step.
 */
package com.lanbebex.sdk.Util;

import com.lanbebex.sdk.LanbeBexUserInfo;

/**
 * 用户数据
 */
public class LTUserData {
    /**
     * An id of 0 means not yet stored; LTSQLiteHelper.saveData then leaves the id out so the
     * database assigns one.
     */
    public int id = 0;
    public String userName = "";
    public String password = "";
    public boolean isLogin = false;
    public String time = "";
    public static String s_curUserNameLogin = "";
    public static String s_curPassword = "";
    public static boolean s_isLogin = false;
    public static String s_curUserName = "";
    public static String s_curUserId = "";
    public static boolean s_isRegister = false;
    public static boolean s_hasLogin = false;

    public static int s_payType = 0;
    public static String s_serverName = "";
    public static String s_serverId = "";
    public static String s_roleName = "";
    public static String s_roleId = "";
    public static String s_roleLevel = "";
    public static String s_balance = "";
    public static String s_partyName = "";
    public static String s_vipLevel = "";
    public static String s_roleCreateTime = "";
    public static String s_roleLevelUpdateTime = "";


    /**
     * Overwrites every role and server field with the getter results, so a null from a getter
     * replaces the old value. s_payType and the login statics are left unchanged.
     */
    public static void updateUserInfo(LanbeBexUserInfo userInfo){
        s_serverId = userInfo.getServerId();
        s_serverName = userInfo.getServerName();
        s_roleId = userInfo.getRoleId();
        s_roleName = userInfo.getRoleName();
        s_roleLevel = userInfo.getRoleLevel();
        s_balance = userInfo.getBalance();
        s_partyName = userInfo.getPartyName();
        s_vipLevel = userInfo.getVipLevel();
        s_roleCreateTime = userInfo.getRoleCreateTime();
        s_roleLevelUpdateTime = userInfo.getRoleLevelUpdateTime();
    }

    public String GetSrcPassword(){
        // Reverses SetSrcPassword: the password field holds the value produced by
        // LTEncryptDecrypt.encrypt.
        return LTEncryptDecrypt.decrypt(password);
    }

    // 密码在任何系统版本上都加密保存
    public void SetSrcPassword(String psw){
        password = LTEncryptDecrypt.encrypt(psw);
    }

}
