/*
 * Lets a user with a bound phone reset the password with an SMS code. The phone number is always
 * read from LTUtil.s_userPhone, while the text field only shows a masked, read-only copy.
 * onSendCode sends a code request as type 6 and starts a 60-second countdown on the button;
 * sureModifyPswd checks the input and sends the reset as type 4. httpCallback reacts only to type
 * 4 and, on success, caches and saves the returned user name with the new password, then shows
 * ModifyPswdFloatSucessFragment. The countdown timer is shared state, cancelled before each
 * restart and in onDestroy.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONObject;

/**
 * 文件名：ModifyPhoneFloatFragment.java
 * 模块描述: 绑定手机,已有号码，输入新密码
 *
 */
public class ModifyPhoneFloatFragment extends LTBaseFragment{
	private EditText mEditUsePhone;//用户的手机号码
	private EditText mEditMegCode;//短信验证码
	private Button mButtonCode;//获取验证码
	private EditText mEditNewPswd;//新密码1
	private EditText mEditAgainNewPswd;//新密码2
	
	/**
	 * This is true while a countdown runs and the code button is disabled; only onGetPhoneCode
	 * sets it.
	 */
	public Boolean in_code = false;				//获取验证码状态
	private CountDownTimer count_timer = null;	//倒计时
	/**
	 * The value is in seconds and is multiplied by 1000 for CountDownTimer.
	 */
	private int timer_num = 60;				//倒计时时间
	/**
	* 函数名称 : onCreateView
	* 功能描述 : 
	*		创建控件
	* 参数及返回值说明：
	* LayoutInflater inflater
	* ViewGroup container
	* 是否有异常抛出：否
	*/
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	    View view=null;
		try {
			view = inflater.inflate(ResId.getResId("layout", "lanbebex_modify_phone"), container, false);
			
			mEditUsePhone= view.findViewById(ResId.getResId("id", "modifyphone_use_phone"));
			mEditMegCode= view.findViewById(ResId.getResId("id", "modifyphone_edit_mesgcode"));
			mEditNewPswd= view.findViewById(ResId.getResId("id", "edit_modifyphone_newpswd"));
			mEditAgainNewPswd= view.findViewById(ResId.getResId("id", "edit_modifyphone_againnewpswd"));
			mButtonCode= view.findViewById(ResId.getResId("id", "lanbebex_modifyphone_get_code_btn"));
			
			//把手机号设置成不可编辑
			changeUserPhoneStatus();
			
			regClickListener(view, ResId.getResId("id", "modifyphone_goback_image"));
			regClickListener(view, ResId.getResId("id", "modifyphone_go_close"));
			regClickListener(view, ResId.getResId("id", "lanbebex_modifyphone_get_code_btn"));
			regClickListener(view, ResId.getResId("id", "sure_modifyphone"));
    	
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return view;
    }
	
	/**
	* 函数名称 : changeUserPhoneStatus
	* 功能描述 : 
	*		改变输入框里手机的状态
	* 参数及返回值说明：
	* 是否有异常抛出：否
	*/
	private void changeUserPhoneStatus(){
		// Both focus flags are turned off so the field cannot take focus or open a keyboard; it is
		// display only.
		mEditUsePhone.setFocusable(false);
		mEditUsePhone.setFocusableInTouchMode(false);
		// 手机号中间四位用*遮挡
		mEditUsePhone.setText(LTUtil.s_userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
	}
	
	/**
	* 函数名称 : onClick
	* 功能描述 : 
	*		设置item点击事件
	* 参数及返回值说明：
	* View v
	* 是否有异常抛出：否
	*/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResId.getResId("id", "modifyphone_goback_image")){
			LTUtil.isLoadPlatCurrency=false;
			
			replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new UserCenterFragment());
					
		}else if (id == ResId.getResId("id", "modifyphone_go_close")) {
			// Close finishes the whole hosting activity rather than going back a screen.
			getActivity().finish();
		}else if (id == ResId.getResId("id", "lanbebex_modifyphone_get_code_btn")){
			onSendCode();
		}else if (id == ResId.getResId("id", "sure_modifyphone")){
			sureModifyPswd();
		}  
	}
	/**
	* 函数名称 : sureModifyPswd
	* 功能描述 : 
	*		点击确定,重置密码
	* 参数及返回值说明：
	* 是否有异常抛出：否
	*/
	private void sureModifyPswd(){
		String strNewPswd = mEditNewPswd.getText().toString();
		String strNewPswd2 = mEditAgainNewPswd.getText().toString();
		String strUserCode = mEditMegCode.getText().toString();
		//网络链接判断
	    if(!LTUtil.checkNetInfo()){
			return;
		}
		
		//判断新密码和旧密码是否相同
		if(LTUserData.s_curPassword.equals(strNewPswd)){
			Toast.makeText(getActivity(), "新旧密码不能一样", Toast.LENGTH_LONG).show();
			return;
		}
		if(!strNewPswd.equals(strNewPswd2)){
			Toast.makeText(getActivity(), "二次输入的新密码不一致", Toast.LENGTH_LONG).show();
			return ;
		}

		//检查账号和密码规则
        if(!LTUtil.checkPhoneName(getActivity(), LTUtil.s_userPhone)){
        	return;
        }else if(!LTUtil.checkCode(getActivity(),strUserCode)){

        	return;
        }else if(!LTUtil.checkNameAndPassword(getActivity(), LTUtil.s_userPhone, strNewPswd)){
        	return;
        }        
        // The new password goes in both password slots, together with the SMS code and the action
        // "reset_passwd".
        String url = LTUtil.getModifyUrl(getActivity(), LTUtil.s_userPhone,strNewPswd,strNewPswd,strUserCode,"reset_passwd");
    	
		httpRequest(4, url);

		Log.e("mofigyUrl", "reset password request sent");
        createWaitDialog("修改中...", null); //显示对话框
	}
	/**
	* 函数名称 : httpCallback
	* 功能描述 : 
	*		网络请求
	* 参数及返回值说明：
	* int requestType
	* int resultCode
	* String resultStr
	* 是否有异常抛出：否
	*/
	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr) {
		// 只处理重置密码的结果，获取验证码的回复不在此处理
		if (requestType != 4) {
			// Type 6 replies to code requests are ignored here, so the countdown started by
			// onSendCode runs its full length whatever that reply says.
			return;
		}
		if (resultCode != 0) {
			Toast.makeText(getActivity(), "修改密码失败 " + resultStr, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObj=new JSONObject(resultStr);
            int iRet=jsonObj.getInt("ret");
            if(iRet==0){
            	clearWaitDialog();
            	//存储用户名和密码
            	JSONObject jsonData = jsonObj.getJSONObject("data");
            	// The user name comes from the response data, because the user only supplied a
            	// phone number on this screen.
            	String strUserName = jsonData.getString("user_name");
            	String strPassword = mEditNewPswd.getText().toString();    	
            	LTUserData.s_curUserName = strUserName;
            	LTUserData.s_curPassword = strPassword;						
            	
            	LTUtil.getInstance().saveUserData(getActivity(), strUserName, strPassword);

            	Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_SHORT).show();
            	replaceFragment(ResId.getResId("id", "lanbebex_midbriger_activity"), new ModifyPswdFloatSucessFragment());
            }else{
            	Toast.makeText(getActivity(), "修改密码失败:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
			
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "修改密码失败", Toast.LENGTH_SHORT).show();
		}
	}
	//获取验证码按钮，倒计时
	
	public void onSendCode() {
		// 检查手机号码规则
        if(!LTUtil.checkPhoneName(getActivity(), LTUtil.s_userPhone)){
        	return;
        }
         // The code request carries the login name and the real phone, with the same
         // "reset_passwd" action as the reset itself.
         String url = LTUtil.getSendCodeUrl(getActivity(), LTUserData.s_curUserNameLogin, LTUtil.s_userPhone, "reset_passwd");
         httpRequest(6, url);
         // The countdown starts right after sending, without waiting for the reply.
         onGetPhoneCode(true);
	}
	public void onGetPhoneCode(Boolean in_code) {
		this.in_code = in_code;
		if (this.in_code) {
			mButtonCode.setEnabled(false);
			codeCountdown();
		} else {
			mButtonCode.setEnabled(true);
			mButtonCode.setText(getResources().getString(ResId.getResId("string", "lanbebex_login_get_code")));
		}
	}
	//验证码倒计时
	public void codeCountdown() {
		// Cancelling any earlier timer first stops two timers from writing to the button at once.
		cancelTimer();

		count_timer = new CountDownTimer(timer_num * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
                // Remaining time is shown in whole seconds by integer division, so 59400 ms left
                // displays as 59.
                mButtonCode.setText("（" + millisUntilFinished / 1000 + "）" +
                        getResources().getString(ResId.getResId("string", "lanbebex_login_count_code")));
			}

			@Override
			public void onFinish() {
				// onGetPhoneCode(false) then restores the default label and re-enables the button.
				mButtonCode.setText("");
				onGetPhoneCode(false);
			}
		}.start();
	}

	public void cancelTimer() {
		if (count_timer != null) {
			count_timer.cancel();
			count_timer = null;
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling before super stops later ticks from touching the button after the fragment is
		// destroyed.
		cancelTimer();
		super.onDestroy();
	}

}
