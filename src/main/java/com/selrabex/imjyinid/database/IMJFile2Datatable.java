/*
 * Fills a DataTable from a source string, picking the loader by a "db:" or "url:" prefix or else
 * by file extension. When built from a LabelModel it shares the model's table, so loads refill
 * that table in place. loadFromUrl keeps the current data when the same source already produced
 * rows and no refresh is asked for. Each loader records which kind of source it handled in
 * m_srcStyle. Every loader reports success as a boolean.
 */
package com.selrabex.imjyinid.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrabex.imjlib.bean.DataCell;
import com.selrabex.imjlib.bean.DataColumn;
import com.selrabex.imjlib.bean.DataEntity;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjdb.IMJUserAppChainDB;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.factory.ModelFactory;
import com.selrabex.imjlib.imjprintsdk.model.dataModel.BaseDataModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 跟据文件名，自动读取数据，装入到DataTable中。
 数据可能来源有：TXT,EXCEL,DB,JSON等等。
 数据结构有：单行、表格等。
 */

public class IMJFile2Datatable {
	/**
	 * Values stored in m_srcStyle to mark which loader ran.
	 */
	static final int MODE_FILE_XML=0;
	static final int MODE_FILE_JSON=1;
	static final int MODE_FILE_XLS=2;
	static final int MODE_FILE_TEXT=3;
	static final int MODE_DB_LOCAL=101;
	static final int MODE_DB_REMOTE=102;
	private String m_srcUrl;
	DataTable m_data;
	private int m_srcStyle;
	/**
	 检查当前标签数据源是否有效，如有效则直接返回，否则按URL装载数据。
	 */
	public static void loadDataTable(final LabelModel mLb,final boolean Refresh)
	{
		// The table must exist before the constructor captures its reference, or loaders would
		// have nowhere to write.
		if (mLb==null) return;
		if (mLb.dataTable==null)	mLb.dataTable=new DataTable();
		IMJFile2Datatable table=new IMJFile2Datatable(mLb);
		// The constructor already copied dataUrl into m_srcUrl, so with Refresh false a table that
		// holds rows is kept as is.
		table.loadFromUrl(mLb.dataUrl,Refresh);
	}
	public static DataTable loadDataTable(String dsrc)
	{
		IMJFile2Datatable dt=new IMJFile2Datatable();
		// Refresh is true, so a new table is always loaded; null means the loader reported
		// failure.
		if (dt.loadFromUrl(dsrc,true) )
		{
			return dt.m_data;
		}
		return null;
	}
	public IMJFile2Datatable(LabelModel mLb)
	{
		this.m_data=mLb.dataTable;
		this.m_srcUrl=mLb.dataUrl;
		
	}
	public IMJFile2Datatable()
	{
		m_data = new DataTable();
	}
	
	public boolean loadFromUrl(String srcUrl,boolean Refresh)
	{
		//if数据源更新或强制从更新标签内容
		if (srcUrl!=null && srcUrl.equals(m_srcUrl) && m_data!=null && m_data.m_Rows!=null && m_data.m_Rows.size()>0 && !Refresh)
		{
			return true;
		}
		this.m_srcUrl=srcUrl;
		// Clearing happens before the source is checked, so an empty or failing source leaves an
		// empty table.
		m_data.clear();
		try
		{
			//装载流，后续跟据数据类型转化成m_data类型。
			if (IMJString.isEmpty(srcUrl))
			{
				return false;
			}
			else if (srcUrl.startsWith("db:"))
			{
				return loadFromLocalDB(srcUrl.substring(3));
			}
			else if (srcUrl.startsWith("url:"))
			{
				// The prefix is removed before dispatch, so "url:/data/a.db" is passed on as
				// "/data/a.db".
				return loadFromRemoteDB(srcUrl.substring(4));
			}
			else //默认为文件内容
			{
				//读文件
				IMJFile.FileSrcType srctype = IMJFile.getFileMode(srcUrl);
				String fileext = IMJFile.getFileExt(srcUrl);
				if (".xls".equals(fileext) || ".xlsx".equals(fileext)) {
					return loadFromExcelFile(srcUrl, fileext, srctype);
				} else if (".txt".equals(fileext)) {
					return loadFromTxtFile(srcUrl);
				} else if (".json".equals(fileext)) {
					return loadFromJsonFile(srcUrl);
				} else if (".xml".equals(fileext)) {
					return loadFromXmlFile(srcUrl);
				}
			} 
			// An unrecognised extension still reports success, with the cleared table left empty.
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * Only records the mode and reports success, so the cleared table stays empty.
	 */
	private boolean loadFromTxtFile(String fsrc)
	{
		m_srcStyle=MODE_FILE_TEXT;
		
		return true;
	}
	private boolean loadFromJsonFile(String fsrc)
	{
		m_srcStyle=MODE_FILE_JSON;
		return true;
	}

	private boolean loadFromXmlFile(String fsrc)
	{
		m_srcStyle=MODE_FILE_XML;
		List<DataRow> rowlist = new ArrayList<DataRow>();
		
		//加载数据进行转换
		String osrc = IMJFile.loadFileasString(fsrc);
		// The first entity's cell names define the columns; each later entity's cells are placed
		// by the index their name had there, so field order may differ between entities.
		BaseDataModel dm = ModelFactory.getModel(BaseDataModel.class);
		if (dm == null)
			return false;
		List<DataEntity> data = dm.getData(osrc);
		if (data == null || data.size() == 0)
			return false;
		m_data.m_Columns = new ArrayList<DataColumn>();
		//生成表格头信息
		DataEntity e = data.get(0);
		Map<String, Integer> m_mapFidx = new HashMap<String,Integer>();
		for (int j = 0; j < e.getSize(); j++) {
			String fldName = e.getCell(j).getName();
			DataColumn column = new DataColumn(fldName);
			m_data.m_Columns.add(column);
			m_mapFidx.put(fldName, j);
		}
	
		for (int i = 0; i < data.size(); i++) {
			//装载每一行
			DataRow dr = new DataRow();
			e = data.get(i);
			for (int j = 0; j < e.getSize(); j++) {
				DataCell c = e.getCell(j);
				Integer idx = m_mapFidx.get(c.getName());
				dr.put(idx, c.getValue());	//按位置在行信息中，加入列值
			}
			rowlist.add(dr);
		}//end for i
		
		m_data.setdata(rowlist);
		return true;
	}
	/**
	 * The first sheet's first row supplies column names; later rows become DataRows with one text
	 * value per column. Null rows and rows whose values are all empty are skipped, so row
	 * positions do not match sheet rows. The workbook is closed on every path after it opens,
	 * including the empty-sheet return.
	 */
	private boolean loadFromExcelFile(String fsrc,String ext,IMJFile.FileSrcType mode)
	{
		m_srcStyle=MODE_FILE_XLS;
		Clog.v("装入EXCEL文件");
			IMJExcel.MYWorkBook book = IMJExcel.loadXslAsWorkBook(fsrc,ext,mode);
			if (book==null) {
				Clog.v("Excel文件" + fsrc + "有误");
				return false;
			}
			try {
			Sheet sheet = book.book.getSheetAt(0);
	        if (sheet.getPhysicalNumberOfRows()==0) return false;
			Row hssfRow = sheet.getRow(0);
			//读取字段
			int numcol= hssfRow.getPhysicalNumberOfCells();
			m_data.m_Columns = new ArrayList<DataColumn>();
			for (int k=0;k<numcol;k++)
			{
				String fldName="";
				try{
					Cell hssCell =hssfRow.getCell(k);
					
					if (hssCell.getCellType()!=Cell.CELL_TYPE_NUMERIC)
					 {
						
							fldName=hssCell.getStringCellValue();
					 }
					else
					{
						// A numeric header keeps Java's double text, so 5 becomes "5.0".
						fldName =String.valueOf(hssCell.getNumericCellValue());
					}
					DataColumn dc = new DataColumn(fldName);
					dc.title=fldName;
					m_data.m_Columns.add(dc);
				}
				catch(Exception ex)
				{
					Clog.v("构造字段名表有错误");
					// The first failing header cell, such as a missing one, ends the column list,
					// and data is read only for the columns built so far.
					break;
				}
			}
			int num = sheet.getLastRowNum() + 1;
			List<DataRow> rowlist = new ArrayList<DataRow>();
			for (int i = 1; i < num; i++) {
				hssfRow = sheet.getRow(i);
				if (hssfRow == null)  continue;
				
				boolean hasCellValue = false;
				DataRow rowdata=new DataRow();
				for (int j = 0; j < numcol; j++) {
					Cell cl = hssfRow.getCell(j);
					String val = "";
					if (cl==null)
					{
						val="";
					}
					else
					{
						//跟据类型
						val = getCellValue(cl);
					}
					if (!IMJString.isEmpty(val))
					{
						hasCellValue=true;
					}
					rowdata.put(j, val);
				}
				if (hasCellValue)
				{
					// Kept rows are marked selected.
					rowdata.setSelect(1);
					rowlist.add(rowdata);
				}
			}
			m_data.setdata(rowlist);
			} finally {
				book.close();
			}
		return true;
	}
	/**
	 * 跟据Cell类型，返回数据
	 * **/
	private String getCellValue(Cell cell){
	    // Any exception returns the value built so far, "" if nothing was set. Formula cells give
	    // the formula text rather than its result, and error cells give the numeric error code.
	    String cellValue = "";
	    try{
		    switch(cell.getCellType()){
		    case Cell.CELL_TYPE_STRING://文本
		        cellValue = cell.getStringCellValue();
		        break;
		    case Cell.CELL_TYPE_NUMERIC: //数字
		        {
		            double valued = cell.getNumericCellValue();
		    		// Whole numbers print without decimals: 3.0 gives "3", while 2.5 gives "2.5"
		    		// through the six-decimal pattern.
		    		long lp = Math.round(valued);
		    		if (lp==valued)
		    		{
		    			DecimalFormat df1 = new DecimalFormat("#");
		                cellValue = df1.format(valued);//数字
		    		}
		    		else
		    		{
		                DecimalFormat df1 = new DecimalFormat("#.######");
		                cellValue = df1.format(valued);
		    		}
		    		cellValue = cell.getStringCellValue();
		        }
		        break;
		    case Cell.CELL_TYPE_FORMULA: //公式
		        cellValue = cell.getCellFormula();
		        break;
		    case Cell.CELL_TYPE_BOOLEAN: //布尔型
		        cellValue = String.valueOf(cell.getBooleanCellValue());
		 
		        break;
		    case Cell.CELL_TYPE_BLANK:  //空白
		
		        break;
		    case Cell.CELL_TYPE_ERROR:
		        cellValue = String.valueOf(cell.getErrorCellValue());
		        break;
		    default:
		        break;
		    }
	    }catch(Exception e){
	    }
	    return cellValue;
	}

	private boolean loadFromLocalDB(String fsrc)
	{
		m_srcStyle=MODE_DB_REMOTE;
		m_srcUrl=fsrc;
		return true;
	}
	/**
	 * Opens the SQLite database named by the path and appends every row of tbldata, ordered by id,
	 * to m_data.m_Rows; the column list is not touched. The cursor is closed before the database,
	 * and both are closed even if reading fails.
	 */
	private boolean loadFromRemoteDB(String fsrc)
	{
		m_srcStyle=MODE_DB_LOCAL;
		m_srcUrl=fsrc;
		IMJUserAppChainDB db = new IMJUserAppChainDB(null,fsrc);
		try {
		SQLiteDatabase sql = db.getReadableDatabase();
		Cursor cur = sql.rawQuery("select * from tbldata order by id",null);
		try {
		while(cur.moveToNext())
		{
			DataRow row=new DataRow(cur);
			m_data.m_Rows.add(row);
		}
		} finally {
		cur.close();
		}
		} finally {
		db.close();
		}
		return true;
	}
	
}
