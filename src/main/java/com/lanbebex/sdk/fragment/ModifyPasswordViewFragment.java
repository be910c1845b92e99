/*
 * Shows a change-password form prefilled with the current user name, lets the user toggle whether
 * the old and new password fields are masked, and submits a change request. onCreateView inflates
 * the layout, registers four clickable ids and caches the three text fields and two eye icons;
 * onClick then routes to onSubmit, onReturn or an eye toggle. onSubmit checks the input locally,
 * sends request type 4 and opens a wait dialog. httpCallback handles the type 4 reply: on success
 * it stores the new credentials in LTUserData's static fields and through saveUserData, then swaps
 * in LoginViewFragment, the same screen onReturn goes back to.
 */
package com.lanbebex.sdk.fragment;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：ModifyPasswordViewFragment.java
 * 模块描述: 修改密码界面
 * @功能 1、修改用户密码
 *
 */
public class ModifyPasswordViewFragment extends LTBaseFragment {

    protected EditText		m_editUser = null;		//用户名
    protected EditText		m_editOldPassword = null;	//旧密码
    protected EditText		m_editNewPassword = null;	//新密码
    
    /**
     * There is one toggle state per field, flipped by each eye click; true means masked with
     * PasswordTransformationMethod and false means shown in plain text via
     * HideReturnsTransformationMethod.
     */
    protected boolean m_isOldPasswordHidden = false;
    protected boolean m_isNewPasswordHidden = false;
    
    private ImageView mEyeOne;//查看密码1
	private ImageView mEyeTwo;//查看密码2
    
    /**
     * onCreateView : 创建View
     * @param layoutInflator : View响应器
	 * @param container : 父视图
	 * @return  返回视图  
     */
	@Override
    public View onCreateView(LayoutInflater layoutInflator, ViewGroup container, Bundle savedInstanceState) {
        // The view stays null if inflation or any lookup throws, because the catch only prints the
        // stack trace, so the fragment then returns no view.
        View v = null;
        
        try {
			v = layoutInflator.inflate(ResId.getResId("layout", "lanbebex_reset_password_two"), container, false);
			
			// Each id registered here is matched in onClick; an id left out would never reach its
			// branch there.
			regClickListener(v, ResId.getResId("id", "lanbebex_modify_btn_return"));  //返回按钮
			regClickListener(v, ResId.getResId("id", "lanbebex_modify_btn_submit"));  //提交按钮
			regClickListener(v, ResId.getResId("id", "iamge_eye_one"));  //旧密码查看按钮
			regClickListener(v, ResId.getResId("id", "iamge_new_eye_two"));  //新密码查看按钮
			
			m_editUser = v.findViewById(ResId.getResId("id", "lanbebex_modify_edit_user"));
			m_editOldPassword= v.findViewById(ResId.getResId("id", "lanbebex_modify_edit_old_password"));
			m_editNewPassword = v.findViewById(ResId.getResId("id", "lanbebex_modify_edit_new_password"));			
			
			mEyeOne = v.findViewById(ResId.getResId("id", "iamge_eye_one"));
			mEyeTwo = v.findViewById(ResId.getResId("id", "iamge_new_eye_two"));
			
			// The user name is prefilled from the cached static s_curUserName, and that field's
			// text is what onSubmit and httpCallback later read.
			m_editUser.setText(LTUserData.s_curUserName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return v;
    }
    
    /**
     * 函数名称 : onClick
     * 功能描述 : 按钮点击监听
     * 参数及返回值说明：
     * @param v
     * 是否有异常抛出：否
     */
	@Override
	public void onClick(View v) {
		try {
			
			int id = v.getId();
			
			// Ids are resolved at runtime through ResId on every click, so they are compared with
			// getResId results rather than constants.
			if(id == ResId.getResId("id", "lanbebex_modify_btn_submit")) {     //提交按钮
				
				onSubmit();
				
			} else if(id == ResId.getResId("id", "lanbebex_modify_btn_return")){   //返回按钮
				
				onReturn();
				
			} else if(id == ResId.getResId("id", "iamge_eye_one")){   //第一个查看密码按钮
				
	            // The flag is flipped before it is applied, so the first click on a new fragment
	            // sets it to true, masks the old password and shows the noeye icon.
	            m_isOldPasswordHidden = !m_isOldPasswordHidden; 
	            
	            if (m_isOldPasswordHidden) {
	            	mEyeOne.setImageResource(ResId.getResId("drawable", "noeye"));
	                m_editOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
	            } else {
	            	mEyeOne.setImageResource(ResId.getResId("drawable", "eye"));
	            	m_editOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	            }
	            // This asks for a redraw so the new transformation shows at once.
	            m_editOldPassword.postInvalidate();

				
			} else if(id == ResId.getResId("id", "iamge_new_eye_two")){   //第二个查看密码按钮
				
	            m_isNewPasswordHidden = !m_isNewPasswordHidden; 
	            
	            if (m_isNewPasswordHidden) {
	            	mEyeTwo.setImageResource(ResId.getResId("drawable", "noeye"));
	                m_editNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
	            } else {
	            	mEyeTwo.setImageResource(ResId.getResId("drawable", "eye"));
	            	m_editNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	            }
	            m_editNewPassword.postInvalidate();
			
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

    /**
     * 函数名称 : onReturn
     * 功能描述 : 返回按键处理
     * 参数及返回值说明：
     * @return 是否消耗掉该按键
     * 是否有异常抛出：否
     */
	@Override
	public boolean onReturn() {
		
		// Back replaces the content of the lanbebex_activity container with a fresh login screen;
		// returning true reports the key as consumed.
		replaceFragment(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment());
        
        return true;
	}

    /**
     * 函数名称 : onSubmit
     * 功能描述 : 响应提交按钮，修改用户密码
     * 参数及返回值说明：
     * 是否有异常抛出：否
     */
	public void onSubmit() {
        String strUserName = m_editUser.getText().toString();
        String strOldPassword = m_editOldPassword.getText().toString();
        String strNewPassword = m_editNewPassword.getText().toString();
        
        // Checks run in order: same-password, then the user name and old password rules, then the
        // new password rule, and each failure returns before any request is sent. Two empty
        // password fields count as equal, so that toast comes first.
        if (strOldPassword.equals(strNewPassword)) {
            Toast.makeText(getActivity(), "新密码不能和旧密码相同！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        //检查账号和密码规则
        if(!LTUtil.checkNameAndPassword(getActivity(), strUserName, strOldPassword)){
        	return;
        }
        if(!LTUtil.checkPassword(getActivity(), strNewPassword)){
        	return;
        }
        
        // Along with the three values, an empty code and the action string "passwd" are passed to
        // build the request URL.
        String url = LTUtil.getModifyUrl(getActivity(), strUserName, strOldPassword, strNewPassword,"","passwd");
        if (LanbeBexManager.isSdkDebug()){
			Log.i("LanbebexSdk", "modify password request");
        }
        // Type 4 is the value httpCallback switches on to recognise this reply.
        httpRequest(4, url);
        createWaitDialog("修改密码中...", "");
        
        return;
	}

    /**
     * 函数名称 : httpCallback
     * 功能描述 : 获取http请求后的回调通知 
     * 参数及返回值说明：
     * @param requestType : 请求类型
	 * @param resultCode  : 响应码
	 * @param resultStr   : 返回结果
     * 是否有异常抛出：否
     */
	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr) {
		
        // Debug logging labels type 4 as "update" and any other type by its number.
        if (LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug()) {
            String strType = String.valueOf(requestType);
            String strDebugInfo = String.format("requestType:%s, resultCode:%d, resultStr:%s", 
            		requestType == 4 ? "update" : strType, 
            		resultCode, resultStr);
            
            Log.i("LanbebexSdk", strDebugInfo);
        }
        
        switch (requestType) {
		case 4:
			// resultCode 0 means the request itself succeeded; the "ret" field in the JSON body
			// then picks the outcome, with 0 for success and -1 or -2 mapped to specific messages.
			if (resultCode == 0) {
				
				try {
					JSONObject jsonObj=new JSONObject(resultStr);
		            int iRet=jsonObj.getInt("ret");
		            if(iRet==0){
		            	// The values are read from the fields again at callback time rather than
		            	// captured at submit, so the text present when the reply arrives is what
		            	// gets saved.
		            	String strUserName = m_editUser.getText().toString();
		            	String strPassword = m_editNewPassword.getText().toString();
		            	LTUserData.s_curUserName = strUserName;
		            	LTUserData.s_curPassword = strPassword;						
		            	
		            	// The new credentials are persisted as well as cached in static fields, so
		            	// they outlive this process.
		            	LTUtil.getInstance().saveUserData(getActivity(), strUserName, strPassword);
		            	
		            	Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_SHORT).show();
		            	replaceFragment(ResId.getResId("id", "lanbebex_activity"), new LoginViewFragment());
		            }
		            else if(-1 == iRet){
		            	Toast.makeText(getActivity(), "帐号不存在", Toast.LENGTH_SHORT).show();
		            }
		            else if(-2 == iRet){
		            	Toast.makeText(getActivity(), "原密码错误", Toast.LENGTH_SHORT).show();
		            }
		            else{
		            	// getString throws JSONException if "msg" is missing; the catch below only
		            	// logs it, so no toast appears.
		            	Toast.makeText(getActivity(), "修改密码失败:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
		            }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "修改密码失败 " + resultStr, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	
	}

}
