/*
 * Payment-failed screen whose single button closes the hosting activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.sdk.Util.ResId;

/**
 * 支付失败界面，按钮关闭界面。PAY_FAIL_STATUS needs no reset: its initial value chooses this page
 * too, and a later success is checked first.
 */
public class PayFailFragment extends LTBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // A failed inflation is only logged, and null is returned as the view.
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_pay_fail"), container, false);
            regClickListener(view, ResId.getResId("id", "lanbebex_pay_fail_btn"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResId.getResId("id", "lanbebex_pay_fail_btn")) {
            // finish() ends the whole hosting activity rather than just popping this fragment, and
            // it needs the fragment to still be attached.
            getActivity().finish();
        }
    }
}
