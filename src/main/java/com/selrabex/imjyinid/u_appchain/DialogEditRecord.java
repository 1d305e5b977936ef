/*
 * Edits the field values of one record in a centred dialog whose size comes from the screen.
 * DialogRecordEditAdapter shows and holds the values. Confirm sends the adapter's data to the
 * callback, and both buttons then close the dialog. The title view is looked up in onCreate, so
 * setTitle has an effect only after the dialog has been created, that is, after show.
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
import android.widget.TextView;

import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.adapter.DialogRecordEditAdapter;
import com.selrabex.imjyinid.u_appchain.bean.BeanFieldValue;

import java.util.List;

class DialogEditRecord extends Dialog implements View.OnClickListener {
    private Context context;
    private OnCallback monCallback;
    private DialogRecordEditAdapter adapter;
    private List<BeanFieldValue> m_fields;
    private TextView textTitle;
    /**
     * Only stores its arguments; onCreate builds the views from them.
     */
    public DialogEditRecord(Context context, List<BeanFieldValue> fields, OnCallback onCallback) {
        super(context);
        this.context = context;
        m_fields = fields;
        monCallback = onCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recordedit);
        ListView listView = findViewById(R.id.listvw);
        adapter = new DialogRecordEditAdapter(context);
        adapter.setData(m_fields);
        listView.setAdapter(adapter);
        textTitle = ((TextView)findViewById(R.id.textTitle));
        // Requires an Activity context; any other context makes this cast throw.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        if( dialogWindow!=null){
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Point outSize = new Point();
            d.getSize(outSize);
            Point outSize2 = new Point();
            d.getSize(outSize2);
            // The dialog is 4/5 of the screen wide and 3/5 high; on a 1080x2340 display that is
            // 864x1404.
            lp.width = (outSize2.x * 4) / 5;
            lp.height = (outSize2.y * 3) / 5;
            this.getWindow().setAttributes(lp);
        }
        setCanceledOnTouchOutside(false);    //外部点击是否退出
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    /**
     * Before onCreate textTitle is still null, so a title set then is silently dropped.
     */
    public void setTitle(String title){
        if(textTitle!=null)textTitle.setText(title);
    }

    @Override
    public void onClick(View view) {
        // The callback gets the adapter's data, which holds the edited values.
        if (view.getId() == R.id.btnConfirm) {
            if(monCallback!=null){
                monCallback.onConfirm(adapter.getData());
            }
        }
        // Runs for Cancel and Confirm alike, so every click closes the dialog.
        cancel();
    }

    /**
     * Called with the edited string values when Confirm is pressed.
     */
    public interface OnCallback {
        void onConfirm(List<String> data);
    }
}
