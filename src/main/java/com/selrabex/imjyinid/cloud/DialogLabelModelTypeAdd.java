/*
 * Collects a category path and a category id in a modal dialog and posts them, with the zone
 * passed to show(), to the server's add-category endpoint. show() stores the zone in a static
 * field and runs a nested Looper.loop() until a click or a cancel throws EQuitLoop. On OK it then
 * calls addCategory, and after that it dismisses the dialog. Results move from the click listener
 * to show() through static fields, and addCategory takes its request context from the static dlg,
 * so only one such dialog can be active.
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

class DialogLabelModelTypeAdd extends Dialog {
	/**
	 * Set to -1 for OK and -2 for cancel or back.
	 */
	static int    returnValue;
	static String returnCategory;
	static String categoryID;
	/**
	 * Set at the start of show() and sent as the zone parameter.
	 */
	static String m_zone;
	private EditText editText;
	private EditText editID;
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnok) {
				returnValue = -1;
				// The texts are captured before the throw, because the exception leaves the loop
				// and only these statics carry the input out.
				returnCategory = editText.getText().toString();
				categoryID = editID.getText().toString();
				throw new EQuitLoop();
			}
			if (id == R.id.btncancel) {
				returnValue = -2;
				throw new EQuitLoop();
			}
		}  	
    	
    	
    };
	
	public DialogLabelModelTypeAdd(Activity context, OnDialogReturn oRet) {
		super(context, R.style.RoundCornerDialog);
		this.context = context;
	}
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modeltypeadd);
		IMJView.setOnclicker(this, R.id.btnok, onClick);
		IMJView.setOnclicker(this, R.id.btncancel, onClick);
		this.editText = (EditText)findViewById(R.id.editText);
		this.editID   = (EditText)findViewById(R.id.editID);
		editText.setText("AAA/BBB/CCC");
		// Prefills example values for the path and the id.
		editID.setText("123456");		
	}

	static DialogLabelModelTypeAdd dlg = null;
	
	public static void show(IMJCloudFileActivity ctx, String curZone) {
		m_zone = curZone;
		// A thread without a looper gets one here, since the Dialog's handlers and Looper.loop() need it.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}
		dlg = new DialogLabelModelTypeAdd(ctx, null);
		 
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
		 
		// addCategory must run before Hide(), which sets dlg to null while the request still needs
		// dlg.context.
		if(returnValue == -1) {
			addCategory(returnCategory, categoryID);
		}
		Hide();		
	}
	
    private static void Hide() {
    	if(dlg != null) {
    		dlg.dismiss();
    		dlg = null;
    	}  	
    } 	
    
	private static void  addCategory(final String category, final String categoryID) {		
		IMJHttpArgs args = new IMJHttpArgs();
		args.put("zone", m_zone);	
		args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
		args.put("categoryId", categoryID);
		args.put("category", category);		
		AsyncHttpUtil.requestByPost(dlg.context, IMJConfig.HttpServer + "/templete/addcategory" , args, new AsyncHttpCallback() {
			@Override
			public void onResponse(String respond) {				
				Cjson oJSON = new Cjson(respond);
				String code  = oJSON.getStr("code");
				String msg   = oJSON.getStr("msg");				
				// Only the msg field of the reply reaches the user.
				IMJToast.show(msg);
			}			
		});
	}
}
