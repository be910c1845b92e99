/*
 * Runs blocking HTTP GET requests on the thread of the Looper it is built with and delivers each
 * result on the main thread. A Message carries the request type in what, the URL in its data
 * bundle under url, and the callback in obj. A static set guarded by a lock holds the callbacks of
 * requests in flight. disconnect removes a callback from the set, and a result is delivered only
 * if its callback is still there, so disconnect stops delivery but not the request itself. Success
 * gives code 0 with the body, and anything else gives code -1.
 */
package com.lanbebex.sdk.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

public class LTHttpHandler extends Handler
{
    /**
     * Guards s_requestSet, which is touched from the request thread, the main thread and whichever
     * thread calls disconnect.
     */
    private static ReentrantLock s_lock = new ReentrantLock();
    private static HashSet<LTUtil.HttpCallback> s_requestSet = new HashSet();

    /**
     * Messages are handled one at a time, in order, on this looper's thread, so requests never
     * overlap within one handler.
     */
    LTHttpHandler(Looper looper)
    {
        super(looper);
    }

    /**
     * Removing a callback that is not present, or whose result was already delivered, has no
     * effect.
     */
    public static void disconnect(LTUtil.HttpCallback cb) {
        s_lock.lock();
        s_requestSet.remove(cb);
        s_lock.unlock();
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        // A missing url key gives null, which makes new URL throw; the request then reports code
        // -1 with an empty body.
        httpGet(msg.what, data.getString("url"), (LTUtil.HttpCallback)msg.obj);
    }

    public void httpGet(final int requestType, String url, final LTUtil.HttpCallback callback)
    {
        s_lock.lock();
        // Registered before the request starts, so a disconnect made while the request runs still
        // stops delivery.
        s_requestSet.add(callback);
        s_lock.unlock();
        // Defaults for the exception path: code -1 and an empty body.
        int resultCode = -1;
        HttpURLConnection connection = null;
        String resultStr = "";
        try
        {
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection)httpUrl.openConnection();
            // Connecting and each read are limited to 5 s, so a silent server cannot stall the queue.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            InputStreamReader in = new InputStreamReader(connection.getInputStream());

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                resultCode = 0;
                BufferedReader bufferedReader = new BufferedReader(in);
                String temp = null;
                // readLine strips line breaks, so a multi-line body comes back joined without
                // them; lines a and b give ab.
                while ((temp = bufferedReader.readLine()) != null)
                    resultStr = resultStr + temp;
            }
            else
            {
                Log.e("LanbebexSdk", "request net error 错误码：" + responseCode);
                // A non-200 status keeps code -1 but carries the status in the text.
                resultStr = "错误码：" + responseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LanbebexSdk", "request connect fail " + e.getMessage());
        } finally {
            if (connection != null) {
                // Runs on every path, releasing the connection before the result is posted.
                connection.disconnect();
            }
        }
        LogUtil.info("httpGet===url=="+url+">>>>>>>>>result="+resultStr);
        final int finalResultCode = resultCode;
        final String finalResultStr = resultStr;
        LTUtil.runMainThread(new Runnable()
        {
            public void run() {
                if (callback != null) {
                    LTHttpHandler.s_lock.lock();
                    // Checking and removing under the lock makes delivery and disconnect
                    // exclusive: whichever takes the lock first wins, so the callback runs at most
                    // once per registration.
                    if (LTHttpHandler.s_requestSet.contains(callback)) {
                        LTHttpHandler.s_requestSet.remove(callback);
                        // Unlocked before the callback runs, so a slow callback does not hold up
                        // other threads waiting on the lock.
                        LTHttpHandler.s_lock.unlock();
                        callback.httpCallback(requestType, finalResultCode, finalResultStr);
                    }
                    else
                    {
                        LTHttpHandler.s_lock.unlock();
                    }
                }
            }
        });
    }
}
