/*
 * Holds the paper layout for label sheets: size, four margins, the row and column grid with its
 * gaps, and the fill direction. toXml writes the fields through LabelFieldValue.saveFields under a
 * PaperInfo element, and fromXml reads them back by matching child node names to fields.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelAnnotation;
import com.selrabex.imjlib.imjprintsdk.annotation.LabelFieldValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 这是一个固定的打印标签，该标签会在标签编辑器里面显示。<br/>
 * 打印标签可以有连续打印和标签打印，标签打印使用。
 */
public class PaperInfo   {

	//纸张名称
	@LabelAnnotation(name = "PaperName", type = "String",def="")
	public String PaperName = "";

	//纸张的宽度
	@LabelAnnotation(name = "PaperWidth", type = "Float",def="0.0")
	public float PaperWidth  = 0;

	//纸张的高度
	@LabelAnnotation(name = "PaperHeight", type = "Float",def="0.0")
	public float PaperHeight  = 0;

	//边界左边距
	@LabelAnnotation(name = "MarginLeft", type = "Float",def="0.0")
	public float MarginLeft  = 0;

	//边界上边距
	@LabelAnnotation(name = "MarginTop", type = "Float",def="0.0")
	public float MarginTop   = 0;

	//边界右边距
	@LabelAnnotation(name = "MarginRight", type = "Float",def="0.0")
	public float MarginRight = 0;

	//边界下边距
	@LabelAnnotation(name = "MarginBottom", type = "Float",def="0.0")
	public float MarginBottom  = 0;

	//横向的排列
	@LabelAnnotation(name = "Rows", type = "Integer",def="0")
	public int  Rows = 0;

	//纵向的排列，如果为0 ，则为条码打印机的连续打印。
	@LabelAnnotation(name = "Cols", type = "Integer",def="0")
	public int  Cols = 0;
	
	//横向的间隔
	@LabelAnnotation(name = "RowMargin", type = "Float",def="0.0")
	public float RowMargin   = 0;
	
	//纵向的间隔 如果是连续打印则为0
	@LabelAnnotation(name = "ColMargin", type = "Float",def="0.0")
	public float ColMargin = 0;

	//标签打印方向，1为从左到右先排版行，一行印完印下一行， 2为从上到下。
	@LabelAnnotation(name = "LabelDirection", type = "Integer",def="0")
	public int  LabelDirection = 0;



	/**
	 * 从XML加载数据
	 * @param ndEle
	 */
	public void fromXml(Node ndEle){
		// Each child node's name and text content go to LabelFieldValue.setValue; text and comment
		// nodes are passed as well, and any error from setValue is logged while the loop moves on
		// to the next child.
		NodeList ndElementList = ndEle.getChildNodes();
		for (int i = 0; i < ndElementList.getLength(); i++) {
			Node nd = ndElementList.item(i);
			try{
				LabelFieldValue.setValue(this, nd.getNodeName(),  nd.getTextContent());
			}catch(Exception e){
				Clog.d("xml", e.getMessage());
			}
		}

	}


	/**
	 * 讲本元素写成XML并且 加入到父元素中
	 * @param doc XML文档实例
	 * @param parent 将会加入元素的父元素
	 */
	public void toXml(Document doc, Node parent){
		// The element is attached to parent first, then the fields are written into it.
		Element newEl = doc.createElement("PaperInfo");
		parent.appendChild(newEl);
		LabelFieldValue.saveFields(doc,newEl,this);
	}

}
