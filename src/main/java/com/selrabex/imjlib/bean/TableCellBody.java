/*
 * Holds one table cell's position, span, selection and bound element id, with geometry helpers
 * that turn per-column widths and per-row heights into the cell's size and position. A merged cell
 * keeps the bodies it replaced in mergedCells; row and column shifts and cloning recurse through
 * that list so the saved bodies move and copy with it. getorBuildElement ties the cell to an
 * element in a given inner element list, creating a blank text element when none matches.
 */
package com.selrabex.imjlib.bean;

import android.graphics.PointF;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;

import java.util.ArrayList;
import java.util.List;

public class TableCellBody implements Cloneable{

	public int x;
	public int y;
	/**
	 * Number of rows and columns spanned, both 1 for a single cell; x is the column and y the row.
	 */
	public int r;
	public int c;
	public List<TableCellBody> mergedCells; //非空时本对象为合并单元格。
	
	public TableCellBody(int x,int y) {
		this.x = x;
		this.y = y;
		this.r = 1;
		this.c = 1;
		this.mergedCells = null;
	}
	
	public boolean isAtom() {
		return mergedCells==null;
	}
	
	/**
	 * Sums the widths of the c columns starting at ix with one border between neighbours, ignoring
	 * columns past the list end; e.g. c=2, ws=[10,20], border=1 gives 10+1+20=31. Height follows
	 * the same pattern with r and hs.
	 */
	public PointF calcCellSize(int ix,int iy,List<Float> ws,List<Float> hs,float border) {
		float width = ws.get(ix);
		for(int i=1; i<c; i++) {
			int m = ix+i;
			if(m<ws.size())
				width += border + ws.get(m);
		}
		
		float height = hs.get(iy);
		for(int i=1; i<r; i++) {
			int m = iy+i;
			if(m<hs.size())
				height += border + hs.get(m);
		}
		
		return new PointF(width,height);
	}
	
	
	/**
	 * 计算在表格元素内的坐标位置
	 */
	public float CellPosX(List<Float> ws,List<Float> hs,float offX,float border) {
		// Adds the width and one border for each column before x; e.g. x=2, ws=[10,20], offX=5,
		// border=1 gives 5+11+21=37.
		for(int i=0; i<x; i++) {
			offX += ws.get(i) + border;
		}
		
		return offX;
	}
	
	public float CellPosY(List<Float> ws,List<Float> hs,float offY,float border) {
		for(int i=0; i<y; i++) {
			offY += hs.get(i) + border;
		}
		
		return offY;
	}
	
	public ElementBase getorBuildElement(List<ElementBase> InnerElementList,ElementBase parentEle) {
		// A matching element gets parentCol and parentRow refreshed to this cell's current
		// position.
		if(!IMJString.isEmpty(elementId)) {
			for(ElementBase mb : InnerElementList) {
				if(mb.Id.equals(elementId)) {
					mb.parentCol = this.x;
					mb.parentRow = this.y;
					return mb;
				}
			}
		}
		
		//外观中没有，新建文本
		ElementText mb = new ElementText(parentEle.m_owner, "",0,0,1,1,0,0,1);
		// Otherwise a new text element gets a fresh short id and parentEle as parent; its id is
		// stored here and it is added to the list, so the next call finds it.
		mb.Id = IMJString.genShortUUID();
		mb.parentID = parentEle.Id;
		mb.parentCol = this.x;
		mb.parentRow = this.y;
		mb.autoWidth = false;
		mb.autoHeight = false;
		mb.chkAdjust = 1;
		mb.m_owner = parentEle.m_owner;
		elementId = mb.Id;
		InnerElementList.add(mb);
		
		return mb;
	}
	
	/**
	 * 计算单元格在表格内的位置
	 */
	public PointF calcCellPos(List<Float> xs,List<Float> ys,float off,float border) {
		// Both axes start from the same offset.
		float x1 = off;
		for(int i=0; i<x; i++) {
			x1 += xs.get(i)+border;
		}
		
		float y1 = off;
		for(int i=0; i<y; i++) {
			y1 += ys.get(i)+border;
		}
		
		return new PointF(x1,y1);
	}
	
	public void incColNo(int inc) {
		// Saved bodies shift with the merged one, keeping their coordinates right for a later
		// split.
		if(mergedCells!=null) {
			for(TableCellBody mc : mergedCells)
				mc.incColNo(inc);
		}
		x += inc;
	}
	
	public void incRowNo(int inc) {
		if(mergedCells!=null) {
			for(TableCellBody mc : mergedCells)
				mc.incRowNo(inc);
		}
		y += inc;
	}
	

	//是否选中
	public boolean selected;
	
	//绑定的元素（text,image等）
	public String elementId;
	
	@Override
	public String toString() {
		return x+","+y+","+selected;
	}
	
	//复制单元格及其绑定元素，赋予新ID
	public TableCellBody Nclone(ElementBase m_owner) throws CloneNotSupportedException {
		// Object.clone copies the fields; the bound element and the mergedCells list are then
		// replaced with copies, so the clone shares neither with the source.
		TableCellBody tc = (TableCellBody) super.clone();

		if(!IMJString.isEmpty(tc.elementId)) {
			ElementBase ec = m_owner.m_owner.InnerElementFindById(tc.elementId);
			ec = ec.clone();
			ec.parentID = m_owner.Id;
			tc.elementId = ec.Id;
			m_owner.m_owner.ElementsInner.add(ec);
		}
		
		if(mergedCells!=null) {
			tc.mergedCells = new ArrayList<TableCellBody>();
			for(int i=0; i<mergedCells.size(); i++) {
				tc.mergedCells.add(mergedCells.get(i).Nclone(m_owner));
			}
		}
		
		return tc;
	}
}
