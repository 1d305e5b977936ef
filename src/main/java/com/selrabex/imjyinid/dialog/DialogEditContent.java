/*
 * A bottom-anchored, full-width text editor dialog that writes each change live into the element
 * held by m_cureditattr. It then re-evaluates that element, refreshes the attribute panel's
 * fields, rebuilds the affected bitmap and redraws the label. onCreate loads the initial value,
 * attaches the text watcher and asks for the soft keyboard three ways: on first layout, on show
 * and after a 100 ms delay. The confirm icon passes the text to mDialogReturn, if set, and closes
 * unless it returns false. The import icon opens DialogFileImport targeting text content.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.KeyboardUtils;
import com.selrabex.imjyinid.share.DialogFileImport;
import com.selrabex.imjyinid.share.ImportFile;
import com.selrabex.imjyinid.ui.editattrs.LabelEditAttrBase;

public class DialogEditContent extends Dialog {
    private Activity context;
    public EditText text_content;
    private String eeValue;
    private String eeHints;// 当文本询无内容时，显示引导信息
    private Handler m_Handler;
    private OnDialogReturn mDialogReturn;
    /**
     * Set by the caller; while null the text watcher changes nothing.
     */
    public LabelEditAttrBase m_cureditattr;

    /**
     * 构造函数，用于编辑框显示
     *
     * @param context
     * @param old       旧的内容
     * @param hints     提示内容
     * @param handlerIn
     */
    public DialogEditContent(Activity context, String old, String hints, Handler handlerIn) {
        super(context, R.style.RectDialog);
        this.context = context;
        this.mDialogReturn = null;
        this.m_Handler = handlerIn;
        this.eeValue = old;
        this.eeHints = hints;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_editcontent);

        text_content = (EditText) findViewById(R.id.text_content);
        ImageView iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
        ImageView iv_import = (ImageView) findViewById(R.id.iv_import);


        iv_confirm.setOnClickListener(v -> {
            if (mDialogReturn != null) {
                String text = text_content.getText().toString();
                if (!mDialogReturn.onPositiveReturn(text)) return;
            }
            dismiss();

        });
        iv_import.setOnClickListener(v -> {
            final DialogFileImport dialogFileImport = new DialogFileImport();
            dialogFileImport.show(context, ImportFile.ImportFileTarget.ASTEXTCONTENT, false);
        });

        setCancelable(true);
        // Cancelling does nothing extra, since the typed text has already been written live
        // through the watcher.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        final String newtext = IMJString.getStringById(this.context, R.string.newtext);

        // A starting value equal to the newtext string resource is cleared, so the field opens
        // empty and only the hint shows.
        if (IMJString.isEmpty(this.eeValue) || this.eeValue.equals(newtext)) {
            this.eeValue = "";
        }

        text_content.setText(this.eeValue);

        if (!IMJString.isEmpty(this.eeHints)) {
            text_content.setHint(this.eeHints);
        }
        text_content.addTextChangedListener(this.onTextWatcher);

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

        //EditText光标置于文本最后
        if (eeValue != null) {
            // Puts the cursor after the last character, e.g. after position 5 for "Hello".
            text_content.setSelection(eeValue.length());
        }
        ViewTreeObserver vto = text_content.getViewTreeObserver();
        // This fires on the first layout pass and then removes itself, so the keyboard is
        // requested once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                text_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Clog.v("GlobalLayoutListener!!!");
                KeyboardUtils.showkeyboard(text_content);
            }
        });
        // Repeats the cursor placement and keyboard request when the window is shown.
        setOnShowListener(dialog -> {
            Clog.v("OnShow!!!");
            if (eeValue != null) {
                text_content.setSelection(eeValue.length());
            }
            KeyboardUtils.showkeyboard(text_content);
        });

        //popup keyboard when show editdialog
        text_content.postDelayed(() -> {
            final InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.showSoftInput(text_content, InputMethodManager.SHOW_IMPLICIT);
        }, 100);
    }

    private TextWatcher onTextWatcher = new TextWatcher() {

        public void afterTextChanged(final Editable s) {
            if (m_cureditattr == null)
                return;
            ElementBase ele = m_cureditattr.m_ele;

            final String str = s.toString();
            // Skips everything when the text already matches the element content, so setting the
            // same text causes no rebuild or redraw.
            if (!ele.content.equals(str)) {
                ele.content = str;
                ele.eval_edit(null, 0);
                // The three display fields are refreshed only when tv_content exists; tv_data and
                // qv_serialpos are then expected to be present too.
                if (m_cureditattr.tv_content != null) {
                    m_cureditattr.tv_content.setText(ele.content);
                    m_cureditattr.tv_data.setText(ele.data);
                    m_cureditattr.qv_serialpos.setQuantity(ele.serialPos);
                }

                // An element inside a table has its owning table found by parentID and rebuilt
                // whole; otherwise only the element's own bitmap is rebuilt. The cast requires
                // that any element found by that id is an ElementTable.
                ElementTable etable = (ElementTable)ele.m_owner.findFrontById(ele.parentID);
                if (etable != null)
                    etable.buildBitmap();
                else
                    ele.buildBitmap();

                // The redraw comes after the bitmap rebuild so the label view shows the new
                // content.
                m_cureditattr._labelActivity.m_labelview.reshowLabel();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
}
