/*
 * SQLiteOpenHelper that sets up a database of four tables: table descriptions, column JSON, row
 * JSON keyed by rowuuid, and per-table parameters. It is given a database name and schema version
 * 8. Android calls onCreate for a new file and onUpgrade for an older stored version.
 */
package com.selrabex.imjlib.imjdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrabex.imjlib.common.Clog;

public class IMJUserAppChainDB extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes Android call onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 8;

	private String DATABASE_NAME ;

	String sqlTblDescription = "create table if not exists tbldescription (_id integer primary key autoincrement,"
							  + "tblname varchar(20),title varchar(128),format varchar(2048),style integer default 0)";
	String sqlTblColumn      = "create table if not exists tblcolumn (_id integer primary key autoincrement,"
							  + "tblname varchar(20),jsontext varchar(2048))";
	String sqlTblData        = "create table if not exists tbldata (_id integer primary key autoincrement,"
							  + "rowuuid varchar(32),tblname varchar(20),jsontext varchar(2048))";
	
	String sqlTblParam       = "create table if not exists tblparam ("
							  + "tblname varchar(20),paramname varchar(100),paramval varchar(100))";
	
	/**
	 * One row per tblname/paramname pair; a second plain insert of the same pair fails, while
	 * replace into overwrites it.
	 */
	String indexTblParam1    = "create Unique Index tblParam_idx1 on tblparam(tblname,paramname)";
	/**
	 * SQLite table names are case-insensitive, so tblData here is the tbldata table created above.
	 */
	String indexTblData1     = "create Unique Index tblData_idx1 on tblData(tblname,rowuuid)";


	public IMJUserAppChainDB(Context context,String dbname) {
		super(context, dbname, null, DATABASE_VERSION);
		this.DATABASE_NAME = dbname;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Clog.V("####", "onCreate");
		// All statements share one try, so a failure stops the statements after it, and the
		// exception is only printed.
		try {
			db.execSQL(sqlTblDescription);
			db.execSQL(sqlTblColumn);
			db.execSQL(sqlTblData);
			db.execSQL(sqlTblParam);
			db.execSQL(indexTblParam1);
			db.execSQL(indexTblData1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Clog.V("####", "onUpgrade");
		
		// Databases before version 8 have no rowuuid, so the column is added and filled from _id,
		// which gives every existing row a distinct value. The unique index can then be built.
		if (oldVersion < 8) {
			try {
				db.execSQL("alter table tblData add rowuuid varchar(32)");
				db.execSQL("update tblData set rowuuid=_id");
				db.execSQL(indexTblData1);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
