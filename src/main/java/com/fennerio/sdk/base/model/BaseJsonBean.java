package com.fennerio.sdk.base.model;

/**
 * The server's answer envelope: ret, msg and data. A body that is no JSON keeps errorCode -1, the
 * same as a missing "ret".
 */
public class BaseJsonBean {
    private int errorCode = -1;
    private String errorMsg = "";
    private String data = "";

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
