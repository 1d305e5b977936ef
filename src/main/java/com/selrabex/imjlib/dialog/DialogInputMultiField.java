/*
 * Shows a modal input dialog with a title and a value field and blocks the calling thread until
 * the user saves or presses Back. execute replaces any earlier instance, and Show runs a nested
 * Looper.loop that ends when a listener throws EQuitLoop. The save button stores the field's text
 * and sets the flag that execute returns, and getResult reads that text from the latest instance
 * afterwards.
 */
package com.selrabex.imjlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.exception.EQuitLoop;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;

import java.util.List;

public class DialogInputMultiField {
    /**
     * Holds the latest dialog so getResult can read its text after execute returns.
     */
    private static DialogInputMultiField m_instance;

    private Dialog dlg = null;
    private boolean returnFlag;
    private String returnValue;

    TextView tv_value;
    Button btn_save;
    ListView listView;
    AdapterForMultiInput adapterInput;

    public static boolean execute (String prompt, List<ElementBase>  listF) {
        return execute(IMJApplication.getCurrentActivity(), prompt, listF);
    }

    public static boolean execute(Context context, final String prompt, List<ElementBase>  listF) {
        if ( m_instance != null ) {
            m_instance.Hide();
        }
        m_instance = new DialogInputMultiField();
        return m_instance.Show(context, prompt, listF);
    }


    /**
     * Returns "" only before any execute call; after Back or a null context the newest instance
     * still has a null returnValue, so null comes back.
     */
    public static String getResult() {
        if ( m_instance != null )
            return m_instance.returnValue;
        return "";
    }
    private boolean Show(Context context, final String prompt, List<ElementBase>  ld) {
        returnFlag = false;
        Hide();
        if (context == null) {
            Clog.v("获取ActiviteActivity为空");
            return returnFlag;
        }

        LayoutInflater factory = LayoutInflater.from(context);
        View v = factory.inflate(R.layout.imjlib_dialog_promptforinputmulti, null);
        TextView tv_title = (TextView) v.findViewById(R.id.text_title);
        tv_title.setText(prompt);

        btn_save = (Button) v.findViewById(R.id.btn_save);
        tv_value = (TextView) v.findViewById(R.id.tv_value);
        listView = (ListView) v.findViewById(R.id.listView);
        adapterInput = new AdapterForMultiInput(context, ld, m_handler);

        // Looper.loop needs a prepared looper on this thread; a thread that already has one, such
        // as the main thread, reuses it.
        if (Looper.myLooper() == null)
            Looper.prepare();
        dlg = new Dialog(context, R.style.RoundCornerDialog);
        dlg.setContentView(v);
        btn_save.setOnClickListener(onClick);

        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Touches outside are ignored, so only Back reaches here; it ends the nested loop
                // with returnFlag still false.
                throw new EQuitLoop();
            }
        });

        // 在此阻塞，直到点击按钮抛出EQuitLoop
        try {
            dlg.show();
            // Runs this thread's messages, the dialog's clicks included, until a listener throws
            // EQuitLoop, which unwinds out of loop() into the catch below.
            Looper.loop();
        } catch (EQuitLoop e) {
        }

        // Dismisses the dialog whichever listener ended the loop.
        Hide();

        return returnFlag;
    }

    // define the onclick listener;
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_save) {
                // The text is read before the throw, since nothing in this listener runs after it.
                DialogInputMultiField.this.returnValue = tv_value.getText().toString();
                returnFlag = true;
                throw new EQuitLoop();
            }
        }
    };

    private void Hide() {
        if (dlg != null) {
            try {
                dlg.dismiss();
            } catch ( Exception ex ) {
            }
            dlg = null;
        }
    }

    /**
     * Handed to the adapter; its handleMessage ignores every message.
     */
    private Handler m_handler = new Handler ( Looper.getMainLooper() ) {
        public void handleMessage ( Message msg ) {
        }
    };
}
