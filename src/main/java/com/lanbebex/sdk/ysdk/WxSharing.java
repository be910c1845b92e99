/*
 * Shares an image or a web page link to WeChat through its Open SDK. init creates the shared
 * IWXAPI and must run before either sharing method, because both use it. Each sharing method
 * builds a WXMediaMessage, attaches an optional thumbnail through setThumb and hands the message
 * to send, which logs the outcome.
 */
package com.lanbebex.sdk.ysdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 微信分享: sharingType is the WeChat scene (0 session, 1 timeline). Images are local file paths;
 * nothing is fetched from the network, and a path that is no readable image gives no thumbnail.
 */
public class WxSharing {
    private static final String TAG = "WxSharing";
    private static final int THUMB_SIZE = 150;

    /**
     * Set to true once init has run, whatever registerApp returned.
     */
    public static boolean isRegister = false;
    private static IWXAPI api;

    public static void init(Activity activity, String appId) {
        // The third argument turns on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        boolean registered = api.registerApp(appId);
        Log.i(TAG, "registerApp " + appId + ": " + registered);
        isRegister = true;
    }

    public static void wxSharingImg(Activity activity, int sharingType, String imgUrl) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imgUrl);
        WXMediaMessage msg = new WXMediaMessage(image);
        setThumb(msg, imgUrl);
        send(sharingType, "img", msg);
    }

    public static void wxSharingUrl(Activity activity, int sharingType, String titleImg, String title, String webUrl) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(webUrl));
        msg.title = title;
        setThumb(msg, titleImg);
        send(sharingType, "webpage", msg);
    }

    private static void setThumb(WXMediaMessage msg, String path) {
        // Only an existing regular file is decoded; a missing path or a file that cannot be
        // decoded gives a null bitmap and no thumbnail.
        Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap != null) {
            // Scaled to exactly 150 by 150 regardless of aspect ratio, so a 600 by 300 image is
            // squeezed into a square.
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        }
    }

    private static void send(int sharingType, String kind, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction label is the kind followed by the current milliseconds, for example img
        // followed by the time.
        req.transaction = kind + System.currentTimeMillis();
        req.message = msg;
        // sharingType goes straight into scene with no range check.
        req.scene = sharingType;
        boolean installed = api.isWXAppInstalled();
        // The install check and the send result are only logged; callers get no return value.
        boolean sent = api.sendReq(req);
        Log.i(TAG, "share " + kind + " scene=" + sharingType + " title=" + msg.title
                + " thumb=" + (msg.thumbData != null) + " installed=" + installed + " sent=" + sent);
    }
}
