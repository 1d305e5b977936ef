/*
 * Turns spreadsheet or plain-text sources into a BeanExcel grid of cells and writes a DataTable
 * out as an .xls sheet, all through static methods. loadXslAsWorkBook opens the source stream and
 * the workbook; LoadDataFromXsl and IMJFile2Datatable consume it and must release both through
 * MYWorkBook.close. The spreadsheet grid reserves an extra leading column for row labels.
 * LoadDataFromText keeps the whole text as a single cell. Read failures are logged or swallowed,
 * and callers get a possibly empty bean rather than an exception.
 */
package com.selrabex.imjyinid.database;

import android.net.Uri;

import com.selrabex.imjlib.bean.BeanExcel;
import com.selrabex.imjlib.bean.BeanExcel.BeanExcelCell;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class IMJExcel {
	/**
	 * Keeps the workbook together with the stream it was parsed from, so that one close releases
	 * both.
	 */
	public static class MYWorkBook
	{
		Workbook book;
		InputStream instream;
		/**
		 * Closes the book first, then the stream; an IOException from either is rethrown
		 * unchecked, and if the book fails the stream is left open.
		 */
		public void close()
		{
			if (book!=null)
				try {
					book.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
					if (instream!=null)
						try {
							instream.close();
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
		}
	}
	/**
	 * Builds a grid from the first sheet only: list row 0 holds header texts and list column 0
	 * holds labels such as "行3", so sheet cell (r, c) lands at list position (r, c+1). A missing
	 * header row or any other exception is logged, and whatever entries were already added are
	 * returned.
	 */
	public static BeanExcel LoadDataFromXsl(String filepath,String ext,IMJFile.FileSrcType filesrc) {
		BeanExcel b=new BeanExcel();
		MYWorkBook workBook=null;
		try {
             workBook = loadXslAsWorkBook(filepath,ext,filesrc);	
             if (workBook==null) return b;
			int num = workBook.book.getNumberOfSheets();
			
			Clog.v(">>页数："+num);
			Sheet sheet = workBook.book.getSheetAt(0);
			Row hssfRow = sheet.getRow(0);
			b.numrow = sheet.getLastRowNum() + 1;
			// One extra column for the label column; a header with 4 physical cells gives numcol
			// 5, with data read from sheet columns 0 to 3.
			b.numcol = hssfRow.getPhysicalNumberOfCells()+1;
			Clog.v("行数=" + b.numrow + ",列数=" + b.numcol);
			//首行为数据项目类型
			for (int j = 0; j < b.numcol; j++) {
				BeanExcelCell excell = new BeanExcelCell();
				excell.row = 0;
				excell.col = j;
				// Column 0 of the header entry gets no value, because it sits above the label
				// column.
				if (j > 0)
					excell.value = getCellFormatValue(hssfRow.getCell(j-1)).toString();
				excell.selected = false;
				b.list.add(excell);
			}
			for (int i = 1; i < b.numrow; i++) {
				// 直接忽略首行
				hssfRow = sheet.getRow(i);
				// Rows absent from the sheet add empty entries, so the list stays numrow by numcol
				// and an entry's list row is its sheet row.
				BeanExcelCell excell = new BeanExcelCell();
				excell.row = i;
				excell.col = 0;
				excell.value = "行" + i;
				excell.selected = false;
				b.list.add(excell);
				for (int j = 1; j < b.numcol; j++) {
					excell = new BeanExcelCell();
					excell.row = i;
					excell.col = j;
					excell.value = getCellFormatValue(hssfRow == null ? null : hssfRow.getCell(j - 1)).toString();
					excell.selected = false;
					b.list.add(excell);
				}

			}
			workBook.close();
		} catch (Exception e) {
			Clog.v("Load EXCEL ERROR=" + e.getMessage());

		} finally {

			// Runs after any exception skipped the close above; close errors are ignored here.
			if (workBook!=null)
				try {
					if (workBook.instream != null)
						workBook.instream.close();
					if (workBook.book != null)
						workBook.book.close();
				} catch (IOException e) {
				}
			
		}
		return b;
	}
	/**
	 * Returns the opened workbook, or null when the extension is neither ".xls" nor ".xlsx" or
	 * when opening or parsing fails; in both cases the stream is closed first. The caller owns a
	 * non-null result and must close it.
	 */
	public static MYWorkBook loadXslAsWorkBook(String filepath,String ext,IMJFile.FileSrcType filesrc)
	{
		MYWorkBook book = new MYWorkBook();
		try {
			switch (filesrc) {
			case FILE:
				book.instream = new FileInputStream(filepath);
				break;

			case URI:
				book.instream = IMJApplication.getCurrentActivity().getContentResolver().openInputStream(Uri.parse(filepath));
				break;
			default:
				// For any other source type the string itself is the file content, encoded with
				// the platform default charset.
				book.instream = new ByteArrayInputStream(filepath.getBytes());
				break;
			}
			// The extension alone chooses the parser, HSSF for the binary format and XSSF for the
			// XML format; it is compared with the leading dot and case-sensitively.
			if (".xls".equals(ext)) {
				book.book = new HSSFWorkbook(book.instream);
			} else if (".xlsx".equals(ext)) {
				book.book = new XSSFWorkbook(book.instream);
			} else {
				if (book.instream != null)
					try {
						book.instream.close();
					} catch (Exception ex1) {
					}
				book = null;
			}
		} catch (Exception ex) {
			Clog.v("loadExcelFile:" + ex.getMessage());
			if (book.instream != null)
				try {
					book.instream.close();
				} catch (Exception ex1) {
				}
			book = null;
		}
		return book;
	}
	/**
	 * Writes a header row of column names followed by one text cell per value to a fresh
	 * single-sheet workbook; a null or empty table writes no file, and a write failure is only
	 * printed.
	 */
	public static void saveDataTableToXls(DataTable dt,String filepath)
	{
		
		if (dt==null || dt.rowCount()==0)
		{
			return;
		}

		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();

		for (int i=0;i<dt.getColumnCount();i++)
		{
			// POI measures width in 1/256 of a character, so 6000 is roughly 23 characters.
			sheet.setColumnWidth(i, 6000);
		}
		HSSFCellStyle style = book.createCellStyle();
		style.setFillBackgroundColor((short) 22);
		style.setFillForegroundColor((short) 22);
		
		for (int i=0;i<=dt.getColumnCount();i++)
		{

		}

		HSSFFont font = book.createFont();
		font.setFontName("黑体");
		font.setFontHeightInPoints((short) 22);// 设置字体大小
		font.setBold(true);

		//标题
		int r=0;
		long rows =  dt.rowCount();
		HSSFRow row = sheet.createRow(r++);
		row.setHeight((short) 200);

		//创建数据列表
		
		for (int cols=0;cols<dt.getColumnCount();cols++)
		{
			
			HSSFCell cell  =row.createCell(cols);
			// Sheet row 0 holds the field names, so table row i is written to sheet row i+1.
			cell.setCellValue(new HSSFRichTextString(dt.getColumn(cols).fldname));
		}
		//创建数据
		for (int i=0;i<rows;i++)
		{
			HSSFRow dataRow=sheet.createRow(i+1);
			for (int j=0;j<dt.getColumnCount();j++)
			{
				HSSFCell cell = dataRow.createCell(j);
				// Every value is stored as its toString text, so numbers become string cells in
				// the file.
				cell.setCellValue(dt.getRow(i).get(j).toString());
	
			}
		}

		//将数据存入表格
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(filepath);
			book.write(fout);
			fout.flush();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fout != null)
				try {
					fout.close();
				} catch (IOException e) {
				}
		}
	}
	/**
	 * Always returns a non-null value, and "" for null, blank, boolean, error and other types.
	 * Most results are Strings; a date-formatted formula result is returned as a Date, which is
	 * why callers use toString.
	 */
	public static Object getCellFormatValue(Cell cell) {
		Object cellvalue = "";
		if (cell != null) {
			// 判断当前Cell的Type
			switch (cell.getCellType()) {
			// 如果当前Cell的Type为NUMERIC
			case Cell.CELL_TYPE_NUMERIC: {
				// 判断当前的cell是否为Date
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					// 如果是Date类型则，转化为Data格式
					// 取得当前Cell的日期值
					cellvalue=IMJString.date2ShortDate(cell.getDateCellValue());
				} else// 如果是纯数字
				{
					// double转成String，防止科学记数法
					double valued = cell.getNumericCellValue();
					// Keeps up to six decimals without exponent notation: 1.0 becomes "1", 1.5E10
					// becomes "15000000000", and 3.14159265 becomes "3.141593".
					DecimalFormat df1 = new DecimalFormat("#.######");
					cellvalue = df1.format(valued);
				}
				break;
			}
			// 如果当前Cell的Type为FORMULA
			case Cell.CELL_TYPE_FORMULA:
				// Formulas are read through their cached result, so the formula is not
				// re-evaluated here.
				if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
					cellvalue = cell.getRichStringCellValue().getString();
				} else if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_BOOLEAN) {
					cellvalue = String.valueOf(cell.getBooleanCellValue());
				} else if (cell.getCachedFormulaResultType() != Cell.CELL_TYPE_NUMERIC) {
					cellvalue = "";
				} else if (DateUtil.isCellDateFormatted(cell)) {
					cellvalue = cell.getDateCellValue();
				} else {
					// Unlike plain numeric cells, this keeps Java's double text, so 2 becomes
					// "2.0".
					cellvalue = String.valueOf(cell.getNumericCellValue());
				}
				break;
			// 如果当前Cell的Type为STRIN
			case Cell.CELL_TYPE_STRING:
				// 取得当前的Cell字符串
				cellvalue = cell.getRichStringCellValue().getString();
				break;
			// 默认的Cell值
			default:
			}
		}

		return cellvalue;
	}
	/**
	 * Reads the entire source, whether file path, content URI or the string itself, into one 1×1
	 * cell. Any failure yields an empty bean, and a read error part-way keeps only the text read
	 * so far.
	 */
	public static BeanExcel LoadDataFromText(String fsrc, String ext,
			IMJFile.FileSrcType mode) {
		InputStream instream=null;
		BeanExcel b = new BeanExcel();
		try {
			switch (mode) {
			case FILE:
				instream = new FileInputStream(fsrc);
				break;
			case URI:
				instream = IMJApplication.getCurrentActivity().getContentResolver().openInputStream(Uri.parse(fsrc));
				break;
			default:
				instream = new ByteArrayInputStream(fsrc.getBytes());
				break;
			}
			 
			Reader reader = null;
			StringBuilder sb = new StringBuilder();
			try {
				// Decodes with the platform default charset.
				reader = new InputStreamReader(instream);
				int ch;
				while ((ch = reader.read()) != -1) {
					char c = (char) ch;
					// Dropping carriage returns turns CRLF line endings into LF.
					if (c == 13)
						continue;
					sb.append(c);
				}
			} catch (Exception ex) {

			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (Exception ex2) {
					}
			}
			b.numrow = 1;
			b.numcol = 1;
			BeanExcelCell cell=new BeanExcelCell();
			cell.col=0;
			cell.row=0;
			cell.value = sb.toString();
			b.list.add(cell);
		} catch (Exception ex) {
		}
		return b;
	}
}
