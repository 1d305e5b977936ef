/*
 * Lets the user choose which data sources an element is bound to. Data table columns, serial nodes
 * and the owner's other content elements are listed as rows, and tapping a row toggles its name in
 * the element's binding list. The constructor snapshots the current bindings into collist and
 * colnames. onCreate then fills the editable text box, builds the list and sizes the window. Every
 * toggle writes straight into m_ele.binding and refreshes the text box, so the element changes
 * even before OK. OK hands the text box contents, which the user may also edit by hand, to the
 * caller's OnDialogReturn.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.eval.IMJBinding;
import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;
import com.selrabex.imjyinid.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 编辑单元格绑定选择
public class DialogDataBind extends Dialog {
    /**
     * Adapter rows are maps with the keys title, index, name and img. setRowImage edits these maps
     * so that recycled rows redraw with the current state.
     */
    private SimpleAdapter m_adapter;
    /**
     * Parsed form of the binding names; it is rebuilt after each toggle and emptied by the clear
     * button.
     */
    private List<IMJBinding> collist;
    private String colnames;
    private EditText editCols;
    /**
     * Element being edited; its binding list is both the source of the initial selection and the
     * target of every toggle.
     */
    private ElementBase m_ele;
    Activity mContext;
    private OnDialogReturn mDialogReturn;

    public DialogDataBind(Activity context, ElementBase _ele, OnDialogReturn dialogReturn) {
        super(context, R.style.RoundCornerDialog);
        mContext = context;
        m_ele = _ele;

        collist = new ArrayList<>();

        // Each binding string is parsed once here, and colnames is the same list joined into the
        // text shown in editCols.
        for (String str : m_ele.binding) {
            IMJBinding bind = new IMJBinding(str);
            collist.add(bind);
        }

        colnames = IMJString.ListStrToStr(m_ele.binding);

        mDialogReturn = dialogReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_databind);

        editCols = (EditText) findViewById(R.id.editCols);
        editCols.setText(colnames);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_list);
        ListView lv = (ListView) findViewById(R.id.listview);

        loadDataFieldList(mContext, ll, lv);

        Window d = this.getWindow();
        if (d != null) {
            d.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            Display dis = mContext.getWindowManager().getDefaultDisplay();

            Point outSize = new Point();
            dis.getSize(outSize);

            WindowManager.LayoutParams lp = d.getAttributes();
            // The dialog takes 90% of the screen width and 40% of its height. For example, a
            // 1080x1920 display gives a 972x768 window anchored at the bottom centre.
            lp.width = (int) (outSize.x * 0.9);
            lp.height = (int) (outSize.y * 0.4);

            d.setAttributes(lp);
        }

        IMJView.setOnclicker(this, R.id.btnok, onClicker);
        IMJView.setOnclicker(this, R.id.btncancel, onClicker);
        IMJView.setOnclicker(this, R.id.btnclear, onClicker);

        this.setCancelable(true);
        // The back key dismisses the dialog, but a tap outside it does not.
        this.setCanceledOnTouchOutside(false);
    }

    private void loadDataFieldList(Context ctx, LinearLayout ll_list, ListView lv) {
        // Rows appear in this order: data table columns, then one row per serial node, then the
        // other content elements. A row shows a teal circle when its name is already in
        // m_ele.binding, otherwise a white one.
        List<Map<String, Object>> mMyData = getDataFields();

        for (SerialNode sn : m_ele.m_owner.serialSet.toList()) {

            // Serial nodes and elements are referenced with a $ prefix, so a node named N is bound
            // as $N.
            String fName = "$" + sn.m_name;

            Map<String, Object> itemMapTotal = new HashMap<>();
            itemMapTotal.put("name", fName);
            itemMapTotal.put("title", fName);

            int selres = R.drawable.pcircle_white;

            if (m_ele.binding.contains(fName)) {
                selres = R.drawable.pcircle_teal;
            }

            itemMapTotal.put("img", selres);
            mMyData.add(itemMapTotal);

        }

        if (m_ele.m_owner != null) {
            for (ElementBase ele : m_ele.m_owner.Elements) {
                if (!ele.needContent()) {
                    continue;
                }

                // The element itself is skipped, so it cannot be bound to its own content.
                if (ele.Id.equals(m_ele.Id)) {
                    continue;
                }

                String id = ele.Id;
                // An element is named by its Title only when the Title is set and differs from its
                // type's display string; otherwise its Id is used. For example, Title Price gives
                // $Price, while an untitled element falls back to $ plus its Id.
                if (!IMJString.isEmpty(ele.Title) && !ele.Title.equals(ele.type.toDisplayString(mContext))) {
                    id = ele.Title;
                }

                String fName = "$" + id;

                Map<String, Object> itemMapTotal = new HashMap<>();
                itemMapTotal.put("name", fName);

                itemMapTotal.put("title", ele.type.toDisplayString(mContext) + "(" + id + ")");

                int selres = (m_ele.binding.contains(fName)) ? R.drawable.pcircle_teal
                        : R.drawable.pcircle_white;

                itemMapTotal.put("img", selres);
                mMyData.add(itemMapTotal);
            }
        }

        // The img key comes last in the from-array, and SimpleAdapter binds views in that order,
        // so when the binder reaches the ImageView the row's textName already holds this row's
        // name. Serial and element rows carry no index key.
        m_adapter = new SimpleAdapter(ctx, mMyData, R.layout.select_datasouce, new String[]{
                "title", "index", "name", "img"}, new int[]{R.id.textTitle,
                R.id.textIndex, R.id.textName, R.id.imageSelect});

        // The binder only attaches the row click listener. Returning false lets SimpleAdapter
        // still set the texts and the circle image itself.
        SimpleAdapter.ViewBinder ui_concelTxt = (view, data, textRepresentation) -> {
            if ((view instanceof ImageView)) {
                LinearLayout ll = (LinearLayout) view.getParent();

                String theName =
                        ((TextView) ll.findViewById(R.id.textName)).getText().toString();

                ImageView imageView = (ImageView) view;

                // 点击整行切换该字段的绑定状态
                ll.setOnClickListener(view1 -> {

                    // The image view, the row map and the text box are all updated, so the visible
                    // row, any recycled row and editCols stay in step with m_ele.binding.
                    if (m_ele.binding.contains(theName)) {
                        m_ele.binding.remove(theName);
                        imageView.setImageResource(R.drawable.pcircle_white);
                        setRowImage(theName, R.drawable.pcircle_white);
                    } else {
                        m_ele.binding.add(theName);

                        imageView.setImageResource(R.drawable.pcircle_teal);
                        setRowImage(theName, R.drawable.pcircle_teal);
                    }

                    colnames = IMJString.ListStrToStr(m_ele.binding);
                    editCols.setText(colnames);

                    collist = IMJBinding.fromListStr(m_ele.binding);
                });

            }
            return false;
        };

        m_adapter.setViewBinder(ui_concelTxt);

        // If the layout has no list view with that id, a new one replaces whatever ll_list holds.
        if (lv == null) {
            lv = new ListView(ctx);
            lv.setDividerHeight(0);

            ll_list.removeAllViews();
            ll_list.addView(lv);

        }

        lv.setAdapter(m_adapter);
    }

    @SuppressWarnings("unchecked")
    private void setRowImage(String name, int res) {
        for (int i = 0; i < m_adapter.getCount(); i++) {
            Map<String, Object> row = (Map<String, Object>) m_adapter.getItem(i);
            if (name.equals(row.get("name"))) {
                row.put("img", res);
            }
        }
    }

    private List<Map<String, Object>> getDataFields() {

        List<Map<String, Object>> list = new ArrayList<>();
        // When the owner's data table reports no field names, a fixed set of ten default column
        // names is listed instead.
        String[] cols = m_ele.m_owner.dataTable.FieldNames();
        if (cols == null) {
            cols = new String[]{"CODE", "TEXT1", "TEXT2", "TEXT3", "TEXT4", "TEXT5", "TEXT6", "TEXT7", "TEXT8", "TEXT9"};
        }
        int i = 0;
        for (String colname : cols) {
            Map<String, Object> map = new HashMap<>();
            // The title comes from the rowFm string resource, formatted with the column name and
            // its zero-based position i.
            map.put("title", MessageFormat.format(mContext.getString(R.string.rowFm), colname, i));
            map.put("index", i);
            map.put("name", colname);

            int selres = (m_ele.binding.contains(colname)) ? R.drawable.pcircle_teal : R.drawable.pcircle_white;
            map.put("img", selres);

            list.add(map);
            i++;
        }
        return list;
    }

    View.OnClickListener onClicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnok:
                    if (mDialogReturn != null) {
                        // The caller receives the text box contents, not m_ele.binding. If
                        // onPositiveReturn returns false, the dialog stays open.
                        String clist = editCols.getText().toString();
                        if (!mDialogReturn.onPositiveReturn(clist)) {
                            return;
                        }
                    }
                    DialogDataBind.this.dismiss();
                    break;
                case R.id.btncancel:
                    DialogDataBind.this.dismiss();
                    break;
                case R.id.btnclear:
                    // Rows are set to white before m_ele.binding is emptied, because setRowImage
                    // needs the names being walked. notifyDataSetChanged then redraws every row.
                    collist.clear();
                    colnames = "";
                    editCols.setText(colnames);
                    for (String name : m_ele.binding) {
                        setRowImage(name, R.drawable.pcircle_white);
                    }
                    m_ele.binding.clear();
                    m_adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    static class ListViewForScrollView extends ListView {
        public ListViewForScrollView(Context ctx) {
            super(ctx);
        }

        public ListViewForScrollView(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
        }

        public ListViewForScrollView(Context ctx, AttributeSet attrs, final int defStyle) {
            super(ctx, attrs, defStyle);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
