/*
 * Gates startup on privacy consent. If a marker exists in the app's files directory, the
 * callback's onAccept runs at once; otherwise the privacy text is requested through SdkManager and
 * a full-screen dialog is built. The response either accepts straight away or fills in and shows
 * the dialog, and a failed request also counts as acceptance. Accepting writes the marker and
 * dismisses the dialog, while refusing notifies the callback, finishes the activity and ends the
 * process.
 */
package com.fennerio.sdk.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fennerio.sdk.base.manager.RequestManager;
import com.fennerio.sdk.base.manager.SdkManager;
import com.fennerio.sdk.base.utils.ResourceUtils;

import java.io.File;

import org.json.JSONObject;

public class PrivacyMessageDialog{
	private Activity mActivity;
	private Dialog mDialog;
	private Callback mCallback;
	
	private Button btn_cancel;
	private Button btn_accept;
	private TextView tv_title;
	private TextView tv_content;
	
	private int privacy_switch = 0;
	private String privacy_title = "";
	private String privacy_content = "";
	
	public PrivacyMessageDialog(Activity activity, Callback callback){
		mActivity = activity;
		mCallback = callback;
		// The marker exists only after an earlier onAccept, so a user who accepted once never sees
		// the dialog again.
		if(hasPrivacyAccepted(activity)){
			callback.onAccept();
		}else{
			requestPrivacyInfo(activity);
			initView(activity);	
		}
	}
	
	private void initView(Activity activity){
		try {
			int layoutId = ResourceUtils.getLayoutId(activity, "lanc_privacy_message");
			int titleId = ResourceUtils.getId(activity, "lanc_privacy_message_title");
			int contentId = ResourceUtils.getId(activity, "lanc_privacy_message_content");
			int refuseBtnId = ResourceUtils.getId(activity, "lanc_privacy_message_button_refuse");
			int acceptBtnId = ResourceUtils.getId(activity, "lanc_privacy_message_button_accept");
			
			// The dialog uses a translucent full-screen theme, and its content view is centered
			// and sized by getAdjustScreenSize.
			mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			WindowManager.LayoutParams layoutParams= mDialog.getWindow().getAttributes();
			int[] screenSize = getAdjustScreenSize(activity, 1.2, 0.8);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.width = screenSize[0];
			layoutParams.height = screenSize[1];
			
			View view = LayoutInflater.from(activity).inflate(layoutId, null);
			mDialog.setContentView(view,layoutParams);
			mDialog.setCancelable(false);
			
			tv_content = mDialog.findViewById(contentId);
			tv_title = mDialog.findViewById(titleId);
			btn_cancel = mDialog.findViewById(refuseBtnId);
			btn_accept = mDialog.findViewById(acceptBtnId);
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRefuse();
				}
			});
			
			btn_accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAccept();
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Takes the screen's shorter side times baseUnit for one dimension, then multiplies that by
	 * widthBaseOnHeightRate for the other. On a 1080x1920 portrait screen, height = 1080*0.8 = 864
	 * and width = (int)(864*1.2) = 1036; on 1920x1080 landscape, width = 864 and height = 1036.
	 */
	private int[] getAdjustScreenSize(Activity activity, double widthBaseOnHeightRate, double baseUnit){
		int[] arr = new int[2];
		WindowManager wm =(WindowManager)activity.getSystemService(android.content.Context.WINDOW_SERVICE);  
        DisplayMetrics dm = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(dm);  
        
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        if(height > width ){
        	height = (int) (width * baseUnit);
            width = (int) (height * widthBaseOnHeightRate);
         }else{
        	width = (int) (height * baseUnit);
        	height = (int) (width * widthBaseOnHeightRate);
         }
        
        arr[0] = width;
        arr[1] = height;
        return arr;
	}
	
	private void requestPrivacyInfo(Context context) {
		SdkManager.getInstance().requestPrivacyInfo(new RequestManager.IRequestCallback() {
			@Override
			public void onSuccess(String result) {
				handleResult(result);
			}
			@Override
			public void onFail(String message) {
                if (mCallback != null) {
                	mCallback.onAccept();
                }         
			}
		});
	}
	
	/**
	 * Missing keys fall back to optInt's 0 and optString's empty string, so a response without
	 * privacy_switch is accepted. Literal backslash-n sequences become real line breaks. A parse
	 * error is only printed, so the callback is not called and the dialog is not shown.
	 */
	private void handleResult(String result){
		try{
			JSONObject json = new JSONObject(result);
			privacy_switch = json.optInt("privacy_switch");
			privacy_title = json.optString("privacy_title");
			privacy_content = json.optString("privacy_content");
			
			privacy_title = privacy_title.replace("\\n", "\n");
			privacy_content = privacy_content.replace("\\n", "\n");
			if(privacy_switch == 0){
				onAccept();
				return;
			}else{
				updateView();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The callback hears about the refusal before the dialog closes and the activity finishes.
	 * System.exit(0) then ends the process, so nothing after this call runs.
	 */
	private void onRefuse(){
        if (mCallback!=null){
            mCallback.onRefuse();
        }
        dismiss();
		if(mActivity != null){
			mActivity.finish();
		}	
		System.exit(0);
	}
	
	/**
	 * mkdir creates privacy_accept.txt as a directory, and hasPrivacyAccepted checks only that it
	 * exists, so the directory serves as the marker. Errors from the callback are caught, and the
	 * dialog is still dismissed.
	 */
	private void onAccept(){
        try{
            if (mActivity != null) {
                File file = new File(mActivity.getFilesDir().getPath() + "/privacy_accept.txt");
                if (!file.exists()) {
                	file.mkdir();
                }
            }          
            if(mCallback!=null){
                mCallback.onAccept();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        dismiss();
	}
	
	private void updateView(){
		Activity activity = mActivity;
		if(activity != null && !activity.isFinishing()){
			// Views must be touched on the UI thread, so the text is set and the dialog shown
			// there. If the activity is finishing, this step is skipped and the prompt never
			// appears.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_title.setText(privacy_title);
					tv_content.setText(privacy_content);
					show();
				}
			});
		}
	}

	public void setContent(String content){
		if(tv_content != null){
			tv_content.setText(content);
		}
	}
	
	public void show(){
		if(mDialog != null){
			mDialog.show();
		}
	}
	
	public void dismiss(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	private boolean hasPrivacyAccepted(Activity activity){
        boolean flag = false;
        try {
            File file = new File(activity.getFilesDir().getPath() + "/privacy_accept.txt");
            if(file.exists()){
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    
    /**
     * onAccept can come from the constructor, from a failed request, from a privacy_switch of 0 or
     * from the accept button.
     */
    public interface Callback{
        void onAccept();

        void onRefuse();

    }
	

}
