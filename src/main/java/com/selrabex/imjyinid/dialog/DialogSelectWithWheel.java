/*
 * Two-digit number picker running from 0 to 99. Two cyclic wheels, each holding 0–9, show the tens
 * and ones digits. The constructor splits the starting value into d10 and d1, and onCreate places
 * the wheels on those digits. Change listeners keep the two fields in step while the wheels turn.
 * Confirm recombines them and passes the result to the listener, while cancel just dismisses.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.wheelview.NumericWheelAdapter;
import com.selrabex.imjyinid.imjwidget.wheelview.OnWheelChangedListener;
import com.selrabex.imjyinid.imjwidget.wheelview.WheelView;

public class DialogSelectWithWheel extends Dialog {
    private DialogSelectWithWheelClickListener clickListener;
    private int m_value,d1,d10;
    private String m_title;
    public Dialog dialog;

    WheelView wv_1,wv_10;

    public DialogSelectWithWheel(Context context, String title, int value) {
        this(context, R.style.RoundCornerDialog);
        this.m_value=value;
        m_title=title;
        // For example, a value of 47 gives d10 = 4 and d1 = 7. A value above 99, such as 123,
        // gives d10 = 12, which lies outside the wheel's 0–9 range.
        d10=value/10;
        d1=value%10;
    }

    public DialogSelectWithWheel(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_bywheel);

        final Window mWindow = getWindow();
        if (mWindow == null) {
            return;
        }

        IMJView.setOnclicker(this,R.id.tv_cancel, onClicker);
        IMJView.setOnclicker(this, R.id.tv_confirm,onClicker);
        // 初始化
        wv_10 = (WheelView) findViewById(R.id.wv_10);
        wv_10.setAdapter(new NumericWheelAdapter(0, 9));
        wv_10.setCyclic(true);
        wv_10.setCurrentItem(d10);

        wv_1 = (WheelView) findViewById(R.id.wv_1);
        wv_1.setAdapter(new NumericWheelAdapter(0, 9));
        wv_1.setCyclic(true);
        wv_1.setCurrentItem(d1);

        OnWheelChangedListener listener_10 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The adapter starts at 0, so the wheel index newValue is the digit itself.
                d10=0+newValue;
            }
        };

        OnWheelChangedListener listener_1 = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                d1=0+newValue;
            }
        };

        wv_10.addChangingListener(listener_10);
        wv_1.addChangingListener(listener_1);
        wv_10.TEXT_SIZE=60;
        wv_1.TEXT_SIZE=60;
    }

    @Override
    public void show() {
        super.show();
        // 设置宽度为屏宽的3/4、位置靠近屏幕底部居中
        final Window window = this.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // A 1080×1920 screen gives 810×480 px, with the window drawn at 89% opacity.
            lp.width = UnitConvert.mScreenWidth*3/ 4;
            lp.height = UnitConvert.mScreenHeight/4;
            lp.alpha = 0.89f;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        }
        this.setCanceledOnTouchOutside(true);
    }

    public DialogSelectWithWheel setClickListener(DialogSelectWithWheelClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_confirm) {
                // Recombines the digits, so d10 = 4 and d1 = 7 send 47. The value is built from
                // the wheel digits, not from m_value.
                if (clickListener!=null) clickListener.positive(d10*10+d1);
                dismiss();
            } else if (id == R.id.tv_cancel) {
                dismiss();
            }
        }
    };

    public interface DialogSelectWithWheelClickListener {
        public void positive(int value);
    }
}
