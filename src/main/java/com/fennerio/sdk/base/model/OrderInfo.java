/*
 * A mutable holder of the server order's id, extra information and pay way; the strings start as
 * "" and payWay starts as 0.
 */
package com.fennerio.sdk.base.model;

/**
 * The order the server created for a payment.
 */
public class OrderInfo {
    private String orderId = "";
    private String extInfo = "";
    private int payWay;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }
}
