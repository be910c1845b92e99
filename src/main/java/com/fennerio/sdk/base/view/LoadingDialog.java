/*
 * Wraps a non-cancelable Dialog whose style, layout and text view are found by resource name at
 * run time, so callers can set a message, show the dialog and dismiss it.
 */
package com.fennerio.sdk.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.fennerio.sdk.base.utils.ResourceUtils;

public class LoadingDialog {
	private Dialog mDialog;
	private TextView tv_info;

	public LoadingDialog(Activity activity){
		// If any lookup or setup throws, the fields stay null, and setContent, show and dismiss
		// then do nothing.
		try {
			int styleId = ResourceUtils.getStyleId(activity, "lanc_dialog");
			int layoutId = ResourceUtils.getLayoutId(activity, "lanc_loading_dialog");
			int infoId = ResourceUtils.getId(activity, "lanc_tv_loading_dialog");
			
			mDialog = new Dialog(activity, styleId);
			mDialog.setContentView(layoutId);
			mDialog.setCancelable(false);
			
			tv_info = mDialog.findViewById(infoId);

		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	public void setContent(String content){
		if(tv_info != null){
			tv_info.setText(content);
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
}
