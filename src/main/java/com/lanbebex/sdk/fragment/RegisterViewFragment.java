/*
 * Builds the registration screen, either empty for account registration or prefilled with a
 * generated user name and password for fast registration, and registers and then logs in with
 * whatever the fields hold. onCreateView fixes the mode in the static register_type and sets up
 * the fields. The eye button flips m_isPasswordShow, and updatePasswordShow reapplies it to the
 * icon and the password field. The register button validates the input and sends request type 2;
 * httpCallback hands the server's data to LoginViewFragment.loginSucceed and then reports the
 * event. Return leads to FirstStartFragment or LoginViewFragment depending on
 * LTUtil.s_isfirstStart.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Collection.CollectionManager;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * 注册界面。参数typeNumber：3或100为账号注册，2为快速注册（预先生成账号和密码）；
 * 注册成功即登录
 */
public class RegisterViewFragment extends LTBaseFragment {
    /** 0 账号注册，1 快速注册；用户协议界面返回时按此重建注册界面 */
    public static int register_type = 0;

    /**
     * Alphabet for generated passwords: 32 characters, with l, o, 0 and 1 left out.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    protected EditText m_editUser = null;
    protected EditText m_editPassword = null;
    protected ImageView m_showPass = null;
    /**
     * True shows the password as plain text; onCreateView sets it for the chosen mode before the
     * first updatePasswordShow.
     */
    protected boolean m_isPasswordShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Missing arguments and a missing key both give 3, so the default is account
            // registration; only 2 selects fast mode.
            int typeNumber = getArguments() == null ? 3 : getArguments().getInt("typeNumber", 3);
            register_type = typeNumber == 2 ? 1 : 0;

            view = inflater.inflate(ResId.getResId("layout", "lanbebex_register_view"), container, false);

            regClickListener(view, ResId.getResId("id", "lanbebex_register_btn"));
            regClickListener(view, ResId.getResId("id", "lanbebex_register_btn_return"));
            regClickListener(view, ResId.getResId("id", "lanbebex_register_protocol"));
            regClickListener(view, ResId.getResId("id", "lanbebex_register_eye"));

            TextView title = view.findViewById(ResId.getResId("id", "lanbebex_register_title"));
            m_editUser = view.findViewById(ResId.getResId("id", "lanbebex_register_edit_user"));
            m_editPassword = view.findViewById(ResId.getResId("id", "lanbebex_register_edit_password"));
            m_showPass = view.findViewById(ResId.getResId("id", "lanbebex_register_eye"));

            if (register_type == 1) {
                // 快速注册：生成账号和密码，密码明文显示便于记录
                title.setText(ResId.getResId("string", "lanbebex_register_fast_title"));
                Random random = new Random();
                // Appends an eight-digit number from 10000000 to 99999999: nextInt(90000000) gives
                // 0 to 89999999, so a draw of 12345 yields lb10012345.
                m_editUser.setText("lb" + (10000000 + random.nextInt(90000000)));
                StringBuilder password = new StringBuilder();
                // Eight independent draws from CHARS, so a character may repeat.
                for (int i = 0; i < 8; i++) {
                    password.append(CHARS.charAt(random.nextInt(CHARS.length())));
                }
                m_editPassword.setText(password.toString());
                m_isPasswordShow = true;
            } else {
                title.setText(ResId.getResId("string", "lanbebex_register_title"));
                m_isPasswordShow = false;
            }
            // Runs in both modes so the eye icon and the transformation match the chosen flag from
            // the start.
            updatePasswordShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void updatePasswordShow() {
        // The eye drawable marks plain text and noeye marks masked text;
        // HideReturnsTransformationMethod leaves the characters readable, while
        // PasswordTransformationMethod draws dots.
        m_showPass.setImageResource(ResId.getResId("drawable", m_isPasswordShow ? "eye" : "noeye"));
        m_editPassword.setTransformationMethod(m_isPasswordShow
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResId.getResId("id", "lanbebex_register_btn")) {
            onRegister();
        } else if (id == ResId.getResId("id", "lanbebex_register_btn_return")) {
            onReturn();
        } else if (id == ResId.getResId("id", "lanbebex_register_protocol")) {
            replaceFragment(ResId.getResId("id", "lanbebex_activity"), new NetworkProcotolFragment());
        } else if (id == ResId.getResId("id", "lanbebex_register_eye")) {
            m_isPasswordShow = !m_isPasswordShow;
            updatePasswordShow();
        }
    }

    @Override
    public boolean onReturn() {
        // A value of 1 means the first-start screen was the entry point, so return goes back there
        // rather than to login.
        if (LTUtil.s_isfirstStart == 1) {
            replaceFragment(ResId.getResId("id", "lanbebex_activity"), new FirstStartFragment());
        } else {
            replaceFragment(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment());
        }
        // Returning true reports the back action as handled.
        return true;
    }

    public void onRegister() {
        String userName = m_editUser.getText().toString();
        String password = m_editPassword.getText().toString();
        // Stops here when LTUtil.checkNameAndPassword rejects the input, so no request is sent.
        if (!LTUtil.checkNameAndPassword(getActivity(), userName, password)) {
            return;
        }
        // Request type 2 is the value httpCallback filters on, so the two must change together.
        httpRequest(2, LTUtil.getRegisterUrl(getActivity(), userName, password));
        createWaitDialog("注册中...", "");
    }

    @Override
    public void httpCallback(int type, int resultCode, String result) {
        // Replies for any other request type are ignored.
        if (type != 2) {
            return;
        }
        // A nonzero resultCode is a transport failure, and the raw result is shown with the
        // message.
        if (resultCode != 0) {
            Toast.makeText(getActivity(), "注册失败 " + result, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A reply that parses but carries a nonzero ret is a server refusal, shown with the
            // server's msg.
            if (json.getInt("ret") != 0) {
                Toast.makeText(getActivity(), "注册失败：" + json.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            // In fast mode the generated credentials are shown once more, in a long toast, before
            // login.
            if (register_type == 1) {
                Toast.makeText(getActivity(), "账号：" + m_editUser.getText() + " 密码：" + m_editPassword.getText()
                        + "，请牢记", Toast.LENGTH_LONG).show();
            }
            // The password is read from the field, not from the reply, so whatever the user left
            // there is what loginSucceed receives.
            LoginViewFragment.loginSucceed(getActivity(), json.getJSONObject("data"),
                    m_editPassword.getText().toString(), true);
            // 在登录用户设置之后上报，注册事件带上新用户
            CollectionManager.getInstance().submitRegister(register_type == 1 ? "fast" : "account", true);
        } catch (JSONException e) {
            // A reply that is not valid JSON, or lacks ret or data, ends here and is treated as a
            // failed registration.
            e.printStackTrace();
            Toast.makeText(getActivity(), "注册失败 " + result, Toast.LENGTH_SHORT).show();
        }
    }
}
