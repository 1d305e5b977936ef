/*
 * Shows a single titled message dialog with an OK button, kept in the static dlg so updateMessage
 * can rewrite its text and Hide can close it. Pressing OK hides the dialog and then posts an empty
 * message to the caller's handler, if one was given.
 */
package com.selrabex.imjyinid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrabex.imjyinid.R;

/**
 * 加载对话框
 */
public class DialogDone {
	static Dialog dlg;

	/**
	 * 显示加載對話框
	 * 
	 * @param context
	 */
	public static void Show(String strTitle, final String Msg,
							Context context, final Handler okHandler) {

		// Any dialog left open by an earlier call is dismissed first, because only one reference is
		// kept.
		Hide();
		dlg = null;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_waiting, null);
		TextView textviewMsg = (TextView) view.findViewById(R.id.dlg_textMsg);
		textviewMsg.setText(Msg);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(strTitle);
		builder.setView(view).setPositiveButton("确定", (dialog, which) -> {
			Hide();
			if (okHandler != null)
				okHandler.sendMessage(okHandler.obtainMessage());
		});

		dlg = builder.create();
		dlg.setCancelable(true);
		// Back closes the dialog without the handler being notified, while taps outside are
		// ignored.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * 顯示消息
	 * 
	 * @param msg
	 *            消息
	 */
	public static void updateMessage(String msg) {
		// Does nothing once Hide has cleared the reference, so late updates are dropped.
		if (dlg == null)
			return;
		TextView tv = (TextView) dlg.findViewById(R.id.dlg_textMsg);
		tv.setText(msg);
	}

	/**
	 * 隐藏显示框
	 */
	public static void Hide() {
        if(dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
	}
}
