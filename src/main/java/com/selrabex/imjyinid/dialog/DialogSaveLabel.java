/*
 * Shows a dialog for naming and saving the label currently open in the editor, keeping all dialog
 * state in static fields that each Show call overwrites. Show records the label id and a
 * completion handler, inflates the layout, and wires the ok and cancel buttons to shared click and
 * touch listeners. Ok runs doSave, which validates the name against existing labels, writes the
 * label to a file under the current user or zone, and on success updates the in-memory label,
 * requests a sync, redraws the editor view and signals the handler with message 1.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;

public class DialogSaveLabel {
    /**
     * Notified with message 1 only after a successful save; may be null.
     */
    static Handler mokHandler;
    /**
     * Id of the label being saved. Empty means a new label that gets a fresh UUID on save.
     */
    static String mLid;
    private static Dialog dlg;
    static EditText ed_name;
    static RadioGroup labelSaveStyle;
    static TextView tv_ok;
    static TextView tv_cancel;
    static TextView tv_retry;
    /**
     * Only one dialog is tracked, because dlg and the widget fields are static. A second Show
     * replaces the references the listeners use. The context must be an Activity, since it is cast
     * to read the display size.
     */
    public static void Show(Context context, String fname, String lid, Handler handler) {
        Hide();

        mokHandler = handler;
        mLid = lid;
        LayoutInflater layout = LayoutInflater.from(context);
        View dialogView = layout.inflate(R.layout.dialog_labelsave, null);
        ed_name = (EditText) dialogView.findViewById(R.id.editLabelName);
        ed_name.setText(fname);
        dlg = new Dialog(context, R.style.RoundCornerDialog);
        dlg.setContentView(dialogView);
        // The window is resized after show(). The width is 80% of the display width, so on a
        // 1080-pixel-wide display the dialog is 864 pixels wide.
        dlg.show();
        Window window=dlg.getWindow();
        if (window!=null){
            Display display =((Activity)context).getWindowManager().getDefaultDisplay();
            Point out =new Point();
            display.getSize(out);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width=(int)(out.x*0.8f);
            params.height= WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        tv_ok = (TextView) dialogView.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        labelSaveStyle = (RadioGroup) dialogView.findViewById(R.id.rgpFileStyle);
        dlg.setCancelable(true);

        tv_ok.setOnClickListener(onClick);
        tv_cancel.setOnClickListener(onClick);

        tv_ok.setOnTouchListener(onTouch);
        tv_cancel.setOnTouchListener(onTouch);
    }

    public static void Hide() {
    }
    static View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.tv_ok:
                    doSave();
                    break;
                case R.id.tv_cancel:
                    dlg.dismiss();
                    break;
            }
        }
    };

    /**
     * Down fills the pressed button with the header colour and white text, and up restores the
     * frame with header-coloured text. It returns false so the click listener still receives the
     * tap.
     */
    static View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    int dColorHeader = v.getContext().getResources().getColor(R.color.colorHeader,null);
                    switch (v.getId())
                    {
                        case R.id.tv_ok:
                            tv_ok.setBackgroundResource(R.drawable.roundrect_leftbottom_fill_colorheader);
                            tv_ok.setTextColor(Color.WHITE);
                            break;
                        case R.id.tv_cancel:
                            tv_cancel.setBackgroundResource(R.drawable.roundrect_rightbottom_fill_colorheader);
                            tv_cancel.setTextColor(Color.WHITE);
                            break;
                        case R.id.tv_retry:
                            tv_retry.setBackgroundResource(R.drawable.rect_fill_colorheader);
                            tv_retry.setTextColor(Color.WHITE);
                            break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    dColorHeader = v.getContext().getResources().getColor(R.color.colorHeader,null);
                    switch (v.getId())
                    {
                        case R.id.tv_ok:
                            tv_ok.setBackgroundResource(R.drawable.roundrect_leftbottom_frame_colorheader);
                            tv_ok.setTextColor(dColorHeader);
                            break;
                        case R.id.tv_cancel:
                            tv_cancel.setBackgroundResource(R.drawable.roundrect_rightbottom_frame_colorheader);
                            tv_cancel.setTextColor(dColorHeader);
                            break;
                        case R.id.tv_retry:
                            tv_retry.setBackgroundResource(R.drawable.rect_frame_colorheader);
                            tv_retry.setTextColor(dColorHeader);
                            break;
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Rejects a blank name and rejects a name already owned by a different label id. Saving again
     * under a label's own name is allowed. Only a non-null path from saveLabelModelToFile counts
     * as success.
     */
    static void doSave()
    {
        int style = 0;
        if (labelSaveStyle != null)
        {
            int radioButtonId = labelSaveStyle.getCheckedRadioButtonId();//获取选中RadioButton的id

            style = radioButtonId;
        }
        // The name is trimmed first, so a name of only spaces is treated as empty and the dialog
        // stays open.
        String lname =  ed_name.getText().toString().trim();
        if (lname.length() == 0)
        {
            IMJToast.show(R.string.Please_enter_a_label_name);
            return;
        }
        String lid = mLid;
        if (IMJString.isEmpty(lid))
        {
            // A new UUID is generated when no id was passed to Show.
            lid = IMJString.genUUID();
        }

        // The lookup result is used without a null check. A non-empty modelid means the name is
        // taken, and it blocks the save unless that id is this label's own.
        BeanModel model = IMJModelLabelDBSqlite.GetModelInfoByName(lname);
        if (model.modelid != null && model.modelid.length() > 0) {
            if (!model.modelid.equals(lid)) {
                IMJToast.show(R.string.label_name_already_exists);
                return;
            }
        }
        LabelModel lm = IMJEditorGlobal.getLabel();

        // Files go under the zone from IMJConfig unless a user is logged in, in which case the
        // user id is used.
        String uid = IMJConfig.zone;
        if (AppIMJEditor.getInst().isLogin())
        {
            uid = AppIMJEditor.getInst().getUid();
        }
        String path = IMJModelLabelDBExt.saveLabelModelToFile(lm, uid, lid, lname, style);
        if (path == null) {
            IMJToast.show(R.string.Save_label_failed);
            dlg.dismiss();
        }
        else {
            IMJToast.show("保存成功"+path);
            // Name and id are copied into the editor's label only after the file write succeeds,
            // so a failed save leaves the in-memory label unchanged.
            lm.LabelName = lname;
            lm.ModelId = lid;
            dlg.dismiss();

            ThreadSyncData.notifySync("标签");

            IMJEditorGlobal.g_editview.reshowLabel();
            if (mokHandler != null)
            {
                mokHandler.sendEmptyMessage(1);
            }
        }
    }
}
