/*
 * Edits a label's list of data field names. Rows can be added, renamed or deleted, and OK writes
 * the final row names back to the label and reports them as one joined string. collist is the very
 * list held in m_label.datafieldName, so both the constructor's default entry and the OK step
 * change the label directly. Add, edit and delete touch only mFields, the adapter's backing rows,
 * until OK copies them across. m_position links the list's item clicks to the edit and delete
 * buttons.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 编辑数据字段定义
public class DialogDataDefine extends Dialog {
    private EditText editCols;
    Activity context;
    Dialog dlg = null;
    SimpleAdapter adapter;
    List<Map<String, Object>> mFields;
    private List<String> collist;
    private OnDialogReturn mDialogReturn;
    private LabelModel m_label;
    private String colnames;

    public DialogDataDefine(Activity context, LabelModel _label,
                            OnDialogReturn dialogReturn) {
        super(context, R.style.RoundCornerDialog);
        this.context = context;

        m_label = _label;
        // No copy is made: collist and m_label.datafieldName are the same list object, so when the
        // list is null the replacement is stored on the label too.
        collist = m_label.datafieldName;

        if (collist == null) {
            collist = m_label.datafieldName = new ArrayList<>();
        }
        // An empty list gets a single PIC entry, which also guarantees that the rows built later
        // include at least one row to measure.
        if (collist.size() == 0) {
            collist.add("PIC");
        }

        colnames = IMJString.ListStrToStr(collist);

        mDialogReturn = dialogReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_datadefine);

        editCols = (EditText) findViewById(R.id.editCols);
        editCols.setText(colnames);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_list);

        loadDataFieldList(context, ll);

        Window d = this.getWindow();
        if (d != null) {
            d.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            Display dis = context.getWindowManager().getDefaultDisplay();

            Point outSize = new Point();
            dis.getSize(outSize);

            WindowManager.LayoutParams lp = d.getAttributes();
            // The window takes 80% of the screen width and 60% of its height, anchored at the
            // bottom centre. For example, 1080x1920 gives 864x1152.
            lp.width = (int) (outSize.x * 0.8);
            lp.height = (int) (outSize.y * 0.6);

            d.setAttributes(lp);
        }

        IMJView.setOnclicker(this, R.id.btnadd, onClicker);
        IMJView.setOnclicker(this, R.id.btnedit, onClicker);
        IMJView.setOnclicker(this, R.id.btndelete, onClicker);

        IMJView.setOnclicker(this, R.id.btnok, onClicker);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Index of the last clicked row, or -1 when nothing is selected. Delete resets it; edit keeps
     * it.
     */
    private int m_position = -1;

    private void loadDataFieldList(Context ctx, LinearLayout ll_list) {

        mFields = getDataFields();
        if (mFields == null) {
            return;
        }

        adapter = new SimpleAdapter(ctx, mFields,
                R.layout.select_datadefine, new String[]{"title", "name",
                "img"}, new int[]{R.id.textTitle,
                R.id.textName, R.id.imageSelect});

        ListView lv = new ListView(ctx);
        lv.setAdapter(adapter);

        lv.setDividerHeight(0);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                m_position = position;
            }
        });

        ll_list.removeAllViews();
        ll_list.addView(lv);

        // The list is sized to show four rows: the first row is measured unconstrained and its
        // height multiplied by four, so a 48 px row gives 192 px. The divider term adds nothing
        // because the divider height was set to 0. Measuring row 0 relies on the list holding at
        // least one entry.
        View item = adapter.getView(0, null, lv);
        item.measure(0, 0);
        int itemHeight = item.getMeasuredHeight() * 4;// 单元格高度*显示的行数
        // addView has already given the list view layout params from ll_list, so they can be
        // edited here.
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.FILL_PARENT;
        lp.height = itemHeight + lv.getDividerHeight() * 4;
        lv.setLayoutParams(lp);
    }

    private List<Map<String, Object>> getDataFields() {

        List<Map<String, Object>> list = new ArrayList<>();

        int i = 0;
        int colcount = m_label.datafieldName.size();

        // Each field becomes a row whose title is the rowFm string formatted with the name and its
        // zero-based index.
        for (i = 0; i < colcount; i++) {
            String colname = m_label.datafieldName.get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("title", MessageFormat.format(getContext().getString(R.string.rowFm), colname, i));
            map.put("name", colname);

            // Since collist is the same list as datafieldName, every row built here is marked
            // teal.
            int selres = (collist.contains(colname)) ? R.drawable.pcircle_teal : R.drawable.pcircle_white;

            map.put("img", selres);
            list.add(map);
        }

        return list;
    }

    View.OnClickListener onClicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnok:
                    if (mDialogReturn != null) {


                        // 遍历列表中的字段
                        collist.clear();
                        // The label's list is cleared and refilled from the rows in display order,
                        // so additions, renames and deletions reach the label only through OK. If
                        // onPositiveReturn returns false, the dialog stays open with the label
                        // already updated.
                        for (int i = 0; i < mFields.size(); i++) {
                            String th = (String) mFields.get(i).get("name");
                            collist.add(th);
                        }

                        String colnames = IMJString.ListStrToStr(collist);

                        if (!mDialogReturn.onPositiveReturn(colnames)) {
                            return;
                        }
                    }
                    DialogDataDefine.this.dismiss();
                    break;
                case R.id.btnadd:
                    DialogEditText dlg = new DialogEditText(
                            context, "字段", "", new OnDialogReturn() {

                        @Override
                        public boolean onPositiveReturn(String backString) {
                            Map<String, Object> map = new HashMap<>();
                            // A new row shows the entered text as its title without rowFm
                            // formatting, unlike rows built by getDataFields, and it is marked
                            // teal.
                            map.put("title", backString);
                            map.put("name", backString);
                            map.put("img", R.drawable.pcircle_teal);
                            mFields.add(map);
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                    dlg.show();
                    break;
                case R.id.btndelete:
                    // Delete acts only after a row was clicked. The selection is then cleared, so
                    // a second press does nothing until another row is clicked.
                    if (m_position >= 0) {
                        mFields.remove(m_position);
                        adapter.notifyDataSetChanged();
                    }
                    m_position = -1;
                    break;
                case R.id.btnedit:
                    if (m_position < 0) {
                        break;
                    }
                    // The rename dialog is prefilled with the row's current name.
                    String value = (String) mFields.get(m_position).get("name");
                    dlg = new DialogEditText(context, "字段名", value, new OnDialogReturn() {

                        @Override
                        public boolean onPositiveReturn(String backString) {
                            // The row's name and its title are both changed.
                            mFields.get(m_position).put("name", backString);
                            // m_position is read when the rename is confirmed, so the title is
                            // formatted with that row's index. For example, renaming row 2 to QTY
                            // formats rowFm with QTY and 2.
                            mFields.get(m_position).put("title", MessageFormat.format(getContext().getString(R.string.rowFm), backString, m_position));
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                    dlg.show();
                    break;
                default:
                    break;
            }
        }
    };

    class ListViewForScrollView extends ListView {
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
