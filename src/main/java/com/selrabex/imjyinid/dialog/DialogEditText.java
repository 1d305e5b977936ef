/*
 * A bottom-anchored, full-width, undimmed text entry dialog with a title, starting text, hint and
 * line count. The confirm icon passes the typed text to the OnDialogReturn listener and closes
 * only when there is no listener or it returns true. The static doEdit helpers edit a TextView in
 * place by seeding the dialog with its current text and writing the confirmed text back.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.KeyboardUtils;

public class DialogEditText extends Dialog {
    private Activity context;
    private EditText text_content;
    private String eeTitle;
    private String eeValue;
    private String eeHints;
    private int eeNumLine;

    private OnDialogReturn mDialogReturn;

    /**
     * 起编辑作用
     * @param context
     * @param title 抬头标题
     * @param tv
     */
    public static void doEdit(Activity context, String title, final TextView tv){
        doEdit(context, title, 1, tv);
    }
    /**
     * If setText throws, the listener returns false and the dialog stays open with the text
     * intact.
     */
    public static void doEdit(Activity context, String title, final int numline, final TextView tv){
        String old = tv.getText().toString();
        DialogEditText d = new DialogEditText(context, title, old, "", numline, new OnDialogReturn() {
                    @Override
                    public boolean onPositiveReturn(String text) {
                        try {
                            tv.setText(text);
                            return true;
                        } catch (Exception ex) {
                            return false;
                        }
                    }
                }
        );
        d.show();
    }

    /**
     * @param context
     * @param mTitle 抬头标题
     * @param old
     *            旧的内容
     * @param returnListener
     */
    public DialogEditText(Activity context, String mTitle, String old,
                          OnDialogReturn returnListener) {
        // Delegates with an empty hint and a single line.
        this(context, mTitle, old, "", 1, returnListener);
    }
    public DialogEditText(Activity context) {
        // Passes no listener, so confirm only closes the dialog and the text goes nowhere.
        this(context, "", "", "", 1, null);
    }

    /**
     * @param context
     * @param mTitle 抬头标题
     * @param old
     *            旧的内容
     * @param hints
     *            提示内容
     * @param numline
     *            文本行数
     * @param returnListener
     */
    public DialogEditText(Activity context, String mTitle, String old,
                          String hints, int numline, OnDialogReturn returnListener) {
        // The constructor only stores the values; views are built later in onCreate.
        super(context, R.style.RoundCornerDialog);
        this.context = context;
        this.mDialogReturn = returnListener;
        this.eeTitle = mTitle;
        this.eeValue = old;
        this.eeHints = hints;
        this.eeNumLine = numline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_dialog_edittext);

        TextView text_title = (TextView) findViewById(R.id.text_title);
        text_content = (EditText) findViewById(R.id.text_content);


        Window window = this.getWindow();
        if (window != null) {
            Display d = this.context.getWindowManager().getDefaultDisplay();
            Point outPoint = new Point();
            d.getSize(outPoint);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = outPoint.x * 1; // 宽度设置为屏幕宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
            lp.alpha = 1.0f; // 设置本身透明度
            lp.gravity=Gravity.BOTTOM;
            lp.dimAmount = 0.0f; // 设置黑暗度
            window.setAttributes(lp);
        }

        // 点击“确定”按钮,返回值到主控程序
        ImageView iv_confirm = (ImageView) findViewById(R.id.iv_confirm);

        iv_confirm.setOnClickListener(v -> {
            if (mDialogReturn != null) {
                String text = text_content.getText().toString();
                // A false return keeps the dialog open so the caller can reject the input.
                if (!mDialogReturn.onPositiveReturn(text))
                    return;
            }
            dismiss();
        });

        setCancelable(true);

        // Title, starting text and hint are applied only when non-empty; otherwise the layout's
        // own values stay.
        if (!IMJString.isEmpty(eeTitle)) {
            text_title.setText(eeTitle);
        }

        if (!IMJString.isEmpty(eeValue)) {
            text_content.setText(eeValue);
        }
        if (!IMJString.isEmpty(eeHints)) {
            text_content.setHint(eeHints);
        }
        // Line counts of 1 or less keep the layout's line setting; e.g. a value of 3 makes the
        // field multi-line and three lines tall.
        if (eeNumLine > 1) {
            text_content.setSingleLine(false);
            text_content.setLines(eeNumLine);
        }
        // This listener is never removed, so on every layout pass it moves the cursor to the end
        // and asks for the keyboard again. The null check uses eeValue, though the selection
        // length comes from the current text.
        text_content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (eeValue != null) {
                text_content.setSelection(text_content.getText().length());
            }
            KeyboardUtils.showkeyboard(text_content);
        });
    }



}
