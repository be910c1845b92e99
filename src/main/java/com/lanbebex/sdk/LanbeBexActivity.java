/*
 * Hosts the SDK's screens in one full-screen activity. onCreate adds a single fragment under the
 * tag "flag". That fragment is either a notice built from string resources, when the intent asks
 * for it, or the login, pay or first-start fragment chosen by LTUtil.s_acitvityType. The back key
 * is offered first to that tagged fragment. The activity also takes the payment plugin's result,
 * records it in LanbeBexManager's static status fields, opens LanbeBexPayStatusActivity and
 * finishes.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.MessageData;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.FirstStartFragment;
import com.lanbebex.sdk.fragment.FloatNewsFragment;
import com.lanbebex.sdk.fragment.LTBaseFragment;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.sdk.fragment.PayViewFragment;

/**
 * SDK使用的Activity，生命周期和Fragment生命周期对应，具体功能由不同的Fragment实现
 */
public class LanbeBexActivity extends Activity implements ReceivePayResult {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ResId is initialised before the layout and id lookups below.
        ResId.init(this);

        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window settings come before setContentView, because requestWindowFeature fails once
        // content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LanbeBexManager.fitScreanOrientation(this);

        // 设置界面layout
        setContentView(ResId.getResId("layout", "lanbebex_activity"));
        // 重建时系统已恢复原有的Fragment
        if (savedInstanceState != null) return;

        //判断是否需要展示防沉迷信息提示
        int notify = getIntent().getIntExtra("is_anti_addiction", 0);
        // The extra defaults to 0 when absent. With value 1, only the notice fragment is added and
        // the method returns, so no login, pay or first-start fragment is added. Its texts are
        // read through LanbeBexManager.m_activity, so that must be set before this activity
        // starts.
        if (notify == 1) {
            MessageData md = new MessageData();
            String title = LanbeBexManager.m_activity.getResources().getString(ResId.getResId("string", "youth_protect_title"));
            String content = LanbeBexManager.m_activity.getResources().getString(ResId.getResId("string", "youth_protect_note2"));
            md.setTitle(title);
            md.setContent(content);

            FloatNewsFragment fragment = new FloatNewsFragment();
            Bundle bundle = new Bundle();
            // The notice reaches the fragment through its arguments under the key "messageData".
            bundle.putSerializable("messageData", md);
            fragment.setArguments(bundle);

            // The tag "flag" is how onKeyDown finds the current fragment again.
            getFragmentManager()
                    .beginTransaction()
                    .add(ResId.getResId("id", "lanbebex_activity"), fragment, "flag")
                    .commit();
            return;
        }

        // 判断进入
        if (LanbeBexManager.ACTIVITY_TYPE_LOGIN == LTUtil.s_acitvityType) {
            // At most one of the three branches adds a fragment. For any other s_acitvityType
            // value, the layout is shown empty.
            Log.i("LanbebexSdk", "start login fragment");

            // 启动login功能fragment
            getFragmentManager()
                    .beginTransaction()
                    .add(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment(), "flag")
                    .commit();
        } else if (LanbeBexManager.ACTIVITY_TYPE_PAY == LTUtil.s_acitvityType) {
            Log.i("LanbebexSdk", "start pay fragment");

            // 启动pay功能fragment
            getFragmentManager()
                    .beginTransaction()
                    .add(ResId.getResId("id", "lanbebex_activity"), new PayViewFragment(), "flag")
                    .commit();
        } else if (LanbeBexManager.ACTIVITY_TYPE_FIRST_START == LTUtil.s_acitvityType) {
            Log.i("LanbebexSdk", "start first start fragment");
            getFragmentManager()
                    .beginTransaction()
                    .add(ResId.getResId("id", "lanbebex_activity"), new FirstStartFragment(), "flag")
                    .commit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 点击返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 交由当前fragment的onReturn()处理，已处理则拦截返回
            Fragment fragment = getFragmentManager().findFragmentByTag("flag");
            // Only an LTBaseFragment whose onReturn returns true consumes the back key. In every
            // other case, including no fragment at all, the default handling runs.
            if (fragment instanceof LTBaseFragment) {
                if (((LTBaseFragment) fragment).onReturn()) {
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 支付插件回调返回数据
     *
     * @param response
     */
    @Override
    public void onIpaynowTransResult(ResponseParams response) {
        // The plugin's respCode selects the branch. "00" is treated as success; every other value
        // goes to the failure branch.
        String resultCode = response.respCode;
        String errorCode = response.errorCode;
        String resultString = response.respMsg;
        Log.e("errorMsg", resultString);

        StringBuilder sb = new StringBuilder();
        if (resultCode.equals("00")) {
            sb.append("交易状态:成功");
            // The status flags are set before LanbeBexPayStatusActivity is started.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The outcome is passed through LanbeBexManager's static fields, not through
                    // the Intent.
                    LanbeBexManager.CHECK_PAY_METHOD = 1;
                    LanbeBexManager.PAY_SUCCESS_STATUS = 2;
                    startActivity(new Intent(LanbeBexActivity.this, LanbeBexPayStatusActivity.class));

                }
            }).start();
        } else {
            if (resultCode.equals("02")) {
                sb.append("交易状态:取消");
            } else if (resultCode.equals("01")) {
                sb.append("交易状态:失败");
                sb.append("\n");
                sb.append("错误码:");
                sb.append(errorCode);
                sb.append("原因:" + resultString);
            } else if (resultCode.equals("03")) {
                sb.append("交易状态:未知");
                sb.append("\n");
                sb.append("原因:" + resultString);
            } else {
                // An unrecognised code shows the raw respCode and respMsg in the toast.
                sb.append("respCode=");
                sb.append(resultCode);
                sb.append("\n");
                sb.append("respMsg=");
                sb.append(resultString);
            }
            // Every code other than "00" sets PAY_FAIL_STATUS to 2, including cancel. For example,
            // "02" builds the text "交易状态:取消" and then opens the same status screen.
            LanbeBexManager.PAY_FAIL_STATUS = 2;
            startActivity(new Intent(LanbeBexActivity.this, LanbeBexPayStatusActivity.class));
        }
        // Both branches reach the toast and finish, so this activity closes after each payment
        // result.
        Toast.makeText(this, "onIpaynowTransResult:" + sb.toString(), Toast.LENGTH_LONG).show();
        finish();//成功失败都会回调这里
    }
}
