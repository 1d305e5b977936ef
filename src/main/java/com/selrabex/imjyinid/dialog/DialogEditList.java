/*
 * Shows a list of named fields with editable values and returns the edited values in order. The
 * names and values feed DialogEditListAdapter, where each value is edited in its own dialog. The
 * confirm button hands the adapter's current values to OnCallback, and either button then cancels
 * this dialog.
 */
package com.selrabex.imjyinid.dialog;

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

import java.util.ArrayList;
import java.util.List;

public class DialogEditList extends Dialog implements View.OnClickListener {

    private Context context;
    private DialogEditListAdapter adapter;
    private List<String> namlist;
    private List<String> vallist;
    private OnCallback monCallback;

    public interface OnCallback {
        void onConfirm(List<String> vallist);//返回所有字段的值

    }

    public DialogEditList(Context context, List<String> namlist, List<String> vallist, OnCallback callbk) {
        super(context);
        this.context = context;
        this.namlist = namlist;
        this.vallist = vallist;
        this.monCallback = callbk;
        // A null value list becomes empty, so every field starts with an empty value.
        if (this.vallist == null)
            this.vallist = new ArrayList<String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recordedit);
        ListView lv = (ListView) findViewById(R.id.listvw);
        adapter = new DialogEditListAdapter(context);
        adapter.setData(namlist, vallist);
        lv.setAdapter(adapter);

        // The context must be an Activity for this cast.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            d.getSize(new Point());
            Point outPoint = new Point();
            d.getSize(outPoint);
            // The window is sized to 4/5 of the screen width and 3/5 of its height using integer
            // division, e.g. 864 x 1152 on a 1080 x 1920 display.
            lp.width = outPoint.x * 4 / 5; // 宽度
            lp.height = outPoint.y * 3 / 5; // 高度
            this.getWindow().setAttributes(lp);

        }

        this.setCanceledOnTouchOutside(false);
        this.findViewById(R.id.btnCancel).setOnClickListener(this);
        this.findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm && this.monCallback != null) {
            this.monCallback.onConfirm(this.adapter.getData());
        }
        // Cancel also runs after confirm, so any cancel listener fires in both cases.
        this.cancel();
    }

}
