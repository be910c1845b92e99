/*
 * Decides whether the user must accept a privacy notice, and reports the outcome through a
 * Callback. Construction builds a full-screen, non-cancelable dialog. If a marker under the app's
 * files directory exists, it calls onAccept at once; otherwise it may start one HTTP request for
 * the notice. The response fills privacy_switch, the title and the content. updateView then calls
 * onAccept directly when the switch is 0, or else shows or hides the dialog to match the last
 * show() or hide() call. All state is static, so a new instance replaces the activity, views and
 * callback that a pending response will use.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyMessageDialog {
    private static Callback m_callback;
    private static Dialog m_privacyDialog;
    private static Button btn_refuse;
    private static Button btn_accept;
    private static TextView tv_title;
    private static TextView tv_content;
    private static Activity mActivity;
    private enum RequestStatus{
        NO_REQUEST,
        IS_REQUESTING,
        HAS_REQUEST;
    }
    /**
     * Set to NO_REQUEST after any failure so a later instance retries; set to HAS_REQUEST only
     * after ret == 0 is parsed.
     */
    private static RequestStatus request_status = RequestStatus.NO_REQUEST;
    /**
     * Remembers the last show() or hide() call so a response that arrives later can apply it.
     */
    private static boolean is_shown = false;
    /**
     * 0 means no notice has to be shown.
     */
    private static int privacy_switch = 0;
    private static String privacy_title = "";
    private static String privacy_content = "";

    public static class Callback {
        public void onAccept(){
            // 只有取到隐私信息后才记录同意，请求失败时不记录
            if (request_status != RequestStatus.HAS_REQUEST) {
                return;
            }
            try{
                // The same path that hasPrivacyAccepted checks; only its existence matters.
                File flag = new File(mActivity.getFilesDir().getPath() + "/privacy_accept.txt");
                if(!flag.exists()){
                    flag.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        public void onRefuse(){};
    }

    public PrivacyMessageDialog(Activity activity, Callback cb) {
        mActivity = activity;
        // The default Callback still records acceptance, and its onRefuse does nothing.
        m_callback = (cb == null ? new Callback() : cb);
        // Must come before initView, which looks up the layout and view ids by name.
        ResId.init(activity);
        initView(activity);
        initListener();

        // An earlier acceptance skips both the network request and the dialog.
        if(hasPrivacyAccepted(activity)){
            m_callback.onAccept();
            return;
        }

        // A request already in flight is not repeated; when it lands it uses the views and
        // callback now held in the statics.
        if(request_status == RequestStatus.NO_REQUEST){
            requestPrivacyInfo(activity);
        }
    }

    private void initView(Activity activity) {
        m_privacyDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(ResId.getResId("layout", "lanbebex_privacy_message"), null);
        WindowManager.LayoutParams params = m_privacyDialog.getWindow().getAttributes();
        int size[] = getAdjustScreenSize(activity, 1.2, 0.8);
        params.gravity = Gravity.CENTER;
        params.width = size[0];
        params.height = size[1];
        // Back presses can't dismiss the dialog, so it closes only through the two buttons.
        m_privacyDialog.setCancelable(false);
        m_privacyDialog.setContentView(contentView, params);

        tv_title = contentView.findViewById(ResId.getResId("id", "lanbebex_privacy_message_title"));
        tv_content = contentView.findViewById(ResId.getResId("id", "lanbebex_privacy_message_content"));

        btn_refuse = contentView.findViewById(ResId.getResId("id", "lanbebex_privacy_message_button_refuse"));
        btn_accept = contentView.findViewById(ResId.getResId("id", "lanbebex_privacy_message_button_accept"));
    }

    /**
     * Returns {width, height}, with the short side at baseUnit of the screen and the other side
     * widthBaseOnHeightRate times that. A 1080x1920 portrait screen gives 864x1036; a 1920x1080
     * landscape screen gives 1036x864.
     */
    private int[] getAdjustScreenSize(Activity activity, double widthBaseOnHeightRate, double baseUnit) {
        int width = ScreenUtils.getScreenWidth(activity);
        int height = ScreenUtils.getScreenHeight(activity);

        int screen_w = 0;
        int screen_h = 0;
        if (width > height) {
            screen_h = (int) (height * baseUnit);
            screen_w = (int) (screen_h * widthBaseOnHeightRate);
        } else {
            screen_w = (int) (width * baseUnit);
            screen_h = (int) (screen_w * widthBaseOnHeightRate);
        }
        return new int[]{screen_w,screen_h};
    }

    private void initListener() {
        // A missing layout id resolves to 0 and findViewById returns null, so an absent button
        // just gets no listener.
        if(btn_refuse != null) {
            btn_refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消
                    m_privacyDialog.dismiss();
                    // The dialog is dismissed before the callback runs, so a callback that opens
                    // other UI isn't covered by it.
                    m_callback.onRefuse();
                }
            });
        }

        if(btn_accept != null) {
            btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确定
                    m_privacyDialog.dismiss();
                    m_callback.onAccept();
                }
            });
        }

        tv_content.setVerticalFadingEdgeEnabled(false);
        // Lets long notice text scroll inside the fixed-size dialog.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    // 隐私开关为0时请求结果已直接同意，不再重复回调
    public void show() {
        // Before a successful response, only the flag is stored and updateView applies it later;
        // with switch 0 there is nothing to show.
        is_shown = true;
        if(request_status == RequestStatus.HAS_REQUEST && privacy_switch != 0) {
            updateView();
        }
    }
    public void hide() {
        is_shown = false;
        if(request_status == RequestStatus.HAS_REQUEST && privacy_switch != 0) {
            updateView();
        }
    }

    private void setTitle(String title){
        // Turns literal backslash-n sequences in the server text into real line breaks.
        tv_title.setText(title.replace("\\n", "\n"));
    }

    private void setContent(String content){
        tv_content.setText(content.replace("\\n", "\n"));
    }

    private void requestPrivacyInfo(Context context) {
        String url = LTUtil.getPrivacyUrl(context);
        // Set before sending, so a constructor called meanwhile won't start a duplicate request.
        request_status = RequestStatus.IS_REQUESTING;

        Log.i("LanbebexSdk", "getPrivacyInfo url = " + url);
        LTUtil.httpGet(25, url, new LTUtil.HttpCallback() {
            @Override
            public void httpCallback(int type, int errCode, String result) {
                Log.i("LanbebexSdk", "getPrivacyInfo:" + result);
                if (errCode != 0) {
                    // A network error resets the status so a retry is possible. updateView then
                    // sees privacy_switch still 0 unless an earlier request succeeded, so onAccept
                    // runs, and the base Callback returns without writing the marker.
                    request_status = RequestStatus.NO_REQUEST;
                    updateView();
                    return;
                }
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // getInt and getString throw JSONException on missing keys; that is caught
                    // below and treated like a failed request.
                    int ret = resultJson.getInt("ret");
                    if (ret == 0) {
                        // Set before the data fields are read, so a malformed data object is
                        // caught and reset to NO_REQUEST.
                        request_status = RequestStatus.HAS_REQUEST;
                        String data = resultJson.getString("data");
                        JSONObject dataJson = new JSONObject(data);
                        privacy_switch = dataJson.getInt("privacy_switch");
                        privacy_title = dataJson.getString("privacy_title");
                        privacy_content = dataJson.getString("privacy_content");
                    } else {
                        request_status = RequestStatus.NO_REQUEST;
                    }
                } catch (JSONException e) {
                    request_status = RequestStatus.NO_REQUEST;
                    e.printStackTrace();
                }
                // Runs after success and after every failure path except a network error, which
                // returned above.
                updateView();
            }
        });
    }

    private void updateView() {
        Log.i("LanbebexSdk", "privacy_switch:" + privacy_switch
                + "; privacy_title:" + privacy_title + "; is_shown:" + is_shown);

        // Switch 0 skips the dialog. After a successful request, the base Callback then writes the
        // marker.
        if(privacy_switch == 0){
            m_callback.onAccept();
        }
        else{
            setTitle(privacy_title);
            setContent(privacy_content);
            if (is_shown) {
                m_privacyDialog.show();
            } else {
                m_privacyDialog.hide();
            }
        }
    }

    /**
     * Only the marker's existence is checked; an exception counts as not accepted.
     */
    private boolean hasPrivacyAccepted(Activity activity){
        boolean ret = false;
        try{
            File flag = new File(activity.getFilesDir().getPath() + "/privacy_accept.txt");
            if(flag.exists()){
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
