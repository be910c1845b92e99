/*
 * Turns JSON response text into UserInfo, OrderInfo and BaseJsonBean objects. Each method creates
 * the object first and fills it through optString or optInt, so missing keys give "" or 0.
 * Unparsable text is caught and returns the object with nothing set.
 */
package com.fennerio.sdk.base.utils;

import com.fennerio.sdk.base.model.BaseJsonBean;
import com.fennerio.sdk.base.model.OrderInfo;
import com.fennerio.sdk.base.model.UserInfo;

import org.json.JSONObject;

public class JsonParser {

    public static UserInfo parseUserInfo(String jsonStr){
        UserInfo info = new UserInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            info.setExtInfo(jsonObject.optString("extInfo"));
            info.setSessionId(jsonObject.optString("session_id"));
            info.setUserId(jsonObject.optString("user_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static OrderInfo parseOrderInfo(String jsonStr){
        OrderInfo info = new OrderInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            info.setExtInfo(jsonObject.optString("extInfo"));
            info.setOrderId(jsonObject.optString("orderId"));
            info.setPayWay(jsonObject.optInt("payWay"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static BaseJsonBean parserBaseJsonBean(String jsonStr){
        BaseJsonBean bean = new BaseJsonBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing "ret" key gives -1 instead of optInt's usual 0, so an absent code can be
            // told apart from a code of 0.
            bean.setErrorCode(jsonObject.optInt("ret",-1));
            bean.setErrorMsg(jsonObject.optString("msg"));
            // "data" is kept as a string. If it is a nested object, optString returns its JSON
            // text for later parsing.
            bean.setData(jsonObject.optString("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
