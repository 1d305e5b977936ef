/*
 * Shows a print preview of the shared label from IMJEditorGlobal and lets the user adjust how it
 * will print: margin offsets, print direction, printer type, page range and copy mode. On creation
 * the label is switched to a screen-to-printer scale, its data table is loaded, and the page count
 * is taken from the table rows; goback restores the saved scale before finishing. Navigation and
 * option changes go through showLabelPreviewBitmap, which evaluates the label for one record or
 * serial position into mcurPreviewBmp. doShowPreviewImage then rotates that bitmap and draws it
 * onto an 800×1000 mock-up of the paper with fixed-edge markers. checkPrintPages rebuilds pagelist
 * from the chosen range and setProperty recomputes pagetotal from it, so the two share that state
 * and run together; serial changes arrive over EventBus and printer state is refreshed on every
 * resume.
 */
package com.selrabex.imjyinid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJMemory;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.DialogReviewBitmap;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintcenter.IMJPrintProcSync;
import com.selrabex.imjlib.imjprintsdk.cpcl.cpclHelper;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.PrinterInfo;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.database.IMJFile2Datatable;
import com.selrabex.imjyinid.event.EventSerialPosChanged;
import com.selrabex.imjyinid.event.EventSerialSetChanged;
import com.selrabex.imjyinid.imjwidget.IMJImageButton;
import com.selrabex.imjyinid.imjwidget.IMJQuantityView;
import com.selrabex.imjyinid.imjwidget.OnValueChangedListener;
import com.selrabex.imjyinid.print.DialogPrinterSetting;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.print.IMJPrinterControl;
import com.selrabex.imjyinid.property.DialogSerialModify;
import com.selrabex.imjyinid.property.PropertyArraySelectActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener; every wired view is dispatched in onClick by its id.
 */
public class IMJEditorPrintPreviewActivity extends IMJTitleActivity implements View.OnClickListener {

    /**
     * Width in preview pixels of the fixed-edge strip on each side of the paper;
     * doShowPreviewImage repeats this value as the literal 40 when it scales.
     */
    static final int FF_BORDER = 40;
    /**
     * Gap in preview pixels between a strip and the label, also used as the top margin of the
     * paper; doShowPreviewImage repeats it as the literal 24.
     */
    static final int FF_PAPER = 24;
    /**
     * Tiled marker image for a fixed paper edge. It is decoded and scaled on the first preview
     * draw only and reused after that, so its width follows MM_BORDER from that first draw.
     */
    Bitmap bmpfix;
    private LinearLayout btnNext;
    private LinearLayout btnPrev;


    EditText edPageRange;
    IMJImageButton iv_serialmodify;
    private ImageView labelImageView;
    private TextView labelCountTextView;
    /**
     * Zero-based index of the record or serial position being previewed; shown to the user as
     * index + 1 and clamped by showLabelPreviewBitmap.
     */
    private int currentLabelIndex = 0;

    /**
     * Printer name whose info was last loaded into the label; refreshPrinter reloads printer info
     * only when the connected name differs from it.
     */
    private String lastprinterName;
    private LabelModel m_label;
    /**
     * Unrotated preview of the current page as produced by the label; in data and serial modes it
     * is recycled and replaced on each page change.
     */
    private Bitmap mcurPreviewBmp;
    IMJPrinterControl myPrinterControl;
    ImageView imgOpenPage;
    private ScrollView ll_attrs;
    private LinearLayout ll_data;
    private LinearLayout ll_mode;
    private LinearLayout ll_page;
    private LinearLayout ll_serial;
    ImageView imgRangeAll;
    ImageView imgRangeCurrent;
    ImageView imgRangeRange;
    /**
     * Decides which pages checkPrintPages puts in pagelist; set through setPrintRange and checked
     * by the Next/Prev handlers.
     */
    IMJEditorPrintHelper.PAGERANGE printRange = IMJEditorPrintHelper.PAGERANGE.PAGEALL;
    ImageView imgPrintByPage;

    /**
     * One-based page numbers to print, in the order entered; a typed list that names a page twice
     * puts it in twice.
     */
    public List<Integer> pagelist = new ArrayList<>();
    /**
     * With data, the number of entries in pagelist; without data, the quantity from qv_pagenum,
     * which also bounds paging in serial-only preview.
     */
    private int pagetotal;
    int m_PrintViewIndex = 1;
    /**
     * 1 when the print-by-page toggle is on, 0 otherwise; set only by setPrintMode.
     */
    public int m_printSeq = 0;

    /**
     * Composed 800×1000 preview shown in labelImageView; the previous one is recycled before a new
     * one is created.
     */
    Bitmap previewBmp;
    private IMJQuantityView qv_pagenum;
    /**
     * Label scale from before this screen changed it, restored by goback; it stays 0 when no label
     * was loaded, and goback then skips the restore.
     */
    private float reserved_scale;
    private View tvLinkPrint;
    private TextView tv_currprinter;
    private TextView tv_currprintertype;
    private TextView tv_property;

    @Override
    protected int getLayoutId() {
        return R.layout.imj_editor_activity_printview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(IMJString.getStringById(this, R.string.t_printpreview));

        initView();
        // The EventBus registration and the printer control's broadcast receiver set up here are
        // both undone in onDestroy.
        EventBus.getDefault().register(this);
        myPrinterControl = new IMJPrinterControl(this);
        this.myPrinterControl.registerBroadcastReceiver();
        this.labelImageView = (ImageView) findViewById(R.id.printviewlabelimage);
        this.labelCountTextView = (TextView) findViewById(R.id.textPage);
        this.m_label = IMJEditorGlobal.getLabel();
        if (this.m_label != null) {
            this.m_label.UnSelectAll();
            IMJFile2Datatable.loadDataTable(this.m_label, false);
            // The scale is saved before changeScale switches the label to the screen-to-printer
            // ratio for its DPI, so goback can put the editor's zoom back.
            reserved_scale = this.m_label.scale;
            m_label.changeScale(UnitConvert.ScreenPrinterScale(m_label.PageDpi));
            // One page per data row; with no rows pagetotal is forced to 1 and the counter keeps
            // its layout text until the first preview draw.
            this.pagetotal = this.m_label.dataTable.rowCount();
            if (this.pagetotal > 0) {
                String title = "1" + " / " + pagetotal;
                this.labelCountTextView.setText(title);
            } else {
                pagetotal = 1;
            }
        }
        // initData and ShowCurOption both read m_label, so they must run after it is fetched
        // above.
        initData();
        ShowCurOption();

    }

    /**
     * PreviewInit starts the serial sequence, and eval_preview with a null row evaluates the label
     * once before any bitmap is drawn.
     */
    private void initData() {
        if (!this.m_label.hasData() && !this.m_label.hasSerial()) {
            // The page options toggle is hidden when the label has neither data
            // nor a serial.
            this.imgOpenPage.setVisibility(View.GONE);
        }
        if (this.m_label.hasSerial()) {
            this.m_label.serialSet.PreviewInit();
            this.m_label.eval_preview(null, false, 0);
        }
    }

    /**
     * Looks up the views and wires click handlers; the options sections found here are later shown
     * or hidden by ShowCurOption.
     */
    private void initView() {
        this.tvLinkPrint = findViewById(R.id.tvLinkPrint);
        tvLinkPrint.setOnClickListener(this);
        IMJView.setOnclicker(this, R.id.ll_goback, this);
        IMJView.setOnclicker(this, R.id.tv_printertype, this);
        IMJView.setOnclicker(this, R.id.iv_openpages, this);

        this.tv_currprintertype = (TextView) findViewById(R.id.tv_printertype);
        this.tv_currprinter = (TextView) findViewById(R.id.tv_currprinter);
        this.tv_property = (TextView) findViewById(R.id.tv_property);
        ll_attrs = findViewById(R.id.ll_attrs);
        ll_data = findViewById(R.id.ll_data);
        ll_serial = findViewById(R.id.ll_serial);
        ll_page = findViewById(R.id.ll_page);
        ll_mode = findViewById(R.id.ll_mode);
        this.imgOpenPage = findViewById(R.id.iv_openpages);
        this.imgRangeAll = findViewById(R.id.imgRangeAll);
        this.imgRangeCurrent = findViewById(R.id.imgRangeCurrent);
        this.imgRangeRange = findViewById(R.id.imgRangeRange);
        this.edPageRange = findViewById(R.id.edPageRange);
        iv_serialmodify = findViewById(R.id.iv_serialmodify);
        iv_serialmodify.setOnClickListener(this);
        this.qv_pagenum = findViewById(R.id.qv_pagenum);
        // A new copy quantity rebuilds pagelist and pagetotal in setProperty before the current
        // page is redrawn, since serial-only paging is bounded by pagetotal.
        this.qv_pagenum.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(View imjView, Object oldValue, Object newValue, boolean isCallChangeListener) {
                setProperty(m_label.printerInfo);
                showLabelPreviewBitmap(0);
            }

            @Override
            public void onLimitReached(View imjView) {

            }
        });
        this.imgPrintByPage = findViewById(R.id.imgPrintByPage);
        this.imgRangeAll.setOnClickListener(this);
        this.imgRangeCurrent.setOnClickListener(this);
        this.imgRangeRange.setOnClickListener(this);
        this.imgPrintByPage.setOnClickListener(this);
        // Every edit of the range text is parsed again, so pagelist follows what is typed; on an
        // invalid entry parsing stops and the list keeps only the pages added before it.
        this.edPageRange.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                IMJEditorPrintPreviewActivity.this.checkPrintPages();
            }
        });
        btnPrev = (LinearLayout) findViewById(R.id.ll_Prev);
        btnNext = (LinearLayout) findViewById(R.id.ll_Next);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        IMJView.setOnclicker(this, R.id.ll_rotateleft, this);
        IMJView.setOnclicker(this, R.id.ll_rotateright, this);
        IMJView.setOnclicker(this, R.id.imageLeft, this);
        IMJView.setOnclicker(this, R.id.imageRight, this);
        IMJView.setOnclicker(this, R.id.imageUp, this);
        IMJView.setOnclicker(this, R.id.imageDown, this);
        // The attribute view is hidden, yet it still gets the click handler that opens a rotated
        // print bitmap in a review dialog.
        findViewById(R.id.iv_attr).setVisibility(View.GONE);
        IMJView.setOnclicker(this, R.id.iv_attr, this);
    }

    /**
     * Order matters here: refreshPrinter may load printerInfo for a newly connected printer,
     * checkPrintPages then rebuilds pagelist, and only after that is the current page redrawn with
     * the updated direction and margins.
     */
    protected void onResume() {
        super.onResume();
        refreshPrinter();
        checkPrintPages();
        showLabelPreviewBitmap(0);
        IMJEditorPrintHelper.getInstance().setPrintHandler(this, null);
        myPrinterControl.redrawPrinterStatus();
    }

    /**
     * A blank name and a lost connection both count as disconnected: the link button shows and the
     * name reads as no printer. When connected to a printer whose name differs from
     * lastprinterName, the label loads that printer's info, which supplies the type, margins,
     * direction and fixed edge used across this screen.
     */
    public void refreshPrinter() {
        boolean isConnected;
        String printername = IMJEditorPrintHelper.getInstance().getDevice().getName();
        isConnected = IMJEditorPrintHelper.getInstance().isConnected();
        if (printername == null || printername.length() == 0 || !isConnected) {
            this.tvLinkPrint.setVisibility(View.VISIBLE);
            this.tv_currprinter.setVisibility(View.GONE);
            printername = getString(R.string.noprinter);
        } else {
            this.tvLinkPrint.setVisibility(View.GONE);
            this.tv_currprinter.setVisibility(View.VISIBLE);
            if (!printername.equals(lastprinterName)) {
                lastprinterName = printername;
                this.m_label.getPrinterInfo(printername);
            }
        }
        this.tv_currprinter.setText(printername);
        // Even when disconnected, the type shown comes from the label's current printerInfo.
        this.tv_currprintertype.setText(this.m_label.printerInfo.PrinterType);
        setProperty(this.m_label.printerInfo);
        doShowPreviewImage();
    }

    /**
     * Builds the adjustment summary, with fixed edges from PrinterFix bits 1 and 2, horizontal and
     * vertical offsets in points and the direction in degrees, and recomputes pagetotal. The text
     * is set and then hidden.
     */
    private void setProperty(PrinterInfo info) {
        this.tv_currprintertype.setText(info.PrinterType);
        StringBuilder sb = new StringBuilder();
        sb.append("打印调整");
        if ((info.PrinterFix & 1) != 0) {
            sb.append("左边固定,");
        }
        if ((info.PrinterFix & 2) != 0) {
            sb.append("右边固定,");
        }
        sb.append("偏移(水平:");
        sb.append((int) info.leftMargin);
        sb.append("点,");
        sb.append("垂直:");
        sb.append((int) info.topMargin);
        sb.append("点),");
        sb.append("方向:");
        sb.append(UnitConvert.rotation2angle(info.PrintDirect));
        sb.append("°,");

        // With data, pagelist comes from checkPrintPages and is only counted here; without data it
        // is rebuilt as 1..quantity, so quantity 3 gives [1,2,3].
        if (this.m_label.hasData()) {
            this.pagetotal = this.pagelist.size();
        } else {
            this.pagelist.clear();
            this.pagetotal = (int) this.qv_pagenum.getQuantity();
            for (int i = 0; i < this.pagetotal; i++) {
                this.pagelist.add(i + 1);
            }
        }
        sb.append("\n每份打印页数：").append(pagetotal).append("(");
        // At most three page numbers are listed before "..."; for pagelist [1,2,3,4,5] the line
        // ends "5(1,2,3...)".
        for (int i = 0; i < this.pagelist.size(); i++) {
            if (i <= 2) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(this.pagelist.get(i));
            } else {
                sb.append("...");
                break;
            }
        }
        sb.append(")");

        tv_property.setText(sb);
        tv_property.setVisibility(View.GONE);
    }

    protected void onDestroy() {
        // Tears down in the reverse order of onCreate before the superclass is destroyed.
        this.myPrinterControl.unregisterBroadcastReceiver();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Margin nudges move 4 points per tap and rotation steps 90 degrees; each one redraws the
     * preview, refreshes the summary and sets needSave so the changed printer settings on the
     * label are marked for saving.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_attr:
                // The print bitmap is rotated by the same PrintDirect the preview uses before it
                // is shown in the dialog.
                Bitmap src = IMJBitmap.bmpRotate(m_label.createPrintBitmap(), m_label.printerInfo.PrintDirect);
                new DialogReviewBitmap(this, src).show();
                break;
            case R.id.imageDown:
                this.m_label.printerInfo.topMargin += 4.0f;
                showLabelPreviewBitmap(0);
                setProperty(this.m_label.printerInfo);
                this.m_label.needSave = true;
                break;
            case R.id.imageLeft:
                this.m_label.printerInfo.leftMargin -= 4.0f;
                showLabelPreviewBitmap(0);
                setProperty(this.m_label.printerInfo);
                this.m_label.needSave = true;
                break;
            case R.id.imageRight:
                this.m_label.printerInfo.leftMargin += 4.0f;
                showLabelPreviewBitmap(0);
                setProperty(this.m_label.printerInfo);
                this.m_label.needSave = true;
                break;
            case R.id.imageUp:
                this.m_label.printerInfo.topMargin -= 4.0f;
                showLabelPreviewBitmap(0);
                setProperty(this.m_label.printerInfo);
                this.m_label.needSave = true;
                break;
            case R.id.imgPrintByPage:
                setPrintMode();
                break;
            case R.id.imgRangeAll:
                // Codes 1, 2 and 3 select all pages, the current page and a typed list;
                // setPrintRange maps them to PAGERANGE values.
                setPrintRange(1);
                break;
            case R.id.imgRangeCurrent:
                setPrintRange(2);
                break;
            case R.id.imgRangeRange:
                setPrintRange(3);
                break;
            case R.id.iv_openpages:
                OpenPageRange();
                break;
            case R.id.iv_serialmodify:
                new DialogSerialModify(this, this.m_label, new OnDialogReturn() {
                    public boolean onPositiveReturn(String value) {
                        // A value of "1" from the dialog means the serial settings changed, so the
                        // preview sequence restarts and other screens are notified.
                        if ("1".equals(value)) {
                            m_label.serialSet.PreviewInit();
                            showLabelPreviewBitmap(0);
                            EventBus.getDefault().postSticky(new EventSerialPosChanged());
                        }
                        return true;
                    }
                }).show();
                break;
            case R.id.iv_tool:
                testCPCLPrint();
                break;
            case R.id.ll_Edit:
            case R.id.ll_goback:
                goback();
                return;
            // After paging, a current-page range is rebuilt so pagelist points at the page now
            // shown.
            case R.id.ll_Next:
                showLabelPreviewBitmap(1);
                if (this.printRange == IMJEditorPrintHelper.PAGERANGE.PAGECUR) {
                    checkPrintPages();
                    return;
                }
                return;
            case R.id.ll_Prev:
                showLabelPreviewBitmap(-1);
                if (this.printRange == IMJEditorPrintHelper.PAGERANGE.PAGECUR) {
                    checkPrintPages();
                    return;
                }
                return;
            case R.id.ll_rotateleft:
                // UnitConvert.rotate steps PrintDirect by -90 or +90 degrees.
                this.m_label.printerInfo.PrintDirect = UnitConvert.rotate(this.m_label.printerInfo.PrintDirect, -90);
                showLabelPreviewBitmap(0);
                setProperty(this.m_label.printerInfo);
                this.m_label.needSave = true;
                break;
            case R.id.ll_rotateright:
                this.m_label.printerInfo.PrintDirect = UnitConvert.rotate(this.m_label.printerInfo.PrintDirect, 90);
                showLabelPreviewBitmap(0);
                setProperty(this.m_label.printerInfo);
                this.m_label.needSave = true;
                break;
            case R.id.tvLinkPrint:
                DialogPrinterSetting.show(this);
                break;
            case R.id.tv_printertype:
                // Opens the list picker with the printer type array and the current type
                // preselected; the choice returns in onActivityResult under VV_SELECTPRINTER.
                Intent intent = new Intent();
                intent.putExtra("title", "选择打印机类型");
                intent.putExtra("array", R.array.printertype);
                intent.putExtra("value", this.m_label.printerInfo.PrinterType);
                intent.setClass(this, PropertyArraySelectActivity.class);
                startActivityForResult(intent, IMJLibConfig.VV_SELECTPRINTER);
                return;
            default:
                break;
        }
    }

    /**
     * Toggles the options panel and swaps the arrow icon; on opening, the sections are refreshed
     * for the label's data and serial state.
     */
    private void OpenPageRange() {
        if (this.ll_attrs.getVisibility() == View.VISIBLE) {
            this.imgOpenPage.setImageResource(R.mipmap.ic_down_arrow);
            this.ll_attrs.setVisibility(View.GONE);
            return;
        }
        this.imgOpenPage.setImageResource(R.mipmap.ic_up_arrow);
        this.ll_attrs.setVisibility(View.VISIBLE);
        ShowCurOption();
    }

    /**
     * With data, the data range and mode sections show, and the serial row shows only if the label
     * also has a serial. A serial without data shows the copy count and mode, and a label with
     * neither hides all four.
     */
    private void ShowCurOption() {
        if (this.m_label.hasData()) {
            this.ll_data.setVisibility(View.VISIBLE);
            this.ll_mode.setVisibility(View.VISIBLE);
            this.ll_serial.setVisibility(this.m_label.hasSerial() ? View.VISIBLE : View.GONE);
            this.ll_page.setVisibility(View.GONE);
            return;
        }
        if (this.m_label.hasSerial()) {
            this.ll_serial.setVisibility(View.GONE);
            this.ll_page.setVisibility(View.VISIBLE);
            this.ll_mode.setVisibility(View.VISIBLE);
            this.ll_data.setVisibility(View.GONE);
            return;
        }
        this.ll_data.setVisibility(View.GONE);
        this.ll_serial.setVisibility(View.GONE);
        this.ll_page.setVisibility(View.GONE);
        this.ll_mode.setVisibility(View.GONE);
    }


    /**
     * Sends a fixed command script to the printer one line at a time, each ending in CR LF and
     * encoded as GBK, with 2000 passed as the write timeout. The first failing line logs, shows a
     * toast and skips the rest.
     */
    private void testCPCLPrint() {
        String[] cc = new String[]{"SIZE 20 mm,10 mm",
                "GAP 3 mm,0 mm",
                "DIRECTION 0",
                "CLS",
                "TEXT 10,50,\"TSS24.BF2\",0,2,2,\"示例公司\"",
                "TEXT 10,108,\"TSS24.BF2\",0,1,1,\"电话:0000000000\"",
                "TEXT 10,137,\"TSS24.BF2\",0,1,1,\"email:info@label.example\"",
                "PRINT 1,1"};
        IMJPrintProcSync imjPrintProc = IMJEditorPrintHelper.getPrintProc();
        for (int i = 0; i < cc.length; i++) {
            String c = cc[i] + "\r\n";
            try {
                byte[] data = c.getBytes("GBK");
                imjPrintProc.m_printer.writedata(data, data.length, 2000);
            } catch (Exception e) {
                Log.e("IMJEditorPrintPreview", "testCPCLPrint " + e.getMessage());
                Toast.makeText(this, R.string.Print_failed, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Builds a CPCL test page with cpclHelper, placing a title, barcode samples, two QR codes, a
     * line and a box at increasing y positions, and writes the resulting bytes to the printer in
     * one call. Any exception is only logged.
     */
    private void setTestPage() {
        try {
            cpclHelper cpcl = new cpclHelper();
            cpcl.printAreaSize("0", "200", "200", "1400", "1");
            cpcl.Align(cpcl.CENTER);
            cpcl.Text(cpcl.TEXT, "8", "0", "50", "5", getResources().getString(R.string.testpage));
            cpcl.Align(cpcl.LEFT);
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "66", "CODE128");
            cpcl.Barcode(cpcl.BARCODE, "128", "2", "1", "50", "0", "100", true, "7", "0", "5", "123456789");
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "180", "UPCA");
            cpcl.Barcode(cpcl.BARCODE, cpcl.UPCA, "2", "1", "50", "0", "210", true, "7", "0", "5", "123456789012");
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "310", "UPCE");
            cpcl.Barcode(cpcl.BARCODE, cpcl.code128, "2", "1", "50", "0", "340", true, "7", "0", "5", "0234565687");
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "440", "EAN8");
            cpcl.Barcode(cpcl.BARCODE, cpcl.EAN8, "2", "1", "50", "0", "470", true, "7", "0", "5", "12345678");
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "570", "CODE93");
            cpcl.Barcode(cpcl.BARCODE, cpcl.code93, "2", "1", "50", "0", "600", true, "7", "0", "5", "123456789");
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "700", "CODE39");
            cpcl.Barcode(cpcl.BARCODE, cpcl.code39, "2", "1", "50", "0", "730", true, "7", "0", "5", "123456789");
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "830", getResources().getString(R.string.activity_esc_function_btnqrcode));
            cpcl.PrintQR(cpcl.BARCODE, "0", "870", "4", "6", "ABC123");
            cpcl.PrintQR(cpcl.BARCODE, "150", "870", "4", "6", "ABC123");
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "1000", getResources().getString(R.string.activity_test_line));
            cpcl.Line("0", "1030", "400", "1030", "1");
            cpcl.Text(cpcl.TEXT, "8", "0", "0", "1050", getResources().getString(R.string.shape_Rectangle));
            cpcl.Box("10", "1080", "400", "1300", "1");
            byte[] buffer = cpcl.Print();
            IMJPrintProcSync imjPrintProc = IMJEditorPrintHelper.getPrintProc();
            imjPrintProc.m_printer.writedata(buffer, buffer.length, 2000);
        } catch (Exception e) {
            Log.e("HPRTSDKSample", "Activity_Main --> onClickWIFI " + e.getMessage());
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 104 is accepted but does nothing.
            case 104:
                break;
            case IMJLibConfig.VV_SELECTPRINTER:
                // A tag of -1 means the picker returned no selection and the printer type stays as
                // it was; otherwise changePrinter switches the label to the chosen type and the
                // summary is rebuilt.
                int tag = data.getIntExtra("tag", -1);
                String value = data.getStringExtra("value");
                if (tag != -1) {
                    this.m_label.changePrinter(value);
                    Log.d("KKK", "设置打印机信息=" + this.m_label.printerInfo.PrinterType);
                    setProperty(this.m_label.printerInfo);
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Android back key; it goes through goback so the scale is restored and
        // a result is set, and the event is consumed.
        if (keyCode == 4) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the scale changed in onCreate, returns RESULT_OK and finishes. For serial labels a
     * sticky EventSerialSetChanged is posted, so a subscriber that registers later still receives
     * it.
     */
    void goback() {
        if (this.reserved_scale != 0.0f) {
            this.m_label.changeScale(this.reserved_scale);
        }
        setResult(RESULT_OK);
        finish();
        if (this.m_label.hasSerial()) {
            EventBus.getDefault().postSticky(new EventSerialSetChanged());
        }
    }

    /**
     * step is -1, 0 or +1 relative to currentLabelIndex. The target is clamped to the last page,
     * and the method returns without redrawing if it falls below 0, which also happens when there
     * are no pages. For example, with 5 rows at index 4, step +1 gives 5, which is clamped to 4,
     * so Prev stays enabled and Next is disabled.
     */
    private void showLabelPreviewBitmap(int step) {
        if (this.m_label.hasData()) {
            int lastpage = this.m_label.dataTable.rowCount();
            int nextpage = this.currentLabelIndex + step;
            if (nextpage >= lastpage) {
                nextpage = lastpage - 1;
            }
            if (nextpage < 0) {
                return;
            }
            btnPrev.setEnabled(nextpage > 0);
            btnNext.setEnabled(nextpage < (lastpage - 1));
            DataRow dr = this.m_label.dataTable.getRow(nextpage);
            // The serial is reset and moved to nextpage before eval_preview runs, so the label is
            // evaluated with both the row and that serial position.
            if (this.m_label.serialSet != null) {
                this.m_label.serialSet.PreviewReset();
                this.m_label.serialSet.PreviewGo(nextpage);
            }
            this.m_label.eval_preview(dr, true, 0);
            // The old preview bitmap is recycled before it is replaced; labelImageView shows
            // previewBmp, which is composed from this one.
            if (this.mcurPreviewBmp != null && !this.mcurPreviewBmp.isRecycled()) {
                this.mcurPreviewBmp.recycle();
            }
            this.mcurPreviewBmp = this.m_label.createPreviewBitmap();
            String s = (nextpage + 1) + " / " + lastpage;
            this.labelImageView.setVisibility(View.VISIBLE);
            this.labelCountTextView.setText(s);
            this.currentLabelIndex = nextpage;
        } else if (this.m_label.hasSerial()) {
            // Serial-only paging runs over pagetotal, which setProperty takes from the copy
            // quantity.
            int lastpage = this.pagetotal;
            int nextpage = this.currentLabelIndex + step;
            if (nextpage >= lastpage) {
                nextpage = lastpage - 1;
            }
            if (nextpage < 0) {
                return;
            }
            if (this.m_label.serialSet != null) {
                this.m_label.serialSet.PreviewReset();
                this.m_label.serialSet.PreviewGo(nextpage);
            }
            this.m_label.eval_preview(null, true, 0);
            if (this.mcurPreviewBmp != null && !this.mcurPreviewBmp.isRecycled()) {
                this.mcurPreviewBmp.recycle();
            }
            this.mcurPreviewBmp = this.m_label.createPreviewBitmap();
            btnPrev.setEnabled(nextpage > 0);
            btnNext.setEnabled(nextpage < lastpage - 1);
            String s = (nextpage + 1) + " / " + lastpage;
            this.labelImageView.setVisibility(View.VISIBLE);
            this.labelCountTextView.setText(s);
            this.currentLabelIndex = nextpage;
        } else {
            // With neither data nor serial the label is evaluated on each call, but the bitmap is
            // created only once and reused, so margin and rotation changes redraw it without
            // rendering it again.
            this.m_label.eval_preview(null, true, 0);
            if (this.mcurPreviewBmp == null) {
                this.mcurPreviewBmp = this.m_label.createPreviewBitmap();
            }
            this.labelCountTextView.setText("1 / 1");
            this.btnPrev.setEnabled(false);
            this.btnNext.setEnabled(false);
        }
        doShowPreviewImage();
    }

    /**
     * The rotated preview is scaled down when, together with both strips and paper gaps, it is
     * wider than 800 pixels, then drawn on a gray 800×1000 canvas with fixed-edge strips and a red
     * outline. For example, a 900-pixel-wide bitmap gives Width 24+40+900+40+24 = 1028 and scale ≈
     * 0.778, so MM_PAPER is 18 and MM_BORDER is 31. The margins are scaled by the same factor.
     */
    private void doShowPreviewImage() {
        if (this.mcurPreviewBmp != null) {
            PrinterInfo info = this.m_label.printerInfo;
            Bitmap bmp = IMJBitmap.bmpRotate(this.mcurPreviewBmp, info.PrintDirect);
            if (bmp != null) {
                float scale = 1.0f;
                int Width = ((FF_PAPER + FF_BORDER) + bmp.getWidth()) + (FF_BORDER + FF_PAPER);
                if (Width > 800) {
                    scale = 800.0f / ((float) Width);
                }
                int MM_PAPER = (int) (24.0f * scale);
                int MM_BORDER = (int) (40.0f * scale);
                int MM_LEFT = (int) (info.leftMargin * scale);
                int MM_TOP = (int) (info.topMargin * scale);
                if (scale != 1.0f) {
                    Bitmap tmpbmp = IMJBitmap.toScale(bmp, scale);
                    bmp.recycle();
                    bmp = tmpbmp;
                }
                // The previous composed bitmap is released before a new one takes its place in the
                // view.
                if (!(this.previewBmp == null || this.previewBmp.isRecycled())) {
                    this.previewBmp.recycle();
                }
                this.previewBmp = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(this.previewBmp);
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL);
                // Color.GRAY fills the area around the paper.
                p.setColor(Color.GRAY);
                canvas.drawColor(Color.GRAY);
                if (this.bmpfix == null) {
                    Bitmap bmpOld = BitmapFactory.decodeResource(getResources(), R.drawable.line_not_straight);
                    this.bmpfix = IMJBitmap.toScale(bmpOld, MM_BORDER, -1, Bitmap.Config.ARGB_8888);
                    if (!(this.bmpfix == null || bmpOld == this.bmpfix || bmpOld.isRecycled())) {
                        bmpOld.recycle();
                    }
                }
                int cy;
                // 1: left edge fixed, 2: right edge fixed, otherwise both edges are drawn
                switch (info.PrinterFix & 3) {
                    case 1:
                        // The label is drawn offset by the margins, but the red outline is drawn
                        // at the unoffset position, so the shift shows as the gap between them.
                        canvas.drawBitmap(bmp, (float) ((MM_BORDER + MM_PAPER) + MM_LEFT), (float) (MM_PAPER + MM_TOP), p);
                        cy = this.bmpfix.getHeight();
                        for (int i = 0; i < 1000; i += cy) {
                            canvas.drawBitmap(this.bmpfix, 0.0f, (float) i, p);
                        }
                        p.setColor(Color.RED);
                        p.setStyle(Paint.Style.STROKE);
                        canvas.drawRect((float) (MM_BORDER + MM_PAPER), (float) MM_PAPER, (float) ((MM_BORDER + MM_PAPER) + bmp.getWidth()), (float) (MM_PAPER + bmp.getHeight()), p);
                        break;
                    case 2:
                        // With the right edge fixed the label is placed against the right strip: x
                        // is the inner edge of that strip's gap and x1 is the label's left edge.
                        int x = (800 - MM_BORDER) - MM_PAPER;
                        int x1 = x - bmp.getWidth();
                        canvas.drawBitmap(bmp, (float) (x1 + MM_LEFT), (float) (MM_PAPER + MM_TOP), p);
                        cy = this.bmpfix.getHeight();
                        for (int i = 0; i < 1000; i += cy) {
                            canvas.drawBitmap(this.bmpfix, (float) (800 - MM_BORDER), (float) i, p);
                        }
                        p.setColor(Color.RED);
                        p.setStyle(Paint.Style.STROKE);
                        canvas.drawRect((float) x1, (float) MM_PAPER, (float) x, (float) (MM_PAPER + bmp.getHeight()), p);
                        break;
                    default:
                        // With no single fixed edge, which includes both bits set, strips are
                        // drawn on both sides and the outline spans the full width between them;
                        // the label's height sets the outline's bottom.
                        int x2 = MM_BORDER + MM_PAPER;
                        canvas.drawBitmap(bmp, (float) (x2 + MM_LEFT), (float) (MM_PAPER + MM_TOP), p);
                        cy = this.bmpfix.getHeight();
                        for (int i = 0; i < 1000; i += cy) {
                            canvas.drawBitmap(this.bmpfix, 0.0f, (float) i, p);
                            canvas.drawBitmap(this.bmpfix, (float) (800 - MM_BORDER), (float) i, p);
                        }
                        p.setColor(Color.RED);
                        p.setStyle(Paint.Style.STROKE);
                        canvas.drawRect((float) x2, (float) MM_PAPER, (float) ((800 - MM_BORDER) - MM_PAPER), (float) (MM_PAPER + bmp.getHeight()), p);
                        break;
                }
                // The rotated copy is released once it is drawn; only previewBmp stays on screen.
                bmp.recycle();
                this.labelImageView.setImageBitmap(this.previewBmp);
                IMJMemory.displayBriefMemory(this);
                IMJMemory.getRunningAppProcessInfo(this);
            }
        }
    }

    /**
     * Maps the range codes from onClick to a PAGERANGE value, marks the chosen radio image and
     * enables the text field only for a typed list, then rebuilds pagelist. Any other code does
     * nothing.
     */
    void setPrintRange(int range) {
        switch (range) {
            case 1:
                this.printRange = IMJEditorPrintHelper.PAGERANGE.PAGEALL;
                this.imgRangeAll.setImageResource(R.drawable.pcircle_teal);
                this.imgRangeCurrent.setImageResource(R.drawable.pcircle_white);
                this.imgRangeRange.setImageResource(R.drawable.pcircle_white);
                this.edPageRange.setEnabled(false);
                checkPrintPages();
                return;
            case 2:
                this.printRange = IMJEditorPrintHelper.PAGERANGE.PAGECUR;
                this.imgRangeAll.setImageResource(R.drawable.pcircle_white);
                this.imgRangeCurrent.setImageResource(R.drawable.pcircle_teal);
                this.imgRangeRange.setImageResource(R.drawable.pcircle_white);
                this.edPageRange.setEnabled(false);
                checkPrintPages();
                return;
            case 3:
                this.printRange = IMJEditorPrintHelper.PAGERANGE.PAGELIST;
                this.imgRangeAll.setImageResource(R.drawable.pcircle_white);
                this.imgRangeCurrent.setImageResource(R.drawable.pcircle_white);
                this.imgRangeRange.setImageResource(R.drawable.pcircle_teal);
                this.edPageRange.setEnabled(true);
                checkPrintPages();
                return;
            default:
                return;
        }
    }

    /**
     * Uses the image's tag as the toggle state: when ViewTag reports 0 print-by-page turns on and
     * m_printSeq becomes 1, and any other value turns it off.
     */
    void setPrintMode() {
        if (IMJView.ViewTag(this.imgPrintByPage) == 0) {
            this.imgPrintByPage.setImageResource(R.drawable.pcircle_teal);
            imgPrintByPage.setTag(1);
            this.m_printSeq = 1;
            return;
        }
        this.imgPrintByPage.setImageResource(R.drawable.pcircle_white);
        imgPrintByPage.setTag(0);
        this.m_printSeq = 0;
    }

    /**
     * Rebuilds pagelist for the current range and returns false when the typed list is invalid.
     * totalpages is the row count but at least 1, so a label without data still has one page;
     * every successful path ends in setProperty so the summary matches the list.
     */
    private boolean checkPrintPages() {
        int totalpages = Math.max(this.m_label.dataTable.rowCount(), 1);
        this.pagelist.clear();
        switch (this.printRange) {
            case PAGEALL:
                for (int i = 1; i <= totalpages; i++) {
                    this.pagelist.add(i);
                }
                setProperty(this.m_label.printerInfo);
                return true;
            case PAGECUR:
                // Only the page being previewed, as a one-based number.
                this.pagelist.add(this.currentLabelIndex + 1);
                setProperty(this.m_label.printerInfo);
                return true;
            default:
                String rangeset = this.edPageRange.getText().toString().trim();
                // An empty typed list selects all pages.
                if (IMJString.isEmpty(rangeset)) {
                    for (int i = 1; i <= totalpages; i++) {
                        this.pagelist.add(i);
                    }
                    setProperty(this.m_label.printerInfo);
                    return true;
                }
                // comma-separated list of single pages or "start-end" ranges
                for (String range : rangeset.split(",")) {
                    if (range.contains("-")) {
                        // Either side of "start-end" may be left out: "-3" takes start 1 and gives
                        // 1,2,3, while an omitted end falls back to pagetotal and is then capped
                        // at totalpages. "5-" splits into a single part and is rejected, and a
                        // start above the end adds nothing.
                        String[] startpage = range.split("-");
                        if (startpage.length != 2) {
                            return false;
                        }
                        String ll = startpage[0];
                        String pageend = startpage[1];
                        int currstart1 = 1;
                        int currend1 = this.pagetotal;
                        if (!IMJString.isEmpty(ll) && IMJString.isInteger(ll)) {
                            currstart1 = IMJString.parseStringToInt(ll);
                        }
                        if (!IMJString.isEmpty(pageend) && IMJString.isInteger(pageend)) {
                            currend1 = IMJString.parseStringToInt(pageend);
                        }
                        // Start is raised to 1 and end is capped at totalpages, but start is not
                        // capped, so "8-12" with 5 pages adds nothing.
                        if (currstart1 <= 0) {
                            currstart1 = 1;
                        }
                        if (currend1 > totalpages) {
                            currend1 = totalpages;
                        }
                        for (int page = currstart1; page <= currend1; page++) {
                            this.pagelist.add(page);
                        }
                    } else if (!IMJString.isInteger(range)) {
                        Toast.makeText(this, R.string.The_page_range_type, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // With 10 pages, "2,4-6" yields [2,4,5,6]. "0" or "11" shows the
                        // out-of-range toast and returns false, leaving pagelist with only the
                        // pages added before that entry.
                        int curr = Integer.parseInt(range);
                        if (curr <= 0 || curr > totalpages) {
                            Toast.makeText(this, R.string.the_page_range_out, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        this.pagelist.add(curr);
                    }
                }
                setProperty(this.m_label.printerInfo);
                return true;
        }
    }

    /**
     * Runs on the main thread when serial positions change, including the event this screen posts
     * after DialogSerialModify. It reloads the serial settings into the label, restarts the
     * sequence, evaluates once without a row and redraws the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceiveSerialPosChanged(EventSerialPosChanged event) {
        Clog.v("PreviewActivity:onReceiveSerialPosChange-" + event.toString());
        if (this.m_label.hasSerial()) {
            this.m_label.serialSet.ReloadIni(this.m_label);
            this.m_label.serialSet.PreviewInit();
            this.m_label.eval_preview(null, false, 0);
            showLabelPreviewBitmap(0);
        }
    }

}
