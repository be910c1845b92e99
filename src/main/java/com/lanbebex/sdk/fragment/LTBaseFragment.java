/*
 * Base for SDK screens: subclasses register click views with regClickListener, switch screens with
 * replaceFragment, and start server calls with httpRequest, overriding httpCallback to get the
 * results. Only the newest request per fragment can deliver a result: starting another disconnects
 * the old one and drops its late answer. The wait dialog is shared state. The request wrapper
 * dismisses it before delivery, and createWaitDialog replaces any dialog already open.
 */
package com.lanbebex.sdk.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.view.View;

import com.lanbebex.sdk.Util.LTHttpHandler;
import com.lanbebex.sdk.Util.LTUtil;

/**
 * SDK界面Fragment基类：点击监听、界面切换、网络请求和等待框
 */
public class LTBaseFragment extends Fragment implements View.OnClickListener {
    /** 本界面当前的请求，新请求会断开上一个请求 */
    private volatile LTUtil.HttpCallback m_httpCallback = null;
    private ProgressDialog m_waitDialog = null;

    public void regClickListener(View root, int id) {
        // findViewById returns null for an id that is not under root, so the next line throws for
        // a wrong id.
        View clickView = root.findViewById(id);
        clickView.setOnClickListener(this);
    }

    /**
     * 替换容器中的Fragment，tag为"flag"（LanbeBexActivity按此tag找当前界面）
     */
    public void replaceFragment(int containerViewId, Fragment fragment) {
        // Needs an attached fragment, since getActivity() is used directly; commit schedules the
        // swap rather than doing it at once.
        getActivity().getFragmentManager().beginTransaction()
                .replace(containerViewId, fragment, "flag").commit();
    }

    /**
     * 发起请求，结果先关闭等待框再交给httpCallback；界面已关闭时不再回调
     */
    public void httpRequest(int type, String url) {
        LTUtil.HttpCallback previous = m_httpCallback;
        if (previous != null) {
            LTHttpHandler.disconnect(previous);
        }
        LTUtil.HttpCallback callback = new LTUtil.HttpCallback() {
            @Override
            public void httpCallback(int type, int resultCode, String result) {
                // 已被新请求取代的结果不再处理
                if (m_httpCallback != this) {
                    return;
                }
                // Cleared before delivery so the identity check above rejects any repeat call; the
                // dialog is dismissed even when the fragment is already detached.
                m_httpCallback = null;
                clearWaitDialog();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LTBaseFragment.this.httpCallback(type, resultCode, result);
            }
        };
        m_httpCallback = callback;
        LTUtil.httpGet(type, url, callback);
    }

    public void httpCallback(int type, int resultCode, String result) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 返回键处理
     * @return 是否已处理（拦截返回）
     */
    public boolean onReturn() {
        return false;
    }

    public void createWaitDialog(String title, String message) {
        clearWaitDialog();
        if (getActivity() == null) {
            return;
        }
        // With cancelable set to false, the back key does not close the dialog; only
        // clearWaitDialog does.
        m_waitDialog = ProgressDialog.show(getActivity(), title, message, true, false);
    }

    public void clearWaitDialog() {
        if (m_waitDialog != null) {
            if (m_waitDialog.isShowing()) {
                m_waitDialog.dismiss();
            }
            m_waitDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        clearWaitDialog();
        super.onDestroyView();
    }
}
