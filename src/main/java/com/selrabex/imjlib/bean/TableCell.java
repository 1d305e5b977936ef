/*
 * Tracks a grid cell's own position (x, y) and the position of the cell it belongs to (originX,
 * originY), plus a lock flag and a body that moves with it. Shifts update both positions together,
 * so a cell created as its own origin stays one.
 */
package com.selrabex.imjlib.bean;

import android.graphics.Point;

import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;

public class TableCell implements Cloneable{
	public int x;
	public int y;
	public int originX;
	public int originY;
	public int lockFlag;
	public TableCellBody cellBody;
	public TableCell(int x,int y){
		this.x=x;
		this.y=y;
		originX=this.x;
		originY=this.y;
		lockFlag=0;
		cellBody=new TableCellBody(x, y);
	}
	public boolean isHeader(){
		return (originX==x && originY==y);
	}
	public boolean isLocked(){
		return lockFlag!=0;
	}
	public Point getPos(){
		return new Point(originX,originY);
	}
	public TableCellBody getCellBody(){
		return cellBody;
	}
	public void incRowNo(int v){
		y+=v;
		originY+=v;
		if(cellBody!=null)
			cellBody.incRowNo(v);
	}
	public void incColNo(int v){
		x+=v;
		originX+=v;
		if(cellBody!=null)
			cellBody.incColNo(v);
	}
	/**
	 * Copies the int fields through Object.clone, then replaces the shared body reference with a
	 * copy tied to the given owner.
	 */
	public TableCell Nclone(ElementBase m_owner) throws CloneNotSupportedException{
		TableCell cell=(TableCell) super.clone();
		if(cellBody!=null)
			cell.cellBody=cellBody.Nclone(m_owner);
		return cell;
	}	
}
