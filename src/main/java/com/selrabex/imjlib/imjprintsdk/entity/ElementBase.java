/*
 * Models one label element: its saved properties in millimetres, plus transient editing and
 * drawing state. Geometry methods turn the millimetre fields into view pixels through scale and
 * the m_px/m_py offset, and swap width and height whenever isVertical is true. fromXml fills
 * fields through LabelFieldValue by child node name, and toXml writes them back under an "element"
 * node. eval_do resolves the element's text into data from its DATATYPE source, then applies
 * formula; other elements can read that data through "$" bindings. Drawing uses rotatedBmp, which
 * the base buildBitmap only clears, and drawInLabel rebuilds it on demand.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.common.CJsEval;
import com.selrabex.imjlib.common.Clocation;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJEmbedFunc;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogRequestStr;
import com.selrabex.imjlib.imjcommon.IMJResourceUtil;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJWindow;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelFieldValue;
import com.selrabex.imjlib.imjprintsdk.cpcl.cpclHelper;
import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Cloneable through clone, which gives the copy a new Id and no bitmaps; Serializable, keyed by
 * the fixed serialVersionUID below.
 */
public abstract class ElementBase implements Cloneable, Serializable {
    private static final long serialVersionUID = 8057296295458660158L;

    public boolean Closed = true;
    @LabelAnnotation(def = "false", type = "Boolean", name = "isClose")
    public boolean isClose;
    @LabelAnnotation(def = "false", type = "Boolean", name = "isLock")
    public boolean isLock;
    @LabelAnnotation(name = "Reverse", type = "Boolean")
    public boolean Reverse;
    @LabelAnnotation(def = "0", type = "Integer", name = "Mirror")
    public int Mirror;
    /**
     * Holds either degrees (0, 90, 180, 270) or small indices (1, 2), because isVertical and
     * rotate90 accept both forms.
     */
    @LabelAnnotation(def = "0", type = "Integer", name = "Rotation")
    public int Rotation;              // direction

    public ELEMENTTYPE type = ELEMENTTYPE.UNDEF;
    @LabelAnnotation(def = "0", type = "Integer", name = "Index")
    public int Index;
    @LabelAnnotation(name = "id")
    public String Id = "";
    @LabelAnnotation(name = "Name")
    public String Name = "";
    @LabelAnnotation(name = "Title")
    public String Title = "";
    @LabelAnnotation(name = "content", name2 = "_content", type = "UTF8String")
    public String content = "";
    /**
     * Kept as a string so leading zeros survive, for example the "0000000001" that genSerial
     * writes.
     */
    @LabelAnnotation(def = "0", name = "serialPos")
    public String serialPos = "0";
    @LabelAnnotation(def = "1", type = "Integer", name = "serialStep")
    public int serialStep = 1;
    @LabelAnnotation(def = "0", type = "Integer", name = "deviceinfoAttr")
    public int deviceinfoAttr = 0;
    @LabelAnnotation(def = "0", type = "Integer", name = "keyAttr")
    public int keyAttr = 0;
    @LabelAnnotation(name = "serialFormat")
    public String serialFormat;
    @LabelAnnotation(name = "serialName")
    public String serialName;
    @LabelAnnotation(name = "serialType", type = "Integer")
    public int serialType;
    @LabelAnnotation(def = "true", type = "Boolean", name = "isPrint")
    public boolean isPrint = true;
    @LabelAnnotation(def = "0", type = "DataType", name = "dataType")
    public DATATYPE dataType;
    @LabelAnnotation(def = "1", type = "Integer", name = "bkgcolor", name2 = "backgroundTransparency")
    public int BkgColor = 1;
    @LabelAnnotation(name = "formula", name2 = "FormatContent", type = "UTF8String")
    public String formula;
    /**
     * Each entry is one of three things: a "$"-prefixed id or name of another element, a column
     * name with a "(" index formula, or a plain serial or column name; eval_do resolves them in
     * this order.
     */
    @LabelAnnotation(name = "binding", name2 = "dataSourceColName", type = "ListString")
    public List<String> binding;
    /**
     * Left, top, width and height are in millimetres for the unrotated element; the R* accessors
     * swap width and height when the element is vertical.
     */
    @LabelAnnotation(def = "0", type = "Float", name = "ElementLeft", name2 = "RectLabelLeft")
    public float ElementLeft;
    @LabelAnnotation(def = "0", type = "Float", name = "ElementTop", name2 = "RectLabelTop")
    public float ElementTop;
    @LabelAnnotation(def = "0", type = "Float", name = "ElementWidth", name2 = "tempWidth")
    public float ElementWidth;
    @LabelAnnotation(def = "0", type = "Float", name = "ElementHeight", name2 = "tempHeight")
    public float ElementHeight;
    @LabelAnnotation(name = "dateFormat")
    public String dateFormat;
    @LabelAnnotation(name = "dateOffset")
    public String dateOffset;
    @LabelAnnotation(name = "keyServer")
    public String keyServer;
    @LabelAnnotation(name = "formulaall", type = "Boolean")
    public boolean formulaall;
    @LabelAnnotation(def = "0", type = "Integer", name = "userinfoAttr")
    public int userinfoAttr;
    @LabelAnnotation(name = "FollowPos")
    public String FollowPos;
    @LabelAnnotation(name = "FollowFont")
    public String FollowFont;

    @LabelAnnotation(def = "0", type = "Integer", name = "parentRow")
    public int parentRow;
    @LabelAnnotation(def = "0", type = "Integer", name = "parentCol")
    public int parentCol;
    @LabelAnnotation(name = "parentID")
    public String parentID;



    /**
     * Pixel offsets added by RectLeft and RectTop after the millimetre-to-pixel conversion;
     * setRect writes them and fromXml resets both to 0.
     */
    public int m_px; //距离左边的距离
    public int m_py;  // 距离顶部的距离
    public int m_realtop;
    public int m_realheight;

    /**
     * Factor applied to millimetres before MM2ViewPx converts them, and divided out again by
     * ViewPx2MM.
     */
    public float scale = 1;
    public boolean bDirty = true;
    public LabelModel m_owner;

    /**
     * rotatedBmp is what drawInLabel paints; normalBmp is the unrotated source that RotateBMP and
     * rotate90 derive rotatedBmp from.
     */
    public Bitmap rotatedBmp;
    public Bitmap normalBmp;

    public boolean isSelected;  //被选择
    public boolean ismoving;
    /**
     * Any value above 0 makes drawInLabel call buildBitmap before painting; unSelect sets it back
     * to 0.
     */
    public int isresize; //编辑时，这个代表是否正在变换大小 大于0 代表，要重新生成元素了
    public boolean isdblclicked;//是否处于双击选择状态
    public boolean isreclicked;
    /**
     * Set to true at the end of a successful eval_do; in print mode a "$" binding to an element
     * whose flag is still false aborts that evaluation.
     */
    public boolean isevaluated;
    public long clicktime;//点击时间
    /**
     * Result text of the last successful eval_do; other elements read it through "$" bindings.
     */
    public String data = ""; //参与评估后的数值

    /**
     * Sets only the owner; all other fields keep their declared defaults until fromXml or the
     * caller fills them.
     */
    public ElementBase(LabelModel owner) {
        m_owner = owner;
    }

    /**
     * Starts as a CONSTANT element with an empty formula and binding list; Title gets the type's
     * raw resource name, not display text.
     */
    public ElementBase(LabelModel owner, ELEMENTTYPE type, String text, float left, float top, float w, float h, float scale) {
        m_owner = owner;
        this.type = type;
        this.dataType = DATATYPE.CONSTANT;
        this.content = text;
        this.formula = "";
        this.binding = new ArrayList<>();
        this.scale = scale;
        this.ElementLeft = left;
        this.ElementTop = top;
        this.ElementWidth = w;
        this.ElementHeight = h;
        if (type != null)
            this.Title = type.desp;
    }

    /**
     * Inverse of MM2ViewPx: with scale 2, a pixel value whose Px2MM is 10 mm returns 5 mm.
     */
    public float ViewPx2MM(float vx) {
        return UnitConvert.Px2MM(vx)/scale;
    }

    public float MM2ViewPx(float mm) {
        //mm 转换视图的像素
        return UnitConvert.MM2Px(mm*scale);
    }

    /**
     * 用元素的毫米坐标与 r 求交集
     *
     * @param r
     */
    public boolean hasIntersect(RectF r) {
        // Works on millimetre coordinates, not pixels, so r must be in millimetres too. Android's
        // RectF.intersect also shrinks r to the overlap when it returns true.
        if (isVertical())
            return r.intersect(ElementLeft, ElementTop, ElementLeft + ElementHeight, ElementTop + ElementWidth);
        else
            return r.intersect(ElementLeft, ElementTop, ElementLeft + ElementWidth, ElementTop + ElementHeight);

    }

    /**
     * For example, with scale 1, ElementLeft 10 mm and m_px 20, this returns MM2Px(10) + 20.
     */
    public float RectLeft() {
        return MM2ViewPx(ElementLeft) + m_px;
    }

    public float RectTop() {
        return MM2ViewPx(ElementTop) + m_py;
    }

    /**
     * A vertical element spans ElementHeight horizontally, so that extent is added instead of
     * ElementWidth.
     */
    public float RectRight() {
        if (isVertical()) {
            return RectLeft() + MM2ViewPx(ElementHeight);
        }
        return RectLeft() + MM2ViewPx(ElementWidth);
    }

    public float RectBottom() {
        if (isVertical()) {
            return RectTop() + MM2ViewPx(ElementWidth);
        }
        return RectTop() + MM2ViewPx(ElementHeight);
    }

    public float RWidth() {
        if (isVertical())
            return MM2ViewPx(ElementHeight);
        else
            return MM2ViewPx(ElementWidth);

    }

    public float RHeight() {
        if (isVertical())
            return MM2ViewPx(ElementWidth);
        else
            return MM2ViewPx(ElementHeight);
    }

    /**
     * The on-screen width is stored in ElementHeight when the element is vertical; the pixel value
     * is first converted back to millimetres.
     */
    public void setRWidth(float w) {
        if (isVertical()) {
            ElementHeight = ViewPx2MM(w);
        } else
            ElementWidth = ViewPx2MM(w);
    }

    public void setRHeight(float h) {
        if (isVertical()) {
            ElementWidth = ViewPx2MM(h);
        } else {
            ElementHeight = ViewPx2MM(h);
        }
    }

    /**
     * 增加元素的宽度
     *
     * @param w （要转换为打印机毫米值，进行实质操作）
     */
    public void incWidth(float w) {
        // w is added as millimetres with no pixel conversion, unlike setRWidth.
        if (isVertical()) {
            ElementHeight += w;
        } else {
            ElementWidth += w;
        }
    }

    /**
     * 增加元素的高度
     *
     * @param h （要转换为打印机毫米值，进行实质操作）
     */
    public void incHeight(float h) {
        if (isVertical()) {
            ElementWidth += h;
        } else {
            ElementHeight += h;
        }
    }

    /**
     * @param w 把像素变成实际的毫米值，同时加到宽和高上
     */
    public void incSize(float w, float h) {
        if (!isVertical()) {
            ElementWidth += ViewPx2MM(w);
            ElementHeight += ViewPx2MM(w);
        } else {
            ElementHeight += ViewPx2MM(w);
            ElementWidth += ViewPx2MM(w);
        }
    }

    /**
     * @param w 设置实际的毫米值
     * @param h 设置实际的毫米值
     */
    public void setSize(float w, float h) {
        // Each side is clamped to at least 1 mm, so setSize(0.5, 3) stores 1 by 3. No rotation
        // swap is applied.
        if (h < 1) h = 1;
        if (w < 1) w = 1;
        ElementWidth = w;
        ElementHeight = h;
    }

    public void setSelected() {
        isSelected = true;
    }

    public void unsetSelected() {
        isSelected = false;
    }

    /**
     * Reads every child node except text and comment nodes, and passes its name and text to
     * LabelFieldValue.setValue. A child that throws is logged and skipped, so one bad field does
     * not stop the rest from loading.
     */
    public void fromXml(Node ndEle) {
        //初始化时使用
        NodeList childs = ndEle.getChildNodes();
        for (int k = 0; k < childs.getLength(); k++) {
            Node fnode = childs.item(k);
            short t = fnode.getNodeType();
            if (t == Node.TEXT_NODE || t == Node.COMMENT_NODE)
                continue;

            try {
                String value = fnode.getTextContent();
                LabelFieldValue.setValue(this, fnode.getNodeName(), value);
            } catch (Exception ex) {
                Clog.d("FROMXML", ex.getMessage());
            }
        }
        // Saved files may omit these fields, so null strings become empty and sizes below 0.1 mm
        // are raised to 0.1 mm.
        if (Name == null)
            Name = "";
        if (content == null)
            content = "";
        if (ElementWidth < 0.1)
            ElementWidth = 0.1F;
        if (ElementHeight < 0.1)
            ElementHeight = 0.1F;
        //按版本更新自己

        if (dataType == DATATYPE.SERIAL) {
            // Files older than version 2 store serials on the element itself. They are moved into
            // the owner's serialSet under serialName (generated if empty), and the element becomes
            // a DATASOURCE bound to that name. This needs m_owner to be non-null.
            if (m_owner.version < 2) {
                if (IMJString.isNullOrEmpty(serialName)) {
                    serialName = IMJString.genSelfUUID("S");
                }
                SerialNode node = new SerialNode(m_owner, serialName, serialFormat, serialType, serialPos, serialStep, true);
                m_owner.serialSet.Put(serialName, node);
                dataType = DATATYPE.DATASOURCE;
                binding = new ArrayList<>();
                binding.add(serialName);
            }
        }
        setRect(0, 0);

        if (type == ELEMENTTYPE.TABLE) {
            // Tables also go through setSize, which raises each side to at least 1 mm.
            setSize(ElementWidth, ElementHeight);
        }
    }

    public void checkSize() {

    }

    /**
     * Each desp is a string resource name. It is used raw as the default Title and is resolved to
     * display text by toDisplayString.
     */
    public enum ELEMENTTYPE {
        UNDEF("unknown"),
        BARCODE1D("one_Barcode"),
        BARCODE2D("qrCode"),
        IMAGE("img"),
        LINE("line"),
        TABLE("t_table"),
        TEXT("t_text"),
        SHAPE("shape"),
        LOGO("logo"),
        COMPOSITE("ordering"),
        FREEDRAW("Hand_drawn"),
        OBJECT("object"),
        RING("circle"),
        RFID("RFID"),
        PARAMETER("variable"),
        HOT("hotspot");

        private String desp;

        ELEMENTTYPE(String _desp) {
            desp = _desp;
        }

        public String toDisplayString(Context ctx) {
            int id = IMJResourceUtil.getStringId(ctx, desp);
            return ctx.getString(id);
        }

    }

    /**
     * The type attribute is the enum ordinal, so reordering ELEMENTTYPE constants would change how
     * saved labels are read.
     */
    public void toXml(Document newdoc, Node parentNode) {
        Element newElement = newdoc.createElement("element");
        parentNode.appendChild(newElement);
        newElement.setAttribute("type", String.valueOf(type.ordinal()));
        LabelFieldValue.saveFields(newdoc, newElement, this);
    }


    /**
     * Rotation 0, 2 and 180 count as horizontal; anything else, for example 90, 270, 1 or 3,
     * counts as vertical.
     */
    public boolean isVertical() {
        int rt = Rotation;
        if (rt == 0 || rt == 2 || rt == 180) // 0点 - 180
            return false;
        return true;
    }

    /**
     * 缩放元素时用
     *
     * @param px 距离左边的距离，通常是model的位置
     * @param py 距离顶部的距离，通常是model的位置
     */
    public void setRect(int px, int py) {
        m_px = px;
        m_py = py;
    }


    /**
     * Values of 90 or more are taken modulo 360 and mapped 90→1, 180→2, 270→3, anything else →0,
     * so 450 gives 1. Smaller values are taken modulo 4, so 5 gives 1 and 45 gives 1.
     */
    public int normalizeRotation(int val) { //返回0-3的内值
        int rt = 0;
        if (val >= 90) {
            val = val % 360;
            switch (val) {
                case 90:
                    rt = 1;
                    break;
                case 180:
                    rt = 2;
                    break;
                case 270:
                    rt = 3;
                    break;
            }
        } else {
            rt = val % 4;
        }
        return rt;
    }

    /**
     * Elements with a parentID show their column and row in parentheses; others show their Index.
     * The type part comes from the string resource named by desp.
     */
    public String getInfo(Activity act) {
        if (!IMJString.isEmpty(parentID)) {
            return type.toDisplayString(act) + "_" + Id + "(" + parentCol + "," + parentRow + ")";
        } else {
            return type.toDisplayString(act) + "_" + Id + "(" + Index + ")";
        }

    }

    /**
     * The base version has nothing to draw: it clears rotatedBmp, marks the element clean and
     * reports success.
     */
    public boolean buildBitmap() {
        rotatedBmp = null;
        bDirty = false;
        return true;
    }

    public void rebuildBitmap() {
        bDirty = true;
        buildBitmap();
    }

    /**
     * Each step works on the previous result: rotate, then mirror if Mirror is non-zero, then
     * reverse. It does nothing when normalBmp is null.
     */
    public void RotateBMP() {
        if (normalBmp != null) {
            rotatedBmp = IMJBitmap.bmpRotate(normalBmp, Rotation);
            if (Mirror != 0)
                rotatedBmp = IMJBitmap.toMirror(rotatedBmp, Mirror);
            if (Reverse)
                rotatedBmp = IMJBitmap.toReverseBmp(rotatedBmp);
        }
    }

    public void setDirty() {
        bDirty = true;
    }

    /**
     * Degrees step 0→90→180→270; index values 1 and 2 move on to the degree forms 180 and 270, and
     * any other value resets to 0.
     */
    public void rotate90() {
        switch (Rotation) {
            case 0:
                Rotation = 90;
                break;
            case 90:
                Rotation = 180;
                break;
            case 180:
                Rotation = 270;
                break;
            case 1:
                Rotation = 180;
                break;
            case 2:
                Rotation = 270;
                break;
            default:
                Rotation = 0;
                break;
        }
        if (normalBmp != null) {
            rotatedBmp = IMJBitmap.bmpRotate(normalBmp, Rotation);
        }
    }

    /**
     * True for the element types whose text content is evaluated and shown.
     */
    public boolean needContent() {
        return (type == ElementBase.ELEMENTTYPE.BARCODE1D
                || type == ElementBase.ELEMENTTYPE.BARCODE2D
                || type == ElementBase.ELEMENTTYPE.TEXT
                || type == ELEMENTTYPE.RFID
                || type == ELEMENTTYPE.PARAMETER
                || type == ELEMENTTYPE.RING);
    }

    public void buildCPCL(cpclHelper ch, String type) {
        //子类覆写
    }

    /**
     * Draws rotatedBmp at its millimetre position converted to print pixels. Source and
     * destination rectangles are the same size, so the bitmap is painted 1:1. If buildBitmap still
     * leaves rotatedBmp null, nothing is drawn.
     */
    public void drawInLabel(Canvas canvas) {
        if (isresize > 0 || rotatedBmp == null)
            buildBitmap();
        if (rotatedBmp != null) {
            int w = rotatedBmp.getWidth();
            int h = rotatedBmp.getHeight();
            int x1 = UnitConvert.mm2PrintPX(ElementLeft);
            int y1 = UnitConvert.mm2PrintPX(ElementTop);
            int x2 = x1 + w;
            int y2 = y1 + h;
            canvas.drawBitmap(rotatedBmp, new Rect(0, 0, w, h), new RectF(x1, y1, x2, y2), null);
        }
    }

    public void drawPrint(Canvas canvas) {
        drawInLabel(canvas);
    }

    /**
     * The bitmap depends on scale, so it is rebuilt straight after the change.
     */
    public void changeScale(float scaleVal) {
        scale = scaleVal;
        buildBitmap();
    }


    /**
     * Clears all selection and drag state. A TABLE element is cast to ElementTable so its cells
     * are deselected too.
     */
    public void unSelect() {
        unsetSelected();
        isresize = 0;
        ismoving = false;
        isdblclicked=false;
        isreclicked=false;

        if (type == ELEMENTTYPE.TABLE) {
            Clog.v("取消表元素的选择");
            ElementTable et = (ElementTable) this;
            et.cells.unSelecedAll();
        }
    }

    /**
     * Hit box around the bottom-right corner, from 3 mm (in pixels) inside it to 6 mm beyond it.
     * It returns 3 when pt is inside and 0 otherwise; the 3 mm margin ignores scale.
     */
    public int atZoomRect(PointF pt) {

        float m = UnitConvert.MM2Px(3);
        RectF r = new RectF();
        r.set(RectRight() - m, RectBottom() - m, RectRight() + m * 2, RectBottom() + m * 2);
        if (r.contains(pt.x, pt.y)) {
            return 3;
        }
        return 0;
    }

    /**
     * Starts a new serial with a fresh name, a ten-digit start position and a ten-'#' format, and
     * saves it at once through saveSerial.
     */
    public void genSerial() {
        serialName = IMJString.genSelfUUID("S");
        serialPos = "0000000001";
        serialFormat = "##########";
        dataType = DATATYPE.SERIAL;
        SerialNode node = new SerialNode(m_owner, serialName, serialFormat, serialType, serialPos, 1, false);
        node.saveSerial();
    }

    /**
     * Takes the owner's counter before incrementing it: nextid 7 gives Index 7, Id "E7", and
     * leaves nextid at 8. Title becomes the Id only when empty. Without an owner, a short UUID is
     * used and Index is unchanged.
     */
    public void mkid() {
        if (m_owner != null) {
            Index=m_owner.nextid++;
            Id="E"+Index;
            if (IMJString.isEmpty(Title))
                Title = Id;
        } else
            Id = IMJString.genShortUUID();
    }

    public void changeSerial() {
        // 以当前起始位置立即提交序列号
        SerialNode node = new SerialNode(m_owner, serialName, serialFormat, serialType, serialPos, serialStep, false);
        // The node's position is set to serialPos explicitly before committing, so the commit uses
        // the element's current start value.
        node.m_pos = serialPos;
        node.commitSerialNow();
    }

    public void ReloadSerial() {
        //刷新序列号的起始位置
        SerialNode node = new SerialNode(m_owner, serialName, serialFormat, serialType, serialPos, serialStep, true);
        // Copies back the position the node holds after construction with its final flag set to
        // true.
        serialPos = node.m_pos;
    }


    public int datatypeToIdx() {
        // Depends on DATATYPE declaration order, like the type ordinal in toXml.
        return dataType.ordinal();
    }

    /**
     * 编辑时评估表达式，返回是否评估成功
     */
    public boolean eval_edit(DataRow dr, int idx) {
        // Mode 0: an empty result is replaced by the NoResult text. A prompt-type element gets
        // placeholder text instead of a dialog.
        return eval_do(dr, 0, idx);
    }

    public boolean eval_preview(DataRow dr, int idx) {
        // Mode 1: like edit mode, except an empty result stays empty.
        return eval_do(dr, 1, idx);
    }

    /**
     * 打印时评估表达式，返回是否评估成功
     */
    public boolean eval_print(DataRow dr, int idx) {
        // Mode 2: prompt-type elements open an input dialog, and "$" references to elements not
        // yet evaluated make it fail.
        return eval_do(dr, 2, idx);
    }

    /**
     * @param isprint 0 eval_edit 1 eval_preview 2 eval_print
     */
    private boolean eval_do(DataRow dr, int isprint, int idx) {
        // Single-slot defaults let the non-DATASOURCE branches expose calcText as "self" in slot
        // 0.
        String[] xb = new String[1];
        String[] xf = new String[1];
        int cnt = 0;
        String calcText = "";
        switch (dataType) {
            case DATASOURCE:
                cnt = binding.size();
                if (cnt > 0) {
                    xb = new String[cnt];
                    xf = new String[cnt];
                    int k = 0;
                    for (String col : binding) {

                        String value = "";
                        // A referenced element that cannot be found leaves the value empty; it is
                        // not an error.
                        if (col.startsWith("$")) {
                            //引用其他元素的评估结果
                            ElementBase element = m_owner.findFrontByIdName(col.substring(1));
                            if (element != null) {
                                if (isprint == 2 && !element.isevaluated)
                                    return false;
                                value = element.data;
                            }
                        } else {
                            //按标签序号计算列名后缀
                            if (col.contains("(")) {
                                String vv[] = col.split("[(]", 2);
                                String formula = "(" + vv[1];
                                String newf = formula.replaceAll("#", "A");
                                Object tmp = CJsEval.jsEval(newf, new String[]{"A"}, new Object[]{idx});
                                double dd = (Double) tmp;
                                int px = (int) (dd);
                                col = vv[0] + px;
                            }
                            // Lookup order: a serial with the resolved name first, then the given
                            // row (through dataTable when present), then the first row of
                            // dataTable when no row is given. Otherwise the value stays empty.
                            SerialNode serial = m_owner.serialSet.get(col);
                            if (serial != null) {
                                value = serial.m_value;
                            } else {
                                if (dr != null) {
                                    if (m_owner.dataTable != null)
                                        value = m_owner.dataTable.getCell(dr, col);
                                    else
                                        value = dr.get(col);
                                } else {
                                    if (m_owner.dataTable != null)
                                        value = m_owner.dataTable.getrowcell(0, col);
                                }
                            }
                        }
                        // Names and values keep binding order and use resolved column names, so a
                        // template must use "{{col4}}", not the raw formula form.
                        xb[k] = col;
                        xf[k] = value;
                        k++;
                    }
                }
                calcText = content;
                break;
            case DATETIME:
                calcText = mkDateStr(dateFormat, dateOffset);
                cnt = 1;
                break;
            case USERINFO:
                calcText = mkUserInfo(userinfoAttr);
                cnt = 1;
                break;
            case DEVICEINFO:
                calcText = mkDeviceInfo(deviceinfoAttr);
                cnt = 1;
                break;
            case CLOUD:
                calcText = mkCloudStr();
                cnt = 1;
                break;
            case CONSTANT:
                cnt = 1;
                calcText = content;
                break;
            // Covers PROMPT, SERIAL and any other type: print mode asks the user for the text, and
            // other modes show a waiting placeholder.
            default:
                cnt = 1;
                if (isprint == 2) {
                    if (!DialogRequestStr.execute("请输入" + Title))
                        return false;
                    calcText = DialogRequestStr.getResult();
                } else
                    calcText = IMJWindow.getCurrentActivity().getString(R.string.waitInput);
                break;
        }
        // If the binding list is empty, or the data type has no bindings, the computed text is
        // exposed under the name "self" in the single-slot arrays.
        if (formulaall || dataType == DATATYPE.DATASOURCE) {
            if (cnt == 0 || dataType != DATATYPE.DATASOURCE) {
                xb[0] = "self";
                xf[0] = calcText;
            }

            if (IMJString.isEmpty(formula))
                formula = "";
            StringBuilder sb = new StringBuilder(formula);
            // An empty formula concatenates the values in order: bindings with values "12" and "x"
            // give "12x".
            if (formula.length() == 0) {
                sb = new StringBuilder();
                for (int k = 0; k < cnt; k++) {
                    String rp = xf[k];
                    sb.append(rp);
                }
            } else if (formula.startsWith("fn:")) {
                // The text after "fn:" and the value array go to IMJEmbedFunc.embed; the names are
                // not passed.
                String t = formula.substring(3);
                sb = new StringBuilder(IMJEmbedFunc.embed(t, xf));
            } else if (formula.startsWith("js:")) {
                // The whole formula, "js:" prefix included, is evaluated with the names as
                // variables bound to their values.
                Object res = CJsEval.jsEval(formula, xb, xf);
                sb = new StringBuilder(res.toString());
            } else {
                // Template mode: literal backslash-n pairs become newlines, then each "{{name}}"
                // is replaced. "No.{{col4}}" with col4 = "7" gives "No.7".
                sb = new StringBuilder(formula.replace("\\n", "\n"));

                for (int k = 0; k < cnt; k++) {
                    String rp = xf[k];
                    String wd = xb[k];

                    sb = new StringBuilder(sb.toString().replace("{{" + wd + "}}", rp));
                }
            }
            // Only edit mode replaces an empty result with the NoResult text, falling back to the
            // application context when there is no current activity.
            if (sb.toString().isEmpty()) {
                Context act = IMJWindow.getCurrentActivity();
                if (isprint == 0) {
                    if (act == null) {
                        act = IMJApplication.getInstance().getAppContext();
                    }
                    sb = new StringBuilder(act.getString(R.string.NoResult));
                }
            }
            data = sb.toString();
        } else
            data = calcText;

        isevaluated = true;
        return true;
    }

    private String mkUserInfo(int val) {
        if (userinfoAttr == 0) {
            return "USERID01234";
        } else if (userinfoAttr == 1) {
            return String.valueOf(val);
        } else
            return "USERNAME1111";
    }

    private String mkCloudStr() {
        //提供一套密码逻辑
        return "KEY#JJ(FHH";
    }

    /**
     * Attribute 3 gives latitude, 4 altitude, and 2, 5 and 6 longitude, each formatted by
     * formatDouble4; any other value yields an empty string.
     */
    private String mkDeviceInfo(int attr) {
        switch (attr) {
            case 2:
            case 6:
                return IMJString.formatDouble4(Clocation.getlongitude());
            case 3:
                return IMJString.formatDouble4(Clocation.getLatitude());
            case 4:
                return IMJString.formatDouble4(Clocation.getaltitude());
            case 5:
                return IMJString.formatDouble4(Clocation.getlongitude());
        }
        return "";
    }

    /**
     * The pattern defaults to yyyy/MM/dd and is formatted in GMT+8 with Locale.CHINA. An invalid
     * pattern shows a toast and returns fixed fallback text instead of throwing.
     */
    private String mkDateStr(String dtformat, String dtoffset) {
        if (IMJString.isEmpty(dtformat)) {
            dtformat = "yyyy/MM/dd";
        }
        if (IMJString.isEmpty(dtoffset)) {
            dtoffset = "";
        }
        // 比如1D|15M|-1Y
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat(dtformat , Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        } catch (Exception ex) {
            IMJToast.show("时间格式(" + dtformat + ")有错误：" + ex.getMessage());
            return "无法获取时间";
        }
        Date currentTime = new Date();
        if (!IMJString.isEmpty(dtoffset)) {
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(currentTime);
            // Each '|' entry ends in a unit letter after a signed number: D day, M month, Y year,
            // m minute, H hour. "1D|-1Y" adds one day, then subtracts one year; empty entries,
            // zero amounts and unknown units are skipped.
            String[] arrval = dtoffset.split("\\|");
            for (String val : arrval) {
                int len = val.length();
                if (len <= 0)
                    continue;
                String type = val.substring(len - 1);
                int v = IMJString.parseStringToInt(val.substring(0, len - 1));
                if (v != 0)
                    switch (type) {
                        case "D":
                            tmpCal.add(Calendar.DAY_OF_MONTH, v);
                            break;
                        case "M":
                            tmpCal.add(Calendar.MONTH, v);
                            break;
                        case "Y":
                            tmpCal.add(Calendar.YEAR, v);
                            break;
                        case "m":
                            tmpCal.add(Calendar.MINUTE, v);
                            break;
                        case "H":
                            tmpCal.add(Calendar.HOUR, v);
                            break;
                    }
            }
            currentTime = tmpCal.getTime();
        }
        return sdf.format(currentTime);
    }

    /**
     * Maps each data type to a fixed Chinese label for display, with a generic label for any type
     * not listed.
     */
    public String datatypeName() {
        String dtype="";


        switch (dataType) {
            case CONSTANT:
                dtype="文字";
                break;
            case DATASOURCE:
                dtype="数据源";
                break;
            case DATETIME:
                dtype="日期时间";
                break;
            case USERINFO:
                dtype="用户信息";
                break;
            case DEVICEINFO:
                dtype="设备信息";
                break;
            case CLOUD:
                dtype="密码";
                break;
            case PROMPT:
                dtype="输入";
                break;
            case SERIAL:
                dtype="序列号";
                break;
            default:
                dtype="其他";
                break;
        }
        return dtype;
    }

    @Override
    public ElementBase clone() {
        ElementBase obj = null;
        try {
            obj = (ElementBase) super.clone();
            obj.Id = IMJString.genShortUUID();
            obj.normalBmp = null;
            obj.rotatedBmp = null;
        } catch (CloneNotSupportedException ex) {

        }
        return obj;
    }
}
