/*
 * Keeps a table's layout as a row-major grid of TableCell objects and edits it: inserting and
 * deleting rows and columns, merging a rectangle into one cell and splitting it back. A merged
 * area is held by one TableCellBody whose r and c give its span and whose mergedCells keep the
 * bodies it replaced. Every cell inside the area points to the area's top-left through originX and
 * originY. Join and Split also find or create the element bound to the resulting main cell in the
 * owner's inner element list. nrow and ncol must match the list sizes, so each row or column edit
 * changes list and count together.
 */
package com.selrabex.imjlib.bean;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementTable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class TableCellArray {

	private int nrow;
	
	private int ncol;
	
	/**
	 * Rows are outermost, read as arr.get(row).get(col); getRow hands out the row list itself, so
	 * changes to it alter the grid.
	 */
	private List<List<TableCell>> arr;

	public TableCellArray(){
		nrow = 0;
		ncol = 0;
		arr = new ArrayList<List<TableCell>>();
	}
	
	/**
	 * Arguments are column count first, then row count, while the grid is filled row by row; each
	 * TableCell gets its column index then its row index, e.g. TableCell(2,0) for the third cell
	 * of the first row.
	 */
	public TableCellArray(int nCol,int nRow) {
		super();
		
		this.nrow = nRow;
		this.ncol = nCol;
		arr = new ArrayList<List<TableCell>>();
		for(int i=0; i<nRow; i++) {
			List<TableCell> rc = new ArrayList<TableCell>();
			arr.add(rc);
			for(int j=0; j<nCol; j++) {
				rc.add(new TableCell(j,i));
			}
		}
	}
	
	/**
	 * Returns null for an index at or past the row count; a negative index throws from List.get.
	 */
	public List<TableCell> getRow(int irow){
		if(irow<arr.size())
			return arr.get(irow);
		return null;
	}
	
	public void fromXml(Node nd) {
		
	}
	
	/**
	 * Inserts an empty row at index before, which may range from 0 to nrow, so before == nrow
	 * appends. Where the row being pushed down is covered by a merged area starting above, the new
	 * cell joins that area with the same origin and no body, and the origin's r grows by one, once
	 * per area thanks to the originX==i test; otherwise the pushed cell's row number is raised.
	 */
	public boolean incRow(int before) {
		if(before<0 || before>nrow)
			return false;
		
		List<TableCell> rc = new ArrayList<TableCell>();
		for(int i=0; i<ncol; i++) {
			TableCell cell = new TableCell(i, before);
			if(before<nrow) {
				TableCell c = arr.get(before).get(i);
				if(c.originY<c.y) {
					cell.originX = c.originX;
					cell.originY = c.originY;
					cell.cellBody = null;
					c.y++;
					if(c.originX==i)
						arr.get(c.originY).get(c.originX).cellBody.r++;
				}else{
					//已有单元格，仅更新行号
					c.incRowNo(1);
				}
			}
			rc.add(cell);
		}
		arr.add(before,rc);
		
		nrow++;
		// Rows from before+2 on were not touched above; cells tied to an area starting above
		// before only move their own y, the rest shift with incRowNo.
		for(int i=before+2; i<nrow; i++) {
			List<TableCell> rc1 = arr.get(i);
			for(int j=0; j<ncol; j++) {
				TableCell c1 = rc1.get(j);
				if(c1.originY<before)
					c1.y++;
				else
					c1.incRowNo(1);
			}
		}
		
		return true;
	}
	
	/**
	 * Refuses, with a toast, when any cell of the row belongs to an area spanning several rows: an
	 * area at y=2 with r=3 covers rows 2 to 4, so deleting row 3 fails on srcell.y<row and
	 * deleting row 2 fails because 2+3-1=4>2.
	 */
	public boolean decRow(int row) {
		if(row<0 || row>=nrow)
			return false;
		
		List<TableCell> rc = arr.get(row);
		for(int i=0; i<ncol; i++) {
			TableCell cell = rc.get(i);
			
			TableCell srcell = arr.get(cell.originY).get(cell.originX);
			if(srcell.y<row || srcell.cellBody!=null && srcell.y+srcell.cellBody.r-1>row) {
				IMJToast.show("该行有多行单元格，请先拆分");
				return false;
			}
		}
		
		// Later rows move up one, so their stored row numbers are lowered to match their new list
		// positions.
		arr.remove(row);
		nrow--;
		for(int i=row; i<nrow; i++) {
			List<TableCell> rc1 = arr.get(i);
			for(int j=0; j<ncol; j++)
				rc1.get(j).incRowNo(-1);
		}

		return true;
	}
		
	
	/**
	 * Refuses when a cell in column before is covered from the left, since the new column would
	 * cut that merged area; before == ncol appends and skips the check.
	 */
	public boolean incCol(int before) {
		if(before<0 || before>ncol)
			return false;
		
		if(before<ncol) {
			for(int i=0; i<nrow; i++) {
				TableCell cell = arr.get(i).get(before);
				if(cell.originX<cell.x) {
					//左边有跨列单元格，禁止插入列
					return false;
				}
			}
		}
		
		for(int i=0; i<nrow; i++) {
			List<TableCell> rc = arr.get(i);
			// The row now holds ncol+1 cells, hence the bound; every cell right of the new one
			// shifts one column.
			rc.add(before, new TableCell(before,i));
			for(int j=before+1; j<ncol+1; j++) {
				rc.get(j).incColNo(1);
			}
		}
		ncol++;

		return true;
	}
	
	/**
	 * Like decRow, refuses when the column meets any area spanning several columns, then removes
	 * it from every row and shifts later cells left.
	 */
	public boolean decCol(int col) {
		if(col<0 || col>=ncol)
			return false;

		for(int i=0; i<nrow; i++) {
			TableCell cell = arr.get(i).get(col);
			TableCell srcell = arr.get(cell.originY).get(cell.originX);
			if(srcell.x<col || srcell.cellBody!=null && srcell.cellBody.c+srcell.x-1>col) {
				IMJToast.show("该列有多列单元格，请先拆分");
				return false;
			}
		}
		
		for(int i=0; i<nrow; i++) {
			List<TableCell> rc = arr.get(i);
			rc.remove(col);
			for(int j=col; j<ncol-1; j++)
				rc.get(j).incColNo(-1);
		}
		ncol--;

		return true;
	}
	
	/**
	 * 在指定范围内连接多个单元格
	 */
	public ElementBase Join(ElementTable etble,int iCol1,int iRow1,int iCol2,int iRow2) {
		// Stays null until a bound element is found; each early return yields null, meaning the
		// range cannot be merged.
		ElementBase core_mc = null;
		
		//检查其外围范围是否存在跨行跨列单元格
		for(int i=iRow1; i<=iRow2; i++) {
			// Rejects a range whose edge would cut a merged area: top-row cells covered from
			// above, bottom-row areas reaching below iRow2, left-column cells covered from the
			// left, right-column areas reaching past iCol2. Example: an area starting at row 3
			// with r=2 gives bot 4, so a range ending at row 3 is refused.
			List<TableCell> rc = arr.get(i);
			if(i==iRow1) {
				for(int j=iCol1; j<=iCol2; j++) {
					TableCell cell = rc.get(j);
					if(cell.originY<i) {
						return core_mc;
					}
				}
			}
			if(i==iRow2){
				for(int j=iCol1; j<=iCol2; j++) {
					TableCell cell = rc.get(j);
					if(!cell.isHeader())
						cell = arr.get(cell.originY).get(cell.originX);
					int bot = cell.originY+cell.cellBody.r - 1;
					if(bot>i) {
						Clog.v("下跨行：" + bot+","+i);
						return core_mc;
					}
				}
			}
			
			if(rc.get(iCol1).originX < iCol1) {
				return core_mc;
			}
			
			TableCell cell = rc.get(iCol2);
			if(!cell.isHeader())
				cell = arr.get(cell.originY).get(cell.originX);
			int rig = cell.originX+cell.cellBody.c - 1;
			if( rig>iCol2 ) {
				Clog.v("右跨列：" + rig+","+iCol2);
				return core_mc;
			}
		}
		
		//创建新的单元格
		TableCellBody mcell = new TableCellBody(iCol1, iRow1);
		// Example: columns 1 to 2 and rows 0 to 1 give c=2 and r=2.
		mcell.c = iCol2-iCol1+1;
		mcell.r = iRow2-iRow1+1;
		mcell.mergedCells = new ArrayList<TableCellBody>();
		// Every cell in the range is pointed at the top-left; bodies of head cells are saved in
		// mergedCells so Split can restore them, and the first head with a non-empty elementId
		// supplies the main element.
		for(int i=iRow1; i<=iRow2; i++) {
			List<TableCell> rc = arr.get(i);
			for(int j=iCol1; j<=iCol2; j++) {
				TableCell cell = rc.get(j);
				if(cell.isHeader()) {
					//找到绑定的有效主单元格
					if(core_mc==null && !IMJString.isEmpty(cell.getCellBody().elementId))
						core_mc = etble.m_owner.InnerElementFindById(cell.getCellBody().elementId);
					
					mcell.mergedCells.add(cell.cellBody);
					cell.cellBody = mcell;
				}
				cell.originX = iCol1;
				cell.originY = iRow1;
				if(!cell.isHeader())
					cell.cellBody = null;
			}
		}
		
		if(core_mc!=null) {
			//使用主单元格
			core_mc = core_mc.clone();
			core_mc.parentID = etble.Id;
			mcell.elementId = core_mc.Id;
			etble.m_owner.replaceElementsB(core_mc.Id, core_mc);
		}else {
			//新建主元素
			core_mc = mcell.getorBuildElement(etble.m_owner.ElementsInner, etble);
		}
		mcell.selected = true;

		return core_mc;
	}
	
	/**
	 * 拆分单元格
	 */
	public ElementBase Split(ElementTable eletble,int iCol,int iRow) {
		TableCell cell = arr.get(iRow).get(iCol);
		// Returns null when the cell at the position spans one row and one column.
		if(cell.cellBody.r==1 && cell.cellBody.c==1) //单格
			return null;
		
		int col1 = cell.originX;
		int row1 = cell.originY;
		// Each body saved by Join is put back at its own x,y and its r by c area is re-marked as
		// its own, so areas merged earlier reappear; the first saved body is selected and its
		// element becomes the main element.
		List<TableCellBody> mergeCells = arr.get(row1).get(col1).cellBody.mergedCells;
		ElementBase core_mc = null;
		int len = mergeCells.size();
		for(int k=0; k<len; k++) {
			TableCellBody mcb = mergeCells.get(k);
			int ii = mcb.x;
			int jj = mcb.y;
			mcb.selected = k==0;
			TableCell c = arr.get(jj).get(ii);
			c.cellBody = mcb;
			c.originX= ii;
			c.originY = jj;
			for(int a=jj; a<jj+mcb.r; a++) {
				for(int b=ii; b<ii+mcb.c; b++) {
					TableCell c2 = arr.get(a).get(b);
					c2.originX = ii;
					c2.originY = jj;
				}
			}
			
			if(k==0) {
				//指定第一个单元格的元素为主元素
				core_mc = mcb.getorBuildElement(eletble.m_owner.ElementsInner, eletble);
			}
		}
		
		return core_mc;
	}

	/**
	 * 取指定位置单元格的主单元格
	 */
	public TableCellBody getCellOn(int iCol,int iRow) {
		//根据指定坐标找到主单元格
		if(iRow<0 || iRow>=nrow || iCol<0 || iCol>=ncol)
			return null;
		
		// A covered cell is redirected to its area's top-left, so every position of a merged area
		// yields the same body.
		TableCell cell = arr.get(iRow).get(iCol);
		if(!cell.isHeader()) {
			cell = arr.get(cell.originY).get(cell.originX);
		}
		
		return cell.cellBody;
	}
	
	/**
	 * 取指定位置的主单元格
	 */
	public TableCellBody getCellAt(int iCol,int iRow) {
		//根据指定坐标找到主单元格
		if(iRow<0 || iRow>=nrow || iCol<0 || iCol>=ncol)
			return null;
		
		TableCell cell = arr.get(iRow).get(iCol);
		// Unlike getCellOn, a covered position gives null, not the covering body.
		if(cell.isHeader())
			return cell.cellBody;
		return null;
	}
	
	public void unSelecedAll() {
		Clog.v("取消所有单元格的选择");
		for(int i=0; i<nrow; i++) {
			List<TableCell> rc = arr.get(i);
			for(int j=0; j<ncol; j++) {
				TableCell cell = rc.get(j);
				if(cell.isHeader()) {
					// Head cells without a body get a fresh single-cell body here before being
					// deselected.
					if(cell.cellBody==null) {
						cell.cellBody = new TableCellBody(j, i);
					}
					cell.cellBody.selected = false;
				}
			}
		}
	}
	
	//表格内使用的元素重生长，赋予新ID
	public void Nclone(ElementBase m_owner,TableCellArray arr1) throws CloneNotSupportedException {
		// Rows are appended to this.arr, so the result has exactly nrow rows only when it starts
		// empty, as after the no-argument constructor; each cell is copied through
		// TableCell.Nclone with m_owner.
		this.nrow = arr1.nrow;
		this.ncol = arr1.ncol;
		for(int i=0; i<nrow; i++) {
			List<TableCell> rc = new ArrayList<TableCell>();
			this.arr.add(rc);
			List<TableCell> rc1 = arr1.getRow(i);
			for(int j=0; j<ncol; j++) {
				rc.add(rc1.get(j).Nclone(m_owner));
			}
		}
	}
}
