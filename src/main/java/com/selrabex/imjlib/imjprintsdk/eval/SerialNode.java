/*
 * Keeps one label serial number: a raw position, a format, a step and a type code, from which
 * IMJSerial.FormatID derives the printable value. The position is persisted in the IMJIni store
 * under a key built from "SERIAL.", the label's ModelId (or "GLOBAL") and the serial name. Fields
 * marked with LabelAnnotation are read from and written to XML through LabelFieldValue. The
 * stepping methods move the position by plus or minus the step through IMJSerial.NextID, and the
 * commit variants also write the new position to the store.
 */
package com.selrabex.imjlib.imjprintsdk.eval;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJSerial;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelFieldValue;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SerialNode {
    @LabelAnnotation(name = "Type", type = "Integer", def = "")
    public int m_type;// 模式
    @LabelAnnotation(name = "Format", type = "String", def = "")
    public String m_format;// 格式
    @LabelAnnotation(name = "Pos", type = "String", def = "")
    public String m_pos;// 序列号

    public long createtime;// 创建时间
    @LabelAnnotation(name = "Name", type = "String", def = "")
    public String m_name;// 名称
    @LabelAnnotation(name = "Step", type = "Integer", def = "")
    public int m_step;// 步长
    /**
     * Cached formatted value, refreshed by the constructor and setPos; getValue recomputes from
     * m_pos instead of reading this.
     */
    public String m_value;// 当前值
    public String uuid;
    private static final String PS_PREFIX = "SERIAL.";
    private static final String PS_FORMART = "############";
    public String m_wholename;// 完整名称

    /**
     * 创建一个序号
     */
    public SerialNode(LabelModel label, String name, String format, int type, String pos, int step, boolean RemeberPos) {

        // An empty name is replaced by a generated one so the store key is never built from an
        // empty name.
        if (IMJString.isNullOrEmpty(name)) {
            name = IMJString.genSelfUUID("S");
        }
        m_name = name;
        m_type = type;
        m_format = format;
        m_step = step;

        m_wholename = MakeSerialName(label, name);
        // The stored position wins over the passed one, which serves only as the default when the
        // key has none.
        if (RemeberPos == true) {
            pos = IMJIni.getInstance().getString(m_wholename, pos);
        }
        m_pos = pos;

        // With no format given, "#" is used when there is no position either, otherwise a format
        // derived from the position text.
        if (IMJString.isNullOrEmpty(m_format)) {
            if (IMJString.isNullOrEmpty(pos)) {
                m_format = "#";
            } else {
                m_format = IMJString.buildFormatFromVal(pos);
            }
        }

        // A zero step would make stepping a no-op, so it becomes 1; negative steps are kept.
        if (m_step == 0) {
            m_step = 1;
        }

        m_value = IMJSerial.FormatID(m_format, pos);
        Clog.v("获取序列：" + m_name + "," + m_value + "," + m_step + "," + m_format);
    }

    /**
     * Example: name "Code1" with ModelId "M7" gives "SERIAL.M7.Code1"; with no label or an empty
     * ModelId it gives "SERIAL.GLOBAL.Code1"; a name already starting with "SERIAL." is returned
     * unchanged.
     */
    private String MakeSerialName(LabelModel label, String name) {
        if (name != null && name.startsWith(PS_PREFIX)) {
            return name;
        }

        name = PS_PREFIX + (label!=null && !IMJString.isNullOrEmpty(label.ModelId) ? label.ModelId : "GLOBAL") + "." + name;
        return name;
    }

    /**
     * Leaves every field at its default; fromXml or field copies must fill it, and m_wholename
     * must be set before any commit.
     */
    public SerialNode() {
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return IMJSerial.FormatID(m_format, m_pos);
    }

    /**
     * 提交序号到ini文件
     */
    public void commitSerialNow() {
        IMJIni.getInstance().setStr(m_wholename, m_pos).commit();
    }

    /**
     * 保存序列号
     */
    public void saveSerial() {
        IMJIni.getInstance().setStr(m_wholename, m_pos).commit();
    }

    /**
     * 提交下一个序列号
     */
    public void commitSerialNext() {
        // The code length comes from the format, so the next position keeps the same width as the
        // format's code.
        setPos(IMJSerial.NextID(m_pos, IMJSerial.CodeLen(m_format), IMJSerial.SerialType.int2Type(m_type), m_step));
        IMJIni.getInstance().setStr(m_wholename, m_pos).commit();
    }

    /**
     * 按上一个序列号存储
     */
    public void CommitSerialPrev() {
        setPos(IMJSerial.NextID(m_pos, IMJSerial.CodeLen(m_format), IMJSerial.SerialType.int2Type(m_type), -m_step));
        IMJIni.getInstance().setStr(m_wholename, m_pos).commit();
    }

    /**
     * 下一个号
     */
    public void SerialNext() {
        setPos(IMJSerial.NextID(m_pos, IMJSerial.CodeLen(m_format), IMJSerial.SerialType.int2Type(m_type), m_step));
    }

    /**
     * 上一个号
     */
    public void SerialPrev() {
        setPos(IMJSerial.NextID(m_pos, IMJSerial.CodeLen(m_format), IMJSerial.SerialType.int2Type(m_type), -m_step));
    }

    /**
     * 直接设置pos
     *
     * @param pos
     */
    public void setPos(String pos) {
        this.m_pos = pos;

        m_value = IMJSerial.FormatID(m_format, pos);
    }

    /**
     * Each child node's name is matched to an annotated field; a failure on one child is logged
     * and skipped so the rest still load.
     */
    public void fromXml(Node ndSerial) {
        NodeList lss = ndSerial.getChildNodes();
        for (int i = 0; i < lss.getLength(); i++) {
            Node curNd = lss.item(i);
            try {
                LabelFieldValue.setValue(this, curNd.getNodeName(), curNd.getTextContent());
            } catch (Exception e) {
                Clog.d("xml", e.getMessage());
            }
        }
    }

    public void toXml(Document doc, Node parentNd) {
        Element nd = doc.createElement("SerialInfo");

        parentNd.appendChild(nd);

        LabelFieldValue.saveFields(doc, nd, this);
    }

    /**
     * 从ini文件装载当前序号
     */
    public void LoadIni(LabelModel label) {
        // The key is rebuilt for the given label, and the current position is kept when the store
        // has no entry; m_value is not recomputed here.
        m_wholename = MakeSerialName(label, m_name);

        m_pos = IMJIni.getInstance().getString(m_wholename, m_pos);
    }
}
