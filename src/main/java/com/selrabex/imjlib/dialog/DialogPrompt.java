/*
 * Shows a message with up to three buttons, OK, Cancel and Retry, and returns which one was
 * pressed as an int. Button texts come either as strings or as resource ids turned into strings; a
 * null or empty text hides that button. When at least one button shows, show blocks in a nested
 * Looper.loop until a click or Back throws EQuitLoop; with none, the dialog stays up and 0 comes
 * back at once. Results are -1 for OK, -2 for Cancel or Back, -3 for Retry and 0 otherwise.
 */
package com.selrabex.imjlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.exception.EQuitLoop;
import com.selrabex.imjlib.imjcommon.utils.Utils;

public class DialogPrompt {
    private static DialogPrompt m_instance;

    private Dialog dlg = null;
    private TextView tv_ok, tv_retry, tv_cancel;
    private int returnValue;


    // 如果参数是空，就隐藏该按钮
    public static int PromptNoInput(String Msg) {
        // Null literals pick the String overload, so all three buttons are hidden and the call
        // returns 0 without waiting.
        return YesNoRetry (Msg, null, null, null);
    }

    public static int Prompt (String Msg) {
        // Only ids above 0 are resolved, so passing 0 for Cancel and Retry hides them; the call
        // waits for OK and returns -1, or -2 on Back.
        return YesNoRetry (Msg, R.string.lib_t_continue, 0, 0);
    }

    public static int Prompt(Context context, String Msg) {
        return YesNoRetry(context, Msg, R.string.lib_t_continue, 0, 0);
    }
    public static boolean YesNo ( String Msg ) {
        // Example: the confirm button sets 0xFFFFFFFF, which as an int is -1, so the result is
        // true; Cancel or Back give -2 and false.
        int result = YesNoRetry (Msg, R.string.lib_t_confirm, R.string.lib_t_cancel, 0 );
        if (result == -1)
        {
            return true;
        }
        return false;
    }

    public static int YesNoRetry(final String Msg, String txtOK, String txtCancel, String txtRetry) {
        return YesNoRetry ( IMJApplication.getCurrentActivity(), Msg, txtOK, txtCancel, txtRetry );
    }

    public static int YesNoRetry ( final String Msg, int iOK, int iCancel, int iRetry ) {
        return YesNoRetry ( IMJApplication.getCurrentActivity(), Msg, iOK, iCancel, iRetry );
    }

    public static int YesNoRetry ( Context context, final String Msg, int iOK, int iCancel, int iRetry ) {
        // Slots stay null for ids of 0 or below, which hides the matching button.
        String strBuf[] = { null, null, null };
        if ( iOK > 0 ) 		strBuf[0] = IMJString.format(context, iOK);
        if ( iCancel > 0 ) 	strBuf[1] = IMJString.format(context, iCancel);
        if ( iRetry > 0 ) 	strBuf[2] = IMJString.format(context, iRetry);

        return YesNoRetry(context, Msg, strBuf[0], strBuf[1], strBuf[2]);
    }

    public static int YesNoRetry(Context context, String Msg, String txtOK, String txtCancel, String txtRetry) {
        if ( m_instance != null ) {
            m_instance.Hide();
        }

        m_instance = new DialogPrompt();
        // Msg passes through Utils.changeTextFromProject before it is shown.
        return m_instance.show(context, Utils.changeTextFromProject ( context, Msg ), txtOK, txtCancel, txtRetry );
    }

    private int show(Context context, final String Msg, String txtOK, String txtCancel, String txtRetry) {
        // 0 is what comes back if context is null or no button is shown.
        this.returnValue = 0;
        if (context == null) {
            Clog.v("获取ActiviteActivity为空");
            return returnValue;
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        View dlg_layout = mInflater.inflate(R.layout.dialog_prompt, null);
        // 设置文本
        TextView tv_info = (TextView) dlg_layout.findViewById(R.id.dlg_textMsg);
        tv_info.setText(Msg);

        tv_ok = (TextView) dlg_layout.findViewById(R.id.tv_ok);
        tv_retry = (TextView) dlg_layout.findViewById(R.id.tv_retry);
        tv_cancel = (TextView) dlg_layout.findViewById(R.id.tv_cancel);

        // Becomes true when any button is shown; it decides both whether Back gets a handler and
        // whether the call blocks.
        boolean is_visible = false;
        if (!IMJString.isEmpty(txtOK)) {
            tv_ok.setText(txtOK);
            tv_ok.setOnClickListener(onClick);
            is_visible = true;
        } else {
            tv_ok.setVisibility(View.GONE);
        }

        if (!IMJString.isEmpty(txtRetry)) {
            tv_retry.setText(txtRetry);
            tv_retry.setOnClickListener(onClick);
            is_visible = true;
        } else {
            tv_retry.setVisibility(View.GONE);
        }

        if (!IMJString.isEmpty(txtCancel)) {
            tv_cancel.setText(txtCancel);
            tv_cancel.setOnClickListener(onClick);
            is_visible = true;
        } else {
            tv_cancel.setVisibility(View.GONE);
        }

        if (Looper.myLooper() == null)
            Looper.prepare();

        dlg = new Dialog(context, R.style.RoundCornerDialog);
        dlg.setContentView(dlg_layout);

        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        // Back ends the loop as the cancel button does.
        if (is_visible)
            dlg.setOnCancelListener(d -> {
                // 0xFFFFFFFE is -2, the same code the Cancel button sets.
                returnValue = 0xFFFFFFFE;
                throw new EQuitLoop();
            });
        dlg.show();

        // 有按钮时在此阻塞，直到点击按钮抛出EQuitLoop
        if (is_visible) {
            try {
                if (Looper.myLooper() == null)
                    Looper.prepare();
                // Dispatches this thread's messages, dialog clicks included, until a listener
                // throws EQuitLoop out of loop() into the catch.
                Looper.loop();
            } catch (EQuitLoop e) {
            } finally {
            }
            // Dismisses the dialog if it is still showing when the loop ends.
            Hide();

            return returnValue;
        } else {
            // Without buttons the dialog is left on screen; m_instance still refers to it, so the
            // next call dismisses it.
            return 0;
        }

    }

    // define the onclick listener;
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Clog.v("ONCLICK");
            // Closed before the loop is left, while its thread still serves it.
            Hide();
            int id = v.getId();
            if (id == R.id.tv_ok) {
                // 0xFFFFFFFF is -1, which YesNo treats as confirmation.
                DialogPrompt.this.returnValue = 0xFFFFFFFF;
                throw new EQuitLoop();
            }
            if (id == R.id.tv_cancel) {
                DialogPrompt.this.returnValue = 0xFFFFFFFE;
                throw new EQuitLoop();
            }
            if (id == R.id.tv_retry) {
                // 0xFFFFFFFD is -3.
                DialogPrompt.this.returnValue = 0xFFFFFFFD;
                throw new EQuitLoop();
            }
        }
    };

    /**
     * Dismisses only a showing dialog; one that is already closed keeps its reference until the
     * instance is replaced.
     */
    private void Hide() {
        if (dlg != null && dlg.isShowing() ) {
            dlg.dismiss();
            dlg = null;
        }
    }
}
