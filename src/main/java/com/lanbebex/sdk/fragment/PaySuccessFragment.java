/*
 * Payment-success screen that clears LanbeBexManager.PAY_SUCCESS_STATUS when its view is built;
 * its button closes the hosting activity.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.ResId;

/**
 * 支付成功界面，按钮关闭界面
 */
public class PaySuccessFragment extends LTBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_pay_success"), container, false);
            regClickListener(view, ResId.getResId("id", "lanbebex_pay_success_btn"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The status that chose this page is used up, so the next payment shows its own result.
        LanbeBexManager.PAY_SUCCESS_STATUS = 0;
        // The status reset above sits outside the try, so it runs even when inflation failed and
        // null is returned.
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResId.getResId("id", "lanbebex_pay_success_btn")) {
            // Ends the hosting activity itself, not only this fragment.
            getActivity().finish();
        }
    }
}
