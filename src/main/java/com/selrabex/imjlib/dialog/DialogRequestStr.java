/*
 * Asks for one line of text in a modal dialog and blocks the calling thread until the user
 * confirms or presses Back. execute dismisses any earlier instance and runs Show on a new one,
 * which spins a nested Looper.loop until a listener throws EQuitLoop. Confirming stores the text
 * and makes execute return true; getResult then gives that text.
 */
package com.selrabex.imjlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.exception.EQuitLoop;

public class DialogRequestStr {
    private static DialogRequestStr m_instance;

    private Dialog dlg = null;
    private boolean returnFlag;
    private String returnValue;

    TextView tv_value;
    ImageView btn_save;


    public static boolean execute (String Msg) {
        return execute(IMJApplication.getCurrentActivity(), Msg);
    }
    public static boolean execute(Context context, final String prompt) {

        if ( m_instance != null ) {
            m_instance.Hide();
        }
        m_instance = new DialogRequestStr();
        return m_instance.Show(context, prompt);
    }

    /**
     * Gives "" only before the first execute; after Back or a null context the newest instance's
     * returnValue is still null.
     */
    public static String getResult() {
        if ( m_instance != null )
            return m_instance.returnValue;
        return "";
    }
    private boolean Show(Context context, final String prompt) {
        returnFlag = false;
        Hide();
        if (context == null) {
            Clog.v("获取ActiviteActivity为空");
            return returnFlag;
        }

        LayoutInflater factory = LayoutInflater.from(context);
        View v = factory.inflate(R.layout.lib_dialog_input, null);
        TextView tv_title = (TextView) v.findViewById(R.id.text_title);
        tv_title.setText(prompt);

        btn_save = (ImageView) v.findViewById(R.id.iv_confirm);
        tv_value = (TextView) v.findViewById(R.id.text_content);

        // Looper.loop below needs a looper on this thread; a thread that already has a looper
        // keeps it.
        if (Looper.myLooper() == null)
            Looper.prepare();
        dlg = new Dialog(context, R.style.RoundCornerDialog);
        dlg.setContentView(v);
        btn_save.setOnClickListener(onClick);

        dlg.setCancelable(true);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back ends the loop with returnFlag left false.
                throw new EQuitLoop();
            }
        });
        dlg.setCanceledOnTouchOutside(false);

        // 在此阻塞，直到点击确认抛出EQuitLoop
        try {
            dlg.show();
            // Clicks are dispatched from here; a listener's EQuitLoop unwinds out of loop() to the
            // catch below.
            Looper.loop();
        } catch (EQuitLoop e) {
        }

        Hide();

        return returnFlag;
    }

    // define the onclick listener;
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_confirm) {
                // The text is taken before the throw ends the loop; execute then returns true.
                DialogRequestStr.this.returnValue = tv_value.getText().toString();
                returnFlag = true;
                throw new EQuitLoop();
            }
        }
    };

    /**
     * Any exception from dismiss is swallowed, and dlg is cleared either way.
     */
    private void Hide() {
        if (dlg != null) {
            try {
                dlg.dismiss();
            } catch ( Exception ex ) {
            }
            dlg = null;
        }
    }
}
