/*
 * Holds one label's data and templates and turns them into print and preview pages. After
 * setPrintData, getLabels either loads one template file or picks a template group from the
 * helper's package conditions, possibly asking the user in a blocking dialog, and then parses each
 * template. getLabelPrintPages and getLabelPreviewBitmaps evaluate the templates against the data
 * and cache the results in mPrintPages and mPreviewPages. A bitmap model made by mkbmpLabels has
 * no parsed templates and keeps the page it was given. The static idx and selectviewHandler are
 * shared by all instances, and UnitConvert's current DPI is global state that the preview path
 * switches.
 */
package com.selrabex.imjlib.imjprintbuild;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrabex.imjlib.bean.DataCell;
import com.selrabex.imjlib.bean.DataEntity;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.PropCell;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.draws.DrawsFont;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjlib.imjprintsdk.entity.PrinterInfo;
import com.selrabex.imjlib.imjprintsdk.model.IMJUsePkgCondition;
import com.selrabex.imjlib.imjprintsdk.model.IMJUsePkgEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrintModel {
    /**
     * Supplies km_pkgInfo for template selection.
     */
    private LabelBuildHelper m_helper;     //Create it using constructor

    /**
     * True after mkbmpLabels. It stops the print and preview paths from rebuilding mPrintPages
     * from templates when realPrint is set.
     */
    private boolean isBmp=false;

    /**
     * Null unless setPrinterInfo runs. It is the key for picking template files and building page
     * commands.
     */
    private String m_printerType;

    private List<LabelModel> m_labels;

    private DataEntity mData;
    /**
     * Overwritten by each loaded template's PageDpi, so after getLabels it holds the last
     * template's value. That value is pushed back into every template before evaluation.
     */
    private int m_printerDPI;

    /***
     * 为多张标签模板路径，生成路径的按条件选择的模板组
     */
    private List<IMJUsePkgEntity.IMJUsePkgModel> m_paths;

    /**
     * Filled by getRejustParams and read by rejustBitmap. mm_rotate is in degrees.
     */
    int mm_rotate;    //上打印过程中生成的值
    int mm_expand;
    int mm_xoff;
    int mm_yoff;

    /**
     * Matches m_labels by index, since the preview reads mPrintPages.get(i) for label i.
     */
    private List<PrtPage> mPrintPages;
    /**
     * Preview cache. It is dropped whenever the preview path rebuilds print pages, and by
     * mkbmpLabels.
     */
    private List<PrtPage> mPreviewPages;

    public PrintModel(LabelBuildHelper helper) {
        m_helper = helper;
    }

    /**
     * 设置单次打印的数据
     *
     * @param data
     */
    public void setPrintData(DataEntity data) {
        mData = data;
    }

    /**
     * 设置打印机相关数据
     *
     * @param printerName
     * @param DPI
     */
    public void setPrinterInfo(String printerName, int DPI) {
        m_printerType = PrinterInfo.toType(printerName);
        m_printerDPI = DPI;
    }

    /**
     * Index picked in the selection dialog. It is static, so it is shared by all instances and
     * keeps its value between calls, starting at 0.
     */
    private static int idx = 0;

    /**
     * Runs once per model, keeping an m_paths already chosen. The first package condition whose
     * cells all match wins; if none matches, m_paths stays null.
     */
    public void selectPkgEntity(Context ctx) {
        if (m_paths != null)
            return;
        //按打印类型选择设置相关信息
        HashMap<String, String> dataMap = new HashMap<>();
        // Names are upper-cased so condition names match regardless of case. A later cell with the
        // same upper-cased name overwrites an earlier one.
        for (int jj = 0; jj < this.mData.getSize(); ++jj) {
            DataCell cell = mData.getCell(jj);
            dataMap.put(cell.getName().toUpperCase(), cell.getValue());
        }

        List<IMJUsePkgCondition> pkgEntityList = m_helper.km_pkgInfo.k_entityList;
        for (int ii = 0; ii < pkgEntityList.size(); ++ii) {
            IMJUsePkgCondition pkgEntity = pkgEntityList.get(ii);
            int col = 0;
            for (int jj = 0; jj < pkgEntity.condition.size(); ++jj) {
                PropCell cell = pkgEntity.condition.get(jj);
                if (dataMap.containsKey(cell.getName().toUpperCase())) {
                    String condValue = cell.getValue();   //按Pkg文件设置的条件值
                    String dataValue = dataMap.get(cell.getName().toUpperCase());  //Data数据传入的值

                    // Example: condition TYPE=box matches data TYPE=BOX but not TYPE=bag, nor data
                    // with no TYPE cell. A null condition value matches only a null data value.
                    if (condValue == null && dataValue == null ||
                            (condValue != null && condValue.equalsIgnoreCase(dataValue))) {
                        col += 1;
                    }
                }
            }

            // A condition with no cells matches any data, so its place in the list decides
            // priority.
            if (col == pkgEntity.condition.size()) {
                doSelectPath(ctx, pkgEntity);
                return;
            }
        }

        StringBuilder build = new StringBuilder();
        build.append("没有发现类型为[");
        Set<Map.Entry<String, String>> dataset = dataMap.entrySet();
        for (Map.Entry<String, String> entry : dataset) {
            build.append(entry.getKey());
            build.append(":");
            build.append(entry.getValue());
        }

        build.append("]的标签");
    }

    /**
     * With one entity its model group is used directly; with several, the user picks one by name.
     */
    private void doSelectPath(Context ctx, IMJUsePkgCondition pkgEntity) {
        if (pkgEntity.entities.size() == 1) {
            m_paths = pkgEntity.entities.get(0).modelGrp;
        } else {
            StringBuilder builder = new StringBuilder();
            // Entity names must not contain commas. The joined string is split on commas to form
            // the dialog items, and the picked position indexes the entities.
            for (int ii = 0; ii < pkgEntity.entities.size(); ++ii) {
                if (ii < pkgEntity.entities.size() - 1) {
                    builder.append(pkgEntity.entities.get(ii).entityName);
                    builder.append(",");
                } else {
                    builder.append(pkgEntity.entities.get(ii).entityName);
                }
            }

            // 阻塞在消息循环中，直到用户选择后抛异常跳出
            if (Looper.myLooper() == null)
                Looper.prepare();
            // The no-argument Handler binds to this thread's looper, so its message is handled
            // inside the nested loop.
            selectviewHandler = new Handler() {
                public void handleMessage(Message msg) {
                    throw new SelectviewException();
                }
            };
            // Not cancelable, so the loop ends only after an item is clicked. Item 0 is checked at
            // first.
            new AlertDialog.Builder(ctx).setTitle("标签选择").setCancelable(false)
                    .setSingleChoiceItems(builder.toString().split(","), 0, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is stored before the message is sent, so idx is set by
                            // the time the loop exits.
                            PrintModel.idx = which;
                            selectviewHandler.sendEmptyMessage(0);
                            dialog.dismiss();
                        }
                    }).show();
            try {
                Looper.loop();
            } catch (SelectviewException ex) {
                Clog.v(ex.getMessage());
            }

            m_paths = pkgEntity.entities.get(idx).modelGrp;
        }
    }

    private static Handler selectviewHandler = null;

    /**
     * Unchecked, so it can leave handleMessage and Looper.loop without being declared.
     */
    private static class SelectviewException extends RuntimeException {
        public SelectviewException() {
            super();
        }
    }

    /**
     * 读取XML生成LabelModel
     */
    public void getLabels(Context ctx, String pkgid, String fullpackageName, String modelpath) {
        // A non-empty modelpath loads just that file, skipping package selection and
        // m_printerType.
        m_labels = new ArrayList<>();
        if (!IMJString.isEmpty(modelpath)) {
            LabelModel labelmodel = LabelXml.loadLabelFromFile(modelpath);
            m_labels.add(labelmodel);
            return;
        }

        selectPkgEntity(ctx);
        // With no matching condition m_labels stays empty. Print pages then hold only a
        // placeholder page, and the preview list is empty.
        if (this.m_paths == null) {
            Clog.v("未获取标签模板");
            return;
        }

        try {
            if (IMJString.isEmpty(pkgid)) pkgid = "p12345";
            for (int index = 0; index < this.m_paths.size(); ++index) {
                IMJUsePkgEntity.IMJUsePkgModel model = m_paths.get(index);
                InputStream stream = null;
                // Without a package path, templates come from assets as pkgid/label/file, for
                // example p12345/label/a.xml. Otherwise the file name is appended directly to the
                // path, so that path needs its own trailing separator.
                if (IMJString.isEmpty(fullpackageName)) {
                    String pkgpath = pkgid + "/label/" + model.get(m_printerType);
                    stream = ctx.getAssets().open(pkgpath);
                } else {
                    String pkgpath = fullpackageName + model.get(m_printerType);
                    stream = new FileInputStream(pkgpath);
                }

                try {
                    LabelModel labelmodel = new LabelModel("", 100.0f, 100.0f);
                    labelmodel = labelmodel.fromXmlStream(stream);
                    this.m_labels.add(labelmodel);
                    m_printerDPI = labelmodel.PageDpi;
                } finally {
                    stream.close();
                }
            }
        } catch (IOException ex) {
            Clog.v(ex.getMessage());
        }
    }

    /**
     * 组装标签所有元素
     */
    private void buildLabelPreviewBitmap() {
        // Marks each template dirty and evaluates it in preview mode, then pairs its command page
        // with the preview bitmap. The result replaces mPrintPages, so later calls with realPrint
        // false reuse these pages.
        mPrintPages = new ArrayList<>();
        DataRow row = new DataRow(mData);

        for (int i = 0; i < m_labels.size(); i++) {
            LabelModel labelmodel = m_labels.get(i);
            labelmodel.PageDpi = m_printerDPI;
            labelmodel.setDirty();
            labelmodel.eval_preview(row, true, i);
            PrtPage prtpage = labelmodel.buildRFIDCmdsFromLabel(m_printerType);
            prtpage.m_bmp = labelmodel.createPreviewBitmap();
            mPrintPages.add(prtpage);
        }
    }

    /**
     * 按label索引获取当前文本信息
     */
    public String getCurrTextInfo(int labelidx) {
        // Looks for the text element whose position among text elements equals curTextIdx. If
        // curTextIdx is past the last one, it is reset to 0 and the first is described; with three
        // texts and curTextIdx 5 the info shows text 0. A label with no text gives an empty
        // string.
        LabelModel labelmodel = m_labels.get(labelidx);
        ElementText elementtext = null;
        int curtextIdx = 0;
        boolean hasfind = false;
        for (int index = 0; index < labelmodel.Elements.size(); ++index) {
            ElementBase element = labelmodel.Elements.get(index);
            if (element instanceof ElementText) {
                if (elementtext == null)
                    elementtext = (ElementText) element;

                if (curtextIdx++ == labelmodel.curTextIdx) {
                    elementtext = (ElementText) element;
                    hasfind = true;
                    break;
                }
            }
        }

        if (elementtext != null) {
            if (!hasfind)
                labelmodel.curTextIdx = 0;        //找不到时默认回到第一个
            float multiple = DrawsFont.findSize(elementtext.useSize, elementtext.fontSize, elementtext.fontIndex);
            String str = DrawsFont.findTipByMM(multiple);
            str = "文本【" + labelmodel.curTextIdx + "】：" + str;

            str += "(";
            str += elementtext.fontSizeJustified;
            str += elementtext.chkManual ? ",可调" : ",固定";
            str += ")";
            return str;
        }

        return "";
    }

    public String changeCurrTextInfo(int labelidx) {
        LabelModel labelmodel = m_labels.get(labelidx);
        // Moving past the last text wraps to 0 through the reset in getCurrTextInfo.
        labelmodel.curTextIdx++;

        return getCurrTextInfo(labelidx);
    }

    /**
     * 获取打印图片
     *
     * @return
     */
    public List<PrtPage> getLabelPrintPages(boolean realPrint, boolean needSerial) {
        // With realPrint true, template models are re-evaluated on every call; cached pages are
        // returned only for realPrint false or bitmap models. With needSerial each label commits
        // its next serial after its page is built, and passing false, as getTotalPageNum does,
        // leaves the serial unchanged.
        if (mPrintPages == null || (realPrint && isBmp==false)) {
            mPrintPages = new ArrayList<>();
            DataRow row = new DataRow(mData);

            for (int i = 0; i < m_labels.size(); i++) {
                LabelModel labelmodel = m_labels.get(i);
                labelmodel.PageDpi = m_printerDPI;
                labelmodel.eval_print(row, i);
                PrtPage prtpage = labelmodel.buildRFIDCmdsFromLabel(m_printerType);
                Bitmap printImgBitmap = labelmodel.buildPrintBitmap(m_printerType);
                prtpage.m_bmp = printImgBitmap;
                mPrintPages.add(prtpage);

                //需要流水
                if (needSerial) {
                    labelmodel.serialSet.commitSerialNext();
                }
            }
        }

        // An empty result is padded with one blank page, so the returned list is not empty.
        if (mPrintPages.size() == 0) {
            PrtPage prtpage = new PrtPage();
            mPrintPages.add(prtpage);
        }

        return mPrintPages;
    }

    /**
     * 获取预览标签
     *
     * @return
     */
    public List<PrtPage> getLabelPreviewBitmaps(boolean realPrint) {
        // UnitConvert's DPI is global. If another model changed it, pages are rebuilt at this
        // model's DPI before mm values are converted.
        if (UnitConvert.m_curPrintDPI != this.m_printerDPI) {
            UnitConvert.setCurPrintDPI(this.m_printerDPI);
            realPrint = true;
        }

        // 四周各留1mm边框
        int printScale = UnitConvert.mm2PrintPX(1.0f) * 2;

        // Rebuilding print pages invalidates the preview cache, so it is rebuilt as well. A bitmap
        // model keeps the page from mkbmpLabels, as in getLabelPrintPages.
        if ((realPrint && isBmp==false) || mPrintPages == null) {
            buildLabelPreviewBitmap();
            mPreviewPages = null;
        }

        if (mPreviewPages == null) {
            mPreviewPages = new ArrayList<PrtPage>();
            for (int i = 0; i < m_labels.size(); i++) {
                LabelModel labelmodel = m_labels.get(i);

                Bitmap printbmp = mPrintPages.get(i).m_bmp;
                int drawwidth = printbmp.getWidth() + printScale;
                int drawheight = printbmp.getHeight() + printScale;
                // The canvas is the print bitmap plus printScale in each direction, filled grey.
                // The label area is then covered by the background image scaled into it, or by
                // white.
                Bitmap backupbmp = Bitmap.createBitmap(drawwidth, drawheight, Bitmap.Config.ARGB_4444);
                Canvas drawCanvas = new Canvas(backupbmp);
                Paint drawPaint = new Paint();
                drawPaint.setColor(Color.GRAY);
                drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                Rect srcRect = new Rect(0, 0, backupbmp.getWidth(), backupbmp.getHeight());
                drawCanvas.drawRect(srcRect, drawPaint);
                if (labelmodel.backGroundBMP != null) {
                    Bitmap bgbmp = labelmodel.backGroundBMP;
                    srcRect = new Rect(0, 0, bgbmp.getWidth(), bgbmp.getHeight());
                    Rect dstRect = new Rect(printScale / 2, printScale / 2,
                            printbmp.getWidth() + printScale / 2, printbmp.getHeight() + printScale / 2);
                    drawCanvas.drawBitmap(bgbmp, srcRect, dstRect, new Paint());
                } else {
                    drawPaint.setColor(Color.WHITE);
                    Rect fillRect = new Rect(printScale / 2, printScale / 2, printbmp.getWidth() + printScale / 2, printbmp.getHeight() + printScale / 2);
                    drawCanvas.drawRect(fillRect, drawPaint);
                }

                drawCanvas.drawBitmap(printbmp, printScale / 2, printScale / 2, new Paint());

                Paint selPaint = new Paint();
                selPaint.setStyle(Paint.Style.STROKE);   //空心矩形
                DashPathEffect effects = new DashPathEffect(new float[]{4.0f, 4.0f}, 0);
                selPaint.setPathEffect(effects);
                int textIdx = 0;
                // Dashed outlines mark each text element, red for curTextIdx and blue for the
                // others. A vertical element swaps width and height.
                for (int index = 0; index < labelmodel.Elements.size(); ++index) {
                    ElementBase element = labelmodel.Elements.get(index);
                    if (element.type == ElementBase.ELEMENTTYPE.TEXT) {
                        selPaint.setColor(labelmodel.curTextIdx == textIdx ? Color.RED : Color.BLUE);
                        float left = UnitConvert.mm2PrintPX(element.ElementLeft);
                        float top = UnitConvert.mm2PrintPX(element.ElementTop);
                        float width = UnitConvert.mm2PrintPX(element.ElementWidth);
                        float height = UnitConvert.mm2PrintPX(element.ElementHeight);
                        float offset = printScale * 1f / 2;
                        if (element.isVertical()) {
                            drawCanvas.drawRect(left + offset,
                                    top + offset,
                                    left + height + offset,
                                    top + width + offset, selPaint); // 此处方向互换
                        } else {
                            drawCanvas.drawRect(left + offset,
                                    top + offset,
                                    left + width + offset,
                                    top + height + offset, selPaint);
                        }

                        ++textIdx;
                    }
                }

                // A PrintDirect below 90 is a count of quarter turns and is scaled to degrees, so
                // 1 gives 90, while 180 is used as is.
                int direct = labelmodel.printerInfo.PrintDirect;
                if (direct < 90) direct *= 90;
                if (direct != 0) {
                    backupbmp = IMJBitmap.bmpRotate(backupbmp, direct);
                }

                PrtPage prtpage = new PrtPage();
                prtpage.m_bmp = backupbmp;
                mPreviewPages.add(prtpage);
            }
        }

        return mPreviewPages;
    }

    /**
     * 获取标签模板的高度
     *
     * @return
     */
    public float getHeight() {
        // Reads only the first template; an empty m_labels makes get(0) throw.
        LabelModel label = m_labels.get(0);
        return label.Height;
    }

    /**
     * 获取标签模板的宽度
     *
     * @return
     */
    public float getWidth() {
        LabelModel label = m_labels.get(0);
        return label.Width;
    }

    /**
     * 调整打印时的方向
     */
    public void setRotate(int labelidx) {
        // Advances PrintDirect one quarter turn on the 0 to 3 scale; the degree values 90 and 180
        // also advance, to 2 and 3, and any other value returns to 0. The cached preview is turned
        // 90 degrees without being rebuilt, so mPreviewPages must already be built.
        LabelModel labelmodel = m_labels.get(labelidx);
        PrinterInfo info = labelmodel.printerInfo;

        switch (info.PrintDirect) {
            case 0:    //0度
                info.PrintDirect = 1;
                break;

            case 1:    //90度
                info.PrintDirect = 2;
                break;

            case 2:    //180度
                info.PrintDirect = 3;
                break;

            case 3:    //270度
            default:    //默认
                info.PrintDirect = 0;    //回到初始
                break;

            case 90:    //按度数传入
                info.PrintDirect = 2;
                break;

            case 180:
                info.PrintDirect = 3;
                break;
        }

        PrtPage prtpage = mPreviewPages.get(labelidx);
        prtpage.m_bmp = IMJBitmap.bmpRotate(prtpage.m_bmp, 90);
    }

    /**
     * 获取调整参数(mm_rotate,mm_expand,mm_xoff,mm_yoff)
     */
    public void getRejustParams(String printerType) {
        // Uses the first template's printer info for the given type. Steps 0 to 3 become 0 to 270
        // degrees, and values of 90 or more pass through as degrees. Margins are truncated to int
        // offsets.
        LabelModel labelmodel = m_labels.get(0);
        PrinterInfo info = labelmodel.getPrinterInfo(printerType);

        //上层直接界面设的转度
        if (info.PrintDirect >= 90)            //实际度数(360度)
            this.mm_rotate = info.PrintDirect;
        else {                            //整数小于4(4级)
            mm_rotate = info.PrintDirect * 90;
        }

        this.mm_expand = 0;
        this.mm_xoff = (int) info.leftMargin;
        this.mm_yoff = (int) info.topMargin;
    }

    /**
     * 调整位图(默认初始方向是向上为前向)
     *
     * @param bitmap
     */
    public Bitmap rejustBitmap(Bitmap bitmap, String printerType) {
        getRejustParams(printerType);

        if (this.mm_rotate < 90)
            this.mm_rotate *= 90;

        if (this.mm_rotate != 0) {
            bitmap = IMJBitmap.bmpRotate(bitmap, this.mm_rotate);
        }

        // The new bitmap keeps the height, and its width grows by mm_expand, which getRejustParams
        // sets to 0. The image is drawn at the margin offsets, so content shifted past the edge is
        // cut off. Example: 400 by 240 with xoff 10 shows source columns 0 to 389 at 10 to 399.
        if (this.mm_expand != 0 || this.mm_xoff != 0 || this.mm_yoff != 0) {
            int newheight = bitmap.getHeight();

            int newwidth = bitmap.getWidth() + this.mm_expand;
            Bitmap tmpbmp = Bitmap.createBitmap(newwidth, newheight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            Canvas canvas = new Canvas(tmpbmp);
            canvas.drawBitmap(bitmap, this.mm_xoff, this.mm_yoff, paint);
            bitmap = tmpbmp;
        }

        return bitmap;
    }

    /**
     * 获取打印分辨率
     *
     * @return
     */
    public int getPrinterDpi() {
        return m_printerDPI;
    }

    /**
     * 改变文本大小
     *
     * @param labelidx
     * @param textindex 文本序号，小于0时取当前文本
     * @param dir       字号索引的减量
     * @return
     */
    public boolean changeFontSize(int labelidx, int textindex, int dir) {
        // Only text elements marked chkManual can change; a fixed one returns false. A negative
        // textindex means the current text.
        LabelModel labelmodel = m_labels.get(labelidx);
        if (textindex < 0)
            textindex = labelmodel.curTextIdx;
        int curtextIdx = 0;
        boolean hasfind = false;
        for (int index = 0; index < labelmodel.Elements.size(); ++index) {
            ElementBase element = labelmodel.Elements.get(index);
            if (element instanceof ElementText) {
                if (curtextIdx == textindex) {
                    ElementText textelement = (ElementText) element;
                    hasfind = true;
                    if (!textelement.chkManual)
                        return false;

                    // The size becomes an index, which is reduced by dir, clamped to 3 to 24 and
                    // converted back. For example, index 10 with dir 2 gives 8, and index 4 with
                    // dir 3 gives 3.
                    int multiple = (int) DrawsFont.findSize(textelement.useSize, textelement.fontSize, textelement.fontIndex);
                    int fontsize = DrawsFont.findIndexByMMM(multiple);
                    fontsize -= dir;
                    final int fontsize_min = 3;
                    final int fontsize_max = 24;
                    if (fontsize < fontsize_min)
                        fontsize = fontsize_min;
                    else if (fontsize > fontsize_max)
                        fontsize = fontsize_max;

                    textelement.changeFontSizemm(DrawsFont.fontSizePorM(fontsize, textelement.useSize));
                    break;
                }

                ++curtextIdx;
            }
        }

        // Also false when textindex is past the last text element.
        if (hasfind) {
            m_labels.set(labelidx, labelmodel);
            return true;
        }

        return false;
    }

    /**
     * 图片打印
     * @param bitmap 打印的bitmap
     * @param printDirect 打印方向
     */
    public void mkbmpLabels(Bitmap bitmap,int printDirect) {
        // A null bitmap leaves the model unchanged.
        if (bitmap == null)
            return;
        this.m_labels = new ArrayList<>();
        LabelModel LabelModel = new LabelModel("", 100.0f, 100.0f);
        // Divides by 8, the inverse of the scaling in BitmapPrintWithPreview; 400 by 242 px gives
        // 50 by 30.25.
        LabelModel.Width = bitmap.getWidth() / 8.0f;
        LabelModel.Height = bitmap.getHeight() / 8.0f;
        // This direction rotates the preview in getLabelPreviewBitmaps.
        LabelModel.printerInfo.PrintDirect = printDirect;

        this.m_labels.add(LabelModel);
        PrtPage prtpage = new PrtPage();
        prtpage.m_bmp = bitmap;
        // The page replaces any existing print and preview pages. isBmp stops getLabelPrintPages
        // from replacing it.
        mPrintPages = null;
        mPreviewPages = null;
        setFrontBmp(prtpage);
        isBmp = true;
    }

    /**
     * 给图片特殊处理
     *
     * @param prtpage
     */
    private void setFrontBmp(PrtPage prtpage) {
        // Appends the page, creating the list when it is null.
        if (mPrintPages == null)
            mPrintPages = new ArrayList<PrtPage>();
        mPrintPages.add(prtpage);
    }
}
