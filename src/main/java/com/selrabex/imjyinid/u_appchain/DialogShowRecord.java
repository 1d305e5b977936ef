/*
 * Shows a single record read-only: a list of its field values plus a photo. The photo is loaded
 * using the values of the record's first two fields. Edit and Remove pass the adapter's data to
 * the matching callback method. Every button, including Cancel, then closes the dialog. The window
 * is centred and sized from the screen, larger than the edit dialogs.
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

import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.photo.ImagePhoto;
import com.selrabex.imjyinid.u_appchain.adapter.DialogRecordShowAdapter;
import com.selrabex.imjyinid.u_appchain.bean.BeanFieldValue;

import java.util.List;

class DialogShowRecord extends Dialog implements View.OnClickListener {
    private Context m_context;
    private OnCallback m_onCallback;
    private DialogRecordShowAdapter adapter;
    private List<BeanFieldValue> m_fields;
    private TextView textTitle;
    private ImagePhoto m_photo;
    /**
     * The fields are kept for onCreate, which needs at least two of them for the photo.
     */
    public DialogShowRecord(Context context, List<BeanFieldValue> fields, OnCallback onCallback) {
        super(context);
        m_context = context;
        m_fields = fields;
        m_onCallback = onCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recordshow);
        ListView listView = findViewById(R.id.listvw);
        adapter = new DialogRecordShowAdapter(m_context);
        adapter.setData(m_fields);
        listView.setAdapter(adapter);
        textTitle = ((TextView)findViewById(R.id.textTitle));
        m_photo = ((ImagePhoto)findViewById(R.id.v_photo));
        // The first two field values are passed along with the file name main.jpg; with fewer than
        // two fields, get throws IndexOutOfBoundsException.
        m_photo.SetPhoto(null,m_fields.get(0).value,m_fields.get(1).value,"main.jpg");
        m_photo.Show();
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The cast needs an Activity context.
            final Display d = ((Activity) m_context).getWindowManager().getDefaultDisplay();
            final Point point = new Point();
            d.getSize(point);
            final WindowManager.LayoutParams lp = window.getAttributes();
            // This dialog uses 5/6 of the width and 4/5 of the height; on a 1080x1920 display that
            // gives 900x1536.
            lp.width = (point.x * 5) / 6;
            lp.height = (point.y * 4) / 5;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(false);    //外部点击是否退出
        IMJView.setOnclicker(this,R.id.btnCancel,this);
        IMJView.setOnclicker(this,R.id.btnRemove,this);
        IMJView.setOnclicker(this,R.id.btnEdit,this);
    }
    /**
     * Has no effect until onCreate has found textTitle.
     */
    public void setTitle(String title){
        if(textTitle!=null)textTitle.setText(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnEdit:
                if(m_onCallback!=null){
                    // Edit passes the record's values, and the dialog still closes, so any editor
                    // has to be opened by the callback.
                    m_onCallback.onEdit(adapter.getData());
                }
                break;
            case R.id.btnRemove:
                if(m_onCallback!=null){
                    m_onCallback.onDelete(adapter.getData());
                }
                break;
            case R.id.btnCancel:
                // Cancel runs no callback and only reaches the cancel below.
                break;
            default:
                break;
        }
        // Reached after every button, so Edit, Remove and Cancel all close the dialog.
        cancel();
    }

    /**
     * Edit and Remove each receive the shown record's string values.
     */
    public interface OnCallback {
        void onDelete(List<String> data);
        void onEdit(List<String> data);
    }
}
