/*
 * Maps the public fields of a bean that carry DBFieldAnnotation to columns of the table named by
 * tblName, using reflection. savetoDB turns the annotated values into a parameterised "replace
 * into" statement. getloadSql builds a select over the same columns. setData copies one cursor row
 * back into the fields by column name, and loadDB fetches a single row by one column value and
 * passes it to setData. chkResponse reads a JSON reply's code and msg and shows a toast.
 */
package com.selrabex.imjyinid.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjprintsdk.annotation.DBFieldAnnotation;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据基类
 */

public class BeanBase implements Serializable {
    @DBFieldAnnotation(name = "uuid")   public String uuid="";		//唯一标识
    /**
     * These flags carry no DBFieldAnnotation, so savetoDB, getloadSql and setData never touch
     * them.
     */
    public boolean isNew;
    public boolean isLoading;
    public boolean isLoaded;
    @SerializedName("createTime")
    @DBFieldAnnotation(name = "_createtime")  public String createTime;//创建时间
    @SerializedName("updateTime")
    @DBFieldAnnotation(name = "updateTime")  public String updateTime;//更新时间

    /**
     * Concatenated into every statement built here, so a subclass must set it before any save or
     * load.
     */
    protected String tblName;
    
	/**
	 * Writes this bean as one row. Columns whose value is null, of an unhandled type, or equal to
	 * the annotation default are left out of the statement.
	 */
	public void savetoDB(){
		List<String> fldlist=new ArrayList<String>();
		List<String> fldvalue=new ArrayList<String>();

		// getFields includes inherited public fields. Each annotated field adds its column name
		// and its value at the same index, which keeps the two lists aligned for the placeholders.
		for (Field field:this.getClass().getFields() ) {
			String fldname="",fldtype="",defaultvalue="";
			DBFieldAnnotation dbfieldAnnotation=field.getAnnotation(DBFieldAnnotation.class);
			if(dbfieldAnnotation!=null){
				fldname=dbfieldAnnotation.name();
				fldtype=dbfieldAnnotation.type();
				defaultvalue=dbfieldAnnotation.def();
				try {
					Object objvalue = field.get(this);
					// Only reference-typed fields can be null here, because primitive values come
					// back boxed.
					if (objvalue == null) continue;
					String strFldValue=null;
					// The annotation's type string picks the conversion. Any other type leaves
					// strFldValue null, and the field is then skipped.
					switch (fldtype) {
						case "Boolean":
							strFldValue= String.valueOf(field.getBoolean(this));
							break;
						case "Float":
							strFldValue= String.valueOf(field.getFloat(this));
							break;
						case "Integer":
							strFldValue= String.valueOf(field.getInt(this));
							break;
						case "String":
							strFldValue= objvalue.toString();
							break;
					}
					if (strFldValue==null) continue;
					// A value equal to the annotation default is omitted, so the replaced row
					// takes that column's table default.
					if(strFldValue.equals(defaultvalue))continue;
					fldlist.add(fldname);
					fldvalue.add(strFldValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 值通过占位符绑定
		StringBuilder strbSql=new StringBuilder("replace into "+tblName+" ("+ListStrToStr(fldlist)+") values (");
		// Adds one placeholder per kept value; for example, three values give "?,?,?".
		for (int i=0;i< fldvalue.size();i++){
			if(i>0)strbSql.append(",");
			strbSql.append("?");
		}
		strbSql.append(")");
		try {
			Clog.v("SQL="+strbSql);
			SQLiteDatabase mdb = IMJSQLite.getMDB();
			// With no writable database the method returns, and nothing is saved.
			if(mdb==null)return;
			mdb.execSQL(strbSql.toString(), fldvalue.toArray());
		} catch (Exception e) {
			Clog.e(e.getMessage());
		}
	}
	/**
	 * Joins the list with commas; for example, ["uuid","keyid"] gives "uuid,keyid". An empty list
	 * gives an empty string.
	 */
	public String ListStrToStr(List<String> list){
		StringBuilder sbder=new StringBuilder();
		for (int i=0;i<list.size();i++) {
			if(i>0)sbder.append(",");
			sbder.append(list.get(i));
		}
		return sbder.toString();
	}
	/**
	 * Lists every annotated column, whatever its current value, and has no where clause.
	 */
	public String getloadSql(){
		List<String> fldlist=new ArrayList<String>();
		for (Field field:this.getClass().getFields() ) {
			DBFieldAnnotation dbfieldAnnotation=field.getAnnotation(DBFieldAnnotation.class);
			if(dbfieldAnnotation!=null){
				fldlist.add(dbfieldAnnotation.name());
			}
		}
		return "select "+ListStrToStr(fldlist)+" from "+tblName;
	}
	/**
	 * Fills the annotated fields from the cursor's current row, matching by column name. An error
	 * on one field is printed and does not stop the others.
	 */
	public void setData(Cursor rs){
		for (Field field:this.getClass().getFields() ) {
			String fldname="",fldtype="",defaultvalue="";
			DBFieldAnnotation dbfieldAnnotation=field.getAnnotation(DBFieldAnnotation.class);
			if(dbfieldAnnotation!=null){
				fldname=dbfieldAnnotation.name();
				fldtype=dbfieldAnnotation.type();
				defaultvalue=dbfieldAnnotation.def();
				try {
					int colid=rs.getColumnIndex(fldname);
					// A column missing from the cursor is only logged, and that field keeps its
					// value.
					if(colid<0){
						Clog.v("无此列："+fldname);
					}else {
						switch (fldtype) {
							case "Boolean":
								// Booleans are stored as integers: 0 gives false, and any other
								// value gives true.
								int nVal=rs.getInt(colid);
								field.set(this,nVal!=0);
								break;
							case "Float":
								field.set(this,rs.getFloat(colid));
								break;
							case "Integer":
								field.set(this,rs.getInt(colid));
								break;
							case "String":
								String strVal = rs.getString(colid);
								// A SQL NULL in a string column is replaced with the annotation
								// default.
								if (strVal == null) strVal=defaultvalue;
								field.set(this, strVal);
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Returns true only when code is "10000", and shows msg in that case. Otherwise it shows the
	 * code and msg after an error prefix and returns false.
	 */
	protected boolean chkResponse(String respond){
		Clog.v("RESPOND:"+respond);
		Cjson jsoRsp=new Cjson(respond);
		String strError=jsoRsp.getStr("code");
		String strMsg=jsoRsp.getStr("msg");
		if(strError.equals("10000"))	{
			IMJToast.show(strMsg);
			return true;
		}
		IMJToast.show("未知错误:"+strError+strMsg);
		return false;
	}
	/**
	 * strVal is bound as a parameter, but strFld and tblName are concatenated into the SQL. A null
	 * strVal becomes the text "null".
	 */
	public void loadDB(String strFld,String strVal){
		try {
			Cursor rs=IMJSQLite.getInstance().getReadableDB()
					.rawQuery("select * from "+tblName+" where "+strFld+"=?",new String[]{String.valueOf(strVal)});
			try {
				// Only the first matching row is used. With no match, the fields stay unchanged,
				// and any exception is logged.
				if(rs.moveToNext())	setData(rs);
			} finally {
				rs.close();
			}
		}catch (Exception e){
			Clog.e(e.getMessage());
		}
	}
}
