/*
 * Builds a bottom-anchored dialog for starting a new label and hands the chosen settings to
 * LabelEditActivity. The dialog collects a name, width and height, paper type, print direction, an
 * optional tail (position and length) and an RFID flag. Clicks on the paper-type and direction
 * rows only record an int and repaint the row backgrounds. The tail switch and RFID switch update
 * their own state as they change. Nothing is sent until confirm, which resolves the name against
 * the persisted LABELCOUNT counter, starts the editor with every value as an Intent extra, and
 * dismisses.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJMultiCheckView;
import com.selrabex.imjyinid.imjwidget.IMJQuantityEdit;
import com.selrabex.imjyinid.setting.KeyBoardShowListener;
import com.selrabex.imjyinid.ui.LabelEditActivity;

public class DialogNewModel extends Dialog implements View.OnClickListener {

    /**
     * Cast to Activity in the constructor, so the dialog can only be built from an Activity
     * context; it is used for string lookup and to start the editor.
     */
    private Activity context;
    /**
     * Default name proposed when the dialog opens, computed without advancing the stored counter.
     */
    private String tempName;
    private EditText et_name;
    private IMJQuantityEdit  et_tag_width,et_tag_height;
    private LinearLayout ll_interstitial_paper;
    private LinearLayout ll_black_label_paper;
    private LinearLayout ll_continuous_paper;
    private LinearLayout ll_fixed_hole_paper;
    private LinearLayout ll_normal;
    private LinearLayout ll_turn_right;
    private LinearLayout ll_reversal;
    private LinearLayout ll_turn_left;
    private SwitchCompat switchHasTail;
    private SwitchCompat switch_Rfid;
    /**
     * Mirrors switch_Rfid through its listener and is read only when the Intent is built.
     */
    private boolean isCreateRFID;
    private IMJQuantityEdit qv_taillength;
    private IMJMultiCheckView mctailpos;
    /**
     * Print direction sent as "rotation": 0 normal, 1 turn right, 2 reversal, 3 turn left, as set
     * in onClick; starts at normal.
     */
    private int printDirect=0;
    /**
     * Paper type sent as "papertype": 0 continuous, 1 black label, 2 interstitial; starts at
     * interstitial.
     */
    private int paperType=2;
    RelativeLayout ll_body;
    public DialogNewModel(Context context)
    {
        super(context, R.style.RoundCornerDialog);
        // Must be assigned before getDefName runs, because getDefName reads the label prefix
        // through context.getString.
        this.context=(Activity) context;
        tempName=getDefName(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newmodel);
        init();
        Window window=getWindow();
        if (window!=null){
            // Full width and content height, combined with bottom gravity, make the dialog appear
            // as a bottom sheet.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width=WindowManager.LayoutParams.MATCH_PARENT;
            params.height=WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        }
        // Hide the body while the name field is being edited with the keyboard shown
        KeyBoardShowListener kb = new KeyBoardShowListener(context);
        // While the keyboard is up for the name field, the body is hidden so the name stays
        // visible; any other keyboard or focus change brings the body back.
        kb.setKeyboardListener(shown -> {
            if(et_name.hasFocus()&&shown){
                ll_body.setVisibility(View.GONE);
            }else{
                if(ll_body.getVisibility()!=View.VISIBLE) {
                    ll_body.setVisibility(View.VISIBLE);
                }
            }
        },context);
    }

    public void init() {
        ll_body=findViewById(R.id.ll_body);
        et_name=(EditText) findViewById(R.id.et_name);
        et_name.setOnEditorActionListener((v, actionId, event) -> {
            return false;
        });
        et_tag_width	= (IMJQuantityEdit) findViewById(R.id.et_tag_width);
        et_tag_height	= (IMJQuantityEdit) findViewById(R.id.et_tag_height);
        // The setOnclicker helper both returns the view and routes its clicks to onClick, so each
        // row's id must have a case there.
        ll_interstitial_paper=(LinearLayout) IMJView.setOnclicker(this,R.id.ll_interstitial_paper,this);
        ll_black_label_paper=(LinearLayout) IMJView.setOnclicker(this,R.id.ll_black_label_paper,this);
        ll_continuous_paper=(LinearLayout) IMJView.setOnclicker(this,R.id.ll_continuous_paper,this);
        ll_fixed_hole_paper=(LinearLayout) IMJView.setOnclicker(this,R.id.ll_fixed_hole_paper,this);
        ll_normal=(LinearLayout) IMJView.setOnclicker(this,R.id.ll_normal,this);
        ll_turn_right=(LinearLayout) IMJView.setOnclicker(this,R.id.ll_turn_right,this);
        ll_reversal=(LinearLayout) IMJView.setOnclicker(this,R.id.ll_reversal,this);
        ll_turn_left=(LinearLayout) IMJView.setOnclicker(this,R.id.ll_turn_left,this);
        LinearLayout ll_tail = (LinearLayout) findViewById(R.id.ll_tail);
        ScrollView ll_scroll = (ScrollView) findViewById(R.id.ll_scroll);
        // Tail settings start hidden and are only revealed by the tail switch.
        ll_tail.setVisibility(View.GONE);
        switch_Rfid = (SwitchCompat) findViewById(R.id.switch_Rfid);
        switch_Rfid.setOnCheckedChangeListener((buttonView, isCheck) -> {
            isCreateRFID=isCheck;
        });
        switchHasTail = (SwitchCompat) findViewById(R.id.switch_hastail);
        switchHasTail.setOnCheckedChangeListener((buttonView, isCheck) -> {
            ll_tail.setVisibility(isCheck?View.VISIBLE:View.GONE);
            if(isCheck) {
                // The scroll is posted so it runs after the newly visible tail section has been
                // laid out; scrolling at once would stop short of the new content.
                new Handler().post(() -> {
                    ll_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                });
            }
        });
        qv_taillength = (IMJQuantityEdit) findViewById(R.id.et_tail_length);
        mctailpos = (IMJMultiCheckView) findViewById(R.id.mctailpos);

        IMJView.setOnclicker(this,R.id.ll_cancel,this);
        IMJView.setOnclicker(this,R.id.ll_preview,this);
        IMJView.setOnclicker(this,R.id.ll_confirm,this);

        // Only cancel and preview get the touch feedback; confirm keeps its static background.
        IMJView.ViewSetOnTouch(this,R.id.ll_cancel,onMyTouch);
        IMJView.ViewSetOnTouch(this,R.id.ll_preview,onMyTouch);

        // The proposed name is pre-selected so that typing replaces it entirely.
        et_name.setText(tempName);
        et_name.selectAll();
        // Starting values are 80 by 50 with a 40 tail length, in whatever unit IMJQuantityEdit
        // uses.
        et_tag_width.setQuantity(80.0f);
        et_tag_height.setQuantity(50.0f);
        qv_taillength.setQuantity(40.0f);
    }
    /**
     * Returns the label string resource, "_", and the LABELCOUNT value (default 1). When bSave is
     * true it also stores count+1. For example, with a stored count of 3 it returns "<label>_3",
     * and the next call returns "<label>_4" only if this one saved.
     */
    private String getDefName(boolean bSave){
        IMJIni ini=IMJIni.getInstance();
        int iCnt=ini.getInt("LABELCOUNT",1);
        Clog.v("LABELCOUNT:"+iCnt);
        if(bSave)
            ini.setInt("LABELCOUNT",iCnt+1).commit();
        return context.getString(R.string.label)+"_"+iCnt;
    }

    /**
     * Repaints the pressed view on down, move and up. It returns false so the touch is not
     * consumed and onClick still fires.
     */
    View.OnTouchListener onMyTouch=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.color.colorBlack);
                    break;
                case MotionEvent.ACTION_MOVE:
                    v.setBackgroundResource(R.color.colorBody);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundResource(R.color.colorBody2);
                    break;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_cancel:
                dismiss();
                break;
            case R.id.ll_confirm:
                String label_name=et_name.getText().toString();
                et_tag_width.chkInputValid();
                et_tag_height.chkInputValid();
                qv_taillength.chkInputValid();
                // The counter advances only when the default name is used. That happens when the
                // field is empty, so the next default is generated and saved, or when the typed
                // text equals the current default. For example, with a count of 3 and the name
                // left as "<label>_3", the count becomes 4, so the next dialog proposes
                // "<label>_4". Custom names leave it unchanged.
                if(IMJString.isEmpty(label_name)){
                    label_name=getDefName(true);
                }else if(label_name.equals(getDefName(false))) {
                    getDefName(true);
                }
                // The quantity fields are checked before their values are read for the Intent.
                newAndeditLabel(label_name,et_tag_width.getQuantity(),et_tag_height.getQuantity(),switchHasTail.isChecked(),mctailpos.getSelection(),qv_taillength.getQuantity());
                dismiss();
                break;
            case R.id.ll_normal:
                // Each direction case repaints all four rows, filling the chosen one and framing
                // or clearing the rest, then records its code in printDirect.
                ll_normal.setBackgroundResource(R.drawable.rectroundleft_fill_colorheader);
                ll_turn_right.setBackgroundColor(Color.TRANSPARENT);
                ll_reversal.setBackgroundColor(Color.TRANSPARENT);
                ll_turn_left.setBackgroundResource(R.drawable.rectroundright_frame_colorheader);
                printDirect=0;
                break;
            case R.id.ll_turn_right:
                ll_normal.setBackgroundResource(R.drawable.rectroundleft_frame_colorheader);
                ll_turn_right.setBackgroundResource(R.color.colorHeader);
                ll_reversal.setBackgroundColor(Color.TRANSPARENT);
                ll_turn_left.setBackgroundResource(R.drawable.rectroundright_frame_colorheader);
                printDirect=1;
                break;
            case R.id.ll_reversal:
                ll_normal.setBackgroundResource(R.drawable.rectroundleft_frame_colorheader);
                ll_turn_right.setBackgroundColor(Color.TRANSPARENT);
                ll_reversal.setBackgroundResource(R.color.colorHeader);
                ll_turn_left.setBackgroundResource(R.drawable.rectroundright_frame_colorheader);
                printDirect=2;
                break;
            case R.id.ll_turn_left:
                ll_normal.setBackgroundResource(R.drawable.rectroundleft_frame_colorheader);
                ll_turn_right.setBackgroundColor(Color.TRANSPARENT);
                ll_reversal.setBackgroundColor(Color.TRANSPARENT);
                ll_turn_left.setBackgroundResource(R.drawable.rectroundright_fill_colorheader);
                printDirect=3;
                break;
            case R.id.ll_continuous_paper:
                // Each paper case repaints the three paper rows, marking the chosen one solid, and
                // records its code in paperType.
                ll_continuous_paper.setBackgroundResource(R.drawable.mc_blue_solid_left);
                ll_black_label_paper.setBackgroundResource(R.drawable.mc_blue_stroke_middle);
                ll_interstitial_paper.setBackgroundResource(R.drawable.mc_blue_stroke_right);
                paperType=0;
                break;
            case R.id.ll_black_label_paper:
                ll_continuous_paper.setBackgroundResource(R.drawable.mc_blue_stroke_left);
                ll_black_label_paper.setBackgroundResource(R.drawable.mc_blue_solid_middle);
                ll_interstitial_paper.setBackgroundResource(R.drawable.mc_blue_stroke_right);
                paperType=1;
                break;
            case R.id.ll_fixed_hole_paper:
                ll_continuous_paper.setBackgroundResource(R.drawable.rectroundright_frame_colorheader);
                ll_black_label_paper.setBackgroundColor(Color.TRANSPARENT);
                ll_interstitial_paper.setBackgroundResource(R.drawable.rectroundleft_fill_colorheader);
                break;
            case R.id.ll_interstitial_paper:
                ll_continuous_paper.setBackgroundResource(R.drawable.mc_blue_stroke_left);
                ll_black_label_paper.setBackgroundResource(R.drawable.mc_blue_stroke_middle);
                ll_interstitial_paper.setBackgroundResource(R.drawable.mc_blue_solid_right);
                paperType=2;
                break;
            default:
                break;
        }
    }

    /**
     * Starts the editor in "new" mode. Width and height travel as strings, taillength as a float,
     * and style is 1 with a tail or 0 without. Direction, paper type and the RFID flag come from
     * fields, not parameters.
     */
    private void newAndeditLabel(String name,float width,float height,boolean hastail,int pos,float tlength) {
        Intent intent=new Intent(context, LabelEditActivity.class);
        intent.putExtra("from", "MainActivity");
        intent.putExtra("action", "new");
        intent.putExtra("lname",name);
        intent.putExtra("width",String.valueOf(width));
        intent.putExtra("height",String.valueOf(height));
        intent.putExtra("rotation",printDirect);
        intent.putExtra("style",hastail?1:0);
        intent.putExtra("tailpos",pos);
        intent.putExtra("taillength",tlength);
        intent.putExtra("papertype",paperType);
        intent.putExtra("isCreateRFID",isCreateRFID);
        context.startActivity(intent);
    }
}
