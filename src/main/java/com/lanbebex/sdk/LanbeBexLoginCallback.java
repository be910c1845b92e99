/*
 * Defines how login results are returned. run receives a status code (FAIL -1 or SUCCEED 0), a
 * message and a Data object, and Data converts its userId, sessionId and isRegister to and from
 * JSON.
 */
package com.lanbebex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录回调接口定义，包括回调状态定义和返回数据定义
 */
public interface LanbeBexLoginCallback {
    // 回调状态定义
    int FAIL = -1;
    int SUCCEED = 0;

    /**
     * 回调接口
     *
     * @param code    回调状态
     * @param msg     状态提示
     * @param content 回调数据
     */
    void run(int code, String msg, Data content);


    /**
     * 回调数据定义
     */
    class Data {

        // 用户ID
        public String userId;
        // 身份验证session
        public String sessionId;
        // 是否首次注册
        public Boolean isRegister;

        /**
         * Keys are read in order. A bad string or a missing key throws a JSONException that is
         * caught here, so earlier fields keep their values and later ones stay null. For example,
         * {"userId":"a"} gives userId "a", sessionId null and isRegister null.
         */
        public static Data parseJson(String jsonStr) {
            Data data = new Data();
            try {
                JSONObject json = new JSONObject(jsonStr);
                data.userId                                                  = json.getString("userId");
                data.sessionId   = json.getString("sessionId");
                data.isRegister = json.getBoolean("isRegister");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }


        /**
         * JSONObject.put with a null value removes the key, so null fields are left out of the
         * output instead of being written as null.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("userId",userId);
                json.put("sessionId",sessionId);
                json.put("isRegister",isRegister);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();

        }
    }
}
