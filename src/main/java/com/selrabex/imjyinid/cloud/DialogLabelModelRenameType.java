/*
 * Shows a modal dialog for entering a category path and sends the new category for one model to
 * the server. show() builds the dialog and runs a nested Looper.loop() on the calling thread,
 * returning only when a button click or a cancel throws EQuitLoop out of that loop. The click
 * listener hands its result back through static fields, and the model id travels on the static dlg
 * instance, so only one dialog can be in use at a time. After OK, renameCategory posts the
 * request, and Hide() then dismisses the dialog.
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
import com.selrabex.imjlib.common.IMJString;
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

class DialogLabelModelRenameType extends Dialog {
	/**
	 * Set to -1 after OK and -2 after cancel or back; show() reads it once the loop has ended.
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
			// The field texts are copied into statics before the throw, because the exception
			// unwinds out of the loop and show() reads them afterwards.
			if (id == R.id.btnok) {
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
	
	/**
	 * The OnDialogReturn argument is not stored; the result reaches the caller through the static
	 * fields.
	 */
	public DialogLabelModelRenameType(Activity context, String mdlid, OnDialogReturn oRet) {
		super(context, R.style.RoundCornerDialog);
		this.context = context;
		this.modelid = mdlid;
	}
	private Context context;
	private String  modelid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modeltyperename);
		IMJView.setOnclicker(this, R.id.btnok, onClick);
		IMJView.setOnclicker(this, R.id.btncancel, onClick);
		this.editText = (EditText)findViewById(R.id.editText);
		this.editNew = (EditText)findViewById(R.id.editNew);
		// Prefills both fields with example paths in the slash-separated form.
		editText.setText("AAA/BBB/CCC");
		editNew.setText("AAA/BBB/DDD");
	}

	static DialogLabelModelRenameType dlg = null;

	public static void show(Activity ctx, String mdlid) {
		// A thread without a looper gets one here, since the Dialog's handlers and Looper.loop() need it.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}
		dlg = new DialogLabelModelRenameType(ctx, mdlid, null);
		 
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
		 
		// renameCategory must run before Hide(), because it reads dlg.modelid and dlg.context and
		// Hide() sets dlg to null.
		if(returnValue == -1) {
			renameCategory(oldCategory, newCategory);
		}
		Hide();
	}
	
	private static void renameCategory(String oldCategory, String newCategory) {
		IMJHttpArgs args = new IMJHttpArgs();
		args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
		args.put("modelid", dlg.modelid);
		args.put("category", newCategory);
		AsyncHttpUtil.requestByPost(dlg.context, IMJConfig.HttpServer + "/templete/renamemodelcategory" , args, new AsyncHttpCallback() {
			@Override
			public void onResponse(String respond)  {
				Cjson oJSON = new Cjson(respond);
				String code = oJSON.getStr("code");
				String msg = oJSON.getStr("msg");
				// When the JSON gives no msg, the toast shows the raw reply text instead.
				if (IMJString.isEmpty(msg)) msg = respond;
				IMJToast.show(msg);
			}
			@Override
			public void onFailure(String respond, AsyncHttpUtil.HttpResult resultCode){
				// On a failed request, the failure text from the HTTP helper is shown as it is.
				IMJToast.show(respond);
			}
		});
	}
	
    private static void Hide() {
    	// The null check lets Hide() run when no dialog is open.
    	if(dlg != null) {
    		dlg.dismiss();
    		dlg = null;
    	}  	
    } 	
  
	
}
