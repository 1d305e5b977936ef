/*
 * Dialog for editing a field definition's name, title and type, starting from a given DataColumn.
 * Tapping the name or the title opens a DialogEditText to change it, and tapping the type cycles
 * it. Confirm builds a new DataColumn from the three texts and passes it to the callback; the code
 * here does not modify the field that was passed in. The context must be an Activity, because it
 * is cast to one for the display size and for the text dialogs.
 */
package com.selrabex.imjyinid.u_appchain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrabex.imjlib.bean.DataColumn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogEditText;

class DialogDefineField extends Dialog  implements View.OnClickListener {

    public interface OnCallback {
        void onConfirm(DataColumn field);
    }
    private TextView tv_name;
    private TextView tv_title;
    private TextView tv_type;
    int ccc = -1;
    private Context m_context;
    private DataColumn m_field;
    private OnCallback monCallback;
    /**
     * Only stores its arguments; the views are filled in onCreate, which dereferences field, so a
     * null field fails when the dialog is shown.
     */
    public DialogDefineField(Context context,DataColumn field,OnCallback callback) {
        super(context);
        m_context = context;
        m_field = field;
        monCallback = callback;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_definefield);
        tv_name = findViewById(R.id.tv_name);
        tv_title = findViewById(R.id.tv_title);
        tv_type = findViewById(R.id.tv_type);
        tv_name.setText(m_field.fldname);
        tv_title.setText(m_field.title);
        tv_type.setText(m_field.fldtype);

        Activity activity = (Activity) m_context;
        Display d = activity.getWindowManager().getDefaultDisplay();
        Window window = this.getWindow();
        if (window != null)
        {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            //获取尺寸
            Point size = new Point();
            d.getSize(size);
            Point screenResolution = new Point();
            d.getSize(screenResolution);
            // Sizes the dialog to four fifths of the display width and three fifths of its height,
            // multiplying before the integer division; a 1080x1920 display gives 864x1152.
            lp.width = screenResolution.x*4/5;
            lp.height = screenResolution.y*3/5;
            this.getWindow().setAttributes(lp);
        }

        // Touches outside the dialog do not dismiss it, so a stray tap does not discard the edits.
        this.setCanceledOnTouchOutside(false);

        IMJView.setOnclicker(this,R.id.btnCancel,this);
        IMJView.setOnclicker(this,R.id.btnConfirm,this);
        IMJView.setOnclicker(this,R.id.tv_name,this);
        IMJView.setOnclicker(this,R.id.tv_title,this);
        IMJView.setOnclicker(this,R.id.tv_type,this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btnCancel:
                this.cancel();
                break;
            case R.id.btnConfirm:
                // With no callback set, Confirm only closes the dialog.
                if(monCallback != null)
                {
                    // The new column's fldname, title and fldtype are set from the current text
                    // views, replacing whatever the constructor set.
                    DataColumn field = new DataColumn("aaa");
                    field.fldname = tv_name.getText().toString();
                    field.title = tv_title.getText().toString();
                    field.fldtype = tv_type.getText().toString();
                    monCallback.onConfirm(field);
                }
                this.dismiss();
                break;
            case R.id.tv_name:
                // The edit callback copies the entered value into the view and returns true; the
                // value reaches a DataColumn only on Confirm.
                new DialogEditText((Activity)m_context,"字段名",tv_name.getText().toString(),value-> {
                    tv_name.setText(value);
                    return true;
                }).show();
                break;
            case R.id.tv_title:
                new DialogEditText((Activity)m_context,"标题",tv_title.getText().toString(),value-> {
                    tv_title.setText(value);
                    return true;
                }).show();
                break;
            case R.id.tv_type:
                // 类型依次切换 T -> D -> S -> T
                String type = tv_type.getText().toString();
                switch(type)
                {
                    case "T":
                        tv_type.setText("D");
                        break;
                    case "D":
                        tv_type.setText("S");
                        break;
                    // Any value other than T or D, including an empty or unknown type, becomes T.
                    default:
                        tv_type.setText("T");
                        break;
                }
                break;
        }
    }

}
