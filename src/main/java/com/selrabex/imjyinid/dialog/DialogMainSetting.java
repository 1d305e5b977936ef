/*
 * Lets the user set how the main label list is sorted and filtered: a sort order, a sort key and a
 * condition string. Each change writes the matching IMJEditorGlobal field, persists it with IMJIni
 * under MAIN_ORDER, MAIN_KEY or MAIN_WHERE, and calls sendBroadcastChangeLabels with an empty
 * string. The dialog sits at the bottom of the screen, and init fills its controls from the
 * globals during onCreate.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;

import java.util.ArrayList;
import java.util.List;

public class DialogMainSetting extends Dialog {
    private Activity      context;
    public DialogMainSetting(Context context) {
        super(context, R.style.RoundCornerDialog);
        // The cast needs an Activity; any other Context throws ClassCastException here.
        this.context = (Activity) context;
    }
    public void Hide() {
        // hide() only hides the window; dismiss() then removes it.
        this.hide();
        this.dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_setting);
        init();
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            // Nine tenths of the stored screen width, rounded down by integer division: 1080 gives
            // 972.
            wl.width = UnitConvert.mScreenWidth * 9 / 10;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.alpha = 0.9f; // 设置透明度
            // A dim amount of 0 leaves the content behind the dialog undimmed.
            wl.dimAmount = 0f;
            dialogWindow.setAttributes(wl);
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        }
    }
    IMJMultiCheckView  mc_sortmode;
    IMJComboBox combo_key;
    private void init() {
        IMJView.setOnclicker(this, R.id.confirm, onClicker);
        mc_sortmode=(IMJMultiCheckView) findViewById(R.id.mc_sortmode);
        mc_sortmode.setOnValueChangedListener(new OnValueChangedListener(){
            @Override
            public void onLimitReached(View v) {
            }
            @Override
            public void onValueChanged(View v, Object oldvalue, Object newvalue, boolean bHuman) {
                // Changes with bHuman false are dropped before anything is stored or broadcast.
                if(bHuman==false) return;
                IMJEditorGlobal.gl_main_order=(int)newvalue;
                IMJIni.getInstance().setInt("MAIN_ORDER", IMJEditorGlobal.gl_main_order).commit();
                IMJEditorPrintHelper.sendBroadcastChangeLabels("");
            }});
        combo_key=(IMJComboBox) findViewById(R.id.combo_key);
        
        // Positions in this list are the indexes the combo reports: picking index 2 sets the key
        // to "LabelSize".
        List<String> mdata = new ArrayList<String>() ;
        mdata.add("_id");
        mdata.add("LabelName");
        mdata.add("LabelSize");
        mdata.add("createdate");
        combo_key.setData(mdata);
        combo_key.setListViewOnClickListener(i->{
            IMJEditorGlobal.gl_main_key=mdata.get(i);
            IMJEditorPrintHelper.sendBroadcastChangeLabels("");
            IMJIni.getInstance().setStr("MAIN_KEY", IMJEditorGlobal.gl_main_key).commit();});
        // The controls start from the current global values rather than reading IMJIni directly.
        mc_sortmode.setSelection(IMJEditorGlobal.gl_main_order);

        combo_key.setText(IMJEditorGlobal.gl_main_key);

        IMJEditTextView tv_condition=(IMJEditTextView) findViewById(R.id.tv_condition);
        tv_condition.setText(IMJEditorGlobal.gl_main_where);
        tv_condition.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onLimitReached(View v) {
            }
            @Override
            public void onValueChanged(View v, Object oldvalue, Object newvalue, boolean bHuman) {
                if(bHuman==false) return;
                // The condition text is stored as entered, with no checking of its content.
                IMJEditorGlobal.gl_main_where=(String) newvalue;
                IMJIni.getInstance().setStr("MAIN_WHERE", IMJEditorGlobal.gl_main_where).commit();
                IMJEditorPrintHelper.sendBroadcastChangeLabels("");
            }});

        IMJView.setOnclicker(this, R.id.title_mainicon, onClicker);
        IMJView.setOnclicker(this, R.id.iv_confirm, onClicker);
    }
    
    /**
     * Initialised with the instance, before onCreate, so init can register it; the confirm icon
     * broadcasts once more before hiding, while the title icon only hides.
     */
    View.OnClickListener onClicker=(v)->{
        switch(v.getId()){
        case R.id.iv_confirm:
            IMJEditorPrintHelper.sendBroadcastChangeLabels("");
            hide();
            break;
        case R.id.title_mainicon:
            hide();
            break;
        }
    };
}
