/*
 * A mutable holder of one payment request, where amount is a float in yuan and roleInfo ties the
 * payment to a role. The strings start as "" and amount starts as 0.
 */
package com.fennerio.sdk.base.model;

/**
 * A payment the game asks for: its own order id, the amount in yuan, the goods and the role.
 */
public class PaymentInfo {
    private String orderId = "";
    private float amount;
    private String productName = "";
    private String productDesc = "";
    private String extension = "";
    /**
     * Unlike the string fields, this starts as null until setRoleInfo is called, so readers must
     * check it.
     */
    private RoleInfo roleInfo;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    @Override
    public String toString() {
        // Prints only the order id, amount and product name; the description, extension and role
        // are left out.
        return "PaymentInfo{orderId='" + orderId + "', amount=" + amount + ", productName='" + productName + "'}";
    }
}
