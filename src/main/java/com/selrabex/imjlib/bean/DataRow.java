/*
 * Represents one data row in two forms, a positional list of column strings and a keyed
 * DataEntity, together with a uuid and a selection marker. Positional values come from a database
 * cursor or put(int), and keyed values come from put(String). mkString writes both forms into one
 * string.
 */
package com.selrabex.imjlib.bean;

import android.database.Cursor;

import com.selrabex.imjlib.common.IMJString;

import java.util.ArrayList;
import java.util.List;

public class DataRow {
	public String uuid;
	public List < String > data;
	public DataEntity dentry;
	private int nselect; // 1---选中状态

	public DataRow() {
		uuid = IMJString.genUUID();
		data = new ArrayList < String >();
		dentry = new DataEntity();
		nselect = 0;
	}

	public DataRow(String id) {
		uuid = id;
		data = new ArrayList < String >();
		dentry = new DataEntity();
		nselect = 0;
	}

	/**
	 * The given entity is kept by reference, so changes made through this row and through other
	 * holders of de are seen by both.
	 */
	public DataRow(DataEntity de) {
		uuid = IMJString.genUUID();
		data = new ArrayList < String >();
		nselect = 0;
		dentry = de;
	}

	// 数据库记录集构造
	public DataRow(Cursor cursor) {
		uuid = IMJString.genUUID();
		data = new ArrayList < String >();
		dentry = new DataEntity();
		nselect = 0;
		if (cursor == null) {
			return;
		}
		int c = cursor.getColumnCount();
		for (int i = 0; i < c; i++) {
			data.add(cursor.getString(i));
		}
	}

	/**
	 * A p at or past the size yields "", while a negative p passes this check and makes data.get
	 * throw.
	 */
	public String get(int p) {
		if (data.size() > p) {
			return data.get(p);
		} else {
			return "";
		}
	}

	// 不足的位置以空串补齐
	public void put(int p, String val) {
		// For example, put(3, "x") on an empty row adds four empty strings and then sets index 3,
		// giving ["", "", "", "x"].
		while (data.size() <= p) {
			data.add("");
		}
		data.set(p, val);
	}

	/**
	 * This appends rather than replaces, so putting an existing key leaves the earlier cell in
	 * place, and get(String) still returns that first one.
	 */
	public void put(String key, String val) {
		if (dentry != null) {
			dentry.addCell(key, val);
		}
	}

	public String get(String key) {
		if (dentry == null) {
			return "";
		} else {
			return dentry.getAttrsValueByKey(key);
		}
	}

	public void changekey(String fromkey, String tokey) {
		if (dentry != null) {
			dentry.changekey(fromkey, tokey);
		}
	}

	/**
	 * Only the selection marker is reset, and data and dentry keep their contents.
	 */
	public void clear() {
		nselect = 0;
	}

	public int getSelect() {
		return nselect;
	}

	public void setSelect(int n) {
		nselect = n;
	}

	/**
	 * Each positional value is followed by a comma, and keyed cells are written as name=value with
	 * no separator, so ["a","b"] with k=v and m=n gives "a,b,k=vm=n".
	 */
	public String mkString() {
		StringBuilder sb = new StringBuilder();
		if (data.size() > 0) {
			for(String value:data){
				sb.append(value).append(",");
			}
		}
		int nz = dentry.getSize();
		if (nz > 0) {
			for (int i = 0; i < nz; i++) {
				DataCell cell = dentry.getCell(i);
				sb.append(cell.getName()).append("=").append(cell.getValue());
			}
		}
		return sb.toString();
	}
}
