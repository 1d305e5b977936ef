/*
 * Turns a scanned or typed code into a local or full search, a web page, a Bluetooth printer
 * switch or a label template lookup, and shows any results in a WebView. doProcessScanCode is the
 * single entry point and can be called from any Activity: when the caller is not an
 * AppSearchActivity, the search and URL branches start one with the code as an extra, and its
 * onCreate feeds that code back into doProcessScanCode. Local searches build HTML from the main
 * database through findFromLocalModel and findFromPldRecord. The full search in loadAllDB scans
 * every app-chain .db file, gathers rows in listResult and posts to mhandler, which renders them.
 * The printer and template branches act directly and show nothing here.
 */
package com.selrabex.imjyinid.u_appchain;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjcommon.view.IMJWindow;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjdb.IMJUserAppChainDB;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.cloud.IMJCloudModelDetailsShowActivity;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.print.DialogPrinterFinding;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.print.ThreadAutoMonitorPrinter;
import com.selrabex.imjyinid.u_appchain.bean.BeanPldRecord;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSearchActivity extends IMJTitleActivity {

    protected WebView webview;
    private String html;
    private IMJEditTextView tv_code;
    private String mcode;
    /**
     * Paths of the .db files found by loadDBName; created anew for each full search.
     */
    List<String> listDB; // 涉及搜索的数据库
    /**
     * HTML row fragments, one per matching record, rendered by mhandler.
     */
    List<String> listResult; // 最后的结果集

    /**
     * Renders listResult as a page with the result count and one table row per entry. The message
     * content is not read, so any message triggers a render, and it must run only after loadAllDB
     * has created listResult.
     */
    Handler mhandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(final Message msg) {
            StringBuilder sb = new StringBuilder();
            sb.append("<html><head>");
            sb.append("<meta charset=\"utf-8\">");
            sb.append("<title>记录查询结果</title>");
            sb.append("</head><body>");
            // top
            sb.append("查询结果(共" + listResult.size() + "条)");
            sb.append("<hr>");

            sb.append("<table>");
            for (String row : listResult) {
                sb.append("<tr>" + row + "</tr>");
            }
            sb.append("</table>");

            sb.append("</body>");
            webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appsearch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome(R.string.app_m_appsearch, false);

        webview = findViewById(R.id.webview);
        WebSettings wsettings = webview.getSettings();
        wsettings.setAllowFileAccess(true);

        tv_code = findViewById(R.id.tv_code);
        tv_code.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(View view, Object oldvalue, Object newvalue, boolean bHuman) {
                String value = (String) newvalue;
                // Every edit to the field reruns the dispatch with the new text, so partial input
                // can take any branch; for example, text containing "-" tries to select a printer.
                doProcessScanCode(AppSearchActivity.this, value);
            }

            @Override
            public void onLimitReached(View view) {
            }
        });

        ImageView btngo = findViewById(R.id.btngo);
        btngo.setOnClickListener((v) -> {
            // The go button reads the current field text and runs the same dispatch.
            mcode = IMJView.getText(tv_code);
            doProcessScanCode(AppSearchActivity.this, mcode);
        });

        mcode = getIntent().getStringExtra("code");
        if (mcode == null)
            mcode = "";
        IMJView.setText(this, R.id.tv_code, mcode);
        html = getIntent().getStringExtra("html");
        // A ready-made page in the "html" extra is shown as it is; otherwise a non-empty "code"
        // extra is dispatched again, now with this activity as the caller, so the search and URL
        // branches render here.
        if (html != null) {
            webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (!mcode.equals("")){
            doProcessScanCode(this,mcode);
        }
    }

    private void loadAllDB(String code) {
        Clog.v("装入所有应用链数据库！");
        // Both lists are recreated so that each search starts empty.
        listDB = new ArrayList<>();
        listResult = new ArrayList<>();

        // Gathers database files first from the shared data path (empty uid) and then from the
        // current user's path.
        loadDBName("");
        String uid = AppIMJEditor.getInst().getUid();
        loadDBName(uid);

        DataTable rset = new DataTable();
        for (String path : listDB) {
            rset.setDB(path);

            IMJUserAppChainDB imjsql = new IMJUserAppChainDB(IMJWindow.getMainActivity(), path);
            // Errors while opening, querying or parsing a file are caught below and ignored: the
            // rest of that file's rows are skipped, rows already added stay, and the loop moves on
            // to the next file.
            try {
                SQLiteDatabase mdb = imjsql.getWritableDatabase();
                String sql = "select tblname,rowid,jsontext from tbldata where jsontext like ?";
                // The code is wrapped in % wildcards, so any record whose JSON text contains it
                // matches; for code "ab" the pattern is %ab%.
                Cursor cursor = mdb.rawQuery(sql, new String[]{"%" + code + "%"});

                String tablename_last = "";
                while (cursor.moveToNext()) {
                    String tablename = cursor.getString(0);
                    // The schema is reloaded only when the table name differs from that of the
                    // previous row.
                    if (!tablename.equals(tablename_last)) {
                        rset.loadSchemaFromDB();
                        tablename_last = tablename;
                    }
                    String jsontext = cursor.getString(2);
                    Gson gson = new Gson();
                    // Each row's JSON is parsed into a DataRow, and the table name and the row's
                    // mkString text are HTML-escaped into two cells of one result line.
                    DataRow row = gson.fromJson(jsontext, DataRow.class);
                    listResult.add("<dt>" + TextUtils.htmlEncode(String.valueOf(tablename)) + "</dt>"
                        + "<dt>" + TextUtils.htmlEncode(String.valueOf(row.mkString())) + "</dt>");
                }
                cursor.close();
                mdb.close();
            } catch (Exception e) {
            }
        }
        // Rendering is posted to the main-looper handler once every file has been scanned, even
        // when nothing matched, in which case the page shows a count of zero.
        mhandler.sendEmptyMessage(0);
    }

    /**
     * Appends, without recursing, the path of each regular file ending in ".db" in the data
     * directory for uid; a missing directory or a null listing adds nothing. listDB must already
     * exist.
     */
    private void loadDBName(String uid) {
        String filepath = IMJConfig.getDataPath(uid);
        File dir = new File(filepath);
        if (!(dir.exists() && dir.isDirectory())) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".db")) {
                listDB.add(file.getPath());
            }
        }
    }

    public static void doProcessScanCode(final Activity activity, final String code) {
        boolean isSetResult = activity instanceof AppSearchActivity;
        if (code.contains("%") || IMJString.isDigitsOnly(code)) {
            if (!isSetResult) {
                Intent intent = new Intent(activity, AppSearchActivity.class);
                intent.putExtra("code", code);
                activity.startActivity(intent);
                return;
            }
            // 在本地模板和记录中搜索
            StringBuilder sb = new StringBuilder();
            // The code goes to SQL LIKE unchanged, so "%" works as a wildcard: "12%" matches every
            // id that starts with 12, while an all-digit code matches only that id.
            SQLiteDatabase mdb = IMJSQLite.getMDB();
            if (mdb != null) {
                sb.append(findFromLocalModel(mdb, code));
                sb.append(findFromPldRecord(mdb, code));
            }
            // Both helpers return "" when they find nothing, so an empty builder means no match in
            // either table or no main database; the escaped code followed by the no-result text is
            // then shown.
            if (sb.length() == 0) {
                sb.append(TextUtils.htmlEncode(code));
                sb.append(activity.getString(R.string.NoResult));
            }

            // The cast holds because a caller other than the search screen has already returned
            // above.
            WebView webview = ((AppSearchActivity) activity).webview;
            webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
            return;
        }

        if (code.contains("://")) {
            // url 直接打开
            if (isSetResult) {
                ((AppSearchActivity) activity).webview.loadUrl(code);
            } else {
                // From another screen, a URL starts the search screen, whose onCreate dispatches
                // it again and loads it in the WebView.
                Intent intent = new Intent(activity, AppSearchActivity.class);
                intent.putExtra("code", code);
                activity.startActivity(intent);
            }
            return;
        }
        if (code.contains("-")) {
            // 蓝牙打印机
            String oldPrinterName = IMJEditorPrintHelper.getPrintProc().getPrinterName();
            Clog.v("old-new" + oldPrinterName + "," + code);
            // Scanning the name of the printer already in use only shows a toast.
            if (oldPrinterName.equals(code)) {
                IMJToast.show(R.string.app_m_hadselect);
                return;
            }
            PrinterDevice btPrinter = BluetoothUtils.getBondedPrinterByName(code);
            // A name not found among the bonded Bluetooth devices opens the finding dialog for
            // that name.
            if (btPrinter == null) {
                //已配对的蓝牙列表中未搜索到
                DialogPrinterFinding.show(activity, code);
            } else {
                //已配对的蓝牙列表中已搜索到，切换到该打印机
                ThreadAutoMonitorPrinter.pauseThread();  //暂停打印机检查线程
                if (IMJEditorPrintHelper.getPrintProc().isConnected()) {
                    IMJEditorPrintHelper.getPrintProc().closePrinter();//断开原先连接的打印机
                }
                // The new device is set on both the helper's device and the print processor before
                // its name is broadcast, while the monitor thread is still paused.
                IMJEditorPrintHelper.getInstance().getDevice().assign(btPrinter);
                IMJEditorPrintHelper.getPrintProc().setPrinter(btPrinter);
                IMJEditorPrintHelper.sendBroadcastNewName(btPrinter.getName());//广播新的打印机名称
                Clog.v("现在应该是：" + btPrinter.getName());
                ThreadAutoMonitorPrinter.resumeThread();  //继续检查打印机
                return;
            }
            return;
        }
        // A 16-character code is treated as a template id: a local template with that id has its
        // time updated and is opened for editing; otherwise the cloud is queried.
        if (code.length() == 16) {
            //去本地找编码为xxx的模板，加载并编辑
            BeanModel model = IMJModelLabelDBSqlite.GetModelInfoById(code);
            if(model!=null) {
                Intent i = new Intent();
                IMJModelLabelDBSqlite.DBUpdateLabelTime(model.getModelId());
                i.putExtra("from", "file");
                i.putExtra("action", "edit");
                i.putExtra("lid", model.getModelId());
                i.putExtra("lname", IMJString.getDisplayStr(model.getLabelName(), 3));
                i.putExtra("xpath", model.getFilePath());
                i.setClass(activity, LabelEditActivity.class);
                activity.startActivity(i);
                return;
            }
            //去云端找编码为xxx的模板，并显示详情
            IMJHttpArgs params = new IMJHttpArgs();
            params.put("code", code);
            params.put("userid", AppIMJEditor.getInst().getEncryptUserId());
            String url = IMJConfig.normalUrl("http://labels.example/prod-api/search");
            // The response text is not read; when onResponse is called, the details screen opens
            // with the code as the id and the current zone.
            AsyncHttpUtil.requestByPost(activity, url, params, new AsyncHttpCallback() {
                @Override
                public void onResponse(String respText) {
                    Intent i = new Intent(activity, IMJCloudModelDetailsShowActivity.class);
                    i.putExtra("zone", IMJConfig.zone);
                    i.putExtra("id", code);
                    activity.startActivity(i);
                }
            });
            return;
        }
        // 全库搜索
        if (!isSetResult) {
            Intent intent = new Intent(activity, AppSearchActivity.class);
            intent.putExtra("code", code);
            activity.startActivity(intent);
        } else {
            // On the search screen the scan runs synchronously here, and mhandler draws the page
            // afterwards.
            AppSearchActivity searchActivity = (AppSearchActivity) activity;
            searchActivity.loadAllDB(code);
        }
    }

    /**
     * Finds templates in the main database whose ModelId matches mcode under LIKE, ordered by
     * label name, and returns an HTML table with each template's id, name, preview image and
     * description. It returns "" when nothing matches, so the caller can tell no result apart from
     * an empty table.
     */
    private static String findFromLocalModel(SQLiteDatabase mdb, String mcode) {
        String sql = BeanModel.sql + " where ModelId like ? order by labelname";
        Cursor cursor = mdb.rawQuery(sql, new String[]{mcode});
        int count = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("<table width=360>");
        while (cursor.moveToNext()) {
            BeanModel model = new BeanModel();
            model.getRecord(cursor);
            // The preview PNG at the template's file path is embedded inline as a base64 data URI
            // rather than referenced by path.
            Bitmap bmp = LabelXml.loadPngFromPath(model.getFilePath());
            String base64 = IMJBitmap.bitmapToBase64(bmp, false);
            // 个人保存的模板
            count++;
            sb.append("<tr><td><table><tr><td>");
            sb.append("<font size='2'>编码：");
            sb.append(TextUtils.htmlEncode(String.valueOf(model.getModelId())));
            sb.append("</font></td><td>");
            sb.append("名称：");
            sb.append(TextUtils.htmlEncode(String.valueOf(model.getLabelName())));
            sb.append("</td></tr></table></td></tr>");
            sb.append("<tr><td>");
            sb.append("<img src='data:image/png;base64,");
            sb.append(base64);
            sb.append("' width=320 >");
            sb.append("</td></tr>");
            sb.append("<tr><td width=320>");
            sb.append(TextUtils.htmlEncode(String.valueOf(model.getDescription())));
            sb.append("</td></tr>");
        }
        sb.append("</table>");
        cursor.close();
        if (count > 0) {
            return sb.toString();
        }
        return "";
    }

    /**
     * Works like findFromLocalModel but on tblPldRecord rows matched on qid and ordered by bid,
     * except that the image is referenced by its colour path instead of being embedded.
     */
    private static String findFromPldRecord(SQLiteDatabase mdb, String mcode) {
        String sql = "select * from tblPldRecord where qid like ? order by bid";
        Cursor cursor = mdb.rawQuery(sql, new String[]{mcode});
        int count = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("<table width=360>");
        while (cursor.moveToNext()) {
            BeanPldRecord question = new BeanPldRecord();
            question.setData(cursor);
            String srcFile = question.getColorPath();
            count++;
            sb.append("<tr><td><table><tr><td>");
            sb.append("编码:");
            sb.append(TextUtils.htmlEncode(String.valueOf(question.qid)));
            sb.append("</td><td>");
            sb.append("名称：");
            sb.append(TextUtils.htmlEncode(String.valueOf(question.qname)));
            sb.append("</td></tr></table></td></tr>");
            sb.append("<tr><td>");
            sb.append("<img src='");
            // The path is HTML-escaped, so a quote inside it cannot end the src attribute.
            sb.append(TextUtils.htmlEncode(String.valueOf(srcFile)));
            sb.append("' width=320 />");
            sb.append("</td></tr><tr><td>");
            sb.append(TextUtils.htmlEncode(String.valueOf(question.qnotes)));
            sb.append("</td></tr>");
        }
        sb.append("</table>");
        cursor.close();
        if (count > 0) {
            return sb.toString();
        }
        return "";
    }

}
