/*
 * Holds one game character's details (identity, level, server, balance, VIP rank, party, two int
 * times and reincarnation level) as a mutable bean, plus int codes for the scene in which the data
 * is reported. It is filled either by the all-fields constructor or by the no-argument defaults
 * followed by setters. toString renders every field. Nothing validates the values, so a caller may
 * store any scene code, including one outside the listed constants.
 */
package com.fennerio.sdk.base.model;

public class RoleInfo {
    /**
     * Scene code. The constructors and setter accept any int, and the no-argument constructor
     * starts it at SCENE_SELECT_SERVER.
     */
    private int scene_Id;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String severName;
    private int balance;
    private int vip;
    private String partyName;
    /**
     * roleCTime and roleLevelMTime are plain ints, and this class fixes no unit for them, so
     * callers decide what the numbers mean.
     */
    private int roleCTime;
    private int roleLevelMTime;
    private int reincarnateLevel;

    //场景
    public static final int SCENE_SELECT_SERVER = 1;
    public static final int SCENE_CREATE_ROLE = 2;
    public static final int SCENE_ENTER_GAME = 3;
    public static final int SCENE_LEVEL_UP = 4;
    /**
     * Codes run from 1 to 5 and none is zero, so a scene_Id of 0 matches none of them.
     */
    public static final int SCENE_REINCARNATE = 5;

    /**
     * Stores every argument as given, with no checks or null handling. Parameters follow the field
     * order, so swapping two adjacent String or int arguments at a call site still compiles.
     */
    public RoleInfo(int scene_Id, String roleId, String roleName, int roleLevel, String serverId,
                    String severName, int balance, int vip, String partyName, int roleCTime, int roleLevelMTime,
                    int reincarnateLevel) {
        this.scene_Id = scene_Id;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.severName = severName;
        this.balance = balance;
        this.vip = vip;
        this.partyName = partyName;
        this.roleCTime = roleCTime;
        this.roleLevelMTime = roleLevelMTime;
        this.reincarnateLevel = reincarnateLevel;
    }

    /**
     * Defaults describe a character before a server is chosen: String fields start as empty
     * strings rather than null, level starts at 1, and all other numbers start at 0.
     */
    public RoleInfo() {
        this.scene_Id = SCENE_SELECT_SERVER;
        this.roleId = "";
        this.roleName = "";
        this.roleLevel = 1;
        this.serverId = "";
        this.severName = "";
        this.balance = 0;
        this.vip = 0;
        this.partyName = "";
        this.roleCTime = 0;
        this.roleLevelMTime = 0;
        this.reincarnateLevel = 0;
    }

    /**
     * None of the accessors below copies or validates anything, so a setter can put null into a
     * String field that the default constructor left empty.
     */
    public int getScene_Id() {
        return scene_Id;
    }

    public void setScene_Id(int scene_Id) {
        this.scene_Id = scene_Id;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSeverName() {
        return severName;
    }

    public void setSeverName(String severName) {
        this.severName = severName;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(int roleCTime) {
        this.roleCTime = roleCTime;
    }

    public int getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(int roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public int getReincarnateLevel() {
        return reincarnateLevel;
    }

    public void setReincarnateLevel(int reincarnateLevel) {
        this.reincarnateLevel = reincarnateLevel;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are not, so a default instance
        // prints roleId='' and roleLevel=1. A null String prints as 'null'.
        return "RoleInfo{" +
                "scene_Id=" + scene_Id +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", serverId='" + serverId + '\'' +
                ", severName='" + severName + '\'' +
                ", balance=" + balance +
                ", vip=" + vip +
                ", partyName='" + partyName + '\'' +
                ", roleCTime=" + roleCTime +
                ", roleLevelMTime=" + roleLevelMTime +
                ", reincarnateLevel=" + reincarnateLevel +
                '}';
    }
}
