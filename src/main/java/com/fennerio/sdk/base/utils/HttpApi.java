/*
 * Holds the server endpoint URLs, each built by appending a path to BASE_URL, along with a set of
 * method-name strings.
 */
package com.fennerio.sdk.base.utils;

public class HttpApi {

    public static final String BASE_URL = "https://api.sdkhost.example";

    /**
     * Every URL below is built from BASE_URL, so changing it moves all endpoints together.
     */
    public static final String REQUEST_API = BASE_URL + "/api.php";

    public static final String CONF_URL = BASE_URL + "/sdk/conf.php";
    public static final String PRIVACY_URL = BASE_URL + "/sdk/privacy.php";

    public static final String LOGIN_URL = BASE_URL + "/user/login.php";
    public static final String CREATE_ORDER_URL = BASE_URL + "/pay/create_order.php";

    public static final String EVENT_URL = BASE_URL + "/log/event.php";
    public static final String ALIVE_URL = BASE_URL + "/user/alive.php";

    public static final String METHOD_LOGIN = "login";
    public static final String METHOD_ADD_ORDER = "add_order";
    public static final String METHOD_SAVE_ROLE = "save_role";

    public static final String METHOD_DEMO_LOGIN = "demo_login";
    public static final String METHOD_DEMO_PAY = "demo_pay";
}
