/*
 * Payment parameters for LTUtil's order request. The private constructor leaves Builder as the
 * only way to fill them, and instances expose only getters.
 */
package com.lanbebex.sdk;

/**
 * Payment data built only through Builder. The amount is in yuan; unset strings stay "".
 */
public class LanbeBexPayInfo {
    /**
     * LTUtil.getCreateOrderUrl turns this into whole fen, so 6.5 becomes 650.
     */
    private float mMoney = 0;
    private String mGoodsName = "";
    private String mGoodsDes = "";
    /**
     * Sent as its decimal text, which is "0" when never set.
     */
    private int mCurrency = 0;
    private String mOrderId = "";
    private String mExtraInfo = "";
    private String mNotifyUrl = "";

    private LanbeBexPayInfo() {}

    public float getMoney() {
        return mMoney;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public String getGoodsDes() {
        return mGoodsDes;
    }

    public int getCurrency() {
        return mCurrency;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }

    public static class Builder {
        /**
         * Each Builder owns one instance and build returns that same object every time, so setters
         * called after build also change objects already handed out.
         */
        LanbeBexPayInfo mPayInfo = new LanbeBexPayInfo();

        public Builder setMoney(float money) {
            mPayInfo.mMoney = money;
            return this;
        }

        /**
         * A null passed to a string setter is stored as null; getUrlSign turns it into "" when the
         * URL is built.
         */
        public Builder setGoodsName(String goodsName) {
            mPayInfo.mGoodsName = goodsName;
            return this;
        }

        public Builder setGoodsDes(String goodsDes) {
            mPayInfo.mGoodsDes = goodsDes;
            return this;
        }

        public Builder setCurrency(int currency) {
            mPayInfo.mCurrency = currency;
            return this;
        }

        public Builder setOrderId(String orderId) {
            mPayInfo.mOrderId = orderId;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            mPayInfo.mExtraInfo = extraInfo;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            mPayInfo.mNotifyUrl = notifyUrl;
            return this;
        }

        public LanbeBexPayInfo build() {
            return mPayInfo;
        }
    }
}
