/*
 * Turns caller data into printable label models and keeps them for page counting. Map rows are
 * written into an XML Data/Print document, and JSON input is converted to XML. prepareModels then
 * makes one PrintModel per parsed DataEntity, loads that model's label templates and builds its
 * preview pages. Bitmaps take a separate path that wraps the image in a single PrintModel without
 * templates. The package id, path and package info from the constructor are shared with every
 * model, and PrintModel reads km_pkgInfo when it chooses templates.
 */
package com.selrabex.imjlib.imjprintbuild;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.selrabex.imjlib.bean.DataEntity;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.imjcommon.utils.Utils;
import com.selrabex.imjlib.imjcommon.view.IMJWindow;
import com.selrabex.imjlib.imjprintpresent.IMJResult;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.factory.ModelFactory;
import com.selrabex.imjlib.imjprintsdk.model.IMUsePkgInfo;
import com.selrabex.imjlib.imjprintsdk.model.dataModel.BaseDataModel;
import com.selrabex.imjlib.imjprintsdk.model.dataModel.XmlDataModel;
import com.selrabex.imjlib.imjprintutils.IMJPrintFonts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IMJ标签打印类，标签设置，预览和打印。
 */
public class LabelBuildHelper {
    private Activity mActivity;
    /**
     * Holds the exception message, with a prefix, after prepareModels returns PRINTEXCEPTION.
     */
    private String m_reason; //异常时的原因

    private List<String> km_printTypeIdentify = new ArrayList<>(); //用来标识打印的固定模板字符串
    private String m_pkgid;
    private String m_pkgpath;
    /**
     * Stays null if loading in the constructor throws. PrintModel.selectPkgEntity reads its
     * k_entityList when no single template path is given.
     */
    public IMUsePkgInfo km_pkgInfo; //打印标签模板对应信息包

    /**
     * 预览的标签模板
     */
    private String m_modelpath;    //构造预览的标签模板xml路径
    private static final int statusPreview = 0;

    /**
     * 打印
     */
    private int m_helperStatus = statusPreview; // print(状态) 或Preview(预览)

    /**
     * Null until prepareModels, a bitmap method or clear runs. addBitmap appends to it, so it
     * needs one of those to have run first.
     */
    public List<PrintModel> m_models; //打印的模板
    private static final int taskPreview = 0;
    private int modelidx = taskPreview;   //打印第几个标签 (默认绘制第一个标签)

    /**
     * 整体设置
     */
    private int m_numCopy = 1;
    /**
     * Activity,Context
     */
    public LabelBuildHelper(Activity activity, String pkgid, String pkgpath) {
        mActivity = activity;
        m_pkgid = pkgid;
        m_pkgpath = pkgpath;
        // Font and package-info errors are only logged, so the object is still built and
        // km_pkgInfo may be null.
        try {
            Context ctx = IMJApplication.getContext();
            IMJPrintFonts.init(ctx, "");
            km_pkgInfo = IMUsePkgInfo.getPkgUseInfo(ctx, m_pkgid, m_pkgpath);
        } catch (Exception ex) {
            Clog.v("$初始化IMJPrintHelper错误：" +
					ex.getMessage());
        }
    }

    public LabelBuildHelper(Activity activity) {
        // The empty path makes PrintModel.getLabels load templates from the app assets under the
        // default id.
        this(activity, "p12345", "");
    }

    /**
     * 多条数据打印，逐条拼模板，打印资源时用的
     */
    public IMJResult PrintResources(String templateType, List<HashMap<String, String>> mapLists) {
        // Stops at the first row whose result is not SUCCESS and returns it; an empty list returns
        // SUCCESS. Each row that reaches model building replaces m_models, so only the last such
        // row's models are kept.
        IMJResult errType = IMJResult.SUCCESS;
        for (Map<String, String> map : mapLists) {
            errType = PrintResources(templateType, (HashMap<String, String>) map);
            if (errType != IMJResult.SUCCESS) {
                break;
            }
        }

        return errType;
    }

    /**
     * 单条数据打印，拼模板
     *
     * @param map
     * @return
     */
    public IMJResult PrintResources(String templateType, HashMap<String, String> map) {
        // The QRCODE entry goes into the Code element, or an empty string when it is absent or
        // null.
        Object codeValue = map.get("QRCODE");
        if (codeValue == null)
            codeValue = "";

        StringBuilder builder = new StringBuilder();
        // Example: type A with {QRCODE=1, NAME=x<y} yields
        // <Data><Print><PrintType>A</PrintType><Code>1</Code><Text>x&lt;y</Text></Print></Data>.
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        builder.append("<Data><Print>");
        builder.append("<PrintType>");
        builder.append(templateType);
        builder.append("</PrintType>");

        builder.append("<Code>");
        builder.append(escapeXml(codeValue.toString()));
        builder.append("</Code>");
        Set<Map.Entry<String, String>> entrys = map.entrySet();
        // Every other entry becomes a Text element in HashMap iteration order, which need not
        // match insertion order. A null value gives an empty Text element.
        for (Map.Entry<String, String> entry : entrys) {
            if (entry.getKey().toString().equals("QRCODE")) {
                continue;
            } else {
                codeValue = entry.getValue() == null ? "" : entry.getValue();
            }
            builder.append("<Text>")
                    .append(escapeXml(codeValue.toString()))
                    .append("</Text>");
        }
        builder.append("</Print></Data>");
        String result = builder.toString();
        // A null modelpath makes each PrintModel choose its templates from the package conditions
        // instead of one file.
        return prepareModels(result, null);
    }

    /**
     * 客户自己提供bmp图片标签
     *
     * @param bitmap     Bitmap
     * @param labelwidth float
     * @param pageHeight float
     * @return
     */
    public IMJResult BitmapPrintWithPreview(Bitmap bitmap, float labelwidth, float pageHeight,
                                            int iBillRotate, int threshold_value, boolean bClosePreview) {
        // Label size times 8, rounded to pixels. For example, 50 by 30.2 gives 400 by 242, because
        // 241.6 + 0.5 is truncated to 242.
        int printwidth = (int) (labelwidth * 8.0f + 0.5f);
        int printheight = (int) (pageHeight * 8.0f + 0.5f);
        Bitmap shrinkedBitmap = IMJBitmap.toScale(bitmap, printwidth, printheight, Bitmap.Config.ARGB_8888);
        return printBitmap(shrinkedBitmap,iBillRotate, threshold_value, bClosePreview);
    }

    /**
     * 准备打印模板，数据为xml或json，可指定标签模板路径
     *
     * @param xmldata xml数据
     * @return
     */
    public IMJResult prepareModels(String xmldata, String modelpath) {
        // Falls back to the current activity so data loading and asset lookup have a context.
        if (mActivity == null)
            mActivity = IMJWindow.getActiveActivity();

        m_modelpath = modelpath;

        // Input starting with { or [ is treated as JSON; anything else, including empty text, goes
        // on as XML.
        if (xmldata.startsWith("{") || xmldata.startsWith("[")) {
            //json 转xml
            xmldata = XmlDataModel.JsonToXml(xmldata);
        }

        //合并多个Data节点
        xmldata = xmldata.replace("</Data><Data>", "");
        BaseDataModel datamode = ModelFactory.getModel(BaseDataModel.class);
        if (datamode == null)
            return IMJResult.NOMODEL;

        List<DataEntity> data = null;
        // Empty text makes the data model read from the activity instead of parsing a string.
        if ("".equals(xmldata))
            data = datamode.getData(mActivity);
        else
            data = datamode.getData(xmldata);

        // Returns before m_models is touched, so earlier models stay in place.
        if (data == null || data.size() == 0)
            return IMJResult.NODATA;

        this.m_models = new ArrayList<>();
        for (int index = 0; index < data.size(); ++index) {
            PrintModel printmodel = new PrintModel(this);
            printmodel.setPrintData(data.get(index));
            this.m_models.add(printmodel);
        }

        // Templates are loaded and previews built here. The first exception stops the loop, leaves
        // m_models partly built and stores its message in m_reason.
        try {
            for (int index = 0; index < this.m_models.size(); ++index) {
                PrintModel printmodel = this.m_models.get(index);
                printmodel.getLabels(mActivity, m_pkgid, m_pkgpath, m_modelpath);
                printmodel.getLabelPreviewBitmaps(true);
            }
        } catch (Exception ex) {
            this.m_reason = "构造标签时" + ex.getMessage();
            return IMJResult.PRINTEXCEPTION;
        }

        return IMJResult.SUCCESS;
    }

    /**
     * 获取打印页数
     *
     * @return
     */
    public int getTotalPageNum() {
        int totalPages = 0;
        if (this.m_models != null) {
            for (int index = 0; index < this.m_models.size(); ++index) {
                PrintModel model = this.m_models.get(index);
                // With realPrint true, each template model re-evaluates its pages on every count.
                // A model with no pages still counts as one because of its blank placeholder page.
                List<PrtPage> pages = model.getLabelPrintPages(true, false);
                totalPages += pages.size();
            }
            // Copies multiply the sum, and values below 2 count as one. For example, models with 2
            // and 1 pages and m_numCopy 3 give 9.
            totalPages *= (m_numCopy > 1 ? m_numCopy : 1);
        }

        return totalPages;
    }

    /**
     * 打印Bitmap
     *
     * @param bitmap
     * @return
     */
    public IMJResult toPrintBitMap(Bitmap bitmap, int labelwidth, int pageHeight,
                                   int iBillRotate, int threshold_value, boolean bClosePreview){
        // The int sizes widen to float, so the same scaling by 8 applies.
        return  BitmapPrintWithPreview(bitmap,  labelwidth, pageHeight, iBillRotate, threshold_value, bClosePreview);

    }

    /**
     * 打印图片
     *
     * @param bitmap
     * @return
     */
    private IMJResult printBitmap(Bitmap bitmap,int iBillRotate, int threshold_value, boolean bClosePreview) {
        // Replaces all models with one bitmap model and sets the shared Utils threshold. Both
        // bitmap entry points therefore return CLOSED.
        PrintModel printmodel = new PrintModel(this);
        printmodel.mkbmpLabels(bitmap, iBillRotate);
        this.m_models = new ArrayList<>();
        this.m_models.add(printmodel);

        Utils.g_threshHold = threshold_value;
        return IMJResult.CLOSED;
    }

    /**
     * 添加一张图片
     */
    public void addBitmap(Bitmap bitmap, int iBillRotate, int threshold_value) {
        // Appends instead of replacing. The threshold is global, so the last value set applies to
        // every model.
        PrintModel printmodel = new PrintModel(this);
        printmodel.mkbmpLabels(bitmap, iBillRotate);
        this.m_models.add(printmodel);
        Utils.g_threshHold = threshold_value;
    }

    /**
     * & is replaced first so the entities added afterwards are not escaped twice. Quotes are left
     * as they are, since these values only go into element text.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 清空打印数据,列表
     */
    public void clear() {
        // Keeps m_models non-null so addBitmap can follow clear.
        if (this.m_models == null) {
            this.m_models = new ArrayList<>();
        } else {
            this.m_models.clear();
        }
    }
}
