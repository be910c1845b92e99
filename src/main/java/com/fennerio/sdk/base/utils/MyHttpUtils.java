/*
 * Performs one blocking HTTP GET with HttpURLConnection and returns the body as a string. Failure
 * is reported in the returned text, which then begins with "ERROR", instead of by throwing.
 * Because it waits on the network, it must run off Android's main thread.
 */
package com.fennerio.sdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpUtils {

    /**
     * Applied separately to connecting and to each read, in milliseconds, so a slow server can
     * take longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Blocking GET. Gives the body on HTTP 200 ("" when it has none), otherwise a text starting
     * with "ERROR" that carries the status code or the exception.
     */
    public static String httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.warning("httpGet " + url + " -> " + code);
                return "ERROR " + code;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the response declares.
            return out.toString(Constants.ENCODING_UTF8);
        } catch (Exception e) {
            LogUtil.warning("httpGet " + url + " fail: " + e);
            // Gives, for example, "ERROR java.net.SocketTimeoutException: ...", since the
            // exception's toString carries its class name.
            return "ERROR " + e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
