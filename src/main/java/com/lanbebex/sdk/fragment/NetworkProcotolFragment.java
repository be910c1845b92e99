/*
 * Builds a page entirely in code: a vertical white layout holding a back button, a loading panel
 * with a spinner and text, and a WebView. The WebView reloads a fixed register service page on
 * every resume. A WebChromeClient hides the loading panel at 100 percent progress and shows it
 * otherwise. A WebViewClient hands two payment-app URL schemes to external apps and reloads every
 * other link inside the WebView with a Referer header. The back button rebuilds
 * RegisterViewFragment with an argument chosen from its static register_type, and onDestroyView
 * destroys the WebView.
 */
package com.lanbebex.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LogUtil;
import com.lanbebex.sdk.Util.ResId;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件名：NetworkProcotolFragment.java
 * 模块描述: 网络协议界面				
 *
 */
@SuppressWarnings("deprecation")
public class NetworkProcotolFragment extends LTBaseFragment {
    protected WebView m_webView = null; 
    @SuppressLint("NewApi")
    protected LinearLayout m_webViewLayout = null;
    private LinearLayout mLayoutRoot;
	private ProgressBar mProgressBar;
    /**
     * onCreateView : 创建View
     * @param layoutInflator : View响应器
	 * @param container : 父视图
	 * @return  返回视图  
     */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater layoutInflator, ViewGroup container,
            Bundle savedInstanceState) {
        View v = null;
        try {
            //页面对齐
            LinearLayout.LayoutParams linearParamsWebLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            linearParamsWebLayout.gravity = Gravity.CENTER_HORIZONTAL;
            
            //父控件
            m_webViewLayout = new LinearLayout(getActivity());
            m_webViewLayout.setLayoutParams(linearParamsWebLayout);
            m_webViewLayout.setOrientation(LinearLayout.VERTICAL);
            
            m_webViewLayout.setBackgroundColor(Color.WHITE);
            
            //返回按钮设置
			LinearLayout.LayoutParams linearParamsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
			linearParamsButton.gravity = Gravity.LEFT;
			linearParamsButton.topMargin = 0;
			linearParamsButton.leftMargin = 0;
        	
        	Button	btn_goBack = new Button(getActivity());
        	btn_goBack.setBackgroundResource(ResId.getResId("drawable", "lanbebex_btn_return"));
        	btn_goBack.setLayoutParams(linearParamsButton);
        	
        	btn_goBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnToRegister();
				}
			});
            m_webViewLayout.addView(btn_goBack); //添加操作按钮
            
            //webview
            m_webView = new WebView(this.getActivity().getApplicationContext());
            m_webView.getSettings().setDomStorageEnabled(true);

            LinearLayout.LayoutParams linearParamsWebView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            m_webView.setLayoutParams(linearParamsWebView);
            
            //组装Loading布局
            LinearLayout.LayoutParams linearParamsLoadView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            linearParamsLoadView.gravity=Gravity.CENTER;
            mLayoutRoot = new LinearLayout(getActivity());
            mLayoutRoot.setLayoutParams(linearParamsLoadView);
            mLayoutRoot.setGravity(Gravity.CENTER);
		   	mLayoutRoot.setOrientation(LinearLayout.VERTICAL);
		   	 //进度条
		   	mProgressBar=new ProgressBar(getActivity());
		   	LinearLayout.LayoutParams linearParamsPro = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		   	mProgressBar.setLayoutParams(linearParamsPro);
		   	mLayoutRoot.addView(mProgressBar);
		   	//文字
		   	TextView tvLoading = new TextView(getActivity());
		   	LinearLayout.LayoutParams linearParamsTv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvLoading.setText("正在加载中");
			tvLoading.setTextSize(dip2px(getActivity(), 5));
			tvLoading.setLayoutParams(linearParamsTv);
			mLayoutRoot.addView(tvLoading);
		   	// The loading panel is added before the WebView, so it sits above it in the vertical
		   	// layout while visible.
		   	m_webViewLayout.addView(mLayoutRoot);
		   	
            m_webViewLayout.addView(m_webView);
            
            m_webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {	
					LogUtil.info("weburl == "+url);		

					//微信、支付宝支付链接交给外部应用打开
					if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);	

							// After a successful hand-off the hosting activity is finished. If no
							// app can handle the URL, ActivityNotFoundException skips this line, a
							// toast names the missing app by prefix, and the page stays open.
							getActivity().finish();
						} catch (ActivityNotFoundException e) {
							if (url.startsWith("weixin://wap/pay?")) {
								Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();	
							} else {
								Toast.makeText(getActivity(), "未安装支付宝", Toast.LENGTH_SHORT).show();	
							}
						}

						return true;
					}
					
					//带上Referer头加载
					Map<String, String> extraHeaders = new HashMap<String, String>();
					// The current page URL becomes the Referer; when the WebView has no current
					// URL yet, the header is simply left out.
					if (view.getUrl() != null) {
						extraHeaders.put("Referer", view.getUrl());					
					}		
					view.loadUrl(url,extraHeaders);
					// Returning true tells the WebView that navigation was already handled by the
					// loadUrl call above.
					return true;
				}
			});
            m_webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the panel is hidden; any lower value, for example 40, shows the panel
					// again and sets the bar to 40.
					if(newProgress==100){
						//加载完成
						mLayoutRoot.setVisibility(View.GONE);

					}else {
						//加载中
						mLayoutRoot.setVisibility(View.VISIBLE);
						mProgressBar.setProgress(newProgress);
					}
				} 
			});
            
            //不使用缓存
            WebSettings webSettings=m_webView.getSettings();
            // With the cache disabled, every load, including each resume, fetches the page again.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
       
            //加载JS
            webSettings.setJavaScriptEnabled(true);
            
            //替换界面
            v = m_webViewLayout;
        	
		} catch (Exception e) {
        	e.printStackTrace();
            // On any exception the method returns null, so the fragment has no view.
            return null;
		}
        
		return v;
    }
    @SuppressWarnings("deprecation")
	@Override
    public void onResume() {
    	super.onResume();
    	
        // This runs on every resume, so coming back to the fragment reloads the page from the
        // start.
        m_webView.loadUrl("http://api.sdkvendor.example//kf/serviceapp_register.html");
        
    }

    @Override
    public void onDestroyView() {
        // 释放WebView占用的资源
        if (m_webView != null) {
            m_webView.destroy();
            // Clearing the reference after destroy keeps the destroyed WebView from being used
            // again.
            m_webView = null;
        }
        super.onDestroyView();
    }
    
    
    /**
	 * 函数名称 : returnToRegister
	 * 功能描述 : 返回注册按钮事件
	 * 参数及返回值说明：
	 * 是否有异常抛出：否
	 */
	public void returnToRegister(){
		// register_type 0 maps to typeNumber 100 and 1 maps to 2; any other value leaves the back
		// button doing nothing.
		if (RegisterViewFragment.register_type == 0) {
			RegisterViewFragment mRegisterViewFragment = new RegisterViewFragment();
        	Bundle mBundle = new Bundle();  
        	mBundle.putInt("typeNumber", 100);
        	mRegisterViewFragment.setArguments(mBundle);
        	replaceFragment(ResId.getResId("id", "lanbebex_activity"), mRegisterViewFragment);
        	
		}else if (RegisterViewFragment.register_type == 1) {
			RegisterViewFragment mRegisterViewFragment = new RegisterViewFragment();
        	Bundle mBundle = new Bundle();  
        	mBundle.putInt("typeNumber", 2);
        	mRegisterViewFragment.setArguments(mBundle);
        	replaceFragment(ResId.getResId("id", "lanbebex_activity"), mRegisterViewFragment);
		}
	}
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; at density 2.0, 5 dp gives
		// 10.5, which becomes 10.
		return (int) (dpValue * scale + 0.5f);
	}


}
