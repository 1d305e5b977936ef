/*
 * Lets the user pick a number within a range using IMJQuantityView and returns it as text. The
 * constructor only stores the title, start value, bounds, step and listener. onCreate configures
 * the picker from them, wires the icons and sizes the window to the screen.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;

public class DialogEditNum extends Dialog {
    private IMJQuantityView numberPicker;

    private final String mTitle;
    private final float mValue;
    private final float mmin;
    private final float mmax;
    private final float mstep;

    private final Activity mcontext;
    private final OnDialogReturn mDialogReturn;

    public DialogEditNum(Activity context, String title, float value,
                         float min, float max, float step,
                         OnDialogReturn returnListener) {
        super(context, R.style.RoundCornerDialog);
        this.mcontext = context;
        this.mDialogReturn = returnListener;
        this.mTitle = title;
        this.mValue = value;
        this.mmin = min;
        this.mmax = max;
        this.mstep = step;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_dialog_editnum);

        TextView text_title = (TextView) findViewById(R.id.text_title);
        numberPicker = (IMJQuantityView) findViewById(R.id.numberpicker);
        numberPicker.setMinQuantity(mmin);
        numberPicker.setMaxQuantity(mmax);
        numberPicker.setQuantitystep(mstep);
        numberPicker.setQuantity(this.mValue);

        ImageView iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
        ImageView iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        // Confirm closes the dialog only when a listener exists; without one it does nothing, and
        // the dialog closes through cancel or back. The listener's boolean result is not checked,
        // so the dialog closes whatever it returns.
        iv_confirm.setOnClickListener(v -> {
            if (mDialogReturn != null) {
                // The quantity is converted with String.valueOf, so the listener must parse it
                // back to a number.
                String text = String.valueOf(numberPicker.getQuantity());
                mDialogReturn.onPositiveReturn(text);
                dismiss();
            }
        });
        iv_cancel.setOnClickListener(v -> dismiss());

        // Back closes the dialog without calling the listener.
        setCancelable(true);

        if (mTitle != null) {
            text_title.setText(mTitle);
        }
        numberPicker.setQuantity(this.mValue);

        Window window = this.getWindow();
        if (window != null) {
            Display d = mcontext.getWindowManager().getDefaultDisplay();
            Point outPoint = new Point();
            d.getSize(outPoint);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 80% and height 40% of the screen, truncated to int, e.g. 864 x 768 on a
            // 1080 x 1920 display.
            lp.width = (int) (outPoint.x * 0.8);
            lp.height = (int) (outPoint.y * 0.4);
            window.setAttributes(lp);
        }

    }
}
