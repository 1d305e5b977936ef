/*
 * Holds a label template (header settings, printer and paper profiles, serial counters and two
 * element lists) and turns it into bitmaps or printer command pages. toXml writes a label node
 * holding a header, then elementsB, then elements, and fromXmlStream reads that layout back into
 * this same instance before selecting the printer named in printerName. Rendering first builds a
 * cached background (curbkg) from Style_2 and any background image, then draws the elements in
 * list order on top. Before rendering, the eval_* methods bind data row values into Elements, with
 * DATASOURCE elements evaluated after the others.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogInputMultiField;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelFieldValue;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.cpcl.cpclHelper;
import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;
import com.selrabex.imjlib.imjprintsdk.eval.SerialSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The LabelAnnotation tags pair fields with header tag names and types; LabelFieldValue.saveFields
 * and setValue use them when the header is written and read. Untagged fields such as Elements,
 * scale, the printer map and the background cache are handled by dedicated code below or not
 * written at all.
 */
public class LabelModel implements Serializable {
    private static final long serialVersionUID = 1538244019260047733L;
    @LabelAnnotation(name = "LabelAuthor", name2 = "Author")
    public String LabelAuthor;
    @LabelAnnotation(name = "ModelId", name2 = "LabelId")
    public String ModelId;
    @LabelAnnotation(name = "LabelName", name2 = "Name")
    public String LabelName;
    @LabelAnnotation(name = "Description")
    public String Description;
    @LabelAnnotation(name = "CreateTime")
    public String CreateTime;
    @LabelAnnotation(name = "UpdateTime")
    public String UpdateTime;
    @LabelAnnotation(name = "UpdatePos")
    public String UpdatePos;
    @LabelAnnotation(def = "0", name = "Style", type = "Integer")
    public int Style_2;
    @LabelAnnotation(name = "Width", type = "Float")
    public float Width;
    @LabelAnnotation(name = "Height", type = "Float")
    public float Height;
    @LabelAnnotation(name = "version", type = "Integer")
    public int version;
    /**
     * toXml copies this into version before saving, so every saved template carries 2 whatever
     * version it was loaded with.
     */
    private final int LastModelVersion = 2;//当前最新版本

    @LabelAnnotation(name = "nextid", type = "Integer")
    public int nextid = 1;
    @LabelAnnotation(def = "false", name = "AutoSize", type = "Boolean")
    public boolean AutoSize = false;
    @LabelAnnotation(def = "1.5", name = "roundRadius", type = "Float")
    public float roundRadius = 1.5f;
    @LabelAnnotation(def = "10.0", name = "ringHeight", type = "Float")
    public float ringHeight = 10.0f;
    @LabelAnnotation(def = "0", name = "dataidx", type = "Integer")
    public int dataidx;//标签使用的数据索引
    @LabelAnnotation(name = "dataUrl")
    public String dataUrl;//标签使用的数据源
    @LabelAnnotation(def = "0.0", name = "tailLength", type = "Float")
    public float tailLength;
    @LabelAnnotation(def = "0", name = "tailPos", type = "Integer")
    public int tailPos;//尾部位置：0上 1中 2下
    @LabelAnnotation(name = "printerName")
    public String printerName;//最后一个打印机
    public DataTable dataTable = new DataTable();
    @LabelAnnotation(def = "false", name = "RfidUse", type = "Boolean")
    public boolean RfidUse = false;//风铃标+RFID
    @LabelAnnotation(def = "1",name = "PrintQuality",type = "Integer")
    public int PrintQuality =1;
    @LabelAnnotation(def = "5", name = "PrintDensity", type = "Integer")
    public int xPrintDensity=5;//相当于打印深度
    @LabelAnnotation(def = "3", name = "PrintSpeed", type = "Integer")
    public int PrintSpeed =3;
    @LabelAnnotation(def = "2", name = "PaperType", type = "Integer")
    public int PaperType = 2;
    @LabelAnnotation(def = "3", name = "PageGap", type = "Float")
    public float PageGap = 3f;
    @LabelAnnotation(def = "203", name = "PageDpi", type = "Integer")
    public int PageDpi=203;
    @LabelAnnotation(def = "192", name = "ThreshHold", type = "Integer")
    public int ThreshHold=192;
    @LabelAnnotation(def = "0", name = "mirrorMode", type = "Integer")
    public int mirrorMode;
    public PaperInfo paperInfo = new PaperInfo();
    /**
     * Elements is the list that rendering, evaluation, selection and command building walk; they
     * draw in list order, so later entries cover earlier ones. It is saved under the elements tag.
     * ElementsInner is saved under elementsB and is reached here only through replaceElementsB and
     * InnerElementFindById.
     */
    public List<ElementBase> Elements = new ArrayList<ElementBase>();
    public List<ElementBase> ElementsInner = new ArrayList<ElementBase>();
    public String path;//模板的文件保存路径
    public boolean needSave = false;
    /**
     * Display zoom only. MM2ViewPX multiplies by it, and changeScale pushes it to each element;
     * print bitmaps use mm2PrintPX and ignore it.
     */
    public float scale = 1;//显示比例
    @LabelAnnotation(name = "backGroundBMP", type = "IMAGE")
    public Bitmap backGroundBMP;//背景图片，未设置时根据Style值生成默认背景
    @LabelAnnotation(name = "backGroundBMPFile")
    public String backGroundBMPFile;//图片文件
    @LabelAnnotation(name = "maskon", type = "Boolean")
    public boolean MaskOn;//是否应用套打
    @LabelAnnotation(name = "cpclMode", type = "Integer")
    public int cpclMode;//是否采用CPCL命令进行打印
    @LabelAnnotation(def = "false", name = "isOriginBMP", type = "Boolean")
    public boolean isOriginBMP;//使用原始图片
    @LabelAnnotation(def = "0", name = "PaperLength", type = "Float")
    public float PaperLength;//（纸张) 标签纸长度
    @LabelAnnotation(name = "datafieldName", type = "ListString")
    public List<String> datafieldName;//数据字段名


    /**
     * When set, addFrontList calls dispatchMessage with an empty Message, which runs the handler
     * synchronously on the calling thread instead of queueing it.
     */
    public Handler ElementHandler;
    public SerialSet serialSet;//流水号管理器
    public Map<String,PrinterInfo> PrintinfoList;
    public PrinterInfo printerInfo;
    /**
     * Set by changeScale and setBkgImage and cleared by buildBkg. The preview and label bitmap
     * paths rebuild curbkg when this is set or curbkg is null.
     */
    public boolean bkgDirty;//重新画背景
    public String bkgContent;//背景的内容
    public Bitmap curbkg;
    public int curTextIdx;


    /**
     * Full outline width in mm. A tailed label (style 1) that is 40 wide with a 15 tail gives 55;
     * every other style gives Width alone.
     */
    public float TWidth() {
        if (Style_2 == 1) {//尾部
            return Width + tailLength;
        } else {
            return Width;
        }
    }

    public float THeight() {
        return Height;
    }

    /**
     * Guards only the append in addFrontList and the drawing pass in createLabelBitmap; the other
     * methods walk Elements without taking it.
     */
    Lock lock = new ReentrantLock();

    /**
     * Starts as style 0 with no tail, an empty field name list, an empty serial set and an empty
     * printer map. paperInfo and both element lists come from the field initialisers. If creating
     * the PrinterInfo fails, the stack trace is printed and printerInfo stays null.
     */
    public LabelModel(String labelname, float width, float height) {
        LabelName = labelname;
        Style_2 = 0;
        Width = width;
        Height = height;
        tailLength = 0;
        datafieldName = new ArrayList<String>();
        serialSet = new SerialSet();
        try {
            printerInfo = new PrinterInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrintinfoList = new HashMap<String, PrinterInfo>();
    }

    /**
     * mkid runs before the append so the element has an id as soon as it is listed. The element
     * goes to the end of the list, so it draws above all existing ones. The handler is notified
     * only after the lock is released.
     */
    public void addFrontList(ElementBase el) {
        el.mkid();
        lock.lock();
        Elements.add(el);
        lock.unlock();
        if (ElementHandler != null) ElementHandler.dispatchMessage(new Message());
    }

    /**
     * Returns the first element in list order whose Id matches, or null when none does.
     */
    public ElementBase findFrontById(String id) {
        for (int i = 0; i < Elements.size(); i++) {
            ElementBase el = Elements.get(i);
            if (el.Id.equals(id)) return el;
        }
        return null;
    }
    /**
     * Matches on Id or Title, whichever comes first in list order, so an element whose title
     * equals another element's id can shadow it.
     */
    public ElementBase findFrontByIdName(String id) {
        for (int i = 0; i < Elements.size(); i++) {
            ElementBase el = Elements.get(i);
            if (el.Id.equals(id)||el.Title.equals(id)) return el;
        }
        return null;
    }
    public List<ElementBase> getElements() {
        return Elements;
    }

    /**
     * Matches on Title only and calls equals on name, so name must be non-null.
     * doCreateLabelBitmap uses this to resolve FollowPos and FollowFont targets.
     */
    public ElementBase findElementByName(String name) {
        for (ElementBase el : Elements) {
            if (name.equals(el.Title)) return el;
        }
        return null;

    }

    /**
     * Appends a new label root to doc, so doc must not already have a document element, because
     * DOM allows only one. Inside the header the order is annotated fields, then one node per
     * PrinterInfo entry, then paper info, then serial nodes. The element lists follow as siblings
     * of the header.
     */
    public void toXml(Document doc) {
        version = LastModelVersion;
        Element labelNode = doc.createElement("label");
        doc.appendChild(labelNode);

        Element header = doc.createElement("header");
        labelNode.appendChild(header);
        LabelFieldValue.saveFields(doc, header, this);

        Iterator<Map.Entry<String, PrinterInfo>> it = PrintinfoList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PrinterInfo> entry = it.next();
            PrinterInfo pi = entry.getValue();
            pi.toXml(doc, header);
        }
        paperInfo.toXml(doc, header);
        if (serialSet != null) {
            List<SerialNode> lstSerials = serialSet.toList();
            for (SerialNode sn : lstSerials) {
                sn.toXml(doc, header);
            }
        }


        Element elb = doc.createElement("elementsB");
        labelNode.appendChild(elb);
        for (int i = 0; i < ElementsInner.size(); i++) {
            ElementBase tl = ElementsInner.get(i);
            // Index is rewritten to the list position on every save, so saved indexes always
            // follow the current order of each list.
            tl.Index = i;
            tl.toXml(doc, elb);
        }

        Element els = doc.createElement("elements");
        labelNode.appendChild(els);
        for (int i = 0; i < Elements.size(); i++) {
            ElementBase el = Elements.get(i);
            el.Index = i;
            el.toXml(doc, els);
        }
    }

    /**
     * A parse failure returns null. Any exception while reading the parsed tree returns this
     * partly loaded and skips printer selection. When the root is not label, the first label
     * element found below it is loaded instead.
     */
    public LabelModel fromXmlStream(InputStream fs) {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            try {
                // Parsers that reject this feature throw ParserConfigurationException, which is
                // ignored, and parsing then proceeds with only entity reference expansion turned
                // off.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                //解析器不支持该特性
            }
            document = factory.newDocumentBuilder().parse(fs);
        } catch (ParserConfigurationException | IOException | SAXException e1) {
            return null;
        }
        try {

            Element elementsElement = document.getDocumentElement();
            if (elementsElement.getNodeName().equals("label")) {//根是label
                fromXml(elementsElement);
            } else {//搜索第一个label
                NodeList ls = elementsElement.getElementsByTagName("label");
                if (ls != null) {
                    Node ln = ls.item(0);
                    fromXml(ln);
                }
            }
        } catch (Exception e) {
            return this;
        }
        // Runs only after a full load, so the printer lookup sees the PrinterInfo entries just
        // read from the header.
        changePrinterByName(printerName);
        return this;
    }

    /**
     * Fields are not reset beforehand, so header values missing from the XML keep their current
     * values. Each element list tag replaces its list wholesale, and tags other than the three
     * known ones are ignored.
     */
    private void fromXml(Node elementsElement) {
        NodeList childs = elementsElement.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node cn = childs.item(i);
            short tp = cn.getNodeType();
            if (tp == Node.TEXT_NODE || tp == Node.COMMENT_NODE) continue; //非节点
            String tag = cn.getNodeName();
            switch (tag) {
                case "header":
                    fromXmlHead(cn);
                    break;
                case "elementsB":
                    ElementsInner = loadElements(cn);
                    break;
                case "elements":
                    Elements = loadElements(cn);
                    break;
            }

        }
    }

    /**
     * The type attribute is read outside the per-element try. A missing attribute or an ordinal
     * outside ELEMENTTYPE throws up to fromXmlStream, which stops the load, and the list being
     * built is not assigned.
     */
    private List<ElementBase> loadElements(Node elements) {
        ElementBase te;
        List<ElementBase> tmpElements = new ArrayList<>();
        NodeList childs = elements.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node elem = childs.item(i);
            short tp = elem.getNodeType();
            if (tp == Node.TEXT_NODE || tp == Node.COMMENT_NODE) continue; //非节点
            // The attribute holds the enum ordinal, so reordering or inserting ELEMENTTYPE
            // constants changes which class old files load into.
            int t = Integer.parseInt(elem.getAttributes().getNamedItem("type").getNodeValue());
            ElementBase.ELEMENTTYPE tipe = ElementBase.ELEMENTTYPE.values()[t];
            te = null;
            switch (tipe) {
                case BARCODE1D:
                    te = new ElementBarcode1d(this);
                    break;
                case BARCODE2D:
                    te = new ElementBarcode2d(this);
                    break;
                case IMAGE:
                    te = new ElementImage(this);
                    break;
                case LINE:
                    te = new ElementLine(this);
                    break;
                case SHAPE:
                    te = new ElementShape(this);
                    break;
                case LOGO:
                    te = new ElementLogo(this);
                    break;
                case FREEDRAW:
                    te = new ElementFreeDraw(this);
                    break;
                case OBJECT:
                    te = new ElementObject(this);
                    break;
                case TEXT:
                    te = new ElementText(this);
                    break;
                case TABLE:
                    te = new ElementTable(this);
                    break;
                case RING:
                    te = new ElementRing(this);
                    break;
                case RFID:
                    te = new ElementRfid(this);
                    break;
                case PARAMETER:
                    te = new ElementParam(this);
                    break;
                case COMPOSITE:
                    te = new ElementComposite(this);
                    break;
                case HOT:
                    te = new ElementHot(this);
                    break;
                default:
                    break;
            }
            if (te != null) {
                try {
                    te.fromXml(elem);
                    // An element saved without an id gets a random number from 0 to 999. It is not
                    // checked against ids already used by other elements.
                    if (TextUtils.isEmpty(te.Id))
                        te.Id = String.valueOf(new Random().nextInt(1000));
                    tmpElements.add(te);
                } catch (Exception e) {
                    Clog.v("解析出错：:"+e.getMessage());
                }
            }
        }
        return tmpElements;
    }
    /**
     * PrinterInfo nodes are keyed by PrinterType, so a later node with the same type replaces an
     * earlier one. A PaperInfo node replaces paperInfo. SerialInfo nodes are registered by name.
     * Any other tag is passed to LabelFieldValue.setValue with its text. Exceptions are swallowed
     * per node, so one bad field does not stop the rest.
     */
    private void fromXmlHead(Node head) {
        NodeList childs = head.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node cn = childs.item(i);
            short tp = cn.getNodeType();
            if (tp == Node.TEXT_NODE || tp == Node.COMMENT_NODE) continue; //非节点
            try {
                String nodeName = cn.getNodeName();
                if(nodeName.equalsIgnoreCase("PrinterInfo")) {
                    PrinterInfo pi = new PrinterInfo();
                    pi.fromXml(cn);
                    PrintinfoList.put(pi.PrinterType,pi);
                }else{
                    if (nodeName.equalsIgnoreCase("PaperInfo")) {
                        PaperInfo pi = new PaperInfo();
                        pi.fromXml(cn);
                        paperInfo = pi;
                    } else if (nodeName.equalsIgnoreCase("SerialInfo")) {
                        SerialNode sn = new SerialNode();
                        sn.fromXml(cn);
                        sn.LoadIni(this);
                        serialSet.put(sn.m_name,sn);
                    }else
                        LabelFieldValue.setValue(this, nodeName, cn.getTextContent());
                }

            } catch (Exception e) {
            }
        }
        // Refresh runs once, after every serial node from the header has been put into the set.
        serialSet.Refresh();
        try {
            // The image file is decoded only when no bitmap is loaded yet and the file exists;
            // otherwise backGroundBMP stays as it was.
            if (backGroundBMP == null && !IMJString.isEmpty(backGroundBMPFile)) {
                if (new File(backGroundBMPFile).exists()) {
                    backGroundBMP = BitmapFactory.decodeFile(backGroundBMPFile);
                }
            }
        } catch (Exception e) {
        }

    }




    /**
     * tx is a relative step: r = scale * (1 + tx). From scale 1.5, tx 0.2 gives 1.8 and is
     * applied, while tx 0.5 gives 2.25, which is above 2 and ignored.
     */
    public void changeScaleby(float tx) {
        float r = scale * (1 + tx);
        if (r < scale) {
            // A shrink is refused once the current size already fits within half the screen width
            // and a third of its height. The test uses the size before the step, so the last
            // accepted shrink can end below that bound.
            if (PXwidth() <= UnitConvert.mScreenWidth / 2.0f && PXheight() <= UnitConvert.mScreenHeight / 3.0f)
                return;
        }else if(r>2) return;
        changeScale(r);
    }

    /**
     * Sets the scale absolutely without range checks (only changeScaleby limits it), marks the
     * background for rebuild and passes the same factor to each element.
     */
    public void changeScale(float r) {
        Clog.V("##","ChangeSCALE="+r);
        scale = r;
        bkgDirty =true;//重画背景
        for (int i = 0; i < Elements.size(); i++) {
            Elements.get(i).changeScale(r);
        }
    }


    private  void changePrinterByName(String name){
        printerName=name;
        String type = PrinterInfo.toType(name);
        changePrinter(type);
    }
    /**
     * 有打印机时要应用
     */
    public void changePrinter(String ptype) {
        PrinterInfo info;
        if(PrintinfoList.containsKey(ptype)){
            info = PrintinfoList.get(ptype);
        }else{
            info = new PrinterInfo();
            if(printerInfo ==null) printerInfo = PrintinfoList.get("通用");
            if(printerInfo ==null) printerInfo = PrintinfoList.get("COMMON");
            if(printerInfo ==null&& !PrintinfoList.isEmpty()){
                // HashMap iteration order is unspecified, so which entry supplies PrintDirect here
                // cannot be predicted.
                Map.Entry<String,PrinterInfo> entry = PrintinfoList.entrySet().iterator().hasNext() ? PrintinfoList.entrySet().iterator().next() : null;
                if(entry!=null)
                printerInfo= entry.getValue();
            }
            info.PrintDirect = printerInfo !=null ? printerInfo.PrintDirect : 0;
            info.PrinterType = ptype;
            info.PrinterName =ptype;
            // A few known type strings get fixed PrinterFix codes; any other type keeps the value
            // PrinterInfo starts with.
            switch (ptype){
                case "D20":
                case "D30":
                case "T10":
                    info.PrinterFix = 1;
                    break;
                case "800C":
                    info.PrinterFix = 2049;
                    break;
                case "Seaory": case "C168":
                    info.PrinterFix = 3;
                    break;
                case "600C":
                    info.PrinterFix = 2;
                    break;
                case "T20":
                    info.PrinterFix = 2050;
                    break;
                default:
                    break;
            }
            PrintinfoList.put(ptype,info);
        }
        printerInfo = info;
    }

    /**
     * Switches printers only for a non-empty name that is not the placeholder literal. Otherwise
     * the current printerInfo is returned unchanged, which may be null.
     */
    public PrinterInfo getPrinterInfo(String printerName) {
        if (!IMJString.isEmpty(printerName)&&!printerName.equals("未选择打印机")) {
            changePrinter(PrinterInfo.toType(printerName));
        }
        return  printerInfo;
    }

    /**
     * The path is stored even when the file does not exist, and in that case backGroundBMP keeps
     * its previous bitmap. An empty path clears the bitmap. The background is always marked for
     * rebuild.
     */
    public void setBkgImage(String bkgImage) {
        backGroundBMPFile  = bkgImage;
        if(!IMJString.isEmpty(bkgImage)) {
            if(new File(backGroundBMPFile).exists())
            backGroundBMP = BitmapFactory.decodeFile(backGroundBMPFile);
        }else backGroundBMP =null;
        bkgDirty =true;
    }

    /**
     * Scans candidate top-left corners in 5 mm steps, left to right and then down, starting at the
     * centre (type 0) or a tenth of the free space. It returns the first rectangle that hits no
     * element, or the centre when none does. For a 50x30 label and a 10x10 item with type 0, ww is
     * 40 and hh is 20; the scan tries (20,10) through (40,10) and then wraps to (0,15). Spots
     * above the start row, or left of the start on that row, are never tried.
     */
    public PointF findAvailablePlace(float fw, float fh, int type) {
        float x0, y0;
        float ww = Width - fw;
        float hh = Height - fh;
        if (type == 0) {//正中间
            x0 = ww / 2.0f;
            y0 = hh / 2.0f;
        } else {
            y0 = hh / 10;
            x0 = ww / 10;
        }
        // err starts true, so when fh exceeds Height the loop never runs and the centre offset is
        // returned.
        float x1, y1, x2 = 0, y2 = 0;
        x1 = x0;
        y1 = y0;
        boolean err = true;
        while (y1 <= hh) {
            err = false;
            x2 = x1;
            y2 = y1;
            RectF rc = new RectF(x1, y1, x1 + fw, y1 + fh);
            for (ElementBase b : Elements) {
                if (b.hasIntersect(rc)) {
                    err = true;
                    break;
                }
            }
            if (!err) break;
            x1 += 5;
            if (x1 > ww) {
                y1 += 5;
                x1 = 0;
            }
        }
        if (err) {
            x2 = ww / 2.0f;
            y2 = hh / 2.0f;
        }
        // Coordinates are truncated toward zero, so 12.5 becomes 12.
        return new PointF((int) x2, (int) y2);
    }

    public float PXwidth() {
        return MM2ViewPX(TWidth());
    }

    public float PXheight() {
        return MM2ViewPX(THeight());
    }

    /**
     * Converts through the screen density times scale. This differs from mm2PrintPX, which the
     * bitmap builders use.
     */
    public float MM2ViewPX(float mm) {
        return UnitConvert.MM2Px(mm) * scale;
    }

    /**
     * Remembers the element last passed to reArrangeElements, so repeated calls for the same
     * element do nothing.
     */
    private ElementBase lastTopEle = null;

    /**
     * Leaves list order unchanged. For every other element, a selected one is unselected unless
     * MulSelectMode is on, and an unselected one loses its double-click flag. The current element
     * itself is not touched.
     */
    public void reArrangeElements(ElementBase cur_el, boolean MulSelectMode) {
        if (lastTopEle == cur_el) return;
        for (ElementBase el : Elements) {
            if (cur_el.Id.equals(el.Id)) {
                continue;
            }
            if (el.isSelected) {
                if (!MulSelectMode) el.unSelect();
            } else {
                el.isdblclicked = false;//普通的就不应该被双击
            }
        }
        lastTopEle = cur_el;
    }

    public void UnSelectAll() {
        for (ElementBase el : Elements) {
            el.unSelect();
        }
    }

    /**
     * Compares by identity, so only that exact table stays selected.
     */
    public void unselectAllExcelpt(ElementTable e) {
        for (ElementBase el : Elements) {
            if (e != el) el.unSelect();
        }
    }

    public ElementBase firstSelected() {
        for (ElementBase el : Elements) {
            if (el.isSelected) return el;
        }
        return null;
    }

    /**
     * An element with the same Id is replaced in place and keeps its drawing position. With no
     * match, or when the list was null, te is appended at the end.
     */
    public void replaceElementsB(String Id, ElementBase te) {
        if (this.ElementsInner == null) {
            this.ElementsInner = new ArrayList<>();
        } else {
            for (int i = 0; i < ElementsInner.size(); i++) {
                ElementBase tmp = ElementsInner.get(i);
                if (tmp.Id.equals(Id)) {
                    ElementsInner.set(i, te);
                    return;
                }
            }
        }
        ElementsInner.add(te);
    }

    public ElementBase InnerElementFindById(String Id) {
        for (int i = 0; i < ElementsInner.size(); i++) {
            ElementBase el = ElementsInner.get(i);
            if (el.Id.equals(Id)) return el;
        }
        return null;
    }

    /**
     * Sizes are converted from mm to print pixels before drawing. Each style clips the canvas to
     * its outline and fills it with LABEL_DEFAULT_BKGCOLOR, so pixels outside the shape stay
     * transparent. Only style 1 widens the bitmap by the tail length.
     */
    public Bitmap buildLabelStyleBitmap(float w, float h, int Style, float roundRadius, int tailpos, float tailLength , float ringHeight) {
        int iWidth = UnitConvert.mm2PrintPX(w);
        int iHeight = UnitConvert.mm2PrintPX(h);
        int iTaillength = UnitConvert.mm2PrintPX(tailLength);
        int iRingheight = UnitConvert.mm2PrintPX(ringHeight);
        int iRound = UnitConvert.mm2PrintPX(roundRadius);
        Bitmap bit;
        if (Style == 1) {//带尾
            // The tail is a quarter of the label height. At iHeight 240 it is 60 px tall. zeroy is
            // 20 for tailpos 0, 80+10 = 90 for tailpos 1, and 160 for tailpos 2, so the tail spans
            // 20-80, 90-150 or 160-220.
            int tail_incr = iHeight / 4;
            bit = Bitmap.createBitmap(iWidth + iTaillength, iHeight, Bitmap.Config.ARGB_8888);
            Canvas cs = new Canvas(bit);
            // Alpha is zero, so the bitmap stays transparent outside the shape filled next.
            cs.drawColor(0x00ffffff);
            int zeroy = iHeight / 3 * tailpos;
            if (tailpos == 0)
                zeroy += (iHeight / 12);
            else if (tailpos == 1)
                zeroy += (iHeight / 24);
            // drawTail only installs a clip path. The fill that follows must come after it,
            // because only the fill puts pixels inside the outline.
            drawTail(cs, iWidth, iHeight, iTaillength, tail_incr, zeroy, iRound);
            //绘制背景色
            Paint mPaint = new Paint();
            mPaint.setColor(LABEL_DEFAULT_BKGCOLOR);
            cs.drawRect(0, 0, iWidth + iTaillength, iHeight, mPaint);
        } else if (Style != 2 && Style != 3 && Style != 4) {
            bit = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
            Canvas cs = new Canvas(bit);
            cs.drawColor(0x00ffffff);
            //绘制圆角
            Paint mPaint = new Paint();
            mPaint.setColor(LABEL_DEFAULT_BKGCOLOR);
            cs.drawRoundRect(0, 0, iWidth, iHeight, iRound, iRound, mPaint);
        } else if (Style == 2) {//中间有空心圆没有尾
            bit = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
            Canvas cs = new Canvas(bit);
            cs.drawColor(0x00ffffff);
            drawRing(cs, iWidth, iHeight, iRingheight);
        }else if(Style ==3) {//半圆
            bit = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
            Canvas cs = new Canvas(bit);
            cs.drawColor(0x00ffffff);
            drawArc(cs, iWidth, iHeight, 180, 360);
            cs.drawColor(LABEL_DEFAULT_BKGCOLOR);
        }else {//椭圆带尾
            bit = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
            Canvas cs = new Canvas(bit);
            cs.drawColor(0x00ffffff);
            drawCircleTail(cs, iWidth, iHeight, iTaillength,iRingheight);
            cs.drawColor(LABEL_DEFAULT_BKGCOLOR);
        }
        return bit;
    }

    /**
     * Traces the outline clockwise from the top-left: top edge, right edge down to the tail, out
     * along the tail top, down the tail end, back along its bottom, then the rest of the right
     * edge, the bottom and the left side. Every corner uses radius roundR. The arcs with negative
     * sweep make the inward-curving joins where the tail meets the body. Nothing is drawn; the
     * path becomes the canvas clip.
     */
    private static void drawTail(Canvas cs, int iWidth, int iHeight, int taillength, int tail_incr, int zeroy, int roundR) {
        Path rectPath = new Path();
        //1
        rectPath.moveTo(roundR, 0);
        rectPath.lineTo(iWidth - roundR, 0);
        //2
        RectF rect2 = new RectF(iWidth - roundR * 2, 0, iWidth, roundR * 2);
        rectPath.arcTo(rect2, -90, 90);
        rectPath.lineTo(iWidth, zeroy - roundR);
        //3
        RectF rect3 = new RectF(iWidth, zeroy - roundR * 2, iWidth + roundR * 2, zeroy);
        rectPath.arcTo(rect3, 180, -90);

        rectPath.lineTo(iWidth + taillength - roundR, zeroy);
        RectF rect4 = new RectF(iWidth + taillength - roundR * 2, zeroy, iWidth + taillength,
                zeroy + roundR * 2);
        rectPath.arcTo(rect4, -90, 90);
        rectPath.lineTo(iWidth + taillength, zeroy + tail_incr - roundR);
        RectF rect5 = new RectF(iWidth + taillength - roundR * 2, zeroy + tail_incr - roundR * 2,
                iWidth + taillength, zeroy + tail_incr);
        rectPath.arcTo(rect5, 0, 90);
        rectPath.lineTo(iWidth + roundR, zeroy + tail_incr);
        RectF rect6 = new RectF(iWidth, zeroy + tail_incr, iWidth + roundR * 2, zeroy + tail_incr
                + roundR * 2);
        rectPath.arcTo(rect6, 270, -90);
        rectPath.lineTo(iWidth, iHeight - roundR);
        RectF rect7 = new RectF(iWidth - roundR * 2, iHeight - roundR * 2, iWidth, iHeight);
        rectPath.arcTo(rect7, 0, 90);
        rectPath.lineTo(roundR, iHeight);
        RectF rect8 = new RectF(0, iHeight - roundR * 2, roundR * 2, iHeight);
        rectPath.arcTo(rect8, 90, 90);
        rectPath.lineTo(0, roundR);
        RectF rect9 = new RectF(0, 0, roundR * 2, roundR * 2);
        rectPath.arcTo(rect9, 180, 90);

        rectPath.close();
        cs.clipPath(rectPath);
    }

    /**
     * The ring width is capped at half the bitmap width and then raised to at least 50 px, so the
     * minimum wins: width 80 gives a cap of 40 that becomes 50. The inner oval winds the other
     * way, so under the default winding fill it cuts a hole and the fill leaves only the ring.
     * With RfidUse, three grey 10 px outlines are drawn inside at insets of 30, 50 and 70 px.
     */
    private void drawRing(Canvas cs, int width, int height, int RingH) {
        Path p1 = new Path();
        int rr = width / 2;
        if (RingH > rr) RingH = rr;
        if (RingH < 50) RingH = 50;
        p1.addOval(0, 0, width, height, Path.Direction.CW);
        p1.addOval(RingH, RingH, width - RingH, height - RingH, Path.Direction.CCW);
        cs.clipPath(p1);
        Paint mPaint = new Paint();
        mPaint.setColor(LABEL_DEFAULT_BKGCOLOR);
        cs.drawRect(0, 0, width, height, mPaint);
        //===风铃标背景RFID有用的圆圈
        if (RfidUse) {
            mPaint.setColor(Color.LTGRAY);
            mPaint.setStrokeWidth(10);
            mPaint.setStyle(Paint.Style.STROKE);

            cs.drawOval(30, 30, width - 30, height - 30, mPaint);
            cs.drawOval(50, 50, width - 50, height - 50, mPaint);
            cs.drawOval(70, 70, width - 70, height - 70, mPaint);
        }
    }

    /**
     * With a 360 degree sweep, the arc covers the whole ellipse inscribed in the bitmap. The 50 px
     * circle centred on the middle of the bottom edge winds the opposite way, so its part inside
     * the ellipse cancels out and leaves a notch.
     */
    private void drawArc(Canvas cs, int width, int height,int from,int second) {
        Path path = new Path();
        path.addArc(new RectF(0,0,width,height), from, second);
        path.addCircle(width / 2f, height, 50, Path.Direction.CCW);
        cs.clipPath(path);
    }
    /**
     * Both shapes wind the same way, so the clip is their union. The tail band is RingH tall and
     * vertically centred: for height 200 and RingH 80 it runs from y 60 to 140, starting at x =
     * width.
     */
    private void drawCircleTail(Canvas cs, int width, int height, int taillength, int RingH) {
        Path p1 = new Path();

        p1.addOval(0, 0, width, height, Path.Direction.CW);
        p1.addRect(width, (height-RingH)/2f, width + taillength, (height+RingH)/2f, Path.Direction.CW);
        cs.clipPath(p1);
    }

    /**
     * Opaque light grey used as the fill of every label shape.
     */
    private static final int LABEL_DEFAULT_BKGCOLOR = 0xffeeeeee;

    /**
     * Makes each element rebuild its bitmap on the next doCreateLabelBitmap.
     */
    public void setDirty() {
        for (ElementBase e : Elements) e.bDirty = true;
    }

    /**
     * Preview includes the cached label background and the tail width.
     */
    public Bitmap createPreviewBitmap() {
        return doCreateLabelBitmap(true);
    }
    /**
     * Print output holds only the content on opaque white, sized to Width without the tail.
     */
    public Bitmap createPrintBitmap() {
        return doCreateLabelBitmap(false);
    }
    /**
     * The first pass resolves follow rules, rebuilds stale element bitmaps and tracks the farthest
     * right and bottom edges of printable elements in print pixels. With AutoSize on, those edges
     * become the bitmap size; otherwise the label size is used. The second pass draws the
     * printable elements in list order, and mirroring, when set, is applied to the finished image.
     */
    private Bitmap doCreateLabelBitmap(boolean bskin) {
        Canvas cs;
        Bitmap bit, result = null;
        int mm2PrintPX_X = 0;
        int mm2PrintPX_Y = 0;
        int bitwidth = 0,bitheight = 0;
        List<ElementBase> elements = getElements();
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            ElementBase con = elements.get(i);
            if (!con.isPrint) continue;
            if (con instanceof ElementText) {
                ElementText t= (ElementText)con;
                // Places the text directly below the named element with the same left edge. A
                // target at top 5 and height 8 puts the text at top 13.
                if(!IMJString.isEmpty(t.FollowPos) ) {//跟随位置
                    ElementBase b = findElementByName(t.FollowPos);
                    if(b!=null){
                        t.ElementLeft = b.ElementLeft;
                        t.ElementTop =b.ElementTop + b.ElementHeight;
                    }
                }
                // Copies the family and justified font size only when the target is a text
                // element; useSize is set to 1 alongside the copied size.
                if(!IMJString.isEmpty(t.FollowFont) ) {//跟随字体
                    ElementBase b2 = findElementByName(t.FollowFont);
                    if(b2 instanceof ElementText){
                        ElementText t2 = (ElementText)b2;
                        t.familyName = t2.familyName;
                        t.fontSize = t2.fontSizeJustified;
                        t.useSize = 1;
                    }
                }
            }
            // Tables and data-bound elements are rebuilt on every call, since their content can
            // change without bDirty being set.
            if(con.bDirty||con.rotatedBmp==null||con.type == ElementBase.ELEMENTTYPE.TABLE||con.dataType != DATATYPE.CONSTANT) {
                con.buildBitmap();
                con.bDirty = false;
            }
            int width = con.rotatedBmp.getWidth();
            int height = con.rotatedBmp.getHeight();
            // For an element at posx 80 whose rotated bitmap is 100 px wide, the right extent
            // grows to at least 180.
            int posx = UnitConvert.mm2PrintPX(con.ElementLeft);
            int posy = UnitConvert.mm2PrintPX(con.ElementTop);
            if (mm2PrintPX_X < posx + width) {
                mm2PrintPX_X = posx + width;
            }
            if (mm2PrintPX_Y < posy + height) {
                mm2PrintPX_Y = posy + height;
            }
        }
        bitwidth = mm2PrintPX_X;
        bitheight = mm2PrintPX_Y;
        if(bskin){
            if (!AutoSize ) {
                bitwidth = UnitConvert.mm2PrintPX(TWidth());
                bitheight = UnitConvert.mm2PrintPX(THeight());
            }
            bit = Bitmap.createBitmap(bitwidth, bitheight, Bitmap.Config.ARGB_8888);
            cs = new Canvas(bit);
            // Uses the same cached background as createLabelBitmap, so preview and label design
            // stay the same size.
            if (bkgDirty || curbkg == null) {
                buildBkg();//保证预览和打印背景一致性（至少保证大小一致）
            }
            cs.drawBitmap(curbkg, 0, 0, null);
        }else {//只包括内容元素
            if (!AutoSize ) {
                bitwidth = UnitConvert.mm2PrintPX(Width);
                bitheight = UnitConvert.mm2PrintPX(Height);
            }
            bit = Bitmap.createBitmap(bitwidth,  bitheight, Bitmap.Config.ARGB_8888);
            cs = new Canvas(bit);
            cs.drawColor(0xffffffff);
        }


        for (int i = 0; i < size; i++) {
            ElementBase con = elements.get(i);
            if (!con.isPrint) {
                continue;
            }
            con.drawInLabel( cs);
        }
        result = bit;
        // The mirror runs after every element is drawn, so content and background flip together.
        if (mirrorMode != 0) {
            result = IMJBitmap.toMirror(result, mirrorMode);
        }
        return result;
    }

    /**
     * 包含标签背景，大小为设定的标签大小
     *
     * @return 标签设计图
     */
    public Bitmap createLabelBitmap() {
        UnitConvert.setCurPrintDPI(PageDpi);
        int tw = UnitConvert.mm2PrintPX(TWidth());
        int th = UnitConvert.mm2PrintPX(THeight());
        Bitmap bit = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(bit);
        lock.lock();
        try {
            if (bkgDirty || curbkg == null) {
                Clog.v("重画背景");
                buildBkg();//保证预览和打印背景一致性（至少保证大小一致）
            }
            cs.drawBitmap(curbkg, 0, 0, null);

            List<ElementBase> elements = getElements();
            int size = elements.size();
            for (int i = 0; i < size; i++) {
                ElementBase con = elements.get(i);
                con.drawInLabel( cs);
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
        return bit;
    }

    /**
     * The flag is cleared first. The cache is TWidth by THeight in print pixels, with each side at
     * least 10.
     */
    public void buildBkg() {
        bkgDirty =false;
        int tw = UnitConvert.mm2PrintPX(TWidth());
        int th = UnitConvert.mm2PrintPX(THeight());
        if(tw<10) tw =10;
        if(th<10) th=10;
        curbkg = Bitmap.createBitmap( tw,th, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(curbkg);
        cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// For style 1 this sets isOriginBMP, and it stays set after the call, so the background
		// image is stretched over the whole area.
		if (Style_2==1) {
            isOriginBMP = true;//使用原始图片
        }
        // The whole image is stretched to fill the cache, tail included, with no shape clipping.
        if(isOriginBMP&&backGroundBMP!=null) {
            Rect dstRect = new Rect(0, 0,backGroundBMP.getWidth(), backGroundBMP.getHeight());
            Rect copyRect = new Rect(0, 0,tw, th);
            cv.drawBitmap(backGroundBMP, dstRect, copyRect, null);
        }else {
            Bitmap bg = this.buildLabelStyleBitmap(Width , Height , Style_2, roundRadius, tailPos, tailLength,ringHeight);
            // The image is drawn into its own layer, scaled to Width by Height at PageDpi, and
            // then the style shape is composited with DST_ATOP. The result keeps the shape's
            // alpha: image pixels show inside the shape, and the grey fill shows where the image
            // is transparent. The layer limits the blend to these two bitmaps.
            if (backGroundBMP != null) {
                int x = (int) UnitConvert.MM2Px(Width,PageDpi);
                int y = (int) UnitConvert.MM2Px(Height,PageDpi);
                Paint p = new Paint();
                int id = cv.saveLayer(0, 0, tw, th, p, Canvas.ALL_SAVE_FLAG);
                Rect dstRect = new Rect(0, 0, backGroundBMP.getWidth(), backGroundBMP.getHeight());//位图上的剪裁区域
                Rect copyRect = new Rect(0, 0, x, y);//画布上的目标区域
                cv.drawBitmap(backGroundBMP, dstRect, copyRect, p);//画图
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                cv.drawBitmap(bg, 0, 0, p);
                p.setXfermode(null);
                cv.restoreToCount(id);
            } else cv.drawBitmap(bg, 0, 0, null);
        }
        // Three semi-transparent outlines with a 1 mm stroke, inset 20 px plus 2 mm per step over
        // Width by Height (not the tail). At 8 px per mm the insets are 20, 36 and 52 px.
        if(RfidUse){
            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(UnitConvert.mm2PrintPX(1));
            mPaint.setAntiAlias(true);
            int radius = 10;
            int tw2 = UnitConvert.mm2PrintPX(Width);
            int th2 = UnitConvert.mm2PrintPX(Height);
            mPaint.setColor(0xa0cccccc);
            for(int i =0;i<3;i++){
                int wNum = UnitConvert.mm2PrintPX(1) * 2 * i + 20;
                int hNum = UnitConvert.mm2PrintPX(1) * 2 * i + 20;
                cv.drawRoundRect(wNum, hNum, tw2-wNum, th2-hNum,radius,radius,mPaint);
            }
        }
    }

    /**
     * Floats print with a decimal, so a tailed label 40 by 30 with a 15 tail gives
     * 40.0mm*30.0mm+15.0mm.
     */
    public String getLabelSpec() {
        String labelSize = Width + "mm*" + Height + "mm";
        if(Style_2==1 && tailLength>0){
            labelSize +="+"+tailLength+"mm";
        }
        return labelSize;
    }

    /**
     * Builds name,width*height(+tail),PrintDirect, for example Box,40.0*30.0+15.0,0. printerInfo
     * must be non-null.
     */
    public String getLabelSpecDetail(){
    	StringBuilder sbSpec = new StringBuilder();
    	sbSpec.append(LabelName);
    	sbSpec.append(",");
    	sbSpec.append(Width);
    	sbSpec.append("*");
    	sbSpec.append(Height);
    	if(Style_2==1 && tailLength>0){
    		sbSpec.append("+");
    		sbSpec.append(tailLength);
        }
    	sbSpec.append(",");
    	sbSpec.append(printerInfo.PrintDirect);
		return sbSpec.toString();
    }

    /**
     * The serial set is reset to its first value before any element is evaluated. Elements that
     * are not data-source ones are evaluated in one pass, then data-source ones in a second. With
     * bdelay true, every element bitmap is rebuilt at once.
     */
    public void eval_edit(DataRow dr, boolean bdelay, int labelidx) {
        serialSet.GetFirst();//流水号是特殊有状态语句，只取第一个元素
        for (ElementBase con : Elements) {
            if (con.dataType != DATATYPE.DATASOURCE) {
                con.eval_edit(dr, labelidx);
            }
        }
        for (ElementBase con : Elements) {
            if (con.dataType == DATATYPE.DATASOURCE)
                con.eval_edit(dr, labelidx);
        }
        if (bdelay) {
            for (ElementBase con : Elements) con.buildBitmap();
        }

    }

    /**
     * Same two-pass order as eval_edit, but the serial set is not touched.
     */
    public void eval_preview(DataRow dr, boolean bdelay, int labelidx) {
        for (ElementBase con : Elements) {
            if (con.dataType != DATATYPE.DATASOURCE) {
                con.eval_preview(dr, labelidx);
            }
        }
        for (ElementBase con : Elements) {
            if (con.dataType == DATATYPE.DATASOURCE) {
                con.eval_preview(dr, labelidx);
            }
        }
        if (bdelay) {
            for (ElementBase con : Elements) con.buildBitmap();
        }
    }
    /**
     * The first pass evaluates everything except data-source and prompt elements; any failure
     * aborts with false. Prompt elements are then filled through one dialog, and a false result
     * aborts. The rest is retried in passes until a pass evaluates nothing new. Elements that
     * never succeed are left unevaluated and the method still returns true.
     */
    public boolean eval_print(DataRow dr, int labelidx) {
        for (ElementBase con : Elements) {
            if (con.dataType == DATATYPE.DATASOURCE || con.dataType == DATATYPE.PROMPT) {//第二遍放数据
                con.isevaluated = false;
                continue;
            }
            if (!con.eval_print(dr, labelidx)) return false;
            con.isevaluated = true;
        }
        List<ElementBase> promptlst= new ArrayList<>();
        for (ElementBase con : Elements) {
            if (con.dataType == DATATYPE.PROMPT) promptlst.add(con);
        }
        if(promptlst.size()>0){//插入提示输入框的数据
            if(!DialogInputMultiField.execute("请输入以下值：",promptlst))
                return false;
        }
        boolean modified=true;
        // Each pass that continues marks at least one more element, so the loop runs at most one
        // pass more than there are elements.
        while(modified){
            modified=false;
            for (ElementBase con : Elements) {
                if(con.isevaluated) continue;
                if(con.eval_print(dr, labelidx)) {
                    con.isevaluated = true;
                    modified =true;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first RFID element in list order; later ones are not looked at.
     */
    public ElementBase findRFID() {
        for (int i = 0; i < Elements.size(); i++) {
            ElementBase el = Elements.get(i);
            if (el.type == ElementBase.ELEMENTTYPE.RFID) {
                return el;
            }
        }
        return null;
    }

    /**
     * Same value as PXwidth, computed by the same formula.
     */
    public float DisplayWidth() {
        return UnitConvert.MM2Px(TWidth()) * scale;
    }

    public float DisplayHeight() {
        return UnitConvert.MM2Px(THeight()) * scale;
    }


    /**
     * getPrinterInfo may switch the active printer even when RfidUse is off and an empty page is
     * returned. Commands from every RFID element are appended in list order; an element returning
     * null adds nothing.
     */
    public PrtPage buildRFIDCmdsFromLabel(String printerName) {
        PrinterInfo pi = getPrinterInfo(printerName);
        String PrinterType = pi ==null?"":pi.PrinterType;
        PrtPage page = new PrtPage();
        if (!RfidUse) return page;
        for (int i = 0; i < Elements.size(); i++) {
            ElementBase el = Elements.get(i);
            if (el.type == ElementBase.ELEMENTTYPE.RFID) {
                List<byte[]> rfidcmds = ((ElementRfid) el).buildRFIDCmd(PrinterType);
                if (rfidcmds != null) {
                    page.m_cmds.addAll(rfidcmds);
                }
            }
        }
        return page;
    }


    /**
     * The print area height is the label Height in print pixels. Each printable element appends
     * its own commands to the helper, and the combined result becomes a single command entry. A
     * failure is logged, and the page comes back without that entry.
     */
    public PrtPage buildCPCLCmds(String printerName) {//CPCL环境下就没RFID了
        PrinterInfo pi = getPrinterInfo(printerName);
        String type = pi ==null?"":pi.PrinterType;
        PrtPage page = new PrtPage();
        page.useCPCL = true;
        try {
            cpclHelper cph = new cpclHelper();
            String arealen = String.valueOf(UnitConvert.mm2PrintPX(Height));
            cph.printAreaSize("0", "200", "200", arealen, "1");
            for (int i = 0; i < Elements.size(); i++) {
                ElementBase el = Elements.get(i);
                if(!el.isPrint) continue;
                el.buildCPCL(cph,type);
            }
            byte[] cmd = cph.Print();
            page.m_cmds.add( cmd);
        } catch (Exception e) {
            Clog.v("BUILDCPCL:" + e.getMessage());
        }
        return page;
    }

	/**
	 * Requires a printer profile, since pi is dereferenced without a check. With MaskOn and a
	 * background image, the background is scaled to the content size and combined through
	 * IMJBitmap.subBitmap. The result is then rotated by PrintDirect and shifted by the margins.
	 */
	public Bitmap buildPrintBitmap(String printerName) {
		Bitmap bit = createPrintBitmap();
		int width = bit.getWidth(), height = bit.getHeight();

		if (MaskOn&&backGroundBMP!=null) {//要套印
			Bitmap backbit = IMJBitmap.toScale(backGroundBMP, width, height, bit.getConfig());
			bit = IMJBitmap.subBitmap(bit, backbit);
		}
		//对标签本身进行旋转打印
		PrinterInfo pi = this.getPrinterInfo(printerName);
		//要根据打印机情况处理一下方向问题
		if (pi.PrintDirect != 0 ) {
			Clog.v("打印方向="+pi.PrintDirect);
			Matrix matrix = new Matrix();
			matrix.postRotate(UnitConvert.rotation2angle(pi.PrintDirect));// 180/90/270度顺时针旋转
			matrix.postScale(1, 1);

			Bitmap rotated = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
			width = rotated.getWidth();
			height = rotated.getHeight();
			// The unrotated bitmap is recycled, since only the rotated copy is used from here on.
			if (!bit.isRecycled()) {
				bit.recycle();
			}
			bit = rotated;
		}
		//内边距处理
		int tx = (int) pi.leftMargin;
		int ty = (int) pi.topMargin;
		// A positive left margin widens the page only for a left-expanding printer. For a
		// right-expanding printer, a negative margin widens it by the margin size and draws at x
		// 0. In other cases the content shifts by tx inside the same width. From width 400, tx 16
		// with left expansion gives 416 with content at x 16.
		if (pi.isLeftExpand() && tx > 0) width += tx;
		if (pi.isRightExpand() && tx < 0) {
			width -= tx;
			tx = 0;
		}
		// The top margin moves the content down without adding height, so anything pushed past the
		// bottom edge is cut off.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bitmap);
		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		RectF rect = new RectF(0, 0, width, height);//空白绘制
		cv.drawRect(rect, mPaint);
		cv.drawBitmap(bit, tx, ty, null);
		// The intermediate bitmap is recycled, so the caller gets only the new padded bitmap.
		bit.recycle();
        return bitmap;
	}

	/**
	 * Shows a toast and returns true when any selected element is locked, so the caller can abort
	 * the operation.
	 */
	public boolean hasLockedElementWarning() {
	    if(hasLockedElement()){
	        IMJToast.show("所选元素有被锁定，操作不允许");
	        return true;
        }
       return false;
    }

    public boolean hasLockedElement() {
        for (ElementBase el : Elements) {
            if(el.isSelected&&el.isLock) return true;
        }
        return false;
    }
    /**
     * Returns a new list of the selected, unlocked elements in list order; changing it does not
     * change Elements.
     */
    public List<ElementBase> getSelectElements(){
        List<ElementBase> ebs=new ArrayList<>();
        for (ElementBase el : Elements) {
            if(el.isSelected&&!el.isLock) ebs.add(el);
        }
        return ebs;
    }

    /**
     * True only when the table and its row list exist and hold at least one row.
     */
    public boolean hasData() {
        return dataTable != null && dataTable.m_Rows !=null && dataTable.m_Rows.size()>0;
    }

    public boolean hasSerial() {
        return serialSet.HasSerial();
    }

    public void ReloadSerial() {
        serialSet.ReloadIni(this);
    }
}
