/*
 * Previews a file that reaches the screen through an intent, a file picker or a URL download, then
 * hands it back to the editor in a way chosen by the static ImportFile.g_importfiletarget.
 * processFileandPreview first runs loadFile, which works out a path and extension from the URI or
 * name, classifies the file and fills the image, text or grid panels, and then runs showPage,
 * which shows the return buttons that suit the target. Taps on grid cells reach mHandler, which
 * rebuilds the selection and the result text. The return buttons either broadcast that text, with
 * row and column counts, or copy the file into the user's label or data directory and post an
 * EventFileImport. The source URI and path text views also serve as the state that
 * copyFile2DataDir reads back.
 */
package com.selrabex.imjyinid.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.bean.BeanExcel;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.utils.GetFilePathFromUri;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.adapter.ExcelGridViewAdapter;
import com.selrabex.imjyinid.bean.BeanTableForm;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.database.IMJExcel;
import com.selrabex.imjyinid.event.EventFileImport;
import com.selrabex.imjyinid.imjwidget.IMJRTextView;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;
import com.selrabex.imjyinid.sjform.core.SmartTable;
import com.selrabex.imjyinid.sjform.data.CellInfo;
import com.selrabex.imjyinid.sjform.data.column.Column;
import com.selrabex.imjyinid.sjform.data.format.IFormat;
import com.selrabex.imjyinid.sjform.data.format.grid.BaseGridFormat;
import com.selrabex.imjyinid.sjform.data.format.selected.BaseSelectFormat;
import com.selrabex.imjyinid.sjform.data.table.FormTableData;
import com.selrabex.imjyinid.sjform.data.table.TableData;
import com.selrabex.imjyinid.sjform.utils.DensityUtils;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 导入文件预览
 */
public class IMJFileImportPreviewActivity extends IMJTitleActivity implements View.OnClickListener {

    /**
     * 未知文件
     */
    private static final int FILE_UNKNOWN = 0;
    /**
     * 文本文件
     */
    private static final int FILE_TEXT = 1;
    /**
     * 图片文件
     */
    private static final int FILE_IMAGE = 2;
    /**
     * 表格文件
     */
    private static final int FILE_EXCEL = 3;
    /**
     * 标签文件
     */
    private static final int FILE_LABEL = 4;
    private static final int FILE_DRAW = 5;
    /**
     * Classification set by loadFile. It is reset to FILE_UNKNOWN at the start of every load, so a
     * failed load never keeps the type of the previous file.
     */
    private int fileType = FILE_UNKNOWN;
    /**
     * Copy of the type last passed to showPage; onClick reads it to choose between the image
     * broadcast action and the string broadcast action.
     */
    private int curFileType;

    private TextView             tvtype;
    /**
     * tvurl shows the source URI string and tvpath the resolved path. Besides showing them,
     * copyFile2DataDir reads both back as its source, so they must be set before the import button
     * is pressed.
     */
    TextView                     tvurl, tvpath, tvresult;
    /**
     * loadFile hides the image, excel and text panels at the start of each load; then the path
     * branch or showPage shows the one that fits.
     */
    LinearLayout                 ll_image, ll_text, ll_excel, ll_result, ll_unknown;
    /**
     * Labels of the return buttons; showPage sets their text for each target and file type.
     */
    IMJRTextView                 kt_returntext, kt_returntable, kt_returnfile;
    /**
     * Adapter over data_list. It is created again whenever data_list is replaced, and it is given
     * mHandler so cell taps can reach handleMessage.
     */
    ExcelGridViewAdapter         sim_adapter;
    GridView                     gview;
    RelativeLayout               rl_popup;
    EditText                     ed_url;
    /**
     * 当前目标路径
     */
    String                       targetpath;
    /**
     * Grid cells in row-major order with g_Cols per row. Row 0 holds the column headers and column
     * 0 the row headers, so cell (r, c) sits at index r * g_Cols + c. The header selected flags
     * decide which body cells count as selected.
     */
    List<BeanExcel.BeanExcelCell> data_list;
    /**
     * The G rows.
     */
    int                          g_Rows;
    /**
     * The G cols.
     */
    int                          g_Cols;
    /**
     * Numbers of selected rows and columns from the last handleMessage pass; the table return
     * broadcast sends them.
     */
    private int                  nrow         = 0, ncol = 0;


    /**
     * 提示横竖框
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // arg1 is the tapped row and arg2 the tapped column. A tap on a body cell selects that
            // cell's row header and column header rather than the cell itself.
            int x = (msg.arg1);
            int y = (msg.arg2);

            // A zero in either coordinate only recomputes. Nothing is cleared here, so each tap
            // adds one row and one column. Example with 11 columns: a tap at row 2, column 3 sets
            // index 3 and index 22.
            if (x != 0 && y != 0) {
                data_list.get(y).selected = true;
                data_list.get(g_Cols * x).selected = true;
            }
            // ncol counts the selected column headers at indices 1 to g_Cols-1, skipping the
            // corner cell at index 0.
            ncol = 0;
            for (int i = 1; i < g_Cols; i++) {
                if (data_list.get(i).selected) {
                    ncol++;
                }
            }

            StringBuilder sb = new StringBuilder();
            nrow = 0;
            // Each body cell's flag is rewritten as row header AND column header, so the selection
            // is always the full cross product of the chosen rows and columns.
            for (int xx = 1; xx < g_Rows; xx++) {
                boolean format_rows = data_list.get(xx * g_Cols).selected;
                StringBuilder rowstr = new StringBuilder();
                for (int yy = 1; yy < g_Cols; yy++) {
                    boolean dest_selected = (data_list.get(yy).selected && format_rows);
                    data_list.get(xx * g_Cols + yy).selected = dest_selected;
                    if (dest_selected) {
                        // Values within a row are joined with semicolons; a separator goes only
                        // before the second and later values.
                        if (!(rowstr.toString().equals(""))) {
                            rowstr.append(";");
                        }
                        rowstr.append(data_list.get(xx * g_Cols + yy).value);
                    }
                }
                // Every selected row adds a line and counts toward nrow, even a row with no
                // selected column, which adds an empty line. Continuing the example on the
                // built-in grid, the result is "val25" followed by a newline, with nrow and ncol
                // both 1.
                if (format_rows) {
                    sb.append(rowstr);
                    sb.append("\n");
                    nrow++;
                }
            }

            // The grid is redrawn with the new flags before the text box receives the result that
            // the return buttons send.
            sim_adapter.notifyDataSetChanged();

            tvresult.setText(sb.toString());
        }

    };

    /**
     * 弹出窗监听
     */
    View.OnClickListener onPopupClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_mm://微信转发
                    // The popup is hidden first; the url case below leaves it open.
                    rl_popup.setVisibility(View.INVISIBLE);
                    // Starts the launcher activity of the package named in the ComponentName as a
                    // new task. If that package is not installed, startActivity throws
                    // ActivityNotFoundException and a toast is shown instead.
                    Intent mmIntent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    try {
                        mmIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mmIntent.setComponent(cn);
                        startActivity(mmIntent);
                    } catch (ActivityNotFoundException e) {
                        IMJToast.show("检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG);
                    }
                    break;

                case R.id.ib_qq://QQ转发
                    rl_popup.setVisibility(View.INVISIBLE);
                    // Checks that the package is installed before asking the PackageManager for
                    // its launch intent.
                    boolean b = ShareUtil.checkApkExist(IMJFileImportPreviewActivity.this, "com.tencent.mobileqq");
                    if (b) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                        startActivity(intent);
                    } else {
                        IMJToast.show("手机未装QQ！", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.ib_local: //本地文件
                    rl_popup.setVisibility(View.INVISIBLE);
                    // Opens the system picker; the chosen file comes back through
                    // onActivityResult.
                    SelectLocalFile();

                    break;
                case R.id.ib_url:
                    // Downloads from the typed address; an empty field falls back to the fixed
                    // address in loadDataFromUrl.
                    String url = ed_url.getText().toString();
                    loadDataFromUrl(url);
                    break;


            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvtype = findViewById(R.id.tvfiletype);
        tvurl = findViewById(R.id.url);
        tvpath = findViewById(R.id.path);
        tvresult = findViewById(R.id.editresult);

        ll_image = findViewById(R.id.ll_image);
        ll_text = findViewById(R.id.ll_text);
        ll_excel = findViewById(R.id.ll_excel);
        ll_unknown = findViewById(R.id.ll_unknown);
        ll_result = findViewById(R.id.ll_result);

        // The back button, the three return buttons and the import button all report to this
        // activity's onClick.
        IMJView.setOnclicker(this, R.id.goback, this);
        kt_returntext = findViewById(R.id.kt_returntext);
        kt_returntable = findViewById(R.id.kt_returntable);
        kt_returnfile = findViewById(R.id.kt_returnfile);
        IMJView.setOnclicker(this, R.id.ll_returntext, this);
        IMJView.setOnclicker(this, R.id.ll_returntable, this);
        IMJView.setOnclicker(this, R.id.ll_returnfile, this);
        IMJView.setOnclicker(this, R.id.btn_import, this);
        // The popup and the placeholder grid are built before any file is loaded, so readExcelFile
        // and the handler always find gview, sim_adapter and data_list set.
        initPopup();
        buildExcelGrid();

        Intent intent = getIntent();
        String action = intent.getAction();
        String fileName = "";
        String extName = "";
        Uri uri = null;
        // A null target becomes ASUNKNOWN so the switches below and in showPage have a value. With
        // ASUNKNOWN, showPage shows no return button.
        if (ImportFile.g_importfiletarget == null) {
            ImportFile.g_importfiletarget = ImportFile.ImportFileTarget.ASUNKNOWN;
        }
        String title;
        // The title depends only on the target; showPage may replace it later.
        switch (ImportFile.g_importfiletarget) {
            case ASTEXTCONTENT:
                title = "内容导入";
                break;
            case ASELEMENT:
                title = "元素导入";
                break;
            default:
                title = "文件导入";
                break;
        }
        IMJView.setText(this, R.id.title, title);

        // The action decides where the file comes from: an extra holding a file name, a shared
        // stream URI, or the data URI of a view intent. Any other action leaves both empty, and
        // loadFile then shows the unknown panel.
        switch (action) {
            case Intent.ACTION_CALL:
                Clog.v("FROM ACTION_CALL:");
                fileName = intent.getStringExtra("data");
                intent.getStringExtra("url");
                // With no name, the picker opens and onCreate returns without a preview; the
                // result arrives in onActivityResult.
                if (IMJString.isEmpty(fileName)) {
                    SelectLocalFile();
                    return;
                }
                break;
            case Intent.ACTION_SEND:
                Clog.v("FROM ACTION_SEND MM");
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                break;
            case Intent.ACTION_VIEW:
                Clog.v("FROM ACTION_VIEW QQ");
                uri = intent.getData();
                break;
            default:
                break;

        }
        processFileandPreview(fileName, extName, uri);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showPage(int filetype) {

        // All three return buttons are hidden first, so each call shows only those that the
        // current target allows.
        IMJView.setVisibility(this, R.id.ll_returntext, View.GONE);
        IMJView.setVisibility(this, R.id.ll_returntable, View.GONE);
        IMJView.setVisibility(this, R.id.ll_returnfile, View.GONE);

        switch (ImportFile.g_importfiletarget) {
            // Element import shows the result panel and the preview that matches the type. The
            // table return appears only for text and grid data; an image keeps just the text
            // return, with a new label.
            case ASELEMENT:
                IMJView.setVisibility(this, R.id.ll_result, View.VISIBLE);
                switch (filetype) {
                    case FILE_TEXT:
                        IMJView.setVisibility(this, R.id.ll_text, View.VISIBLE);
                        IMJView.setVisibility(this, R.id.ll_excel, View.GONE);
                        IMJView.setVisibility(this, R.id.ll_image, View.GONE);
                        kt_returntext.setText("文本元素");
                        IMJView.setVisibility(this, R.id.ll_returntable, View.VISIBLE);

                        break;
                    case FILE_IMAGE:
                        IMJView.setVisibility(this, R.id.ll_text, View.GONE);
                        IMJView.setVisibility(this, R.id.ll_excel, View.GONE);
                        IMJView.setVisibility(this, R.id.ll_image, View.VISIBLE);
                        kt_returntext.setText("图片元素");
                        break;
                    case FILE_EXCEL:
                        IMJView.setVisibility(this, R.id.ll_excel, View.VISIBLE);
                        IMJView.setVisibility(this, R.id.ll_text, View.GONE);
                        IMJView.setVisibility(this, R.id.ll_image, View.GONE);
                        kt_returntext.setText("文本元素");
                        IMJView.setVisibility(this, R.id.ll_returntable, View.VISIBLE);
                        break;
                }
                // For FILE_LABEL or FILE_UNKNOWN no preview panel is switched here, but the text
                // return button is still shown.
                IMJView.setVisibility(this, R.id.ll_returntext, View.VISIBLE);
                break;
            // Content import hides the table return label and shows the text return, with a label
            // for each type.
            case ASTEXTCONTENT:
                IMJView.setVisibility(this, R.id.ll_result, View.VISIBLE);
                kt_returntable.setVisibility(View.GONE);
                setTitle("导入元素内容");
                switch (filetype) {
                    case FILE_TEXT:
                        IMJView.setVisibility(this, R.id.ll_text, View.VISIBLE);
                        IMJView.setVisibility(this, R.id.ll_excel, View.GONE);
                        IMJView.setVisibility(this, R.id.ll_image, View.GONE);
                        kt_returntext.setText("添加文本");
                        break;
                    case FILE_IMAGE:
                        IMJView.setVisibility(this, R.id.ll_text, View.GONE);
                        IMJView.setVisibility(this, R.id.ll_excel, View.GONE);
                        IMJView.setVisibility(this, R.id.ll_image, View.VISIBLE);
                        kt_returntext.setText("新建图片");
                        break;
                    case FILE_EXCEL:
                        IMJView.setVisibility(this, R.id.ll_text, View.GONE);
                        IMJView.setVisibility(this, R.id.ll_excel, View.VISIBLE);
                        IMJView.setVisibility(this, R.id.ll_image, View.GONE);
                        kt_returntext.setText("添加文本");
                        break;
                }
                IMJView.setVisibility(this, R.id.ll_returntext, View.VISIBLE);
                break;
            // The file targets share one layout: a single import button and a prompt that quotes
            // the source URI from tvurl. That URI is empty when the file came as a plain name.
            case ASAPPFILE:
            case ASDATAFILE:
            case ASLABELFILE:
            case INTODATABASE:
                switch (ImportFile.g_importfiletarget) {
                    case ASLABELFILE:
                        setTitle("导入标签文件");
                        break;
                    case ASDATAFILE:
                        setTitle("导入数据文件");
                        break;
                    case ASAPPFILE:
                        setTitle("导入应用文件");
                        break;
                    case INTODATABASE:
                        setTitle("导入数据库文件");
                        break;
                }
                kt_returnfile.setText("导入");
                IMJView.setVisibility(this, R.id.ll_returnfile, View.VISIBLE);
                IMJView.setText(this, R.id.tvprompt, "你要导入文件\"" + tvurl.getText() + "\"吗？");
                IMJView.setVisibility(this, R.id.ll_unknown, View.VISIBLE);
                break;
        }
        curFileType = filetype;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Import copies the file into the app directory. Only when that succeeds is the
            // ImportFile list reset to that one path, the event posted and the screen closed. On a
            // failure or a declined prompt the screen stays open.
            case R.id.btn_import:
            case R.id.ll_returnfile:
                if (copyFile2DataDir()) {
                    ImportFile.clearList();
                    ImportFile.addList(targetpath);
                    EventFileImport eci = new EventFileImport(targetpath);
                    EventBus.getDefault().post(eci);
                    finish();
                }
                break;
            case R.id.goback:
                finish();
                break;
            // The table return broadcasts the semicolon-and-newline result with type 2 and the row
            // and column counts from handleMessage.
            case R.id.ll_returntable:
                Intent intent = new Intent();
                intent.setAction("com.selrabex.imjyinid.importstring");
                String result = tvresult.getText().toString();
                intent.putExtra("type", 2);
                intent.putExtra("nrow", nrow);
                intent.putExtra("ncol", ncol);
                intent.putExtra("result", result);
                sendBroadcast(intent);
                finish();
                break;
            case R.id.ll_returntext:
                // Images go out on the image action and everything else on the string action, both
                // with type 1 and the result text. The intent carries only text; the loaded bitmap
                // stays in IMJEditorGlobal.g_curimportBmp from loadFile.
                if (curFileType == FILE_IMAGE) {
                    intent = new Intent();
                    intent.setAction("com.selrabex.imjyinid.importimage");
                    intent.putExtra("type", 1);
                    intent.putExtra("result", tvresult.getText().toString());
                    sendBroadcast(intent);
                    finish();
                } else {
                    intent = new Intent();
                    intent.setAction("com.selrabex.imjyinid.importstring");
                    intent.putExtra("type", 1);
                    intent.putExtra("result", tvresult.getText().toString());
                    sendBroadcast(intent);
                    finish();
                }
                break;
            case R.id.ll_select:
                rl_popup.setVisibility(View.VISIBLE);

                break;
        }
    }


    private void loadDataFromUrl(String url) {

        // An empty address is replaced by a fixed address.
        if (IMJString.isEmpty(url)) {
            url = "http://files.example/%E6%97%A7%E7%89%88%E6%9C%AC0706.xls";
        }

        // The download is saved in the temp directory under a new UUID name with an .xls
        // extension, whatever the source type, so the later preview by path always treats it as a
        // spreadsheet.
        final String fname = IMJString.genUUID() + ".xls";
        final String ufname = IMJConfig.getTempPath() + fname;
        final String uurl = url;
        IMJHttpAsyncUtil.RequestListener listener = new IMJHttpAsyncUtil.RequestListener() {

            @Override
            public void onSuccess(String filename) {
                Clog.v("IMPORT FROM filename" + fname);
                // On success the labels are set so that copyFile2DataDir finds the address in
                // tvurl and the local copy in tvpath. The file is then previewed by path, with no
                // URI.
                tvurl.setText(uurl);
                tvpath.setText(ufname);
                processFileandPreview(ufname, "", null);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // A failed download only shows a toast with the message; the current preview is
                // left as it was.
                IMJToast.show(IMJString.getStringById(IMJFileImportPreviewActivity.this, R.string.data_down_fail) + ":" + msg);
            }
        };

        IMJHttpAsyncUtil httpAsyncUtil = new IMJHttpAsyncUtil();
        httpAsyncUtil.asyncDownload(url, IMJConfig.getTempPath(), fname, listener);


    }

    private void SelectLocalFile() {
        // Any openable content type is accepted. Request code 0 is not checked in
        // onActivityResult, which handles every result the same way.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "选择EXCEL文件"),
                    0);
        } catch (ActivityNotFoundException ex) {
            IMJToast.show("Please install a File Manager.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, leaves the current preview unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        processFileandPreview("", "", uri);
    }

    private void processFileandPreview(String fileName, String extName, Uri uri) {
        // loadFile must run first: it sets fileType and may switch the target to ASLABELFILE, and
        // showPage reads both.
        loadFile(fileName, extName, uri);
        showPage(fileType);
    }

    /**
     * 加载处理文件
     */
    private void loadFile(String fileName, String extName, Uri uri) {

        // Reset at the start so that the panels and type of a previous file never remain.
        ll_image.setVisibility(View.GONE);
        ll_excel.setVisibility(View.GONE);
        ll_text.setVisibility(View.GONE);
        fileType = FILE_UNKNOWN;
        // With neither a name nor a URI there is nothing to load, and fileType stays FILE_UNKNOWN.
        if (IMJString.isEmpty(fileName)) {
            if (uri == null) {
                ll_unknown.setVisibility(View.VISIBLE);
                return;
            } else {
//virtual path
                fileName = IMJFile.getPathFromUri(this, uri);
                extName = "";
                Clog.v("文件:" + uri.toString() + "," + fileName);
                if (IMJString.isEmpty(fileName)) {

                    if (String.valueOf(uri).startsWith("content")) {
                        IMJFile.FileInfo fi = new IMJFile.FileInfo();
                        IMJFile.getRealFilePath(this, uri, fi);
                        fileName = GetFilePathFromUri.getFileAbsolutePath(this, uri);
                        if (IMJString.isEmpty(fileName) && !IMJString.isEmpty(fi.display_name)) {
                            //不是实际格式
                            fileName = uri.toString();
                            extName = IMJFile.getExtName(fi.display_name);
                        } else {
                            extName = "";
                        }
                        Clog.v("路径2：" + fileName + "," + extName);
                    }
                }
            }
        }
        // Only when no extension was taken from a display name is it derived from the name. The
        // cases below compare extensions with the leading dot, e.g. ".xls".
        if (IMJString.isEmpty(extName)) {
            extName = IMJFile.getExtName(fileName);
        }
        Clog.v("导入：" + fileName);
        if (uri != null) {
            tvurl.setText(uri.toString());
        }

        tvpath.setText(fileName);
        // A name containing "content" with a URI present is read through the URI. The panels stay
        // hidden here, and showPage shows them.
        if (fileName.contains("content") && uri != null) {
            String fileNameInfo = uri.toString();

            // Images are detected from the URI string, not from the extension: an encoded "image%"
            // segment or a .png or .jpg ending. The bitmap is copied into
            // IMJEditorGlobal.g_curimportBmp for the image return.
            if (fileNameInfo.contains("image%") || fileNameInfo.endsWith(".png") || fileNameInfo.endsWith(".jpg")) {

                tvtype.setText(getString(R.string.img));
                IMJEditorGlobal.g_curimportBmp = IMJBitmap.copy(IMJBitmap.loadBmpwithUri(this, uri));
                fileType = FILE_IMAGE;
                ((ImageView) findViewById(R.id.ivsource)).setImageBitmap(IMJEditorGlobal.g_curimportBmp);
            } else if (extName.equals(".xlsd")) {
                fileType = FILE_LABEL;
                tvtype.setText("模板");
                Bitmap lb = LabelXml.loadPngFromPath(GetFilePathFromUri.getFileAbsolutePath(this, uri));
                ((ImageView) findViewById(R.id.ivsource)).setImageBitmap(lb);
            } else if (extName.equals(".json") || extName.equals(".xml") || extName.equals(".txt")) {
                // JSON, XML and text are parsed into the grid by the same loader as spreadsheets.
                // The path branch differs: it shows them as raw text.
                fileType = FILE_TEXT;
                tvtype.setText(getString(R.string.t_text));
                readTextFile(uri.toString(), extName, IMJFile.FileSrcType.URI);

            } else {
                // Any other extension, an empty one included, is treated as a spreadsheet.
                fileType = FILE_EXCEL;
                tvtype.setText("EXCEL表");
                readExcelFile(uri.toString(), extName, IMJFile.FileSrcType.URI);
            }
        } else {
            // Path branch: the extension picks the loader and the panel to show.
            switch (extName) {
                case ".jpg":
                case ".png":
                    tvtype.setText("源(图像)");
                    ll_image.setVisibility(View.VISIBLE);

                    ImageView iv = (ImageView) findViewById(R.id.ivsource);
                    // If the bitmap fails to load, the preview stays empty and g_curimportBmp
                    // keeps its earlier value, but the type is still FILE_IMAGE.
                    Bitmap bmp = IMJBitmap.loadBmpFromFile(fileName);
                    if (bmp != null) {
                        iv.setImageBitmap(bmp);
                        IMJEditorGlobal.g_curimportBmp = IMJBitmap.copy(bmp);
                    }
                    fileType = FILE_IMAGE;
                    break;
                case ".txt":
                case ".doc":
                case ".xml":
                case ".json":
                    tvtype.setText(R.string.s_text);
                    ll_text.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) findViewById(R.id.tvsource);
                    // Text types, .doc included, are read whole as one string and put both in the
                    // preview and in the result box, so the text return sends the full content.
                    String content = IMJString.loadFromFile(fileName);
                    tv.setText(content);
                    tvresult.setText(content);
                    fileType = FILE_TEXT;
                    break;

                case ".xls":
                case ".xlsx":
                    tvtype.setText(R.string.s_excel);
                    ll_excel.setVisibility(View.VISIBLE);
                    fileType = FILE_EXCEL;

                    // The grid is filled from the file first; then the SmartTable below gets its
                    // padding and the fixed form from setTableData.
                    readExcelFile(fileName, extName, IMJFile.FileSrcType.FILE);
                    table = findViewById(R.id.table);
                    int padding = DensityUtils.dp2px(this, 10);
                    table.getConfig()
                            .setVerticalPadding(padding)//上下padding
                            .setTextLeftOffset(padding);//文字向左偏移padding

                    setTableData();
                    break;
                case ".xlsd":
                    tvtype.setText("源(标签)");
                    ll_image.setVisibility(View.VISIBLE);
                    Bitmap lb = LabelXml.loadPngFromPath(fileName);
                    // If the label image cannot be loaded from the path, one retry is made with
                    // the first 14 characters of the path removed.
                    if (lb == null) {
                        lb = LabelXml.loadPngFromPath(fileName.substring(14));
                    }
                    ((ImageView) findViewById(R.id.ivsource)).setImageBitmap(lb);
                    fileType = FILE_LABEL;
                    // A label file forces the target to ASLABELFILE, so showPage shows the file
                    // import button and copyFile2DataDir copies into the label directory.
                    ImportFile.g_importfiletarget = ImportFile.ImportFileTarget.ASLABELFILE;
                    break;
                default:
                    tvtype.setText("其他文件");
                    ll_unknown.setVisibility(View.VISIBLE);
                    fileType = FILE_UNKNOWN;
                    break;
            }
        }

    }

    /**
     * Build excel grid.
     */
    //构建EXCEL的表格框
    private void buildExcelGrid() {
        gview = findViewById(R.id.grid);
        // Builds a placeholder grid of 11 columns by 100 rows, 1100 cells, so the handler and
        // adapter have data before any file is read.
        data_list = new ArrayList<>();

        g_Cols = 11;
        g_Rows = 100;
        // Row 0 holds the corner cell followed by the column headers 列1 to 列10.
        for (int col = 0; col < g_Cols; col++) {
            BeanExcel.BeanExcelCell bc = new BeanExcel.BeanExcelCell();
            bc.row = 0;
            bc.col = col;
            if (col == 0) {
                bc.value = "表格";
            } else {
                bc.value = ("列" + col);
            }
            bc.selected = false;
            data_list.add(bc);
        }
        for (int row = 1; row < g_Rows; row++) {
            BeanExcel.BeanExcelCell bc = new BeanExcel.BeanExcelCell();
            bc.row = row;
            bc.col = 0;

            // Each later row begins with its row header in column 0.
            bc.value = ("行" + row);
            bc.selected = false;
            data_list.add(bc);

            for (int col = 1; col < g_Cols; col++) {
                BeanExcel.BeanExcelCell bc2 = new BeanExcel.BeanExcelCell();
                bc2.row = row;
                bc2.col = col;

                // Body values are "val" plus row * g_Cols + col, which is also the cell's index in
                // data_list; row 2, column 3 holds "val25" at index 25.
                bc2.value = ("val" + (row * g_Cols + col));
                bc2.selected = false;
                data_list.add(bc2);
            }
        }

        sim_adapter = new ExcelGridViewAdapter(data_list, this, mHandler);
        gview.setAdapter(sim_adapter);

        changeGridView(g_Cols);
    }

    /**
     * Read excel file.
     *
     * @param fileName the file name
     */
//读 EXCEL表格
    public void readExcelFile(String fileName, String extName, IMJFile.FileSrcType srctype) {

        Clog.v("读取:" + fileName);
        // The loader supplies the cells and the dimensions. data_list, g_Cols and g_Rows are
        // replaced together because handleMessage indexes the list with g_Cols as the stride and
        // g_Rows as the bound.
        BeanExcel beanExcel = IMJExcel.LoadDataFromXsl(fileName, extName, srctype);
        data_list = beanExcel.list;
        g_Cols = beanExcel.numcol;
        g_Rows = beanExcel.numrow;

        // A new adapter is needed because the list object itself has changed.
        sim_adapter = new ExcelGridViewAdapter(data_list, this, mHandler);
        gview.setAdapter(sim_adapter);

        changeGridView(g_Cols);
    }

    /**
     * Read text file.
     *
     * @param fileName the file name
     */
//读文本文件
    public void readTextFile(String fileName, String extName, IMJFile.FileSrcType srctype) {
        Clog.v("读取:" + fileName);
        // Text files use the same spreadsheet loader with their own extension and fill the grid in
        // the same way.
        BeanExcel beanExcel = IMJExcel.LoadDataFromXsl(fileName, extName, srctype);
        data_list = beanExcel.list;
        g_Cols = beanExcel.numcol;
        g_Rows = beanExcel.numrow;

        sim_adapter = new ExcelGridViewAdapter(data_list, this, mHandler);
        gview.setAdapter(sim_adapter);

        changeGridView(g_Cols);
    }

    private void changeGridView(int cols) {
        // Each column is 100 dp wide with a 1 dp gap, and the grid is made exactly wide enough for
        // all of them: 11 columns give 101 dp times 11, 1111 dp, in pixels. NO_STRETCH keeps the
        // columns at 100 dp instead of spreading them out.
        int columnWidth = UnitConvert.dp2px(this, 100);
        int gridviewWidth = UnitConvert.dp2px(this, 1);

        int gridviewWidthspan = (columnWidth + gridviewWidth) * cols;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidthspan, LinearLayout.LayoutParams.MATCH_PARENT);
        gview.setLayoutParams(params);
        gview.setColumnWidth(columnWidth);
        gview.setHorizontalSpacing(gridviewWidth);
        gview.setStretchMode(GridView.NO_STRETCH);
        gview.setNumColumns(cols);
    }

    /**
     * Form table in the spreadsheet preview; loadFile looks it up before setTableData runs.
     */
    SmartTable<BeanTableForm> table;
    EditText                  editText;

    /**
     * Form cell tapped last; the query button writes the edit box text into it.
     */
    private BeanTableForm selectForm;

    private void setTableData() {
        // The query button may be absent from the layout. When present, it renames the last tapped
        // cell, redraws the table and clears the box. If no cell has been tapped, it does nothing.
        editText = this.findViewById(R.id.edit_query);
        Button tv_query = this.findViewById(R.id.tv_query);
        if (tv_query != null) {
            tv_query.setOnClickListener(view -> {
                if (selectForm != null) {
                    selectForm.setName(editText.getText().toString());
                    table.invalidate();
                    editText.setText("");
                }
            });
        }
        // A fixed 11-column form, independent of the loaded file. Reading the first two
        // constructor arguments as column and row spans, each row fills 11 columns. The first row
        // has ten single cells plus a photo cell one column wide and four rows tall, which is why
        // the next three rows each sum to 10.
        BeanTableForm[][] tableForms = {
                new BeanTableForm[]{
                        new BeanTableForm("姓名", Paint.Align.LEFT),
                        BeanTableForm.Empty,
                        new BeanTableForm("性别", Paint.Align.LEFT),
                        BeanTableForm.Empty,
                        new BeanTableForm("出生日期", Paint.Align.LEFT),
                        BeanTableForm.Empty,
                        new BeanTableForm("民族", Paint.Align.LEFT),
                        BeanTableForm.Empty,
                        new BeanTableForm("婚否", Paint.Align.LEFT),
                        BeanTableForm.Empty,
                        new BeanTableForm(1, 4, "照片")
                },
                new BeanTableForm[]{
                        new BeanTableForm("学历", Paint.Align.LEFT),
                        BeanTableForm.Empty,
                        new BeanTableForm("专业", Paint.Align.LEFT),
                        new BeanTableForm(3, 1, ""),
                        new BeanTableForm("何种语言", Paint.Align.LEFT),
                        new BeanTableForm(3, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm("籍贯", Paint.Align.LEFT),
                        BeanTableForm.Empty,
                        new BeanTableForm(2, 1, "户口所在地", Paint.Align.LEFT),
                        new BeanTableForm(3, 1, ""),
                        BeanTableForm.Empty,
                        new BeanTableForm(2, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, "现住址电话", Paint.Align.LEFT),
                        new BeanTableForm(8, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, "身份证号码", Paint.Align.LEFT),
                        new BeanTableForm(4, 1, ""),
                        new BeanTableForm(2, 1, "暂住证号码", Paint.Align.LEFT),
                        new BeanTableForm(3, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, "应急联系人及电话", Paint.Align.LEFT),
                        new BeanTableForm(4, 1, ""),
                        new BeanTableForm(2, 1, "联系人电话号码", Paint.Align.LEFT),
                        new BeanTableForm(3, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, "申请职位", Paint.Align.LEFT),
                        new BeanTableForm(4, 1, ""),
                        new BeanTableForm(2, 1, "本人要求待遇", Paint.Align.LEFT),
                        new BeanTableForm(3, 1, "")
                },
                new BeanTableForm[]{new BeanTableForm(11, 1, "家庭成员及主要社会关系")},
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, "姓名"),
                        new BeanTableForm(2, 1, "与本人关系"),
                        new BeanTableForm(7, 1, "单位及职务")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(7, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(7, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(7, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(7, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(7, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(2, 1, ""),
                        new BeanTableForm(7, 1, "")
                },
                new BeanTableForm[]{new BeanTableForm(11, 1, "工作经历")},
                new BeanTableForm[]{
                        new BeanTableForm(4, 1, "起止时间"),
                        new BeanTableForm(6, 1, "单位"),
                        new BeanTableForm(1, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(4, 1, ""),
                        new BeanTableForm(6, 1, ""),
                        new BeanTableForm(1, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(4, 1, ""),
                        new BeanTableForm(6, 1, ""),
                        new BeanTableForm(1, 1, "")
                },
                new BeanTableForm[]{
                        new BeanTableForm(4, 1, ""),
                        new BeanTableForm(6, 1, ""),
                        new BeanTableForm(1, 1, "")
                },
                new BeanTableForm[]{new BeanTableForm(11, 1, "本人保证以下资料全部属实，否则本人愿意承担由此造成的一切后果")},
                new BeanTableForm[]{
                        new BeanTableForm(2, 1, "申请人签名"),
                        new BeanTableForm(4, 1, ""),
                        new BeanTableForm(2, 1, "日期"),
                        new BeanTableForm(3, 1, "")
                },
        };

        // The form data takes its 11 columns from the same count the row widths add up to.
        FormTableData<BeanTableForm> tableData = FormTableData.create(table, "登记表", 11, tableForms);
        // Each cell shows its name; a null cell shows empty text.
        tableData.setFormat(new IFormat<BeanTableForm>() {
            @Override
            public String format(BeanTableForm tableForm) {
                return (tableForm != null) ? tableForm.getName() : "";
            }
        });
        table.setSelectFormat(new BaseSelectFormat());
        // Tapping a cell remembers it and moves focus to the edit box with the soft keyboard
        // forced visible, ready for the query button.
        tableData.setOnItemClickListener(new TableData.OnItemClickListener<BeanTableForm>() {
            @Override
            public void onClick(Column<BeanTableForm> column, String value, BeanTableForm tableForm, int col, int row) {
                if (tableForm != null) {
                    selectForm = tableForm;
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    IMJFileImportPreviewActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                }
            }
        });
        // Grid lines are drawn everywhere except where the second index equals
        // tableData.getLineSize() minus one.
        table.getConfig().setTableGridFormat(new BaseGridFormat() {
            @Override
            protected boolean isShowHorizontalLine(int row, int row2, CellInfo cellInfo) {
                return row2 == tableData.getLineSize() - 1 ? false : true;
            }

            @Override
            protected boolean isShowVerticalLine(int col, int col2, CellInfo cellInfo) {
                return col2 == tableData.getLineSize() - 1 ? false : true;
            }
        });
        table.setTableData(tableData);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_import_preview;
    }


    private void initPopup() {
        rl_popup = (RelativeLayout) findViewById(R.id.rl_popup);
        // The popup starts hidden. All five ids report to onPopupClicker, and the URL field starts
        // empty, so the url button uses the fixed address until text is typed.
        rl_popup.setVisibility(View.INVISIBLE);
        IMJView.setOnclicker(this, R.id.ll_select, onPopupClicker);
        IMJView.setOnclicker(this, R.id.ib_mm, onPopupClicker);
        IMJView.setOnclicker(this, R.id.ib_qq, onPopupClicker);
        IMJView.setOnclicker(this, R.id.ib_local, onPopupClicker);
        IMJView.setOnclicker(this, R.id.ib_url, onPopupClicker);
        ed_url = (EditText) findViewById(R.id.ed_url);
        ed_url.setText("");
    }


    //复制文件内容
    private boolean copyFile2DataDir() {

        String url;

        // Reads the source back from the labels that loadFile and loadDataFromUrl set: the URI
        // string and the resolved path.
        url = tvurl.getText().toString();

        String extname;
        String srcpath;
        String srcname;

        srcpath = tvpath.getText().toString();
        extname = IMJFile.getFileExt(srcpath);

        String labelpath;
        // Label imports go to the current user's label directory; everything else goes to that
        // user's data directory.
        if (ImportFile.g_importfiletarget == ImportFile.ImportFileTarget.ASLABELFILE) {
            labelpath = IMJConfig.getLabelPath(AppIMJEditor.getInst().getUid());
        } else {
            labelpath = IMJConfig.getDataPath(AppIMJEditor.getInst().getUid());
        }
        Uri srcUri = null;

        // The URI string is preferred as the source; the plain path is used only when no URI was
        // shown.
        if (IMJString.isEmpty(url)) {
            srcname = srcpath;
        } else {
            srcname = url;
        }

        srcUri = Uri.parse(srcname);

        // Without a usable path or extension, only a content URI can be copied. Its name comes
        // from the resolver's display name, or from the real path when there is no display name.
        if (IMJString.isEmpty(srcpath) || IMJString.isEmpty(extname)) {

            if (String.valueOf(srcUri).contains("content")) {
                IMJFile.FileInfo fi = new IMJFile.FileInfo();

                String realpath = IMJFile.getRealFilePath(this, srcUri, fi);
                if (IMJString.isEmpty(realpath) && IMJString.isEmpty(fi.display_name)) {
                    return false;
                }
                // Without a display name, the real path stands in for it.
                if (IMJString.isEmpty(fi.display_name)) {
                    fi.display_name = realpath;
                }
                // Only the last name component is kept, and "." or ".." are refused, so the target
                // name has no directory part.
                String displayName = fi.display_name == null ? null : new File(fi.display_name).getName();
                if (displayName != null && (displayName.equals("..") || displayName.equals("."))) {
                    return false;
                }
                targetpath = labelpath + displayName;
                // srcpath now holds the display name. When it names no existing file, the copy
                // below opens the URI through the content resolver instead.
                srcpath = fi.display_name;
            } else {
                return false;
            }
        } else {
            String fileName = null;
            try {
                // A plain path may carry percent-escapes. It is decoded, cut down to its file name
                // and passed through IMJString.sqliteEscape before being joined to the directory.
                // If decoding fails, the raw path is used.
                fileName = URLDecoder.decode(srcpath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                fileName = srcpath;
            }

            targetpath = labelpath + IMJString.sqliteEscape(IMJFile.getFileName(fileName));
        }

        Clog.v("SRC=" + srcpath + "DST=" + targetpath);

        File file;

        // The copy is first written to a UUID-named temp file in the same directory, so the target
        // name is written only after the whole stream has been read.
        String tmpShotPath = labelpath + IMJString.genUUID();

        // Removes "..bin" anywhere and a trailing ".bin": "plan.xlsd.bin" becomes "plan.xlsd", and
        // "plan..bin" becomes "plan".
        targetpath = targetpath.replaceAll("\\.\\.bin", "").replaceAll("\\.bin$", "");
        file = new File(targetpath);
        boolean iscover = false;
        if (file.exists()) {
            // If the target already exists, a prompt appears. Cancel returns false, overwrite sets
            // iscover, and save-as picks a new UUID name with the source extension. Any other
            // result returns false.
            int result = DialogPrompt.YesNoRetry("文件" + file + "在本地已存在，是否覆盖?", "覆盖", "取消", "另存");
            switch (result) {
                case DialogInterface.BUTTON_NEGATIVE:
                    return false;
                case DialogInterface.BUTTON_POSITIVE:
                    iscover = true;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    // 另存为新文件名，不覆盖
                    String extname1 = IMJFile.getFileExt(srcpath);
                    targetpath = labelpath + IMJString.genUUID() + extname1;
                    file = new File(targetpath);
                    break;
                default:
                    return false;
            }

        }

        Clog.v("复制到临时文件->" + tmpShotPath);

        // Copying is skipped when the target is the very file that the source URI's path points
        // to; true is then returned without touching it.
        if (!(file.getAbsolutePath().equals(srcUri.getPath()))) {
            InputStream is = null;
            try {
                File SrcFile = new File(srcpath);

                // A source path that exists on disk is read directly; otherwise the URI is opened
                // through the content resolver of the current activity.
                if (SrcFile.exists()) {
                    is = new FileInputStream(SrcFile);
                } else {
                    is = IMJApplication.getCurrentActivity().getContentResolver().openInputStream(srcUri);
                }

                int size = 0;
                // Copies in 1 KB chunks, flushing after each, and counts the bytes for the log.
                byte[] buf = new byte[1024];

                if (is != null) {
                    OutputStream fos = null;
                    IMJFile.create(tmpShotPath);
                    fos = new FileOutputStream(tmpShotPath);
                    int len = 0;

                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        fos.flush();
                        size += len;
                    }
                    fos.close();
                    is.close();
                    Clog.v("拷贝完成！！:" + size);
                }

                // On overwrite, the old file is deleted and the temp file copied over. Otherwise
                // the temp file is renamed onto the target. A failure in either branch returns
                // false.
                if (iscover) {
                    if (file.delete()) {
                        IMJFile.copy(tmpShotPath, targetpath);
                        Clog.v("覆盖成功" + targetpath);
                    } else {
                        Clog.v("删除失败" + targetpath);
                        return false;
                    }
                } else if (new File(tmpShotPath).renameTo(file)) {
                    Clog.v("换名成功" + targetpath);
                } else {
                    Clog.v("换名失败" + targetpath);
                    return false;
                }


            } catch (IOException e) {
                // Any read or write error is logged and reported as false, so onClick leaves the
                // screen open.
                Clog.v("拷贝失败！！");
                e.printStackTrace();
                return false;
            }
        }

        // Reached only when the copy succeeded or was skipped because the target is the source.
        return true;
    }
}
