/*
 * Shows a dialog for editing a table's column definitions, with a header that shows the bean's
 * database path, type and record-adding mode. The dialog hands the caller's column list to
 * DialogEditFieldDefAdapter. A tap remembers the row for Remove. A long press opens
 * DialogDefineField and copies the edited name, title and type back into that column. Add appends
 * a default column and Confirm passes the adapter's list to the callback. Every list change is
 * followed by notifyDataSetChanged so the ListView redraws.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.bean.DataColumn;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.adapter.DialogEditFieldDefAdapter;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItem;

import java.util.List;

class DialogDefineTable extends Dialog implements View.OnClickListener {
    /**
     * Index of the row last tapped, or -1 when none is selected; Remove reads it and then resets
     * it to -1.
     */
    int ccc = -1;
    private Context m_context;
    private OnCallback monCallback;
    private DialogEditFieldDefAdapter adapter;
    private List<DataColumn> m_fields;
    BeanAppItem m_bean;
    private TextView tv_path,tv_style,tv_mode;
    //创建表定义对话框，编辑字段名称、类型、标题等信息
    public DialogDefineTable(Context context, List<DataColumn> fields,BeanAppItem bean,OnCallback onCallback) {
        super(context);
        m_context = context;
        m_fields = fields;
        m_bean = bean;
        monCallback = onCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_definetable);
        tv_path = (TextView)findViewById(R.id.tv_path);
        tv_style = (TextView)findViewById(R.id.tv_style);
        tv_mode = (TextView)findViewById(R.id.tv_mode);
        tv_path.setText(m_bean.dbpath);
        tv_style.setText(m_bean.dbtype);
        // Only an autoaddrecord value of exactly 1 shows automatic adding; any other value shows
        // manual adding.
        tv_mode.setText(m_bean.autoaddrecord ==1? "自动添加" : "手动添加");

        ListView listView = findViewById(R.id.listvw);
        adapter = new DialogEditFieldDefAdapter(m_context);
        adapter.setData(m_fields);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is stored; the row is not highlighted.
                ccc = position;
                Clog.v("KCLICK" + ccc );
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The column is fetched from the adapter's list, so the in-place edits below
                // change the same object that Confirm returns.
                DataColumn column = adapter.getData().get(position);
                // m_context must be an Activity here and in the window sizing below, or the cast
                // throws ClassCastException.
                new DialogDefineField(((Activity)m_context),column,new DialogDefineField.OnCallback(){

                    @Override
                    public void onConfirm(DataColumn field) {
                        // Only name, title and type are copied back; other properties such as
                        // width keep their old values.
                        column.fldname = field.fldname;
                        column.title = field.title;
                        column.fldtype = field.fldtype;
                        adapter.notifyDataSetChanged();
                    }
                }).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        //设置宽度和高度
        Display d = ((Activity) m_context).getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        if( dialogWindow!=null){
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Point outSize = new Point();
            d.getSize(outSize);
            Point outSize2 = new Point();
            d.getSize(outSize2);
            // The dialog takes 4/5 of the screen width and 3/5 of its height; on a 1080x1920
            // display that is 864x1152.
            lp.width = (outSize2.x * 4) / 5;
            lp.height = (outSize2.y * 3) / 5;
            this.getWindow().setAttributes(lp);
        }
        setCanceledOnTouchOutside(false);    //外部点击是否退出
        //设置按钮点击
        IMJView.setOnclicker(this,R.id.btnCancel,this);
        IMJView.setOnclicker(this,R.id.btnAdd,this);
        IMJView.setOnclicker(this,R.id.btnRemove,this);
        IMJView.setOnclicker(this,R.id.btnConfirm,this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnAdd:
                // A new column is a string ("S") column, titled 新增, 100 wide.
                DataColumn field = new DataColumn("新增字段");
                field.title = "新增";
                field.fldtype = "S";
                field.width = 100;
                adapter.getData().add(field);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btnRemove:
                // With nothing selected, Remove only refreshes the list.
                if(ccc!=-1){
                    adapter.getData().remove(ccc);
                    // Resetting stops a second Remove from deleting whichever row has shifted into
                    // the old index.
                    ccc = -1;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btnConfirm:
                if(monCallback!=null){
                    monCallback.onConfirm(adapter.getData());
                }
                // dismiss, unlike cancel, closes the dialog without firing a cancel listener.
                dismiss();
                break;
            case R.id.btnCancel:
                cancel();
                break;
            default:
                break;
        }
    }


    /**
     * Receives the edited column list when Confirm is pressed.
     */
    public interface OnCallback {
        void onConfirm(List<DataColumn> fields);
    }
}
