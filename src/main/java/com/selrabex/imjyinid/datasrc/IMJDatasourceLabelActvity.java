/*
 * Lets the user pick a local spreadsheet or XML data file, preview its columns and rows, and, in
 * field-selection mode, tick which columns feed text, 1D barcode and QR code elements. Files are
 * listed in two groups of an expandable list built from scans of several directories. Selecting a
 * file, receiving an import event or returning from a picker all funnel into setAndShow, which
 * reloads the shared tmpLabel data table and rebuilds the preview through showDataSource. The path
 * in currentSelectFilePath is the value handed back to the caller in the result intent on confirm
 * or delete.
 */
package com.selrabex.imjyinid.datasrc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.hzc.widget.picker.file.FilePicker;
import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJFile2Datatable;
import com.selrabex.imjyinid.event.EventFileImport;
import com.selrabex.imjyinid.imjwidget.KeyboardUtils;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;
import com.selrabex.imjyinid.share.DialogFileImport;
import com.selrabex.imjyinid.share.ImportFile;
import com.selrabex.imjyinid.sjform.utils.DensityUtils;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Screen state lives in instance fields. tmpLabel holds the loaded table, currentSelectFilePath
 * holds the chosen file, and eelv and listFiles show the file list. The three checkbox lists are
 * rebuilt by showDataSource each time a file is shown.
 */
public class IMJDatasourceLabelActvity extends IMJTitleActivity implements View.OnClickListener{
    /**
     * Mode passed by the caller. "SELECT_FIELD" shows the column checkbox rows and adds the ticked
     * field names to the result, and any other value returns only the file path.
     */
    String action = "";
    /**
     * Path of the file whose data is shown. It is compared in setAndShow to skip reloading the
     * same file, and it is returned as the "uri" extra.
     */
    String currentSelectFilePath = "";
    TextView tv_datasource;
    //----------------
    List<CheckBox> m_listTextField = new ArrayList();
    List<CheckBox> m_listB1Field = new ArrayList();
    List<CheckBox> m_listB2Field = new ArrayList();

    ExpandableListView listFiles;
    ImportExpandableListView eelv;

    LinearLayout mHead;
    LinearLayout mLinearText;
    LinearLayout mLinearB1;
    LinearLayout mLinearB2;
    //设置数据源选项
    LinearLayout ll_cks;
    ListView datasource_list;//字段列表
    //样签
    LabelModel tmpLabel;
    TextView editUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //得到参数
        Intent intent = getIntent();
        // Both extras may be absent. A null action simply fails the "SELECT_FIELD" comparisons.
        action = intent.getStringExtra("action");
        String url = intent.getStringExtra("url");

        editUrl = (TextView)findViewById(R.id.editUrl);
        // The label is hidden when there is no url, but its text is still set below, so a null url
        // renders as the prefix string followed by "null".
        if(IMJString.isEmpty(url))
            IMJView.setVisibility(this,R.id.editUrl, View.INVISIBLE);
        editUrl.setText(getString(R.string.fromOutImport)+url);
        //标签
        tmpLabel = new LabelModel("TMP", 100,100);
        tmpLabel.dataUrl = url;
        currentSelectFilePath = url;

        // Loads the caller-supplied file before the views are built, so showDataSource further
        // down already has columns to show.
        IMJFile2Datatable.loadDataTable(tmpLabel, false);

        IMJView.setOnclicker(this, R.id.iv_import, this);
        IMJView.setOnclicker(this, R.id.goback, this);
        IMJView.setOnclicker(this, R.id.iv_cancel, this);
        IMJView.setOnclicker(this, R.id.iv_confirm, this);
        IMJView.setOnclicker(this, R.id.iv_delete, this);

        listFiles = findViewById(R.id.expandableListView);
        listFiles.setGroupIndicator(null);
        try {
            // Marks the tapped file as the single selection. Every other child in both groups is
            // reset to unchecked, the tapped row gets the check mark, and its TextView tag (the
            // file path) is shown without forcing a reload.
            listFiles.setOnChildClickListener((ExpandableListView arg0, View v, int groupPos, int childPos, long id) -> {
                unSelected(eelv,0,eelv.generals[0].length, groupPos, childPos);
                unSelected(eelv,1,eelv.generals[1].length, groupPos, childPos);

                // Passing null as convertView asks the adapter for the row view. The path is then
                // read back from that view's textView1 tag.
                LinearLayout ly = (LinearLayout) eelv.adapter.getChildView(groupPos, childPos, false, null, null);
                ImageView mainlabelimageview = (ImageView)ly.findViewById(R.id.mainlabelimageview);
                TextView tv = (TextView)ly.findViewById(R.id.textView1);

                setImage(mainlabelimageview,1, tv);
                String fname = tv.getTag().toString();
                setAndShow(fname, false);

                // Returning false leaves the click unconsumed by this listener.
                return false;
            });
        }catch (Exception e) {}

        ll_cks = (LinearLayout) findViewById(R.id.ll_cks);
        // The checkbox rows only matter when field names are sent back, so they are hidden in any
        // other mode.
        if(!"SELECT_FIELD".equals(action)) {
            ll_cks.setVisibility(View.GONE);
        }

        // Registration happens after the first preview is built, and it is undone in onDestroy so
        // EventBus drops this activity when it goes away.
        showDataSource();
        //注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_datasource_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The file list is rebuilt on every resume, so files added or removed while the screen was
        // in the background show up again.
        reloadFiles(null);

        // Resets the shared import target before a pending import file is checked for.
        ImportFile.g_importfiletarget = ImportFile.ImportFileTarget.ASUNKNOWN;
        // A file handed over through ImportFile, for example from a share, is shown with force so
        // it reloads even if it equals the current path, and the pending list is then cleared so
        // it is not handled twice.
        if(ImportFile.hasImportFile()) {
            String path = ImportFile.getImportFile();
            Clog.v("！！！！处理文件" + path);
            setAndShow(path, true);

            ImportFile.clearList();
        }
        KeyboardUtils.hidekeyboard(this);
    }
    @Override
    public void onDestroy() {
        //注解解订阅者
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rescans the directories and replaces the adapter, so selection marks from the old adapter
     * are lost. When fname is given, setCurrent marks it in group 0. Group 0 is then left expanded
     * and group 1 collapsed.
     */
    private void reloadFiles(String fname) {
        Object[][] t = loadLocalFiles();
        eelv = new  ImportExpandableListView(this, t);
        Clog.v("选定文件:"+fname);
        if(!IMJString.isEmpty(fname)) {
            eelv.setCurrent(0, fname);
        }
        listFiles.setAdapter(eelv.adapter);
        listFiles.expandGroup(0);
        listFiles.collapseGroup(1);
    }

    /**
     * Walks children 0 to count-1 of group gpos and clears their check mark, skipping the one at
     * (exgroupPosition, exchildPosition). For example, with gpos 1, a count of 3 and a click on
     * child 2 of group 0, all three children of group 1 are cleared.
     */
    void unSelected(ImportExpandableListView eelv,int gpos,int count, int exgroupPosition,int exchildPosition){
        for(int i=0;i<count;i++){
            if(gpos == exgroupPosition && i==exchildPosition)
                continue;

            LinearLayout ly = (LinearLayout) eelv.adapter.getChildView(gpos, i, false, null, null);
            // A null view from the adapter means there is no row to clear, so that index is
            // skipped.
            if(ly==null) continue;

            ImageView mainlabelimageview = (ImageView)ly.findViewById(R.id.mainlabelimageview);
            TextView tv = (TextView)ly.findViewById(R.id.textView1);
            setImage(mainlabelimageview,0, tv);
        }
    }
    /**
     * Mode 0 removes the icon and tags the view "0", and any other mode shows the ic_dagou
     * drawable and tags it "1". A null image view is ignored.
     */
    void setImage(ImageView mainlabelimageview, int mode,TextView tv){
        if(mainlabelimageview==null)
            return;
        if(mode == 0) {
            mainlabelimageview.setImageIcon(null);
            mainlabelimageview.setTag("0");
        }else {
            mainlabelimageview.setImageResource(R.drawable.ic_dagou);
            mainlabelimageview.setTag("1");
        }
    }

    //选中文件并显示其数据
    private void setAndShow(String dataurl, boolean bforce){
        // With bforce false, dataurl must be non-null. Re-selecting the current file does nothing
        // unless bforce is set, which callers use after an import so that a replaced file at the
        // same path is reloaded.
        if(bforce || !dataurl.equals(currentSelectFilePath) ) {
            currentSelectFilePath = dataurl;//记录当前选中
            tmpLabel.dataUrl = dataurl;
            IMJFile2Datatable.loadDataTable(tmpLabel, true);
            //显示
            showDataSource();
        }
    }

    /**
     * Running count of files added to the group being scanned. loadLocalFiles resets it before
     * each group, and loadSDFiles checks it against its cap.
     */
    int gnum = 0;
    /**
     * Returns two arrays of file-info maps. Group 0 holds the data directory and, when logged in,
     * the user's own data directory. Group 1 holds the content directory and the Download folder.
     * Group 0 then group 1 is the order ImportExpandableListView receives.
     */
    Object[][] loadLocalFiles(){
        List<Map<String, String>> data = new ArrayList<>();

        List<Map<String, String>> data1 = new ArrayList<>();
        gnum = 0;
        loadSDFiles(IMJConfig.getDataPath("") , data1);
        if(AppIMJEditor.getInst().isLogin())
            loadSDFiles(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()) , data1);

        // Resetting the counter gives the second group its own file limit instead of sharing the
        // first group's count.
        gnum = 0;//限制列表
        loadSDFiles(IMJConfig.getContentPath() , data);
        loadSDFiles("/storage/emulated/0/Download", data);

        return  new Object[][]{ data1.toArray(), data.toArray() };
    }

    /**
     * Appends one map per matching file under path, with fileName, filePath, lastModified and
     * fileSize entries. A missing directory adds nothing.
     */
    void loadSDFiles(String path, List<Map<String, String>> datas){
        File dir = new File(path);
        if(!dir.exists())
            return;

        // 过滤，检索出目录及xls、xlsx、xml文件
        FileFilter filter = (File file)-> {
            // Directories pass the filter so they can be considered for recursion below, while
            // files must end in .xls, .xlsx or .xml, compared case-insensitively.
            if (file.isDirectory())
                return true;
            else {
                String filename = file.getName().toLowerCase();
                return (filename.endsWith(".xls")
                        ||filename.endsWith(".xlsx")
                        ||filename.endsWith(".xml"));
            }
        };

        //获取目录下所有的xls或xml
        File[] files = dir.listFiles(filter); //提供过滤器
        // listFiles returns null when the directory cannot be read, and that case, like an empty
        // directory, adds nothing.
        if (files != null && files.length > 0) {
            // The timestamp is rendered in the fixed "yyyy-MM-dd HH:mm:ss" pattern, for example
            // "2020-01-02 03:04:05".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
            for (File file : files) {
                // 若是名称含own的目录, 则递归检索该目录下的文件
                if (file.isDirectory()){
                    // Only subdirectories whose name contains "own" are searched recursively, and
                    // they share the same datas list and counter.
                    if(file.getName().contains("own"))
                        loadSDFiles(file.getAbsolutePath(), datas);
                }else {
                    Map<String, String> map = new HashMap<>();
                    map.put("fileName",file.getName());
                    map.put("filePath",file.getAbsolutePath());
                    map.put("lastModified",sdf.format(new Date(file.lastModified())));
                    try (FileInputStream fis = new FileInputStream(file)) {//获得输入流
                        // The size comes from available() on a fresh stream, in kilobytes. With
                        // DecimalFormat "#.00", 2560 bytes gives "2.50KB" and 512 bytes gives
                        // ".50KB", with no leading zero.
                        double kb = fis.available() / 1024.0;
                        //用于记录文件大小，并保留两位小数点
                        DecimalFormat df = new DecimalFormat("#.00");
                        map.put("fileSize",df.format(kb) + "KB");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the file cannot be opened, the entry is still listed, with an empty
                        // size.
                        map.put("fileSize","");
                    }
                    datas.add(map);
                    gnum++;
                    // Once the counter passes 100, this call stops scanning its directory after
                    // adding the file.
                    if(gnum > 100)
                        return;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here so it takes the same path as the on-screen back buttons, which
        // finish without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    void goback(){
        finish();
    }
    /**
     * Gathers the tags (field names) of the ticked checkboxes in each of the three rows and
     * returns RESULT_OK with the current path. Because index 0 and the first per-column box both
     * carry column 0's name, ticking both puts that name twice into the list.
     */
    void onConfirm(){
        //检查选择字段
        List<String> ls = new ArrayList<>();
        for(int i=0;i< m_listTextField.size();i++){
            if(m_listTextField.get(i).isChecked()){
                ls.add((String) m_listTextField.get(i).getTag());
            }
        }
        List<String> lb1 = new ArrayList<>();
        for(int i=0;i<m_listB1Field.size();i++){
            if(m_listB1Field.get(i).isChecked()){
                lb1.add((String) m_listB1Field.get(i).getTag());
            }
        }
        List<String> lb2 = new ArrayList<>();
        for(int i=0;i<m_listB2Field.size();i++){
            if(m_listB2Field.get(i).isChecked()){
                lb2.add((String) m_listB2Field.get(i).getTag());
            }
        }

        Intent intent;
        // In field-selection mode, each list is turned into one string by IMJString.ListStrToStr
        // under the "text", "b1" and "b2" extras. Otherwise only "uri" is returned.
        if("SELECT_FIELD".equals(action)) {
            intent = new Intent();
            intent.putExtra("uri", currentSelectFilePath);
            intent.putExtra("text", IMJString.ListStrToStr(ls));
            intent.putExtra("b1", IMJString.ListStrToStr(lb1));
            intent.putExtra("b2", IMJString.ListStrToStr(lb2));

            setResult(Activity.RESULT_OK, intent);
        }else{
            intent = new Intent();
            intent.putExtra("uri", currentSelectFilePath);
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }
    void delFile(){
        // With nothing selected there is nothing to delete, so a toast explains this and no dialog
        // is shown.
        if(IMJString.isEmpty(currentSelectFilePath)) {
            IMJToast.show(R.string.delete_file_tip);
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(IMJDatasourceLabelActvity.this).
                setTitle(R.string.system_prompt).
                setMessage(R.string.Sure_to_delete_it);

        dialog.setPositiveButton(R.string.lib_t_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // A path that no longer exists on disk is not an error. The flow continues to the
                // refresh and the empty result.
                File dataFile = new File(currentSelectFilePath);
                if (dataFile.exists()) {
                    // If deletion fails, a toast is shown and the activity stays open with the
                    // selection unchanged.
                    if (!dataFile.delete()) {
                        IMJToast.show(R.string.deleteFilefailure);
                        return;
                    }
                }
                //刷新
                eelv.generals= loadLocalFiles();
                listFiles.collapseGroup(0);
                listFiles.collapseGroup(1);
                listFiles.expandGroup(1);
                currentSelectFilePath = "";

                // The caller gets RESULT_OK with an empty "uri", which tells it the data source
                // was removed.
                Intent intent = new Intent();
                intent.putExtra("uri", currentSelectFilePath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        dialog.setNegativeButton(R.string.lib_t_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialog.show();
    }
    @Override
    public void onClick(View view) {
        // goback and iv_cancel share the same exit, which finishes without a result.
        switch (view.getId()){
            case R.id.goback:
            case R.id.iv_cancel:
                goback();
                break;
            case R.id.iv_confirm:
                onConfirm();
                break;
            case R.id.iv_delete:
                delFile();
                break;
            case R.id.iv_import:
                //选取XLS；文件
                DialogFileImport dialog = new DialogFileImport();
                // The import dialog targets data files. Its outcome comes back either through
                // onActivityResult or as an EventFileImport.
                dialog.show(this, ImportFile.ImportFileTarget.ASDATAFILE, true);
                break;
        }
    }

    /**
     * Downloads url into the data directory under the name from its last path segment. Without a
     * '/', a UUID plus the url's extension is used. When done, the list is reloaded with that file
     * marked.
     */
    void doDownLoading(String url) {

        //filename
        String fname;
        int pos = url.lastIndexOf("/");
        String ext = IMJFile.getFileExt(url);
        if (pos >= 0)
            fname = url.substring(pos+1);
        else
            fname = IMJString.genUUID() + ext;

        // Percent-encoded names are decoded as UTF-8, so "a%20b.xls" becomes "a b.xls". If
        // decoding fails, the raw name is kept.
        if(fname.contains("%")) {//url编码
            try {
                fname = URLDecoder.decode(fname, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        //文件是否存在
        String fullname = IMJConfig.getDataPath("") +"/"+ fname;
        File dataFile = new File(fullname);
        // Rejects names whose resolved path falls outside the data directory, such as a decoded
        // name containing "../".
        if (!isInDataPath(dataFile)) {
            IMJToast.show(R.string.data_down_fail);
            return;
        }

        // An existing file is kept if the prompt returns false. Otherwise it is deleted before the
        // download starts.
        if (dataFile.exists()) {
            if(!DialogPrompt.YesNo("文件"+fname + "在本地已存在，是否覆盖?"))
                return;
            else
                dataFile.delete();
        }

        //下载
        final String downloadName = fname;
        IMJHttpAsyncUtil http = new IMJHttpAsyncUtil();
        http.asyncDownload(url, IMJConfig.getDataPath(""), fname, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onSuccess(String result) {
                IMJToast.show("下载完毕", Toast.LENGTH_LONG);
                // downloadName is captured as final so the callback can mark the new file in group
                // 0.
                reloadFiles(downloadName);
            }

            @Override
            public void onFailed(int code, String message) {
                IMJToast.show(R.string.data_down_fail);
            }
        });
    }
    /**
     * Compares canonical paths, so "." and ".." segments and symlinks are resolved before the
     * prefix test.
     */
    private static boolean isInDataPath(File file) {
        try {
            String base = new File(IMJConfig.getDataPath("")).getCanonicalPath();
            // The trailing separator stops a sibling such as "/x/data2/f" from matching a base of
            // "/x/data".
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside the directory.
            return false;
        }
    }

    //显示数据源选项
    private void showDataSource() {
        //解析数据---
        tv_datasource = findViewById(R.id.tv_datasource);
        // Rebuilds the whole preview from tmpLabel and must run after each loadDataTable. The
        // header and the three checkbox rows get one cell per column, and DataSourceAdapter gets
        // the rows.
        tv_datasource.setText(tmpLabel.dataUrl);
        setTitle(getString(R.string.data_source_set));

        //明细显示
        mHead = findViewById(R.id.datasource_header);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setBackgroundColor(ContextCompat.getColor(this, R.color.colorHeader));

        mLinearText = findViewById(R.id.datasource_cktext);
        IMJView.setText(mLinearText, R.id.namelabel, getString(R.string.t_text));
        mLinearText.setFocusable(true);
        mLinearText.setClickable(true);

        mLinearB1 = findViewById(R.id.datasource_ckb1);
        IMJView.setText(mLinearB1, R.id.namelabel, getString(R.string.one_Barcode));
        mLinearB1.setFocusable(true);
        mLinearB1.setClickable(true);

        mLinearB2 = findViewById(R.id.datasource_ckb2);
        IMJView.setText(mLinearB2, R.id.namelabel, getString(R.string.qrCode));
        mLinearB2.setFocusable(true);
        mLinearB2.setClickable(true);
        //数据源适配器
        DataSourceAdapter adapter = new DataSourceAdapter(this,mHead,mLinearText,mLinearB1,mLinearB2,action, null);

        // With zero columns, the old cells and checkbox lists are left in place.
        int fld = tmpLabel.dataTable.getColumnCount();
        if (fld > 0) {
            int[] f = new int[fld];
            // f holds one display width per column and is filled in the loop below.
            f[0] = 140;

            LinearLayout mHeader = mHead.findViewById(R.id.mhsbody);
            // Clearing the old cells and lists first keeps the views and the checkbox lists the
            // same size when a file with fewer columns replaces one with more.
            mHeader.removeAllViews();
            LinearLayout mtext = mLinearText.findViewById(R.id.mhsbody);
            mtext.removeAllViews();
            LinearLayout mb1 = mLinearB1.findViewById(R.id.mhsbody);
            mb1.removeAllViews();
            LinearLayout mb2 = mLinearB2.findViewById(R.id.mhsbody);
            mb2.removeAllViews();

            m_listTextField.clear();
            m_listB1Field.clear();
            m_listB2Field.clear();

            //第1列字段
            String fldname = tmpLabel.dataTable.getColumn(0).fldname;
            // Column 0's name is set on the header's code view, which is then hidden.
            IMJView.setText(mHead, R.id.code, fldname);
            IMJView.setVisibility(mHead, R.id.code, View.GONE);

            // The existing checkbox in each row stands for column 0 and is the only one given the
            // logging listeners.
            CheckBox cb = mLinearText.findViewById(R.id.check_txtBuffer);
            cb.setTag(fldname);
            cb.setOnCheckedChangeListener(textCheckListener);
            cb.setOnClickListener(textClickListener);
            m_listTextField.add(cb);

            cb = mLinearB1.findViewById(R.id.check_txtBuffer);
            cb.setTag(fldname);
            cb.setOnCheckedChangeListener(b1CheckListener);
            cb.setOnClickListener(b1ClickListener);
            m_listB1Field.add(cb);

            cb = mLinearB2.findViewById(R.id.check_txtBuffer);
            cb.setTag(fldname);
            cb.setOnCheckedChangeListener(b2CheckListener);
            cb.setOnClickListener(b2ClickListener);
            m_listB2Field.add(cb);

            //显示字段列表
            for (int i = 0; i < fld; i++) {
                // For each column, one header cell and one checkbox in each of the text, 1D and QR
                // rows are added, and each checkbox is tagged with the column's name.
                fldname = tmpLabel.dataTable.getColumn(i).fldname;
                //显示列值
                TextView edtinfo = new TextView(mHeader.getContext());
                {
                    // The width is the text's measured width plus 20, but at least 140. A 90 px
                    // name gives 140, and a 200 px name gives 220. These widths go to the adapter.
                    TextPaint paint = edtinfo.getPaint();
                    Rect bounds = new Rect();
                    paint.getTextBounds(fldname, 0, fldname.length(), bounds);
                    int width = bounds.width() + 20;
                    if (width < 140)
                        width = 140;
                    f[i] = width;
                }
                //每列为固定宽度
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(mHeader.getContext(), 100),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // On screen, every cell uses the same param of 100 dp by wrap_content, whatever
                // the measured width.
                edtinfo.setId(View.generateViewId());
                edtinfo.setGravity(Gravity.CENTER);
                edtinfo.setTextColor(Color.WHITE);
                edtinfo.setLayoutParams(param);
                edtinfo.setText(fldname);
                mHeader.addView(edtinfo);
                //文本
                ContextThemeWrapper textstyle = new ContextThemeWrapper(mtext.getContext(), R.style.MyCheckBox);
                // All new checkboxes are themed with MyCheckBox through the shared wrapper.
                LinearLayout ll = new LinearLayout(mtext.getContext());
                ll.setLayoutParams(param);
                ll.setGravity(Gravity.CENTER);//居中对齐
                cb = new AppCompatCheckBox(textstyle);
                cb.setId(View.generateViewId());
                cb.setTag(fldname);
                ll.addView(cb);
                mtext.addView(ll);
                m_listTextField.add(cb);
                //1D条码
                ll = new LinearLayout(mtext.getContext());
                ll.setLayoutParams(param);
                ll.setGravity(Gravity.CENTER);//居中对齐
                cb = new AppCompatCheckBox(textstyle);
                cb.setId(View.generateViewId());
                cb.setTag(fldname);
                ll.addView(cb);
                mb1.addView(ll);
                m_listB1Field.add(cb);
                //QRCode
                ll = new LinearLayout(mtext.getContext());
                ll.setLayoutParams(param);
                ll.setGravity(Gravity.CENTER);//居中对齐
                cb = new AppCompatCheckBox(textstyle);
                cb.setId(View.generateViewId());
                cb.setTag(fldname);
                ll.addView(cb);
                mb2.addView(ll);
                m_listB2Field.add(cb);
            }

            // Gives the adapter the rows, the field names and the per-column widths.
            adapter.setData(tmpLabel.dataTable.getdata(),tmpLabel.dataTable.FieldNames(),f);
        }

        //数据源
        datasource_list = findViewById(R.id.datasource_list);
        // A fresh adapter is set on every call, so the row list always matches the current
        // tmpLabel.
        datasource_list.setAdapter(adapter);
        Drawable dr = ContextCompat.getDrawable(this,R.drawable.round5_fill_orange);
        datasource_list.setSelector(dr);
    }

    /**
     * These static listeners are attached only to the index-0 checkboxes and log the event through
     * Clog.v. Being static, they hold no reference to the activity.
     */
    private static final CompoundButton.OnCheckedChangeListener textCheckListener = (CompoundButton button, boolean isChecked)->{
            Clog.v("1:"+button.toString());
    };
    private static final View.OnClickListener textClickListener = (View v)->{
            Clog.v("CC1:"+v.toString());
    };

    private static final CompoundButton.OnCheckedChangeListener b1CheckListener = (CompoundButton button, boolean isChecked)->{
            Clog.v("2:"+button.toString());
    };
    private static final View.OnClickListener b1ClickListener = (View v)->{
            Clog.v("CC2:"+v.toString());
    };

    private static final CompoundButton.OnCheckedChangeListener b2CheckListener = (CompoundButton button, boolean isChecked)->{
        Clog.v("3:"+button.toString());
    };
    private static final View.OnClickListener b2ClickListener = (View v)->{
        Clog.v("CC3:"+v.toString());
    };
    /**
     * 接收文件导入消息
     * 事件发布在那个线程，事件的处理回调也在那个线程
     */
    @Subscribe
    public void onEventFileImport(EventFileImport msg){
        // A null event is ignored.
        if(msg == null)
            return;//出错了
        String fname = msg.getFName();

        // The imported file is marked in the list and then shown with force, so a file that
        // replaced the current one is still reloaded.
        reloadFiles(fname);
        setAndShow(fname, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // FilePicker is given every result, including cancelled ones, before this method's own
        // filtering.
        FilePicker.onActivityResult(this, requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        // A scanned code result is passed to ImportFile.DownLoading as its last argument.
        if(requestCode == IMJLibConfig.VV_IMPORTFILE_SCANCODE){
            Bundle bundle = data.getExtras();
            if(bundle == null) return;
            ImportFile.DownLoading(this,null, true, bundle.getString("result"));

        }else if(requestCode == IMJLibConfig.VV_IMPORTEXCEL){
            //选择文件。返回的文件的Uri
            Uri uri = data.getData();
            // A picker result without a Uri is ignored.
            if(uri == null)
                return;

            String filePhat = uri.getPath();
            Clog.v("选中："+uri.toString() +",路径："+filePhat);
            // For "content" Uris, the real path is resolved for display, and the file is then
            // copied into the data directory under its display name.
            if(String.valueOf(uri).contains("content")){
                IMJFile.FileInfo fi = new IMJFile.FileInfo();
                filePhat = IMJFile.getRealFilePath(this, uri, fi);
                Clog.v("路径2："+filePhat);
                // The resolved path is shown only when one was found. The copy below depends only
                // on the display name.
                if(!IMJString.isEmpty(filePhat))
                    setAndShow(filePhat, true);
                //拷贝文件？
                if(IMJString.isEmpty(fi.display_name)) return;

                // The target is checked against the data directory so that a display name
                // containing separators cannot place the copy elsewhere.
                String filename = IMJConfig.getDataPath("")+"/"+fi.display_name;
                File dataFile = new File(filename);
                if(!isInDataPath(dataFile)) return;
                boolean exist = false;
                if(dataFile.exists()){
                    exist = true;
                    // Declining to overwrite keeps the existing local file and marks it in the
                    // list.
                    if(!DialogPrompt.YesNo("文件"+fi.display_name+"在本地已存在，是否覆盖?")){
                        reloadFiles(fi.display_name);
                        return;
                    }
                }

                try {
                    InputStream in = IMJApplication.getCurrentActivity().getContentResolver().openInputStream(uri);
                    byte[] buffer = new byte[1024];
                    int read = 0;

                    String tmpFileName = filename;
                    File srcFile = dataFile;
                    // When the target exists, the bytes go first to a "____"-prefixed temporary
                    // name. The old file is then deleted, the temporary copied to the real name
                    // and then removed.
                    if(exist){//换名拷贝，再删除重命名
                        tmpFileName = IMJConfig.getDataPath("")+"/"+"____"+fi.display_name;
                        srcFile = new File(tmpFileName);
                    }
                    // Data is copied through a 1024-byte buffer until read returns -1.
                    FileOutputStream fos= new FileOutputStream(srcFile);
                    while ((read = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        fos.flush();
                    }
                    fos.close();
                    in.close();

                    if(exist){
                        dataFile.delete();
                        IMJFile.copy(tmpFileName, filename);
                        srcFile.delete();
                    }

                } catch (IOException e) {
                    // A copy error is only printed, and the list is still reloaded below.
                    e.printStackTrace();
                }
                //刷新-----
                reloadFiles(fi.display_name);
            }
        }
    }
}
