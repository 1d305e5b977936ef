/*
 * Shows the saved label templates from the local ModelInfo table in a list and returns the one the
 * user picks to the activity that started it. initview reads the user's ids and label path from
 * the application, loads matching rows into fileNameList through getUserFileList, and binds that
 * list to the adapter. A row tap and a message sent by the adapter to m_handler both end in
 * doSelect, which puts the chosen modelId into the result and closes the screen. m_type decides
 * the query filter and is read once, when initview runs from onCreate.
 */
package com.selrabex.imjyinid.u_rfid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.personal.file.ListView_ModelSelect_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RfidDlgModelSelActivity extends AppCompatActivity {

    private static final String TABLE_NAME = "ModelInfo";
    /**
     * Rows shown by the list, filled by getUserFileList and indexed by row position when a row is
     * tapped.
     */
    public List<BeanModel> fileNameList;
    public ListView_ModelSelect_Adapter adapterLocalFile;
    public String curUserLabelPath;
    public ListView lv_myfiles;
    public ImageView iv_show_no_file; //无文件时呈现
    private SQLiteDatabase mdb;
    public String m_userid;
    //1 只列出 modelId 以 aaaa 开头的模板，其他值列出全部
    int m_type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid_modelsel_activity);
        setContentView(R.layout.dialog_select_model);
        initview();
        IMJView.setOnclicker(this, R.id.goback, onClicker);
    }

    public void initview() {
        AppIMJEditor aed = (AppIMJEditor) getApplication();
        this.m_userid = aed.getEncryptUserId();
        this.curUserLabelPath = IMJConfig.getLabelPath(aed.getUid());

        this.iv_show_no_file = findViewById(R.id.iv_show_no_file);
        this.lv_myfiles = findViewById(R.id.lv_myfiles);

        // The database handle must be set before getUserFileList runs, because the query uses it.
        // The list is filled before the adapter is attached, so the first draw already has the
        // rows.
        mdb = IMJSQLite.getMDB();
        fileNameList = new ArrayList<BeanModel>();
        getUserFileList();

        adapterLocalFile = new ListView_ModelSelect_Adapter(this, fileNameList, m_handler);
        adapterLocalFile.noedit = true;
        this.lv_myfiles.setAdapter(this.adapterLocalFile);

        // Rows are separated by a 30-pixel red bar.
        lv_myfiles.setDividerHeight(30);
        Drawable drawable = new ColorDrawable(Color.RED);
        lv_myfiles.setDivider(drawable);

        this.lv_myfiles.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes fileNameList directly, and only that row's modelId is
            // handed back.
            doSelect(fileNameList.get(position).getModelId());
        });

    }

    /**
     * Returns the modelId to the caller under the extra key "result" with RESULT_OK, then closes
     * this screen.
     */
    private void doSelect(String modelId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", modelId);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void getUserFileList() {
        this.fileNameList.clear();
        String path = "";
        Map<String, Integer> mapFilenames = new HashMap<String, Integer>();

        String args = "";
        // Case 2 and any other value leave args empty, which the query treats as no filter.
        switch (m_type) {
            case 1:
                args = "modelId like 'aaaa%'";
                break;
            case 2:
                break;
        }
        Cursor cursor = mdb.query(TABLE_NAME, new String[]{"modelId", "labelname", "localMD5", "localPath", "createdate", },
                args, null, null, null, null);
        int col = 0;
        // Cursor columns follow the projection order: 0 is modelId, 1 labelname, 2 localMD5, 3
        // localPath and 4 createdate, which is read as a long and formatted by getNormalTime. Each
        // row also loads its preview image from localPath, so the load time grows with the number
        // of rows.
        while (cursor.moveToNext()) {
            path = cursor.getString(3);
            BeanModel model = new BeanModel();
            model.setmodelId(cursor.getString(0));
            model.setLabelName(cursor.getString(1));
            model.setLocalMd5(cursor.getString(2));
            model.setFilePath(cursor.getString(3));
            model.setFileTime(IMJString.getNormalTime(cursor.getLong(4)));
            model.setCloudTime("");
            model.setFlag(1);
            this.fileNameList.add(model);
            model.setLabelimg(LabelXml.loadPngFromPath(path));
            mapFilenames.put(model.getModelId(), col);
            // col counts the rows read, so the log line reports how many templates were loaded;
            // with no matching rows the list stays empty and col is 0.
            col++;
        }
        cursor.close();
        Clog.v("本地文件数：" + col);
    }

    //得到文件名
    public String getFileName(String absolutePath) {
        // Keeps the text after the last slash, including the extension: for "/labels/a.xml", i is
        // 7 and j is 9, giving "a" + ".xml" = "a.xml". A path with no slash or no dot returns
        // null.
        int i = absolutePath.lastIndexOf("/");
        int j = absolutePath.lastIndexOf(".");
        if (i == -1 || j == -1) {
            return null;
        }
        String sub1 = absolutePath.substring(i + 1, j);
        String sub2 = absolutePath.substring(j);
        return sub1 + sub2;
    }

    /**
     * Passed to the adapter; a message whose obj holds a modelId String is handled like a row tap.
     * It runs on the main looper, so doSelect and finish happen on the UI thread.
     */
    Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            doSelect((String) msg.obj);
        }
    };


    private View.OnClickListener onClicker = view -> {
        if (view.getId() == R.id.goback) {
            finish();
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message with what 0 redraws the list from the current contents of fileNameList;
            // other codes are ignored.
            if (msg.what == 0) {
                adapterLocalFile.notifyDataSetChanged();

            }
        }
    };

}
