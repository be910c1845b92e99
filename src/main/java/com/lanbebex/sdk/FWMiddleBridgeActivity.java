/*
 * Hosts the user-center fragment in a fullscreen activity without a title bar, and receives the
 * payment plugin's result callback. onCreate sets up the window, then the layout, then adds the
 * fragment only on first creation. The result callback turns the response code into status text
 * and sets static flags on LanbeBexManager. It then starts LanbeBexPayStatusActivity, shows a
 * toast and finishes.
 */
package com.lanbebex.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;
import com.lanbebex.sdk.fragment.UserCenterFragment;

public class FWMiddleBridgeActivity extends Activity implements ReceivePayResult{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any setup exception is printed and not rethrown, so the activity stays open after a
		// failure.
		try{
	    	ResId.init(this);
			// Window features must be requested before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    LanbeBexManager.fitScreanOrientation(this);
	        setContentView(ResId.getResId("layout", "lanbebex_fw_midbriger"));

	        LTUtil.isLoadPlatCurrency = true;
	        // 重建时系统已恢复原有的Fragment
	        if (savedInstanceState != null) return;
	        FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fragment = new UserCenterFragment();
			// The fragment goes into the lanbebex_midbriger_activity container under the tag
			// "flag".
			ft.add(ResId.getResId("id", "lanbebex_midbriger_activity"), fragment, "flag");
			ft.commit();
		}catch (Exception exception){
			exception.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	
	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String code = responseParams.respCode;
		String errorCode = responseParams.errorCode;
		String msg = responseParams.respMsg;
		StringBuilder str = new StringBuilder();
		if (code.equals("00")) {
			str.append("交易状态:成功");
			// On success, the two success flags are set to 1 and the status activity is started
			// from a separate thread. On the other paths, PAY_FAIL_STATUS is set to 1 and it is
			// started directly.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					LanbeBexManager.CHECK_PAY_METHOD = 1;
					LanbeBexManager.PAY_SUCCESS_STATUS = 1;
					Intent in = new Intent(FWMiddleBridgeActivity.this, LanbeBexPayStatusActivity.class);
					startActivity(in); // 启动新Activity
				}
			}).start();
		} else {
			if (code.equals("02")) {
				str.append("交易状态:取消");
			} else if (code.equals("01")) {
				str.append("交易状态:失败").append("\n");
				str.append("错误码:").append(errorCode);
				str.append("原因:" + msg);
			} else if (code.equals("03")) {
				str.append("交易状态:未知").append("\n");
				str.append("原因:" + msg);
			}else{
				str.append("respCode=").append(code).append("\n");
				str.append("respMsg=").append(msg);
			}

			LanbeBexManager.PAY_FAIL_STATUS = 1;
			Intent in = new Intent(FWMiddleBridgeActivity.this, LanbeBexPayStatusActivity.class);
			startActivity(in);
		}
		// The toast and finish run on every path, so this activity closes once a result arrives.
		Toast.makeText(this, "onIpaynowTransResult:"+str.toString(), Toast.LENGTH_LONG).show();
		FWMiddleBridgeActivity.this.finish();
	}
}
