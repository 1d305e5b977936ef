/*
 * Dialog that imports a local file into one table of the hosting activity's app database. The path
 * button opens a single-file picker, and the picked path is written into tv_path. The picker's
 * result reaches it through the host activity's onActivityResult. Confirm, or the load-in icon,
 * reads tv_path, turns the file into a DataTable and saves every row into the table named at
 * construction. The context must be a UserAppDataMngActivity, because sizing, picking and saving
 * all cast it.
 */
package com.selrabex.imjyinid.u_appchain.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hzc.widget.picker.file.FilePicker;
import com.hzc.widget.picker.file.FilePickerUiParams;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJFile2Datatable;

import java.io.File;

public class DialogImportFileToDB extends Dialog implements View.OnClickListener {
    /**
     * Cast to Activity for the window manager and the picker, and to UserAppDataMngActivity for
     * the target database name.
     */
    Context m_context;
    String m_tblname;
    TextView tv_path;
    TextView tv_dbtype;
    TextView tv_dbpath;
    CheckBox chk_auto;

    public DialogImportFileToDB( Context context,String tblname) {
        super(context);
        m_context = context;
        m_tblname = tblname;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_import_to_table);
        IMJView.setOnclicker(this, R.id.ib_path, this);
        tv_path = (TextView) findViewById(R.id.tv_path);
        tv_dbtype = (TextView) findViewById(R.id.tv_dbtype);
        tv_dbpath = (TextView) findViewById(R.id.tv_dbpath);
        chk_auto = (CheckBox) findViewById(R.id.chk_auto);
        IMJView.setOnclicker(this, R.id.iv_loadin, this);

        // The dialog takes 90% of each screen dimension; on a 1080x2340 display that is 972x2106,
        // integer-truncated.
        Display defaultDisplay = ((Activity) m_context).getWindowManager ().getDefaultDisplay ();
        final Window window = this.getWindow ();
        if (window != null) {
            window.setGravity (Gravity.CENTER);
            WindowManager.LayoutParams wlp = window.getAttributes ();
            defaultDisplay.getSize (new Point ());
            Point szWindow = new Point ();
            defaultDisplay.getSize (szWindow);
            wlp.width = szWindow.x * 9 / 10;
            wlp.height = szWindow.y * 9 / 10;
            getWindow ().setAttributes (wlp);
        }

        // Outside taps do not close the dialog; only Cancel does.
        this.setCanceledOnTouchOutside(false);
        IMJView.setOnclicker(this,R.id.btnCancel,this);
        IMJView.setOnclicker(this,R.id.btnConfirm,this);
        IMJView.setOnclicker(this,R.id.tv_name,this);
        IMJView.setOnclicker(this,R.id.tv_title,this);
        IMJView.setOnclicker(this,R.id.tv_type,this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here, such as tv_name, tv_title and tv_type, fall through to default
        // and do nothing.
        switch (v.getId()) {
            // Both save triggers pass null, so the path always comes from tv_path; the dialog
            // stays open after saving.
            case R.id.btnConfirm:
                doSaveFileToDB(null);
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.ib_path:
                selectFileFromLocal();
                break;
            case R.id.iv_loadin:
                doSaveFileToDB(null);
                break;

            default:
                break;

        }
    }
    private void selectFileFromLocal(){
        // The picker starts in a relative "sdcard/123/" folder and allows one file. Its result is
        // routed back by the host's onActivityResult forwarding to FilePicker.onActivityResult.
        FilePicker.build ((Activity) m_context, 1014)
                .setOpenFile (new File("sdcard/123/"))
                .setPickFileType (FilePickerUiParams.PickType.FILE)
                .setSinglePick (new FilePicker.OnSinglePickListener () {
                    @Override
                    public void pick(File filePath) {
                        Clog.v ("完成选择");
                        IMJToast.show ("单选 : " + filePath.getAbsolutePath ());
                        // tv_path is the only place the chosen path is kept; doSaveFileToDB reads
                        // it back.
                        tv_path.setText(filePath.getAbsolutePath ());
                    }
                    @Override
                    public void cancel() {
                        Clog.v ("取消选择");
                        IMJToast.show ("取消选择了");
                    }
                }).open ();
    }
    /**
     * A non-empty fpth overrides the path shown in tv_path. The DataTable is pointed at the host's
     * m_appdbname and this dialog's table before saveAllToDB writes all its rows.
     */
    private void doSaveFileToDB(String fpth){
        DataTable dt=null;
        String filepth = tv_path.getText().toString();
        filepth=IMJString.isEmpty(fpth)?filepth:fpth;
        dt= IMJFile2Datatable.loadDataTable(filepth);
        dt.setDB(((UserAppDataMngActivity) m_context).m_appdbname, m_tblname, 1);
        dt.saveAllToDB();


    }
}
