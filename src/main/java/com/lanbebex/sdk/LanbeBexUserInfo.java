/*
 * Holds a game role's details as strings: role, server, balance, VIP level, party and two times.
 * It has no setters of its own, so values are set through the nested Builder, which fills one
 * instance and returns it from build. Unset fields read as empty strings, except balance and VIP
 * level, which default to "0".
 */
package com.lanbebex.sdk;

public class LanbeBexUserInfo {
    private String mRoleId = "";
    private String mRoleName = "";
    private String mRoleLevel = "";
    private String mServerId = "";
    private String mServerName = "";
    private String mBalance = "0";
    private String mVipLevel = "0";
    private String mPartyName = "";
    private String mRoleCreateTime = "";
    private String mRoleLevelUpdateTime = "";

    /**
     * Private so only the Builder can create instances.
     */
    private LanbeBexUserInfo() {}

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getServerName() {
        return mServerName;
    }

    public String getBalance() {
        return mBalance;
    }

    public String getVipLevel() {
        return mVipLevel;
    }

    public String getPartyName() {
        return mPartyName;
    }

    public String getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public String getRoleLevelUpdateTime() {
        return mRoleLevelUpdateTime;
    }

    public static class Builder {
        /**
         * The Builder owns a single instance from the start; each setter writes into it and
         * returns the Builder for chaining, and null values are stored as given.
         */
        LanbeBexUserInfo mUserInfo = new LanbeBexUserInfo();

        public Builder setRoleId(String roleId) {
            mUserInfo.mRoleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            mUserInfo.mRoleName = roleName;
            return this;
        }

        public Builder setRoleLevel(String roleLevel) {
            mUserInfo.mRoleLevel = roleLevel;
            return this;
        }

        public Builder setServerId(String serverId) {
            mUserInfo.mServerId = serverId;
            return this;
        }

        public Builder setServerName(String serverName) {
            mUserInfo.mServerName = serverName;
            return this;
        }

        public Builder setBalance(String balance) {
            mUserInfo.mBalance = balance;
            return this;
        }

        public Builder setVipLevel(String vipLevel) {
            mUserInfo.mVipLevel = vipLevel;
            return this;
        }

        public Builder setPartyName(String partyName) {
            mUserInfo.mPartyName = partyName;
            return this;
        }

        public Builder setRoleCreateTime(String roleCreateTime) {
            mUserInfo.mRoleCreateTime = roleCreateTime;
            return this;
        }

        public Builder setRoleLevelUpdateTime(String roleLevelUpdateTime) {
            mUserInfo.mRoleLevelUpdateTime = roleLevelUpdateTime;
            return this;
        }

        /**
         * Returns the same object each time rather than a copy, so setters called after build
         * still change the object already handed out, and building twice gives one shared
         * instance.
         */
        public LanbeBexUserInfo build() {
            return mUserInfo;
        }
    }
}
