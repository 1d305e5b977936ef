/*
 * Bottom-sheet dialog that lists every row of tblPldBook in a grid, followed by a placeholder
 * entry that opens AppPldBookEditActivity to create a book. onCreate loads the rows through
 * initData and preselects the first real book. Each tap then copies the chosen book's fields into
 * public state. Confirm joins name, class, grade and uuid into one pipe-separated string for the
 * listener set with setClickListener, and cancel sends "2" instead.
 */
package com.selrabex.imjyinid.u_appchain;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.adapter.PldBookAdapter;
import com.selrabex.imjyinid.u_appchain.adapter.PldBookSelectAdapter;
import com.selrabex.imjyinid.u_appchain.bean.BeanEmbedBook;
import com.selrabex.imjyinid.u_appchain.data.AppChainDBHelper;

import java.util.ArrayList;
import java.util.List;

public class AppPldBookDialog extends Dialog {
    /**
     * Fields of the selected book, copied from dataList; they stay null when only the placeholder
     * exists.
     */
    public String errorBookName;
    public String tbkBook_uuid;
    public String tblBook_bclass;
    public String tblBook_bgrade;
    public String tblBook_bdescription;
    private BaseAdapter adapter;
    /**
     * Always ends with the placeholder added in initData, so its size is the stored book count
     * plus one.
     */
    private List<BeanEmbedBook> dataList = new ArrayList<>();
    private GridView gv_select_error_book;

    private BatchPrintingEditTextListen clickListener;
    private Context contexts;

    public AppPldBookDialog(Context context) {
        super(context);
        contexts = context;
    }

    public AppPldBookDialog(Context context, int themeResId) {
        super(context, themeResId);
        contexts = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.embed_book_dialog);
        if (getWindow() == null) {
            return;
        }

        ImageView iv_error_book_cancel = findViewById(R.id.iv_error_book_cancel);
        ImageView iv_error_book_determine = findViewById(R.id.iv_error_book_determine);

        gv_select_error_book = findViewById(R.id.gv_select_error_book);
        initData(contexts);

        // Index 0 matches the book copied below; a size above 1 means a real book exists besides
        // the placeholder.
        PldBookSelectAdapter.changeSelected(0);
        if (dataList.size() > 1) {
            errorBookName = dataList.get(0).bname;
            tblBook_bclass = dataList.get(0).bclass;
            tblBook_bgrade = dataList.get(0).bgrade;
            tbkBook_uuid = dataList.get(0).uuid;
            tblBook_bdescription = dataList.get(0).bdescription;
        }

        gv_select_error_book.setOnItemClickListener((parent, view, position, id) -> {
            Clog.v("+++++++" + position);
            // 最后一项为"新增"，点击后打开新增登记簿界面
            if (dataList.size() - 1 == position) {
                Clog.v("+++新增登记簿");
                // isnew goes out as the string "true", and the dialog closes right after starting
                // the editor.
                Intent intent = new Intent(contexts, AppPldBookEditActivity.class);
                intent.putExtra("isnew", "true");
                contexts.startActivity(intent);
                dismiss();

            } else {
                errorBookName = dataList.get(position).bname;
                tblBook_bclass = dataList.get(position).bclass;
                tblBook_bgrade = dataList.get(position).bgrade;
                tbkBook_uuid = dataList.get(position).uuid;
                tblBook_bdescription = dataList.get(position).bdescription;
                PldBookSelectAdapter.changeSelected(position);
                adapter.notifyDataSetChanged();

            }

        });
        //确定按钮点击时，把信息回调出去
        iv_error_book_determine.setOnClickListener(v -> {
            // Size 1 means only the placeholder exists, so there is nothing to confirm.
            if (dataList.size() == 1) {
                IMJToast.show("请添加登记簿！！");
            } else {
                if (clickListener != null) {
                    // Example: name Math, class 3, grade 1 and uuid u1 give "Math|3|1|u1"; the
                    // description is not included.
                    String errorBook = errorBookName + "|" + tblBook_bclass + "|"
                        + tblBook_bgrade + "|" + tbkBook_uuid;
                    clickListener.positive(errorBook);
                }
                dismiss();
            }

        });

        //取消按钮
        iv_error_book_cancel.setOnClickListener(v -> {
            // This handler does not dismiss the dialog itself.
            if (clickListener != null) {
                clickListener.positive("2");
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Attributes are set after super.show; full width with bottom gravity pins the dialog
        // along the bottom of the screen.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
    }

    public AppPldBookDialog setClickListener(BatchPrintingEditTextListen listen) {
        this.clickListener = listen;
        return this;
    }

    /**
     * 初始化数据，依次设置两个适配器，最终使用选择适配器
     *
     * @param mc 上下文
     */
    public void initData(Context mc) {
        dataList.clear();
        Cursor cursor = AppChainDBHelper.query("tblPldBook");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BeanEmbedBook beanB = new BeanEmbedBook();
                beanB.setData(cursor);
                dataList.add(beanB);
            }
            cursor.close();
        }

        // Placeholder with blank fields and the label 新增 in bclass; no uuid is assigned here.
        BeanEmbedBook beanB = new BeanEmbedBook();
        beanB.bname = " ";
        beanB.bclass = " 新增 ";
        beanB.bgrade = " ";
        beanB.bdescription = " ";
        dataList.add(beanB);

        adapter = new PldBookAdapter(dataList, mc);
        this.gv_select_error_book.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The grid ends up with PldBookSelectAdapter, the class whose static changeSelected the
        // click handlers call.
        adapter = new PldBookSelectAdapter(dataList, mc);
        this.gv_select_error_book.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives the pipe-joined selection from confirm, or "2" from cancel.
     */
    public interface BatchPrintingEditTextListen {
        void positive(String fileName);
    }
}
