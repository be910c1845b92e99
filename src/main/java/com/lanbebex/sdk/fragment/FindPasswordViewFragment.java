/*
 * Lets a user reset a forgotten password by phone: first request a verification code, then submit
 * phone, code and new password. Sending the code issues request type 6 and starts a 60-second
 * countdown that disables the code button. The reset issues type 4 and shows a wait dialog.
 * httpCallback acts only on type 4: on success it stores the password currently in the input
 * field, saves it with the user name from the reply, and returns to the login fragment. The eye
 * icon toggles plain-text display, and onDestroy stops the countdown.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordViewFragment extends LTBaseFragment {
    /**
     * Holds the last value passed to onGetPhoneCode: true while the countdown runs.
     */
    public Boolean in_code = false;
    protected EditText m_editPhone = null;
    protected EditText m_editPassword = null;
    protected EditText m_editCode = null;
    protected TextView code_btn = null;
    protected ImageView m_showPass = null;
    /**
     * Starts true to match the noeye icon and masked field set in onCreateView; each eye click
     * flips it.
     */
    protected boolean m_isPasswordHidden = true;

    private CountDownTimer count_timer = null;
    /**
     * Countdown length in seconds; codeCountdown turns it into 60000 ms.
     */
    private int timer_num = 60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        try {
            view = inflater.inflate(
                    ResId.getResId("layout", "lanbebex_reset_password_one"),
                    container, false);

            regClickListener(view,
                    ResId.getResId("id", "lanbebex_find_password_get_code_btn"));
            regClickListener(view,
                    ResId.getResId("id", "lanbebex_find_password_btn"));
            regClickListener(view,
                    ResId.getResId("id", "lanbebex_find_password_btn_return"));
            regClickListener(view,
                    ResId.getResId("id", "iamge_new_eye_phone_res"));

            m_editPhone = view.findViewById(ResId.getResId("id", "lanbebex_find_password_edit_phone"));
            m_editPassword = view.findViewById(ResId.getResId("id", "lanbebex_find_password_edit_password"));
            m_editCode = view.findViewById(ResId.getResId("id", "lanbebex_find_password_edit_code"));
            m_showPass = view.findViewById(ResId.getResId("id", "iamge_new_eye_phone_res"));
            code_btn = view.findViewById(ResId.getResId("id", "lanbebex_find_password_get_code_btn"));
            // Initial state is hidden text with the noeye icon, consistent with
            // m_isPasswordHidden.
            m_showPass.setImageResource(ResId.getResId("drawable", "noeye"));
            m_editPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());

        } catch (Exception e) {
            e.printStackTrace();

        }

        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            if (viewId == ResId.getResId("id", "lanbebex_find_password_btn_return")) {
                onReturn();

            } else if (viewId == ResId.getResId("id", "lanbebex_find_password_get_code_btn")) {
                onSendCode();

            } else if (viewId == ResId.getResId("id", "lanbebex_find_password_btn")) {
                onReqFindPassWord();

            } else if (viewId == ResId.getResId("id", "iamge_new_eye_phone_res")) {
                // HideReturnsTransformationMethod shows the text as typed, while
                // PasswordTransformationMethod masks it.
                m_isPasswordHidden = !m_isPasswordHidden;
                if (m_isPasswordHidden) {// 隐藏密码状态
                    m_showPass.setImageResource(ResId.getResId("drawable", "noeye"));
                    m_editPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else { // 显示密码状态
                    m_showPass.setImageResource(ResId.getResId("drawable", "eye"));
                    m_editPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                // 刷新输入框
                m_editPassword.postInvalidate();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSendCode() {
        String userName = m_editPhone.getText().toString();

        // Each check returns false to stop here before any request is built.
        if (!LTUtil.checkPhoneName(getActivity(), userName)) {
            return;
        }

        if (!LTUtil.isMobile(getActivity(), userName)) {
            return;
        }

        // The phone number fills both of the first two arguments, with the purpose reset_passwd.
        String url = LTUtil.getSendCodeUrl(getActivity(), userName, userName,
                "reset_passwd");

        if (LanbeBexManager.isSdkDebug()) {
            Log.i("LanbebexSdk", "register code:" + url);
        }

        // httpCallback in this class ignores type 6, so the reply to the code request gets no
        // handling here.
        httpRequest(6, url);

        // The countdown starts right after the request goes out, without waiting for its reply.
        onGetPhoneCode(true);

    }

    /**
     * true disables the button and starts the countdown; false re-enables it and restores its
     * label.
     */
    public void onGetPhoneCode(Boolean in_code) {
        this.in_code = in_code;
        if (this.in_code) {
            code_btn.setEnabled(false);
            codeCountdown();
        } else {
            code_btn.setEnabled(true);
            code_btn.setText(getResources().getString(
                    ResId.getResId("string", "lanbebex_login_get_code")));
        }
    }

    /**
     * 验证码倒计时
     */
    public void codeCountdown() {
        // Any running timer is cancelled first so two timers never write to the button at once.
        cancelTimer();
        count_timer = new CountDownTimer(timer_num * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds, e.g. 45300 ms left shows 45.
                code_btn.setText("（" + millisUntilFinished / 1000 + "）" + getResources().
                        getString(ResId.getResId("string", "lanbebex_login_count_code")));
            }

            @Override
            public void onFinish() {
                // After the text is cleared, onGetPhoneCode(false) puts the normal label back and
                // enables the button.
                code_btn.setText("");
                onGetPhoneCode(false);
            }
        }.start();
    }

    public void cancelTimer() {
        if (count_timer != null) {
            count_timer.cancel();
            count_timer = null;
        }
    }

    @Override
    public boolean onReturn() {

        // Going back replaces this fragment with a new LoginViewFragment in the lanbebex_activity
        // container and reports the event as handled.
        LoginViewFragment loginViewFragment = new LoginViewFragment();
        replaceFragment(ResId.getResId("id", "lanbebex_activity"),
                loginViewFragment);
        return true;
    }

    public void onReqFindPassWord() {

        String userName = m_editPhone.getText().toString();
        String password = m_editPassword.getText().toString();
        String code = m_editCode.getText().toString();

        // Checks run in order phone, code, then phone with password; the first failure stops the
        // request.
        if (!LTUtil.checkPhoneName(getActivity(), userName)) {
            return;
        }

        if (!LTUtil.checkCode(getActivity(), code)) {
            return;
        }

        if (!LTUtil.checkNameAndPassword(getActivity(), userName, password)) {
            return;
        }

        // The new password fills both password arguments, with the purpose reset_passwd.
        String url = LTUtil.getModifyUrl(getActivity(), userName, password, password,
                code, "reset_passwd");

        if (LanbeBexManager.isSdkDebug()) {
            // the url carries the new password, so it is not logged
            Log.i("LanbebexSdk", "find password request");
        }

        httpRequest(4, url);

        // The wait dialog is created after the request is issued.
        createWaitDialog("修改中...", null);

    }

    @Override
    public void httpCallback(int type, int resultCode, String result) {

        // In debug modes every reply is logged, with type 4 labelled update.
        if (LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()) {
            String typeStr = type + "";
            if (type == 4) {
                typeStr = "update";
            }

            Log.i("LanbebexSdk", String.format("requestType:%s, resultCode:%d, resultStr:%s", typeStr,
                    resultCode, result));
        }

        if (type == 4) {
            // A non-zero resultCode shows the raw result and stops.
            if (resultCode != 0) {
                Toast.makeText(getActivity(), "修改密码失败 " + result, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jobj = new JSONObject(result);
                int ret = jobj.getInt("ret");
                if (ret == 0) {
                    JSONObject jdata = jobj.getJSONObject("data");
                    // A successful reply without user_name is only logged; nothing is saved and
                    // the screen stays.
                    if (!jdata.has("user_name")) {
                        Log.e("LanbebexSdk", "findpasswodrd callback data user_name empty!");
                        return;
                    }

                    //新的密码
                    String newPassword = m_editPassword.getText().toString();

                    // The saved password is whatever the field holds when this reply is handled,
                    // not a value from the reply.
                    LTUserData.s_curPassword = newPassword;

                    LTUtil.getInstance().saveUserData(getActivity(),
                            jdata.getString("user_name"), newPassword);

                    Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_SHORT).show();
                    LoginViewFragment loginViewFragment = new LoginViewFragment();
                    replaceFragment(ResId.getResId("id", "lanbebex_activity"),
                            loginViewFragment);

                } else if (-1 == ret) {
                    // ret -1 and -2 get fixed messages; any other non-zero ret shows the server's
                    // msg.
                    Toast.makeText(getActivity(), "帐号不存在", Toast.LENGTH_SHORT).show();
                } else if (-2 == ret) {
                    Toast.makeText(getActivity(), "原密码错误", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(getActivity(), "修改密码失败:" + jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Only JSONException is caught, so a missing ret or data key ends here with no
                // message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps onTick and onFinish from touching code_btn or resources after
        // destruction.
        cancelTimer();
        super.onDestroy();
    }
}
