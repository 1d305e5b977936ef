/*
 * Shows a small centered dialog with a yes and a no choice and reports the choice to a listener as
 * "1" for yes or "2" for no. Yes also dismisses the dialog; no leaves it open for the listener to
 * handle. The listener is optional and is set with setClickListener, which returns the dialog so
 * calls can be chained.
 */
package com.selrabex.imjyinid.u_appchain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrabex.imjyinid.R;

public class AppPldBookAskDeleteOrEditDialog extends Dialog {

    private BatchPrintingEditTextListen clickListener;
    private Context contexts;
    public AppPldBookAskDeleteOrEditDialog(Context context) {
        super(context);
        this.contexts = context;
    }
    public AppPldBookAskDeleteOrEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appchain_embed_yesoredit_dialog);
        // With no window the method returns before the buttons get their listeners.
        if (getWindow() == null) {
            return;
        }
        TextView tv_delete_no = findViewById(R.id.tv_delete_no);
        TextView tv_delete_yes = findViewById(R.id.tv_delete_yes);
        tv_delete_yes.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.positive("1");
            }
            this.dismiss();
        });
        tv_delete_no.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.positive("2");
            }
        });
    }

    @Override
    public void show() {
        // Window size is set after super.show() so the full-width layout overrides the default
        // dialog size.
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER_VERTICAL);
        this.setCanceledOnTouchOutside(true);
    }

    public interface BatchPrintingEditTextListen {
        void positive(String string);
    }
    /**
     * May be called before or after show(); each click reads the current listener.
     */
    public AppPldBookAskDeleteOrEditDialog setClickListener(BatchPrintingEditTextListen clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
