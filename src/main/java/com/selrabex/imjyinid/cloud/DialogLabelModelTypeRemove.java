/*
 * Asks for one category path in a modal dialog and, on OK, posts it with the user id and the
 * configured zone to the server. show() runs a nested Looper.loop() on the calling thread, and
 * that loop ends when a button or a cancel throws EQuitLoop. The entered text and the choice pass
 * back through static fields. The request takes its context from the static dlg, so removeCategory
 * runs before Hide() clears it.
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

class DialogLabelModelTypeRemove extends Dialog {
	/**
	 * Set to -1 for OK and -2 for cancel or back; show() acts only on -1.
	 */
	static int    returnValue;
	static String returnCategory;
	private EditText editText;
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnok) {
				returnValue = -1;
				// The text is captured before the throw, because the exception unwinds past the
				// loop and show() reads it from this static.
				returnCategory = editText.getText().toString();
				throw new EQuitLoop();
			}
			if (id == R.id.btncancel) {
				returnValue = -2;
				throw new EQuitLoop();
			}
		}		
	};
	
	public DialogLabelModelTypeRemove(Activity context, OnDialogReturn oRet) {
		super(context, R.style.RoundCornerDialog);
		this.context = context;
	}
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modeltyperemove);
		IMJView.setOnclicker(this, R.id.btnok, onClick);
		IMJView.setOnclicker(this, R.id.btncancel, onClick);
		this.editText = (EditText)findViewById(R.id.editText);
		// Prefills an example path in the slash-separated form.
		editText.setText("AAA/BBB/CCC");
	}

	static DialogLabelModelTypeRemove dlg = null;
	
	public static void show(IMJCloudFileActivity ctx, int curZone) {
		// A thread without a looper gets one here, since the Dialog's handlers and Looper.loop() need it.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}
		dlg = new DialogLabelModelTypeRemove(ctx, null);
		 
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
		 
		// The call must come before Hide(), because the request reads dlg.context.
		if(returnValue == -1) {
			removeCategory(ctx, returnCategory);
		}
		Hide();
	}
	private static void removeCategory(IMJCloudFileActivity ctx, final String category) {
		IMJHttpArgs args = new IMJHttpArgs();
		args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
		// The zone sent comes from IMJConfig.zone.
		args.put("zone", IMJConfig.zone);
		args.put("category", category);
		AsyncHttpUtil.requestByPost(dlg.context, IMJConfig.HttpServer + "/templete/getcategory" , args, new AsyncHttpCallback() {
			@Override
			public void onResponse(String respond)  {
				Cjson oJSON = new Cjson(respond);
				String code  = oJSON.getStr("code");
				String msg   = oJSON.getStr("msg");
				// The server's msg field is shown as a toast.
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
