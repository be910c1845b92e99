/*
 * Login screen that pre-fills the first saved account and toggles password visibility. It routes
 * to the register, password recovery or password change screens by replacing the fragment in the
 * lanbebex_activity container. A login press checks the fields, sends request type 1 and shows a
 * wait dialog; httpCallback routes network, server and parse failures to loginFail and passes the
 * data object to loginSucceed on success. loginSucceed is static and takes an activity and an
 * isRegister flag, so other flows can finish through it. It fills the shared LTUserData and LTUtil
 * statics, saves the account, starts anti-addiction timing, notifies the game and finishes the
 * activity.
 */
package com.lanbebex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanbebex.sdk.Collection.CollectionManager;
import com.lanbebex.sdk.LanbeBexLoginCallback;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.AntiAddictionHelper;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 登录界面：显示最后登录的账号，跳转注册、找回密码、修改密码
 */
public class LoginViewFragment extends LTBaseFragment {
    protected EditText m_editUser = null;
    protected EditText m_editPassword = null;
    protected ImageView m_showPass = null;
    protected boolean m_isPasswordShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Everything up to the return sits in one try: if inflation throws, null is returned,
            // and a later failure leaves a partly wired view.
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_login_view"), container, false);

            regClickListener(view, ResId.getResId("id", "lanbebex_login_btn"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_to_register"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_find_password"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_modify_password"));
            regClickListener(view, ResId.getResId("id", "lanbebex_login_eye"));

            m_editUser = view.findViewById(ResId.getResId("id", "lanbebex_login_edit_user"));
            m_editPassword = view.findViewById(ResId.getResId("id", "lanbebex_login_edit_password"));
            m_showPass = view.findViewById(ResId.getResId("id", "lanbebex_login_eye"));
            // Starts masked with the noeye icon, matching m_isPasswordShow being false.
            m_showPass.setImageResource(ResId.getResId("drawable", "noeye"));
            m_editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

            // 最后登录的账号
            List<LTUserData> saved = LTUtil.querySavedUsers(getActivity());
            // Index 0 is taken as the most recent login; with no saved users both fields stay
            // empty.
            if (!saved.isEmpty()) {
                m_editUser.setText(saved.get(0).userName);
                m_editPassword.setText(saved.get(0).GetSrcPassword());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResId.getResId("id", "lanbebex_login_btn")) {
            onLogin();
        } else if (id == ResId.getResId("id", "lanbebex_login_to_register")) {
            RegisterViewFragment registerViewFragment = new RegisterViewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("typeNumber", 3);
            registerViewFragment.setArguments(bundle);
            replaceFragment(ResId.getResId("id", "lanbebex_activity"), registerViewFragment);
        } else if (id == ResId.getResId("id", "lanbebex_login_find_password")) {
            replaceFragment(ResId.getResId("id", "lanbebex_activity"), new FindPasswordViewFragment());
        } else if (id == ResId.getResId("id", "lanbebex_login_modify_password")) {
            // When s_curUserId is non-empty, as after loginSucceed, s_curUserName keeps the
            // logged-in name instead.
            if (LTUserData.s_curUserId.equals("")) {
                // 未登录时以输入的账号作为修改密码的账号
                LTUserData.s_curUserName = m_editUser.getText().toString();
            }
            replaceFragment(ResId.getResId("id", "lanbebex_activity"), new ModifyPasswordViewFragment());
        } else if (id == ResId.getResId("id", "lanbebex_login_eye")) {
            // Each press flips the flag, and the icon and transformation follow it: true shows the
            // eye icon and plain text, false shows noeye and masking.
            m_isPasswordShow = !m_isPasswordShow;
            m_showPass.setImageResource(ResId.getResId("drawable", m_isPasswordShow ? "eye" : "noeye"));
            m_editPassword.setTransformationMethod(m_isPasswordShow
                    ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
        }
    }

    public void onLogin() {
        String userName = m_editUser.getText().toString();
        String password = m_editPassword.getText().toString();
        // A false result stops here with no request and no dialog.
        if (!LTUtil.checkNameAndPassword(getActivity(), userName, password)) {
            return;
        }
        // The request goes out before the dialog is shown; type 1 is the value httpCallback
        // filters on.
        httpRequest(1, LTUtil.getLoginUrl(getActivity(), userName, password));
        createWaitDialog("登录中...", "");
    }

    @Override
    public void httpCallback(int type, int resultCode, String result) {
        if (type != 1) {
            return;
        }
        // A non-zero resultCode is reported with the raw result text appended.
        if (resultCode != 0) {
            loginFail("登录失败 " + result);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // getInt throws when ret is missing or not numeric, which lands in the catch below as
            // a failure.
            if (json.getInt("ret") != 0) {
                loginFail("登录失败：" + json.optString("msg"));
                return;
            }
            // The password saved is what the field holds now, and false marks a plain login rather
            // than a registration.
            loginSucceed(getActivity(), json.getJSONObject("data"), m_editPassword.getText().toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
            loginFail("登录失败 " + result);
        }
    }

    /** Tells the game the login failed; this screen stays open for another try. */
    private void loginFail(String msg) {
        LanbeBexManager.loginFailCallback(LanbeBexLoginCallback.FAIL, msg, new LanbeBexLoginCallback.Data());
    }

    /**
     * 登录（或注册后登录）成功：记录用户、保存账号、防沉迷计时，通知游戏并关闭界面
     * @param data 服务端返回的data：user_id, session_id, user_name, phone, is_adult, remain_time, activity_open
     */
    public static void loginSucceed(Activity activity, JSONObject data, String password, boolean isRegister)
            throws JSONException {
        // All three required fields are read before any static is written, so a missing one throws
        // JSONException and leaves the previous login state untouched.
        String userId = data.getString("user_id");
        String sessionId = data.getString("session_id");
        String userName = data.getString("user_name");

        LTUserData.s_curUserId = userId;
        LTUserData.s_curUserName = userName;
        LTUserData.s_curUserNameLogin = userName;
        LTUserData.s_curPassword = password;
        LTUserData.s_hasLogin = true;
        LTUserData.s_isRegister = isRegister;
        LTUtil.user_id = userId;
        LTUtil.s_sessionId = sessionId;
        // Optional fields fall back to defaults: phone to an empty string, activity_open to 0.
        LTUtil.s_userPhone = data.optString("phone", "");
        LTUtil.mActiviyOpen = data.optInt("activity_open", 0);

        LTUtil.getInstance().saveUserData(activity, userName, password);
        CollectionManager.getInstance().setUserUniqueID();

        // A missing is_adult defaults to 1, giving setAdult(true), and any other value such as 0
        // gives false; a missing remain_time is passed as 0.
        AntiAddictionHelper.setAdult(data.optInt("is_adult", 1) == 1);
        AntiAddictionHelper.startKickTimer(data.optLong("remain_time", 0));

        LanbeBexLoginCallback.Data callbackData = new LanbeBexLoginCallback.Data();
        callbackData.userId = userId;
        callbackData.sessionId = sessionId;
        callbackData.isRegister = isRegister;
        Log.i(LanbeBexManager.TAG, "login succeed, user_id:" + userId);
        LanbeBexManager.loginCallback(LanbeBexLoginCallback.SUCCEED, "succeed", callbackData);
        // The passed activity is finished only after the game has been told of the login.
        activity.finish();
    }
}
