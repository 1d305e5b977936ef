/*
 * Keeps at most one waiting dialog in the static dlg, so Show replaces any open one, and Hide or
 * updateMessage act on it from anywhere. Cancelling sends an empty message with what 1 to
 * cancelHandler when one is given. This happens whether the user presses back, taps outside, or
 * taps the optional cancel text.
 */
package com.selrabex.imjlib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrabex.imjlib.R;

public class DialogWaiting {
    public static Dialog dlg;
    public static TextView _tvCancel;

    public static void Show(String Msg, Context context, boolean isCancelable){
        Show(Msg,context,isCancelable,false, null);
    }
    public static void Show(int resmsgid, Context context, boolean isCancelable){
        String Msg = context.getResources().getString(resmsgid);
        Show(Msg,context,isCancelable,false, null);
    }

    public static void Show(final String Msg, Context context, boolean isCancelable, boolean isShowCancel, final Handler cancelHandler){
        // Closes the previous dialog first, so the static field does not drop a dialog that is
        // still open.
        Hide();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_waiting, null);
        TextView t = (TextView) v.findViewById(R.id.dlg_textMsg);
        t.setText(Msg);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(v);
        dlg = alertDialogBuilder.create();
        dlg.show();
        // With isCancelable false, back and outside taps are ignored, so only the cancel text,
        // when shown, can signal cancellation.
        dlg.setCancelable(isCancelable);
        dlg.setCanceledOnTouchOutside(isCancelable);
        dlg.setOnCancelListener((d)->{if(cancelHandler != null)cancelHandler.sendEmptyMessage(1);});

        _tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        if(_tvCancel != null) {
            _tvCancel.setVisibility(isShowCancel ? View.VISIBLE:View.GONE);
            // The cancel text only notifies the handler. The dialog stays open until Hide is
            // called.
            _tvCancel.setOnClickListener((l) -> {
                if (cancelHandler != null) cancelHandler.sendEmptyMessage(1);
            });
        }
    }

    public static void updateMessage(String msg) {
        // Does nothing when no dialog is showing.
        if(dlg != null) {
            TextView t = (TextView) dlg.findViewById(R.id.dlg_textMsg);
            t.setText(msg);
        }
    }
    public static void Hide() {
        if(dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
    }
}
