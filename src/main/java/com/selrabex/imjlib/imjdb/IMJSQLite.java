/*
 * Wraps one SQLiteOpenHelper and the database it opens. It keeps that database in a single
 * process-wide instance, created by createDBInstance and read back by getInstance or getMDB. Most
 * methods reopen the writable database when db is null or closed; select, exist, firstval and
 * close use db as it stands. Failing calls either log and return null, false or -1, or store the
 * message in errmsg for getmsg.
 */
package com.selrabex.imjlib.imjdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJByte;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTime;

public class IMJSQLite {

	public static final IMJLog Log = IMJLog.getLog(IMJSQLite.class.getSimpleName());
	public static final IMJTime.TimeFormat timeFormat = IMJTime.TimeFormat.Second;
	
	/**
	 * Empty bind array passed to SQLite whenever a caller gives null args.
	 */
	static final String[] sBindArgs = new String[0];

	private SQLiteDatabase db;
	private Context ct = null;
	/**
	 * Holds the last error from deleteAll, InsertData, UpdateData, getBySql or execSql, and is not
	 * cleared by later successful calls.
	 */
	private String errmsg = "";
	private SQLiteOpenHelper dbManager;

	/**
	 * Stays null until createDBInstance runs, so getInstance returns null and getMDB returns null
	 * before that.
	 */
	private static IMJSQLite instance;
	
	public IMJSQLite() {
	}
	
	private IMJSQLite(Context ctx, SQLiteOpenHelper dbManager) {
		ct = ctx;
	    if (this.dbManager == null) {
	    	this.dbManager = dbManager;
	    }
	}
	
	public static SQLiteDatabase getMDB(){
		if (instance != null) {
			return instance.getReadableDB();
		}
		
		return null;
	}


	public static void createDBInstance(Context ctx, SQLiteOpenHelper dbManager) {
		instance = new IMJSQLite(ctx, dbManager);
	}
	
	public static IMJSQLite getInstance() {
		return instance;
	}

	public String getmsg() {
		return errmsg;
	}
	
	public Cursor select(String sql) {
		return select(sql, null);
	}
	
	public Cursor select(String sql, String[] args) {
		try {
			// Uses db as it stands, so a call made before getDB, open or another reopening method
			// has set db fails here, is logged, and returns null.
			return db.rawQuery(sql, args == null ? sBindArgs : args);
		} catch (Throwable t) {
			Log.e("IMJSQLite.select() failed, sql: %s, args: %s. Reason: %s", sql, IMJByte.toString(args), t.toString());
		}
		return null;
	}

	public boolean exist(String sql) {
		return exist(sql, null);
	}
	
	public boolean exist(String sql, String[] args) {
		boolean exist = false;
		Cursor cursor = select(sql, args);
		if (cursor != null) {
			exist = !isEmpty(cursor);	
			cursor.close();
		}
		return exist;
	}

	public boolean isEmpty(Cursor cursor) {
		if (cursor == null) return true;
		// A cursor that has not been moved sits at -1; it counts as both before the first row and
		// after the last only when it has no rows.
		return (cursor.isBeforeFirst() && cursor.isAfterLast());
	}
	
	public String firstval(String sql) {
		return firstval(sql, null);
	}
	
	public String firstval(String sql, String[] args) {
		Cursor cursor = select(sql, args);
		try {
			if ((cursor != null) && cursor.moveToNext()) {
				return cursor.getString(0);
			}
		} catch (Throwable t) {
			Log.e("IMJSQLite.scale() failed, sql: %s, args: %s. Reason: %s", sql, IMJByte.toString(args), t.toString());
		} finally {
			// The cursor is closed on every path, so callers get only the string value.
			if (cursor != null) cursor.close();
		}
		return null;
	}
	
	public boolean insert(SQLiteDatabase db, String table, ContentValues values) {
		try {
			long rowId = db.insert(table, null, values);
			// SQLiteDatabase.insert returns -1 when it fails, so this is false then.
			return (rowId > 0);
		} catch (Throwable t) {
			Log.e("IMJSQLite.insert(%s) failed, values: %s. Reason: %s", table, values.toString(), t.toString());
		}
		return false;
	}
	
	public int delete(SQLiteDatabase db, String table, String where) {
		return delete(db, table, where, null);
	}
	
	public int delete(SQLiteDatabase db, String table, String where, String[] args) {
		try {
			// An empty where becomes "1", which deletes every row and still returns the count
			// deleted.
			return db.delete(table, IMJString.isEmpty(where) ? "1" : where, args == null ? sBindArgs : args);
		} catch (Throwable t) {
			Log.e("IMJSQLite.delete(%s) failed, where: %s, args: %s. Reason: %s",
					table, where, IMJByte.toString(args), t.toString());
		}
		return -1;
	}
	
	public int update(SQLiteDatabase db, String table, ContentValues values, String where) {
		return update(db, table, values, where, null);
	}
	
	public int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args) {
		try {
			// An empty where becomes "1", so every row in the table is updated.
			return db.update(table, values, IMJString.isEmpty(where) ? "1" : where, args == null ? sBindArgs : args);
		} catch (Throwable t) {
			Log.e("IMJSQLite.update(%s) failed, values: %s, where: %s, args: %s. Reason: %s",
					table, values.toString(), where, IMJByte.toString(args), t.toString());
		}
		return -1;
	}
	
	public boolean schema(SQLiteDatabase db, String sql) {
		return schema(db, sql, null);
	}
	
	public boolean schema(SQLiteDatabase db, String sql, Object[] args) {
		try {
			db.execSQL(sql, args == null ? sBindArgs : args);
			return true;
		} catch (Throwable t) {
			Log.e("IMJSQLite.schema() failed, sql: %s, args: %s. Reason: %s", sql, IMJByte.toString(args), t.toString());
		}
		return false;
	}
	
	public  void rebuildTable(String tblname) {
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		try {
			// Only the named table is dropped; onCreate uses "create table if not exists", so it
			// leaves the other tables as they are and creates the dropped one again.
			db.execSQL("drop table if exists "+tblname);
		} catch (Exception e) {
			Clog.v(e.getMessage());
		}
		dbManager.onCreate(db);
	}
	
	public  void close() {
		db.close();
	}
	public  void open() {
		try {
			db = dbManager.getWritableDatabase();
		} catch (Exception e) {
				e.printStackTrace();
				// The error is shown as a long Toast using the Context passed to createDBInstance.
				Toast.makeText(ct, "error:" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	public SQLiteDatabase getDB() {
		if (db == null && dbManager != null) {
				try {
					db = dbManager.getWritableDatabase();
				} catch (Exception e) {
					Clog.v("联接数据库=" + e.getMessage());
				}
		}
		return db;
	}

	/**
	 * When db is not yet open, a readable database is returned directly without being stored in
	 * db, so later calls open it again.
	 */
	public SQLiteDatabase getReadableDB() {
		try {

			if (db == null && dbManager != null) {
					return dbManager.getReadableDatabase();
			}
		} catch (Exception e) {
			Clog.v("getReadableDB:" + e.getMessage());
		}
		return db;
	}

	public  int deleteByItem(String tbName,String itemName,String itemValue){
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		String where = itemName + " = ? ";
		String[] whereValue={itemValue};
		return db.delete(tbName, where, whereValue);
	}


	public  boolean deleteAll(String tbName) {
		
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		boolean result = false;
		try {
			db.execSQL("DELETE FROM " + tbName);
			result = true;
		} catch (Exception e) {
			result = false;
			errmsg = "error:" + e.getMessage();
		}
		return result;
	}

	/**
	 * QuerySql works as a guard: if it returns any rows, Sql is not run and the result is false. A
	 * null QuerySql skips the check.
	 */
	public  boolean InsertData(String Sql, String QuerySql) {
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		boolean result = true;
		try {
			if (QuerySql != null) {
				Cursor QueryCursor = getBySql(QuerySql);
				// If getBySql returns null after a query error, this call throws, and the catch
				// below sets errmsg and returns false.
				int count = QueryCursor.getCount();
				if (count > 0) {
					QueryCursor.close();
					return false;
				}
				QueryCursor.close();
			}

			db.execSQL(Sql);
		} catch (Exception e) {
			result = false;
			errmsg = "error:" + e.getMessage();
		}
		return result;

	}

	public  boolean UpdateData(String Sqls) {
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		boolean result = true;
		try {
			// execSQL runs one statement; Sqls is not split on semicolons here.
			db.execSQL(Sqls);
		} catch (Exception e) {
			result = false;
			errmsg = "error:" + e.getMessage();
		}
		return result;
	}

	public  Cursor getAll(String tbName) {
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		return db.query(tbName, null, null, null, null, null, null);
	}

	public  Cursor getByItem(String tbName, String itemName,String itemValue, String orderItem) {
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		String where = itemName + " = ? ";
		String[] whereValue = { itemValue };
		return db.query(tbName, null, where, whereValue, null, null, orderItem);
	}

	public  Cursor getByMoreItem(String tbName, String itemName,String[] itemValue, String orderItem) {
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		// itemName is the whole selection clause, with one ? for each entry of itemValue, as in "a
		// = ? and b = ?".
		return db.query(tbName, null, itemName, itemValue, null, null, orderItem);
	}

	public  Cursor getByItemLike(String tbName, String itemName,String likeValue) {
		if (db == null || !db.isOpen()) {//if it's CLOSED
			db = dbManager.getWritableDatabase();
		}
		// the search value is bound as an argument instead of being spliced into the SQL
		String where = itemName + " like ?";
		// For likeValue "ab" the bound pattern is "%ab%", which matches "ab" anywhere in the
		// column.
		String[] whereValue = { "%" + likeValue + "%" };
		return db.query(tbName, null, where, whereValue, null, null, null);
	}


	public  Cursor getBySql(String sql) {

		if (!checkDB())
			return null;

		Cursor cursor = null;
		try {
			// Returns null instead of throwing on a SQLiteException, and the message goes to
			// errmsg.
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			errmsg = "error:" + e.getMessage();
		}
		return cursor;
	}

	public  void execSql(String sql){
		
		if (!checkDB())
			return;
		
		try {
			db.execSQL(sql);
		} catch (SQLiteException e) {
			errmsg = "error:" + e.getMessage();
		}
	}
	
	private  boolean checkDB() {
		if (db == null || !db.isOpen()) {
			// Shared reopen step for getBySql and execSql.
			db = dbManager.getWritableDatabase();
		}
		return (db != null);
	}

}
