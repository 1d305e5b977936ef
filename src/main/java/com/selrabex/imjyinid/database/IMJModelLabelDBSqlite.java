/*
 * Keeps one shared SQLite handle for the label store and runs every read and write against it. The
 * handle is opened lazily by checkDB, using the weakly held Context that DBInit stores, and DBInit
 * must run before anything can be opened. Nearly every method calls checkDB first
 * (DBSaveModelFileInfo through DBSaveModelInfo). When no database is available, each method
 * returns null, an empty list or nothing. Writes go to ModelInfo, tblLabelInfo, tblprinthis,
 * tblLabelAttr and tblserial, and reads turn cursor rows into BeanModel, BeanPrintRecord or
 * SerialNode objects. DBRelease only drops the reference, so the next call goes through checkDB's
 * open path again.
 */
package com.selrabex.imjyinid.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.selrabex.imjlib.common.Clocation;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJMD5;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjdb.Cdb;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjlib.imjprintsdk.eval.SerialNode;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.bean.BeanPrintRecord;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IMJModelLabelDBSqlite {

	/***
	 * 数据库指针
	 */
	private static SQLiteDatabase m_DB;

	/**
	 * A second call replaces the stored Context but does not reopen when m_DB is already set,
	 * because checkDB returns early.
	 */
	public static void DBInit(Context ctx)  {
		m_context=new WeakReference<Context>(ctx);
		checkDB();
		if (m_DB != null) {
			Clog.v("数据库启动成功:"+m_DB.getPath());
		} else {
			Clog.v("数据库启动失败");
		}
	}


	/***
	 * 关闭数据库
	 */
	public static void DBRelease() {
		// The handle is not closed here. Clearing the field makes the next checkDB call ask
		// IMJSQLite for an instance again.
		m_DB = null;
	}

	/***
	 * 获取数据库
	 */
	public static SQLiteDatabase getDB()  {
		// Returns null instead of throwing when the database cannot be opened.
		if (checkDB()){
			return m_DB;
		}
		return null;
	}

	/**
	 * Held weakly so this static field does not keep the Context alive. If the Context has been
	 * collected, get() yields null and that null is passed on to the helper.
	 */
	private static WeakReference<Context> m_context;

	/***
	 * 检查当前数据库
	 */
	private static boolean checkDB() {
		if (m_DB != null) {
			return true;
		}
		// Before DBInit has run there is no Context, so opening is not attempted.
		if(m_context==null){
			return false;
		}

		String kmDBPath = IMJConfig.getDatabasePath() + "/km_kmprinter.db";
		File dbFile = new File(kmDBPath);
		// The existence check only logs. The helper is built either way, so a missing file does
		// not stop the open attempt.
		if (!dbFile.exists()) {
			Clog.v("数据库" + kmDBPath + "尚不存在");
		}

		//启动数据库
		IMJModelLabelDBHelper compounderDBHelper = new IMJModelLabelDBHelper(m_context.get());
		// Exceptions from opening are logged and swallowed, and success is then judged only by
		// whether m_DB was set.
		try {
			IMJSQLite.createDBInstance(m_context.get(), compounderDBHelper);
			m_DB = IMJSQLite.getMDB();
		} catch (Exception e) {
			Clog.e("初始数据库" + e.getMessage());
		}
		if(m_DB==null){
			return  false;
		}
		return true;
	}

	/**
	 * Closes the current handle and requests a fresh instance. It reads m_context directly, so
	 * DBInit must have run first, and any exception from opening reaches the caller.
	 */
	public static void rebuild() {
		if(m_DB != null) {
			m_DB.close();
		}
		IMJModelLabelDBHelper compounderDBHelper = new IMJModelLabelDBHelper(m_context.get());
		IMJSQLite.createDBInstance(m_context.get(), compounderDBHelper);
		m_DB = IMJSQLite.getMDB();
	}

	/***
	 * 插入标签模板
	 */
	public static void DBSaveModelInfo(String userid, String modelID, String labelName,
									   String labelspec, int labelrotation,int printParams, String path, String MD5, String description,
									   int syncflag) {
		if(!checkDB()) return;
		// 删除已有记录
		m_DB.execSQL("delete from ModelInfo where modelid=?", new Object[]{modelID});
		String sql = "insert into ModelInfo (modelid,labelname,labelsize,labelrotation,printparams,localpath,localMD5,createdate,userid,description,syncflag)values(?,?,?,?,?,?,?,?,?,?,?)";
		// bindString rejects null, so a null description or label name and an empty userid become "".
		// modelID, labelspec, path and MD5 get no default and must be non-null.
		if (description == null) {
			description = "";
		}
		if(IMJString.isEmpty(userid)){
			userid="";
		}
		// createdate is stored as epoch milliseconds. DBUpdateLabelTime overwrites it later, and
		// getNeedSyncLabelList and getLastLabel sort by it.
		long lasttime=System.currentTimeMillis();
		SQLiteStatement insertStmt = m_DB.compileStatement(sql);
		insertStmt.bindString(1, modelID);
		insertStmt.bindString(2, labelName == null ? "" : labelName);
		insertStmt.bindString(3, labelspec);
		insertStmt.bindLong(4, labelrotation);
		insertStmt.bindLong(5, printParams);
		insertStmt.bindString(6, path);
		insertStmt.bindString(7, MD5);
		insertStmt.bindLong(8, lasttime);
		insertStmt.bindString(9, userid);
		insertStmt.bindString(10, description);
		insertStmt.bindLong(11, syncflag);
		// A failed insert is only logged; the caller gets no signal.
		try {
			long affid = insertStmt.executeInsert();
			Clog.v("插入数据库返回：" + affid);
		} catch (Exception e) {
			Clog.v("插入数据库：" + e.getMessage());
		}
	}

	/***
	 * 设置模板同步标记
	 */
	public static void DBSetModelInfoSyncFlag(String modelid, int syncflag) {
		if(!checkDB()) return;
		String sql;
		sql = "update ModelInfo set syncflag=? where modelid=?";
		SQLiteStatement insertStmt = m_DB.compileStatement(sql);
		insertStmt.bindLong(1, syncflag);
		insertStmt.bindString(2, modelid);
		insertStmt.execute();
	}

	/***
	 * 保存更改后的 style printparams
	 */
	public static void DBUpdateModelInfo(String modelid, int labelRotation,int printParams) {
		if(!checkDB()) return;
		String sql;
		sql = "update ModelInfo set labelrotation = ?,printparams=? where modelid=?";
		SQLiteStatement insertStmt = m_DB.compileStatement(sql);
		insertStmt.bindLong(1, labelRotation);
		insertStmt.bindLong(2, printParams);
		insertStmt.bindString(3, modelid);
		insertStmt.execute();

	}

	/***
	 * 插入标签
	 */
	public static void DBSaveLabel(String modelID, String labelID, String params,
								   int score, String description, long createdate) {
		if(!checkDB()) return;
		// 删除已有记录
		m_DB.execSQL("delete from tblLabelInfo where modelid=? and originID=?", new Object[]{modelID, labelID});
		// The owner is taken from the application's current uid rather than from a parameter.
		String userid = AppIMJEditor.getInst().getUid();
		String sql = "insert into tblLabelInfo (userid,modelid,originID,params,score,description,createdate)values(?,?,?,?,?,?,?)";
		SQLiteStatement insertStmt = m_DB.compileStatement(sql);
		insertStmt.bindString(1, userid);
		insertStmt.bindString(2, modelID);
		insertStmt.bindString(3, labelID);
		insertStmt.bindString(4, params == null ? "" : params);
		insertStmt.bindLong(5, score);
		insertStmt.bindString(6, description);
		insertStmt.bindLong(7, createdate);

		insertStmt.executeInsert();
	}

	/***
	 * 插入标签时间
	 */
	public static void DBUpdateLabelTime(String modelID) {
		if(!checkDB()) return;
		long nowTime = System.currentTimeMillis();
		String sql;
		// nowTime is a long built into the SQL text. Refreshing createdate moves this model to the
		// front for getLastLabel.
		sql = "update ModelInfo set createdate=" + nowTime + " where modelID=?";
		m_DB.execSQL(sql, new Object[]{modelID});
	}
	/***
	 * 设置用户信息
	 */
	public static void DBUpdateModelInfo_User(String modelId, String userID, String dstFile) {
		if(!checkDB()) return;
		String sql;
		sql = "update ModelInfo set userid=?,localpath = ? where modelID=?";
		SQLiteStatement insertStmt=m_DB.compileStatement(sql);
		insertStmt.bindString(1,userID);
		insertStmt.bindString(2,dstFile);
		insertStmt.bindString(3,modelId);
		insertStmt.executeUpdateDelete();
	}

	/***
	 * 更新模板描述
	 */
	public static void DBUpdateLabelDescription(String modelid, String desc) {
		if(!checkDB()) return;
		String sql = "update ModelInfo set description=? where modelID=?";
		SQLiteStatement insertStmt = m_DB.compileStatement(sql);
		insertStmt.bindString(1, desc);
		insertStmt.bindString(2, modelid);
		insertStmt.executeUpdateDelete();
	}

	/***
	 * 获取单个模板信息
	 */
	public static BeanModel GetModelInfoById(String modelid) {
		if(!checkDB()) return null;
		String clause;
		BeanModel temp = new BeanModel();
		clause = BeanModel.sql + " where ModelId=?";
		Cursor c = m_DB.rawQuery(clause, new String[]{String.valueOf(modelid)});
		if (c.moveToFirst()) {
			temp.getRecord(c);
			c.close();
			return temp;
		}
		c.close();
		return null;
	}

	/***
	 * 获取单个模板信息
	 */
	public static BeanModel GetModelInfoByName(String labelNanme) {
		// When the database is open this never returns null. With no match it returns an empty
		// BeanModel, unlike GetModelInfoById.
		if(!checkDB()) return null;
		String clause;
		BeanModel temp = new BeanModel();
		if (!checkDB()) {
			return temp;
		}
		clause = "select modelID,labelName,labelSize,labelRotation,localPath,createdate,description" +
				" from ModelInfo where labelName=?";
		Cursor c = m_DB.rawQuery(clause, new String[]{String.valueOf(labelNanme)});
		if (c.moveToFirst()) {
			// Columns are read by position, so the getter order must follow the select list
			// exactly. createdate lands in labelDate as a string.
			int i = 0;
			temp.modelid = c.getString(i++);
			temp.labelName = c.getString(i++);
			temp.labelSize = c.getString(i++);
			temp.labelRotation = c.getInt(i++);
			temp.localPath = c.getString(i++);
			temp.labelDate = c.getString(i++);
			temp.description = c.getString(i++);
		}
		c.close();
		return temp;
	}

	/***
	 * 列标签
	 *
	 * @param iNum
	 * @return
	 */
	public static List<BeanModel> getLabelList(int iNum, List<String> uidList, String where, String orderby,int desc) {
		List<BeanModel> list = new ArrayList<BeanModel>();
		if(!checkDB()) return list;
		String clause;
		clause = Cdb.mkwhere(where);
		String[] args = null;
		if(uidList.size()>0){
			StringBuilder cls1 = new StringBuilder();
			cls1.append("(");
			args = new String[uidList.size()];
			for (int i = 0; i < uidList.size(); i++) {
				if (i == 0) {
					cls1.append("userid=?");
				} else {
					cls1.append(" or userid=?");
				}
				args[i] = String.valueOf(uidList.get(i));
			}
			cls1.append(")");
			clause=Cdb.mkwhere(clause,cls1.toString());
		}
		clause = BeanModel.sql + clause;
		if (desc!=0) {
			clause=clause+ " order by " + (IMJString.isEmpty(orderby) ? "_id" : orderby);
			clause+=desc==1?"":" DESC";
		}
		if (iNum > 0) {
			clause += " limit " + iNum;
		}
		try {
			Cursor c = m_DB.rawQuery(clause, args);
			while (c.moveToNext()) {
				BeanModel temp = new BeanModel();
				temp.getRecord(c);
				list.add(temp);
			}
			c.close();
		} catch (SQLiteException e) {
			Clog.v("列标签：" + e.getMessage());
		}
		return list;
	}


	/**
	 * 列同步标签
	 */
	public static List<BeanModel> getNeedSyncLabelList(String uid, int iNum) {
		List<BeanModel> list = new ArrayList<BeanModel>();
		if(!checkDB()) return list;
		String clause;
		clause = BeanModel.sql + " where syncflag <= 1 and userid=? order by createdate";
		if (iNum > 0) {
			clause += " limit " + iNum;
		}
		try {
			Cursor c = m_DB.rawQuery(clause, new String[]{String.valueOf(uid)});
			while (c.moveToNext()) {
				BeanModel temp = new BeanModel();
				temp.getRecord(c);
				list.add(temp);
			}
			c.close();
		} catch (SQLiteException e) {
			Clog.v("列标签：" + e.getMessage());
		}
		return list;
	}



	/***
	 * 获得最新标签
	 *
	 */
	public static BeanModel getLastLabel() {
		if(!checkDB()) return null;
		BeanModel temp = null;
		String clause = BeanModel.sql + " order by createdate desc limit 1";
		try {
			Cursor c = m_DB.rawQuery(clause, null);
			if(c.moveToNext()) {
				temp = new BeanModel();
				temp.getRecord(c);
			}
			c.close();
		} catch (SQLiteException e) {
			Clog.v("列标签：" + e.getMessage());
		}
		return temp;
	}

	/***
	 * 删除标签
	 */
	public static void DeleteLabel(String modelID) {
		if(!checkDB()) return;
		String sql = "delete from ModelInfo where modelID=?";
		m_DB.execSQL(sql, new Object[]{modelID});
	}

	/***
	 * 保存打印记录
	 *
	 * @param printID
	 * @param modelID
	 * @param serial
	 * @param printDevice
	 * @param path
	 */
	public static void DBSavePrintInfo(String printID, String modelID,
									   String labelID, String labelspec, String serial,
									   String path, String printDevice, String labelCode, String description) {
		// Each print gets a new row keyed by printID. printtime is the current epoch millis,
		// printpos holds the Clocation value, and imsi is always empty. Failures are shown to the
		// user in a dialog rather than thrown.
		if(!checkDB()) return;
		// 插入数据库
		String createDate = Clocation.getxyz();
		String userid = ((AppIMJEditor) IMJApplication.getApplication()).getUid();
		String sql = "insert into tblprinthis (uuid,modelid,labelid,labelspec,serialid,printtime,printpos,printdevice,imsi,userid,pngpath,keyid,content) " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// An empty device name is stored as "NOPRINTER" so the column always has a value.
		if(IMJString.isEmpty(printDevice)){
			printDevice="NOPRINTER";
		}
		try {
			SQLiteStatement insertStmt = m_DB.compileStatement(sql);
			insertStmt.bindString(1, printID);
			insertStmt.bindString(2, modelID);
			insertStmt.bindString(3, labelID);
			insertStmt.bindString(4, labelspec);
			insertStmt.bindString(5, serial);
			insertStmt.bindLong(6, System.currentTimeMillis());
			insertStmt.bindString(7, createDate);
			insertStmt.bindString(8, printDevice);
			insertStmt.bindString(9, "");
			insertStmt.bindString(10, userid);
			// The path is passed through sqliteEscape before binding, so the stored text is the
			// escaped form.
			insertStmt.bindString(11, IMJString.sqliteEscape(path));
			insertStmt.bindString(12, labelCode);
			insertStmt.bindString(13, description);
			insertStmt.executeInsert();
		} catch (Exception e) {
			DialogPrompt.Prompt("保存打印记录失败：" + e.getMessage());
		}
	}

	/***
	 * 获得最近10次打印
	 *
	 */
	public static List<BeanModel> GetLastPrint() {
		List<BeanModel> list = new ArrayList<BeanModel>();
		if(!checkDB()) return list;
		String clause = BeanPrintRecord.sql + "  order by printtime desc limit 10";
		Cursor c = m_DB.rawQuery(clause, null);
		while (c.moveToNext()) {
			BeanPrintRecord temp = new BeanPrintRecord();
			temp.setData(c);
			BeanModel bean = new BeanModel();
			bean.modelid = temp.modelid;
			bean.labelName = temp.labelspec;  // 显示规格
			bean.labelSize = temp.serialid;  // 显示流水号
			bean.labelRotation = 0;
			bean.description = temp.description();
			bean.labelDate = temp.printtime;
			bean.localPath = temp.pngpath;
			bean.his = true;
			list.add(bean);

		}
		c.close();
		return list;
	}

	/***
	 * 读打印记录
	 */
	public static BeanPrintRecord DBGetPrintInfo(String printid) {
		if(!checkDB()) return null;
		String sql = BeanPrintRecord.sql + " where uuid=?";
		Cursor c = m_DB.rawQuery(sql, new String[]{String.valueOf(printid)});
		if (c.moveToFirst()) {
			BeanPrintRecord record = new BeanPrintRecord();
			record.setData(c);
			c.close();
			return record;
		}
		c.close();
		return null;
	}

	/***
	 * 读属性值
	 */
	public static String getLabelAttr(String modeid, String uid, String attrname) {
		if(!checkDB()) return null;
		String sql = "select attrvalue from tblLabelAttr where modelid=? and userid=? and attrname=?";
		String[] args = {modeid, uid, attrname};
		Cursor c = m_DB.rawQuery(sql, args);
		if (c.moveToNext()) {
			String ret = c.getString(0);
			c.close();
			return ret;
		}
		c.close();
		return null;
	}

	/***
	 * 保存属性
	 *
	 * @param modelid
	 * @param attrname
	 */
	public static void setLabelAttr(String modelid,
									String uid, String attrname, String value) {
		if(!checkDB()) return;
		// SQLite REPLACE removes a conflicting row only under a unique constraint, so whether an
		// old value is overwritten depends on the table's key.
		String sql = "replace into tblLabelAttr (modelid,userid,attrname,attrvalue) values(?,?,?,?)";
		String[] args = {modelid, uid, attrname, value};
		m_DB.execSQL(sql, args);
	}

	/**
	 * Parses the label file and hashes its contents, then stores it through DBSaveModelInfo.
	 * PrintDirect becomes the rotation and xPrintDensity the print parameters. Parse failures and
	 * exceptions are only logged.
	 */
	public static void DBSaveModelFileInfo(String userid, String filepath, int syncflag) {
		try {
			LabelModel labelInfo = LabelXml.loadLabelFromFile(filepath);
			if (labelInfo == null) {
				Clog.v("文件" + filepath + "格式错误");
				return;
			}
			String modelid = labelInfo.ModelId;
			String labelName = labelInfo.LabelName;
			String labelspec = labelInfo.getLabelSpec();
			String description = labelInfo.Description;
			File file = new File(filepath);
			String md5 = IMJMD5.getFileMD5(file);
			IMJModelLabelDBSqlite.DBSaveModelInfo(userid, modelid, labelName,
					labelspec, labelInfo.printerInfo.PrintDirect,labelInfo.xPrintDensity, filepath,
					md5, description, syncflag);
		} catch (Exception e) {
			Clog.V("DBSaveModelFileInfo", e.getMessage());
		}
	}

	/***
	 * 读取一个模板的信息
	 *
	 * @param modelid :modelid
	 * @return BeanModel
	 */
	public static BeanModel getModelFileInfoById(String modelid, String zone) {
		if(!checkDB()) return null;
		BeanModel info = null;
		String selection = "modelId = ?";
		String[] args = {String.valueOf(modelid)};
		if(!IMJString.isEmpty(zone)){
			selection += " and userid = ?";
			args = new String[]{String.valueOf(modelid), zone};
		}
		Cursor cursor = m_DB.query("ModelInfo", new String[]{
						"modelId", "userid", "labelname", "localMD5", "localPath", "syncflag", "createdate"},
				selection, args, null, null, null);
		if (cursor.moveToFirst()) {
			// info is created before the columns are read, so an exception partway leaves a partly
			// filled object that is still returned. createdate is converted with getNormalTime.
			try {
				info = new BeanModel();
				int i = 0;
				info.setmodelId(cursor.getString(i++));
				info.setZone(cursor.getString(i++));
				info.setLabelName(cursor.getString(i++));
				info.setLocalMd5(cursor.getString(i++));
				info.setFilePath(cursor.getString(i++));
				info.setFlag(cursor.getInt(i++));
				info.setFileTime(IMJString.getNormalTime(cursor.getLong(i)));
				info.setCloudTime("");
			} catch (Exception e) {

			}
		}
		cursor.close();
		return info;
	}

	/***
	 * 获取当前流水号
	 * @param name
	 * @return
	 */
	public static SerialNode getSerialInfo(String name){
		if(!checkDB()) return null;
		SerialNode info = null;
		String selection = "serialname = ?";
		Cursor cursor = m_DB.query("tblserial", new String[]{
						"uuid", "serialname", "serialvalue", "serialformat", "serialstep", "_createtime"},
				selection, new String[]{String.valueOf(name)}, null, null, null);
		if (cursor.moveToFirst()) {
			try {
				info = new SerialNode();
				info.uuid 			= cursor.getString(0);
				info.m_name 		= cursor.getString(1);
				info.m_value 		= cursor.getString(2);
				info.m_format 		= cursor.getString(3);
				info.m_step 		= cursor.getInt(4);
				info.createtime 	= cursor.getLong(5);
			} catch (Exception e) {

			}
		}
		cursor.close();
		return info;
	}

	/****
	 * 保存当前流水号
	 */
	public static void saveSerialInfo(SerialNode serialInfo){
		if(!checkDB()) return;
		if (serialInfo.createtime==0){
			serialInfo.createtime=System.currentTimeMillis();
		}
		if (IMJString.isEmpty(serialInfo.uuid)){
			serialInfo.uuid=IMJString.genUUID();
		}
		String sql = "replace into tblserial(uuid,serialname,serialvalue,serialformat,serialstep,_createtime,__updtime)"
				+ "values(?,?,?,?,?,?,?)";
		SQLiteStatement insertStmt = m_DB.compileStatement(sql);
		insertStmt.bindString(1, serialInfo.uuid);
		insertStmt.bindString(2, serialInfo.m_name);
		insertStmt.bindString(3, serialInfo.m_value);
		insertStmt.bindString(4, serialInfo.m_format);
		insertStmt.bindLong(5, serialInfo.m_step);
		insertStmt.bindLong(6, serialInfo.createtime);
		insertStmt.bindLong(7, System.currentTimeMillis());
		insertStmt.executeInsert();
	}
}
