/*
 * Confirmation screen after a password change: it shows LTUserData.s_curUserName as the account.
 * On the back button it clears LTUtil.isLoadPlatCurrency and replaces itself with
 * UserCenterFragment in the lanbebex_midbriger_activity container.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

/**
 * 通过手机修改密码成功的提示界面，返回用户中心
 */
public class ModifyPswdFloatSucessFragment extends LTBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // If inflation throws, null is returned. The account text reads the shared name once
            // at creation, so later changes to it are not shown.
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_modify_pswd_success"), container, false);
            ((TextView) view.findViewById(ResId.getResId("id", "modifypswd_success_account")))
                    .setText("账号：" + LTUserData.s_curUserName);
            regClickListener(view, ResId.getResId("id", "modifypswd_success_back"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResId.getResId("id", "modifypswd_success_back")) {
            LTUtil.isLoadPlatCurrency = false;
            replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
        }
    }
}
