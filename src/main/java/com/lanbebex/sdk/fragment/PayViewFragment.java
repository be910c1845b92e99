/*
 * Payment screen that shows the goods name and amount from the shared LTUtil.s_payInfo. Each
 * payment-method button sends a create-order request tagged REQUEST_CREATE_ORDER and shows a wait
 * dialog. On a successful answer the order goes to OrderCheck. Then either the server's pay_url
 * opens in LanbeBexPayActivity and this activity finishes, or pay_data goes to the ipaynow plugin
 * with the hosting activity as receiver. Network, server and parse failures show a toast and leave
 * the screen open.
 */
package com.lanbebex.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayActivity;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.order.OrderCheck;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面：展示LTUtil.s_payInfo的商品和金额，选择微信或支付宝后在服务端下单，
 * 再交给支付插件，或在服务端给出支付页面时由LanbeBexPayActivity打开
 */
public class PayViewFragment extends LTBaseFragment {
    /**
     * Pay type values sent in the order request, one per button.
     */
    public static final String PAY_TYPE_WECHAT = "wxpay";
    public static final String PAY_TYPE_ALIPAY = "alipay";
    /** Intent extra of LanbeBexPayActivity holding the pay page's URL. */
    public static final String EXTRA_PAY_URL = "pay_url";

    /**
     * Tags the order request so that httpCallback ignores results of other types.
     */
    private static final int REQUEST_CREATE_ORDER = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_pay_view"), container, false);

            regClickListener(view, ResId.getResId("id", "lanbebex_pay_btn_return"));
            regClickListener(view, ResId.getResId("id", "lanbebex_pay_wechat"));
            regClickListener(view, ResId.getResId("id", "lanbebex_pay_alipay"));

            // s_payInfo must be set before this screen opens; if it is null, the call throws
            // inside the try and a partly filled view is returned. The amount is formatted to two
            // decimals, e.g. 6 shows as 6.00元.
            LanbeBexPayInfo info = LTUtil.s_payInfo;
            ((TextView) view.findViewById(ResId.getResId("id", "lanbebex_pay_goods_name")))
                    .setText(info.getGoodsName());
            ((TextView) view.findViewById(ResId.getResId("id", "lanbebex_pay_money")))
                    .setText(String.format("%.2f元", info.getMoney()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResId.getResId("id", "lanbebex_pay_btn_return")) {
            onReturn();
        } else if (viewId == ResId.getResId("id", "lanbebex_pay_wechat")) {
            createOrder(PAY_TYPE_WECHAT);
        } else if (viewId == ResId.getResId("id", "lanbebex_pay_alipay")) {
            createOrder(PAY_TYPE_ALIPAY);
        }
    }

    private void createOrder(String payType) {
        String url = LTUtil.getCreateOrderUrl(getActivity(), LTUtil.s_payInfo, payType);
        httpRequest(REQUEST_CREATE_ORDER, url);
        createWaitDialog("", "正在创建订单...");
    }

    @Override
    public void httpCallback(int type, int resultCode, String result) {
        if (type != REQUEST_CREATE_ORDER) {
            return;
        }
        if (resultCode != 0) {
            Toast.makeText(getActivity(), "创建订单失败，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // optInt with -1 makes a missing ret count as a failure instead of throwing.
            if (json.optInt("ret", -1) != 0) {
                Toast.makeText(getActivity(), "创建订单失败：" + json.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject data = json.getJSONObject("data");
            String orderId = data.getString("order_id");
            // optString gives an empty string for an absent key, so an answer without pay_url
            // takes the plugin branch.
            String payData = data.optString("pay_data");
            String payUrl = data.optString("pay_url");

            LanbeBexPayInfo info = LTUtil.s_payInfo;
            // The order is handed to OrderCheck before either payment path starts; the int cast
            // drops any fraction of the amount, e.g. 6.5 becomes 6.
            OrderCheck.getInstance().checkOrder(orderId, info.getGoodsName(), (int) info.getMoney());

            if (!payUrl.equals("")) {
                // 网页支付
                Intent intent = new Intent(getActivity(), LanbeBexPayActivity.class);
                intent.putExtra(EXTRA_PAY_URL, payUrl);
                startActivity(intent);
                // The pay page runs in its own activity, so this one is finished after launching
                // it.
                getActivity().finish();
            } else {
                // The hosting activity is cast to ReceivePayResult, so it must implement that
                // interface or the cast throws ClassCastException.
                LanbeBexManager.ipaynowPlugin.setCallResultReceiver((ReceivePayResult) getActivity()).pay(payData);
            }
        } catch (JSONException e) {
            Log.e("LanbebexSdk", "create order answer: " + result);
            Toast.makeText(getActivity(), "创建订单失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onReturn() {
        // Returning true tells the caller that the back press was handled.
        getActivity().finish();
        return true;
    }
}
