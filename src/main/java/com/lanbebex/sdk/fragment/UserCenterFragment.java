/*
 * Shows the logged-in account, a masked bound phone number and, when enabled, the platform
 * currency balance. Its buttons lead to earning coins, changing the password by phone, recharging,
 * switching account or closing. Two requests share httpCallback and are told apart by their type
 * codes. REQUEST_PLATFORM_CURRENCY, sent from onCreateView, fills the balance.
 * REQUEST_CREATE_ORDER, sent from recharge, passes the server's pay_data to
 * LanbeBexManager.ipaynowPlugin, with the hosting activity as the result receiver.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONObject;

/**
 * 用户中心（FWMiddleBridgeActivity）：账号、绑定手机、平台币；
 * 入口：赚金币、通过手机修改密码、充值平台币、切换账号、关闭
 */
public class UserCenterFragment extends LTBaseFragment {
    /**
     * Type codes passed to httpRequest and checked in httpCallback to tell the two replies apart.
     */
    private static final int REQUEST_PLATFORM_CURRENCY = 13;
    private static final int REQUEST_CREATE_ORDER = 7;

    private TextView mTextCurrency;
    private EditText mEditMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_user_center"), container, false);
            TextView account = view.findViewById(ResId.getResId("id", "usercenter_account"));
            TextView phone = view.findViewById(ResId.getResId("id", "usercenter_phone"));
            mTextCurrency = view.findViewById(ResId.getResId("id", "usercenter_currency"));
            mEditMoney = view.findViewById(ResId.getResId("id", "usercenter_recharge_money"));

            account.setText("账号：" + LTUserData.s_curUserName);
            // 手机号中间四位用*遮挡
            String userPhone = LTUtil.s_userPhone;
            // The pattern keeps the first three and the last four of eleven consecutive digits, so
            // 12345678901 becomes 123****8901; text without such a run is shown unchanged, and an
            // empty string means no phone is bound.
            phone.setText(userPhone.equals("") ? "未绑定手机" : "绑定手机：" + userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

            regClickListener(view, ResId.getResId("id", "usercenter_go_close"));
            regClickListener(view, ResId.getResId("id", "usercenter_earn_coin"));
            regClickListener(view, ResId.getResId("id", "usercenter_modify_pswd"));
            regClickListener(view, ResId.getResId("id", "usercenter_recharge"));
            regClickListener(view, ResId.getResId("id", "usercenter_switch_account"));

            // The balance is fetched only when LTUtil.isLoadPlatCurrency is set; otherwise the
            // currency text stays as the layout defines it.
            if (LTUtil.isLoadPlatCurrency) {
                httpRequest(REQUEST_PLATFORM_CURRENCY, LTUtil.getSeePlatformCurrentyUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every replacement screen goes into this one container of the hosting activity.
        int container = ResId.getResId("id", "lanbebex_midbriger_activity");
        if (id == ResId.getResId("id", "usercenter_go_close")) {
            getActivity().finish();
        } else if (id == ResId.getResId("id", "usercenter_earn_coin")) {
            replaceFragment(container, new EarnCoinFragment());
        } else if (id == ResId.getResId("id", "usercenter_modify_pswd")) {
            replaceFragment(container, new ModifyPhoneFloatFragment());
        } else if (id == ResId.getResId("id", "usercenter_recharge")) {
            recharge();
        } else if (id == ResId.getResId("id", "usercenter_switch_account")) {
            // 登出后由游戏在logout回调中重新登录
            getActivity().finish();
            LanbeBexManager.logout(LanbeBexManager.m_activity);
        }
    }

    /** 充值平台币：服务端下单后交给支付插件，结果回到FWMiddleBridgeActivity */
    private void recharge() {
        float money = 0;
        try {
            // Empty or non-numeric input leaves money at 0, which the check below rejects.
            money = Float.parseFloat(mEditMoney.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Amounts under 0.01, including zero and negative values, are refused with a prompt.
        if (money < 0.01f) {
            Toast.makeText(getActivity(), "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // The order id is pc followed by the current time in milliseconds; currency 1 and the
        // Alipay pay type go to LTUtil.getCreateOrderUrl.
        LanbeBexPayInfo info = new LanbeBexPayInfo.Builder()
                .setMoney(money)
                .setGoodsName("平台币")
                .setGoodsDes("平台币充值")
                .setCurrency(1)
                .setOrderId("pc" + System.currentTimeMillis())
                .setExtraInfo("")
                .setNotifyUrl("")
                .build();
        httpRequest(REQUEST_CREATE_ORDER, LTUtil.getCreateOrderUrl(getActivity(), info, PayViewFragment.PAY_TYPE_ALIPAY));
        createWaitDialog("", "正在创建订单...");
    }

    @Override
    public void httpCallback(int type, int resultCode, String result) {
        if (resultCode != 0) {
            // The failure message is picked by request type, and the raw result follows it.
            Toast.makeText(getActivity(), (type == REQUEST_CREATE_ORDER ? "创建订单失败 " : "获取平台币失败 ") + result,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // Both replies carry ret and, when ret is 0, a data object.
            if (json.getInt("ret") != 0) {
                Toast.makeText(getActivity(), json.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = json.getJSONObject("data");
            if (type == REQUEST_PLATFORM_CURRENCY) {
                mTextCurrency.setText("平台币：" + data.getInt("platform_currency"));
                mTextCurrency.setVisibility(View.VISIBLE);
            } else if (type == REQUEST_CREATE_ORDER) {
                // The cast requires the hosting activity to implement ReceivePayResult; if it does
                // not, the exception is caught below and only logged.
                LanbeBexManager.ipaynowPlugin.setCallResultReceiver((ReceivePayResult) getActivity())
                        .pay(data.getString("pay_data"));
            }
        } catch (Exception e) {
            // Parse errors and missing fields are only logged, with no toast.
            e.printStackTrace();
        }
    }
}
