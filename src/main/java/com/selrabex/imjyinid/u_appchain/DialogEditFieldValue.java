/*
 * Shows a list of field values in a centred dialog sized from the screen.
 * DialogEditFieldValueAdapter displays and holds the values. Confirm passes the adapter's data to
 * the callback and then closes the dialog. Cancel only closes it.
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
import android.widget.ListView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.adapter.DialogEditFieldValueAdapter;
import com.selrabex.imjyinid.u_appchain.bean.BeanFieldValue;

import java.util.List;

class DialogEditFieldValue extends Dialog implements View.OnClickListener {
    private Context context;
    private OnCallback monCallback;
    private DialogEditFieldValueAdapter adapter;
    private List<BeanFieldValue> m_fields;

    /**
     * The list and callback are only stored here; the adapter is built in onCreate.
     */
    public DialogEditFieldValue(Context context, List<BeanFieldValue> fields, OnCallback onCallback) {
        super(context);
        this.context = context;
        m_fields = fields;
        monCallback = onCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_editcontent);
        ListView listView = findViewById(R.id.listvw);
        adapter = new DialogEditFieldValueAdapter(context);
        adapter.setData(m_fields);
        listView.setAdapter(adapter);
        // The context must be an Activity, or this cast throws ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        if( dialogWindow!=null){
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Point outSize = new Point();
            d.getSize(outSize);
            Point outSize2 = new Point();
            d.getSize(outSize2);
            // The dialog is 4/5 of the screen wide and 3/5 high; on a 720x1280 display that is
            // 576x768.
            lp.width = (outSize2.x * 4) / 5;
            lp.height = (outSize2.y * 3) / 5;
            this.getWindow().setAttributes(lp);
        }
        // With outside touches ignored, the dialog closes only through its buttons or the back
        // key.
        setCanceledOnTouchOutside(false);    //外部点击是否退出
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only Confirm sends data, and a null callback skips that step.
        if (view.getId() == R.id.btnConfirm) {
            if(monCallback!=null){
                monCallback.onConfirm(adapter.getData());
            }
        }
        // Both buttons end here, so the dialog closes after Confirm as well as after Cancel.
        cancel();
    }

    /**
     * Receives the adapter's string values on Confirm.
     */
    public interface OnCallback {
        void onConfirm(List<String> data);
    }
}
