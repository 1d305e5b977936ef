/*
 * Builds a full-width dialog pinned to the bottom of the screen that shows seven text items taken
 * from a string array and reports a tap as the item's index, 0 to 6, to one registered listener.
 * The constructor does all the setup: it inflates the layout, sizes the window, finds the seven
 * views, attaches click handlers and fills in the text. The caller only needs to set a listener
 * and colours and then show the dialog. Taps that arrive while no listener is set are ignored.
 */
package com.selrabex.imjyinid.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrabex.imjyinid.R;

public class BottomAnimDialog extends Dialog {

    private final Context mContext;
    /**
     * Must hold at least seven strings, because setData reads indexes 0 to 6 during construction;
     * a shorter array throws ArrayIndexOutOfBoundsException before the dialog exists.
     */
    private final String[] mItems;

    private TextView mTvItem1;
    private TextView mTvItem2;
    private TextView mTvItem21;
    private TextView mTvItem22;
    private TextView mTvItem23;
    private TextView mTvItem24;
    private TextView mTvItem3;
    /**
     * Stays null until setClickListener is called, and can be replaced at any time; each click
     * reads the current value.
     */
    private BottonAnimDialogListener mListener;

    public BottomAnimDialog(Context context, String[] items) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.mItems = items;
        // Because initView runs here, the views already exist and hold their text when the
        // constructor returns, so the colour setters can be called at once.
        initView();
    }

    private void initView() {
        View contentView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bottom_anim_dialog_layout, null);

        //设置窗体属性
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the window spans the screen width and
            // is only as tall as its content.
            params.width = -1;
            params.height = -2;
            dialogWindow.setAttributes(params);
        }
        //初始化控件
        mTvItem1 = (TextView) contentView.findViewById(R.id.tv_item1);
        mTvItem2 = (TextView) contentView.findViewById(R.id.tv_item2);
        mTvItem21 = (TextView) contentView.findViewById(R.id.tv_item21);
        mTvItem22 = (TextView) contentView.findViewById(R.id.tv_item22);
        mTvItem23 = (TextView) contentView.findViewById(R.id.tv_item23);
        mTvItem24 = (TextView) contentView.findViewById(R.id.tv_item24);
        mTvItem3 = (TextView) contentView.findViewById(R.id.tv_item3);
        //设置监听
        mTvItem1.setOnClickListener(new clickListener());
        mTvItem2.setOnClickListener(new clickListener());
        mTvItem21.setOnClickListener(new clickListener());
        mTvItem22.setOnClickListener(new clickListener());
        mTvItem23.setOnClickListener(new clickListener());
        mTvItem24.setOnClickListener(new clickListener());
        mTvItem3.setOnClickListener(new clickListener());
        // The views are looked up on the inflated view before it is attached, so setData can run
        // right after without waiting for the dialog to show.
        setContentView(contentView);
        setData();
    }

    /**
     * 设置数据
     */
    private void setData() {
        // The array order sets the screen order: items 0 and 1 go to tv_item1 and tv_item2, 2 to 5
        // go to tv_item21 to tv_item24, and 6 goes to tv_item3.
        mTvItem1.setText(mItems[0]);
        mTvItem2.setText(mItems[1]);
        mTvItem21.setText(mItems[2]);
        mTvItem22.setText(mItems[3]);
        mTvItem23.setText(mItems[4]);
        mTvItem24.setText(mItems[5]);
        mTvItem3.setText(mItems[6]);
    }

    /**
     * 设置第一个Item字体颜色
     */
    public void setItem1TextColor(int col) {
        if (mTvItem1 != null) {
            mTvItem1.setTextColor(col);
        }
    }

    /**
     * 设置第二个Item字体颜色
     */
    public void setItem2TextColor(int col) {
        if (mTvItem2 != null) {
            mTvItem2.setTextColor(col);
        }
    }

    /**
     * 设置第三个Item字体颜色
     */
    public void setItem3TextColor(int col) {
        if (mTvItem3 != null) {
            mTvItem3.setTextColor(col);
        }
    }

    /**
     * 设置监听
     */
    public void setClickListener(BottonAnimDialogListener listener) {
        mListener = listener;
    }

    /**
     * Turns the id of the tapped view into the same index that setData used for its text. For
     * example, a tap on tv_item22 reports 3, the index of the string it shows.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_item1:
                    if (mListener != null) {
                        mListener.onItemListener(0);
                    }
                    break;
                case R.id.tv_item2:
                    if (mListener != null) {
                        mListener.onItemListener(1);
                    }
                    break;
                case R.id.tv_item21:
                    if (mListener != null) {
                        mListener.onItemListener(2);
                    }
                    break;
                case R.id.tv_item22:
                    if (mListener != null) {
                        mListener.onItemListener(3);
                    }
                    break;
                case R.id.tv_item23:
                    if (mListener != null) {
                        mListener.onItemListener(4);
                    }
                    break;
                case R.id.tv_item24:
                    if (mListener != null) {
                        mListener.onItemListener(5);
                    }
                    break;
                case R.id.tv_item3:
                    if (mListener != null) {
                        mListener.onItemListener(6);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //定义回调接口
    public interface BottonAnimDialogListener {
        /**
         * position is the index of the tapped item in the array given to the constructor.
         */
        void onItemListener(int position);
    }
}
