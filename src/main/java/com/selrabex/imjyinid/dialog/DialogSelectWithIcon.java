/*
 * Bottom-anchored dialog showing a grid of icon-and-text items. Tapping an item reports that
 * item's int value to the click listener and then dismisses. The three-argument constructor stores
 * the title and the IconItem list. onCreate turns each IconItem into a map with getData and binds
 * the maps to the grid through a SimpleAdapter, and show() then stretches the window to full width
 * at one third of the screen height. Either listener type can be set fluently, and the
 * ClickListener form is adapted to the other interface.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjyinid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSelectWithIcon extends Dialog {
    private DialogSelectWithIconClickListener clickListener;
    private String mTitle;
    public Dialog dialog;
    /**
     * Grid order equals list order. Only the three-argument constructor sets this field, so a
     * dialog made with just a theme leaves it null and getData fails in onCreate.
     */
    private List<IconItem> mIcons;
    private List<Map<String, Object>> data_list;

    public DialogSelectWithIcon(Context context, String title, List<IconItem> icons) {
        this(context, R.style.ActionSheetDialogStyle);
        this.mTitle=title;
        this.mIcons=icons;
    }

    public DialogSelectWithIcon(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_withicon);

        final Window mWindow = getWindow();
        // Without a window the title and grid are never bound.
        if (mWindow == null) {
            return;
        }
        // 初始化
        TextView tv_title=findViewById(R.id.title);
        if (tv_title!=null) {
            tv_title.setText(mTitle);
        }

        GridView gridView = (GridView)findViewById(R.id.gridView);
        data_list = new ArrayList<Map<String, Object>>();
        getData();
        // These keys must match the ones getData puts in each map. SimpleAdapter shows the int
        // under "image" as a drawable resource and the String under "text" as text.
        String [] from ={"image","text"};
        int [] to = {R.id.image,R.id.text};
        SimpleAdapter sim_adapter = new SimpleAdapter(getContext(), data_list, R.layout.itemicon, from, to);
        gridView.setAdapter(sim_adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener !=null) {
                    // position is valid as an index into mIcons because data_list was built from
                    // it in the same order.
                    clickListener.positive(mIcons.get(position).value);
                }
                // The dialog closes on any tap, whether or not a listener is set.
                dismiss();
            }
        });
    }

    /**
     * Appends to data_list rather than replacing it, so a second call would duplicate every item.
     * It returns the same list it fills.
     */
    public List<Map<String, Object>> getData() {
        for (int i =0;i<mIcons.size();i++){
            Map<String, Object> map =new HashMap<String, Object>();
            map.put("image", mIcons.get(i).imageRes);
            map.put("text", mIcons.get(i).text);
            data_list.add(map);
        }
        return data_list;
    }

    @Override
    public void show() {
        // The layout parameters are applied after super.show(). With a 1920 px
        // UnitConvert.mScreenHeight the height is 1920/3 = 640 px, using integer division.
        super.show();
        // 设置宽度为屏宽、位置靠近屏幕底部
        final Window window = this.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = UnitConvert.mScreenHeight / 3;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
        }
        this.setCanceledOnTouchOutside(true);
    }

    public DialogSelectWithIcon setClickListener(DialogSelectWithIconClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public DialogSelectWithIcon setClickListener(ClickListener listener) {
        // A null listener stays null, so the null check in the item click still skips the call.
        // Otherwise the method reference forwards the value unchanged.
        this.clickListener = listener == null ? null : listener::onClick;
        return this;
    }

    public interface DialogSelectWithIconClickListener {
        public void positive(int value);
    }

    /** Told the value of the icon item that was tapped. */
    public interface ClickListener {
        void onClick(int value);
    }

    public static class IconItem {
        public String text;
        public int imageRes;
        /**
         * Private, but readable from the enclosing dialog's click handler.
         */
        private int value;

        public IconItem(int value, String text, int imageRes) {
            this.value=value;
            this.text = text;
            this.imageRes = imageRes;
        }
    }
}
