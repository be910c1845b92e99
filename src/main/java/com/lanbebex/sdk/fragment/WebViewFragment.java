package com.lanbebex.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LogUtil;
import com.lanbebex.sdk.Util.ResId;

/**
 * 网页支付界面：加载LanbeBexPayActivity的intent中PayViewFragment.EXTRA_PAY_URL给出的支付页面，
 * 微信、支付宝支付链接交给外部应用打开
 */
public class WebViewFragment extends LTBaseFragment {
    protected WebView m_webView = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(ResId.getResId("layout", "lanbebex_pay_web"), container, false);
            regClickListener(view, ResId.getResId("id", "lanbebex_pay_web_btn_return"));

            m_webView = view.findViewById(ResId.getResId("id", "lanbebex_pay_web_view"));
            m_webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtil.info("weburl == " + url);
                    // Only these two scheme prefixes leave the WebView; every other URL returns
                    // false and loads in place.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            // Finishing is reached only when startActivity did not throw, so the
                            // payment screen stays open when no app can take the link.
                            getActivity().finish();
                        } catch (ActivityNotFoundException e) {
                            if (url.startsWith("weixin://")) {
                                Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "未安装支付宝", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // True in both outcomes, so the WebView never tries to load the
                        // custom-scheme URL itself.
                        return true;
                    }
                    return false;
                }
            });
            WebSettings webSettings = m_webView.getSettings();
            // LOAD_NO_CACHE makes every load go to the network, so each visit gets a current pay
            // page.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            m_webView.loadUrl(getActivity().getIntent().getStringExtra(PayViewFragment.EXTRA_PAY_URL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResId.getResId("id", "lanbebex_pay_web_btn_return")) {
            getActivity().finish();
        }
    }
}
