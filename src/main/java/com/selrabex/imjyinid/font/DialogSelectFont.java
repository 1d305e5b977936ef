/*
 * Shows a bottom-anchored dialog that lists fonts and hands the picked name back through an
 * OnDialogReturn. exec builds and shows it, and on the first show onCreate fills the list from the
 * installed font keys plus the files in the font folder. Picking a row passes its displayed name
 * to onPositiveReturn and closes the dialog, while the settings icon opens FontManagerActivity.
 */
package com.selrabex.imjyinid.font;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjprintutils.IMJPrintFonts;
import com.selrabex.imjlib.imjprintutils.font.FontInfo;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialogSelectFont extends Dialog {

    private OnDialogReturn m_onReturn;
    private Context m_context;

    private ListView local_listView;
    private ImageView imgsetting;
    List<FontInfo> locallist = new ArrayList<>();
    boolean refresh = true;//首次加载

    /**
     * Dialog runs onCreate on the first show, so the list is built only once show is called.
     */
    public static void exec(final Context context, OnDialogReturn onDialogReturn) {
        DialogSelectFont dialog = new DialogSelectFont(context, onDialogReturn);
        dialog.show();
    }

    public DialogSelectFont(Context context, OnDialogReturn onDialogReturn) {
        super(context, R.style.RoundCornerDialog);
        m_context = context;
        m_onReturn = onDialogReturn;
    }


    /**
     * 初始化界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_font);
        local_listView = (ListView) findViewById(R.id.lv_list);

        imgsetting = (ImageView) findViewById(R.id.imgsetting);
        // Must follow the findViewById calls above, because loadLocalFonts sets the adapter on
        // local_listView.
        loadLocalFonts(true);

        this.setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Back or an outside touch dismisses without calling m_onReturn, so the caller gets no
        // result.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                DialogSelectFont.this.dismiss();
            }
        });
        // Anchors the window to the bottom centre, sizes it to its content and makes it slightly
        // see-through; a null window keeps the style defaults.
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; //宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //高度
            lp.alpha = 0.89f; // 透明度
            dialogWindow.setAttributes(lp);

        }
        imgsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a "from" extra, so FontManagerActivity shows its back-home title
                // and its local rows do not act as a picker.
                Intent intent = new Intent();
                intent.setClass(m_context, FontManagerActivity.class);
                m_context.startActivity(intent);

            }
        });
    }


    /**
     * Rebuilds locallist from scratch on each call: first every key of
     * IMJPrintFonts.installedFonts, then each file in the font folder, each as a FontInfo holding
     * only "name".
     */
    void loadLocalFonts(boolean isreload) {
        refresh = false;
        locallist = new ArrayList<>();
        for (String item : IMJPrintFonts.installedFonts.keySet()) {
            FontInfo data = new FontInfo();
            data.put("name", item);
            locallist.add(data);
        }
        String path = IMJConfig.getFontPath();
        File folder = new File(path);
        if (folder.exists()) {
            for (File file : folder.listFiles()) {
                FontInfo data = new FontInfo();
                String filename = file.getName();
                // Names ending in png, xml, bin or DOT are skipped, so "Song.ttf" is listed but
                // "Song.bin" is not.
                if(filename.endsWith("png")||filename.endsWith("xml")||filename.endsWith("bin")||filename.endsWith("DOT"))continue;
                data.put("name", filename);
                locallist.add(data);
            }
        }

        // No "id" key is set, so FontSimpleAdapter binds every row as a local font, and since this
        // context is not a FontManagerActivity no delete button appears.
        FontSimpleAdapter adapter = new FontSimpleAdapter(
                this.m_context,
                locallist,
                R.layout.listview_fonts,
                new String[]{"name"},
                new int[]{R.id.tvName}
        );
        local_listView.setAdapter(adapter);
        // The name is read back from the row's tvName rather than from locallist; with no
        // m_onReturn a tap does nothing and the dialog stays open.
        local_listView.setOnItemClickListener((parent, view, position, id) -> {
            if (m_onReturn != null) {
                TextView name = (TextView) view.findViewById(R.id.tvName);
                String rt = name.getText().toString();
                m_onReturn.onPositiveReturn(rt);
                this.dismiss();
            }
        });
    }

    /**
     * Sums each row's unconstrained measured height plus one divider per gap, e.g. three 40px rows
     * with 2px dividers give 120 + 2*2 = 124. The list must already have LayoutParams, which it
     * gets once attached to a parent.
     */
    static void setListViewHeight(SimpleAdapter adapter, ListView listView) {
        int allHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View adapterView = adapter.getView(i, null, listView);
            adapterView.measure(0, 0);
            allHeight += adapterView.getMeasuredHeight();
        }
        //重要的是下面一句，将item中的高度加上分隔线的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = allHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

}
