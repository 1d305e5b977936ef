/*
 * Takes a current and a new category path in a modal dialog and asks the server to rename that
 * category in the configured zone. show() runs a nested Looper.loop() on the calling thread until
 * a button click or a cancel throws EQuitLoop. The listener's static fields then carry the choice
 * and both texts back. On OK, renameCategory posts the request using the static dlg's context, and
 * Hide() dismisses the dialog afterwards.
 */
package com.selrabex.imjyinid.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.exception.EQuitLoop;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;

class DialogLabelModelTypeRename extends Dialog {
	/**
	 * Set to -1 for OK and -2 for cancel or back.
	 */
	static int returnValue;
	static String oldCategory;
	static String newCategory;
	private EditText editText;
	private EditText editNew;
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnok) {
				// Both texts are read before the throw, because the exception ends the loop and
				// the statics are the only route back to show().
				returnValue = -1;
				oldCategory = editText.getText().toString();
				newCategory = editNew.getText().toString();
				throw new EQuitLoop();
			}
			if (id == R.id.btncancel) {
				returnValue = -2;
				throw new EQuitLoop();
			}
		}		
	};
	
	public DialogLabelModelTypeRename(Activity context, OnDialogReturn oRet) {
		super(context, R.style.RoundCornerDialog);
		this.context = context;
	}
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modeltyperename);
		IMJView.setOnclicker(this, R.id.btnok, onClick);
		IMJView.setOnclicker(this, R.id.btncancel, onClick);
		this.editText = (EditText)findViewById(R.id.editText);
		this.editNew = (EditText)findViewById(R.id.editNew);
		// Prefills example old and new paths.
		editText.setText("AAA/BBB/CCC");
		editNew.setText("AAA/BBB/DDD");
	}

	static DialogLabelModelTypeRename dlg = null;

	public static void show(IMJCloudFileActivity ctx, int curZone) {
		// A thread without a looper gets one here, since the Dialog's handlers and Looper.loop() need it.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}
		dlg = new DialogLabelModelTypeRename(ctx, null);
		 
		// the nested loop runs until a button click or back (as cancel) throws EQuitLoop
		dlg.setOnCancelListener(d -> {
			returnValue = -2;
			throw new EQuitLoop();
		});
		try {
			dlg.show();
			Looper.loop();
		}catch(EQuitLoop e) {			
		}
		 
		// renameCategory must run before Hide(), because Hide() sets dlg to null and the request
		// reads dlg.context.
		if(returnValue == -1) {
			renameCategory(oldCategory, newCategory);
		}
		Hide();
	}
	
	private static void renameCategory(final String oldCategory, final String newCategory) {		
		IMJHttpArgs args = new IMJHttpArgs();
		args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
		args.put("zone", IMJConfig.zone);
		// The server receives the current name as category and the replacement as newname.
		args.put("category", oldCategory);
		args.put("newname", newCategory);
		AsyncHttpUtil.requestByPost(dlg.context, IMJConfig.HttpServer + "/templete/renamecategory" , args, new AsyncHttpCallback() {
			@Override
			public void onResponse(String respond) {				
				Cjson oJSON = new Cjson(respond);
				String code  = oJSON.getStr("code");
				String msg   = oJSON.getStr("msg");
				// Only the msg field of the reply is shown to the user.
				IMJToast.show(msg);				
			}			
		});
		
	}
	
    private static void Hide() {
    	if(dlg != null) {
    		dlg.dismiss();
    		dlg = null;
    	}  	
    } 	
  
	
}
