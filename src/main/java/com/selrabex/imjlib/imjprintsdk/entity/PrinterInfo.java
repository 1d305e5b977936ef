/*
 * Stores the target printer's type and name, its print direction, a flag word and left and top
 * offsets, and saves or loads them as a PrinterInfo XML element keyed by field name. toType
 * reduces a full printer name to a short type key.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelFieldValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrinterInfo implements Cloneable{

	//打印机的类型
	@LabelAnnotation(name = "PrinterType")
	public String  PrinterType = "";

	//打印机的名称
	@LabelAnnotation(name = "PrinterName")
	public String  PrinterName = "";

	//打印方向。
	@LabelAnnotation(name = "PrintDirect",type = "Integer",def = "0")
	public int     PrintDirect = 0;

	//打印固定标志
	@LabelAnnotation(name = "PrinterFix",type = "Integer",def = "0")
	public int     PrinterFix = 0;


	//左边距
	@LabelAnnotation(name = "leftMargin",type = "Float",def = "0")
	public float leftMargin = 0;
	//上边距
	@LabelAnnotation(name = "topMargin",type = "Float",def = "0")
	public float topMargin = 0;



	/**
	 * 克隆
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
		// Object.clone copies the fields one by one; they are primitives or immutable Strings, so
		// the copy can be changed without touching the source.
		PrinterInfo pinfo = (PrinterInfo) super.clone();
		return pinfo;
	}


	/**
	 * PrinterFix is a bit set: 0x800 marks left expand and 0x400 marks right expand, so a value of
	 * 0xC00 reports both.
	 */
	public boolean isLeftExpand(){
	    return (this.PrinterFix & 0x800)!=0;
    }

    public boolean isRightExpand(){
	    return (this.PrinterFix & 0x400)!=0;
    }

    /**
     * 标签打印机加载
     */
	public void fromXml(Node ndEle){

        NodeList ndElementList = ndEle.getChildNodes();
        for (int i = 0; i < ndElementList.getLength(); i++) {
            Node nd = ndElementList.item(i);
            short nodeType = nd.getNodeType();   //空行，注释是不要的
	        // Only element children reach setValue; an error there is logged and the remaining
	        // children still load.
	        if (nodeType == Node.TEXT_NODE || nodeType == Node.COMMENT_NODE) continue;
            try{
				LabelFieldValue.setValue(this, nd.getNodeName(),  nd.getTextContent());
            }catch(Exception e){
				Clog.d("xml", e.getMessage());
            }
        }
    }

	//讲本元素写成XML并且加入到父元素中
	public void toXml(Document doc, Node parent){
		Element newEl = doc.createElement("PrinterInfo");
		parent.appendChild(newEl);
		// The type is also stored as an attribute, in addition to the fields that saveFields
		// writes.
		newEl.setAttribute("type", this.PrinterType);
		LabelFieldValue.saveFields(doc,newEl,this);

	}


	/**
	 * 如果保存的是连续打印，那么，文字需要裁减一下
	 * @param printName  打印的机器类型。
	 */
	public  static String toType(String printName){
		// Checks run in the fixed order below and the first key found wins, so a name containing
		// both T10 and D20 yields T10; an unmatched name longer than 10 characters is cut to its
		// first 10, and null gives an empty string.
		if(printName==null )return "" ;
		if(printName.contains("T10")) return "T10";
		if(printName.contains("D20")) return "D20";
		if(printName.contains("D30")) return "D30";
		if(printName.contains("T20")) return "T20";
		if(printName.contains("600C")) return "600C";
		if(printName.contains("800C")) return "800C";

		if(printName.contains("C168")) return "C168";  //标签打印机
		if(printName.contains("Seaory")) return "Seaory";  //标签打印机
		if(printName.length()>10) return printName.substring(0, 10);
		return printName;
	}

}
