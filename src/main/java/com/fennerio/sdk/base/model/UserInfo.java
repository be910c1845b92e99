/*
 * A mutable holder of a user id, a session id and extra information. Each starts as "", so the
 * getters return non-null values until a setter stores null.
 */
package com.fennerio.sdk.base.model;

/**
 * The logged-in user as the server or the channel reports it.
 */
public class UserInfo {
    private String userId = "";
    private String sessionId = "";
    private String extInfo = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        // Includes the session id, so any log of this object carries it.
        return "UserInfo{userId='" + userId + "', sessionId='" + sessionId + "', extInfo='" + extInfo + "'}";
    }
}
