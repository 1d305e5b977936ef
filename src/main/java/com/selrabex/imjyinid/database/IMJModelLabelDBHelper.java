/*
 * Creates and versions the app's local SQLite database, kept in one file under the configured
 * database directory at schema version 11. The Android helper calls onCreate for a new file,
 * onUpgrade when the stored version is lower and onDowngrade when it is higher. Each callback
 * builds on doCreate, doDropAll or both. A rebuild always drops first and then recreates, so only
 * the System and User tables, plus SQLite's and Android's own bookkeeping tables, keep their rows.
 * DDL errors in doCreate and in the 11→12 step are logged or swallowed, not rethrown.
 */
package com.selrabex.imjyinid.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjyinid.IMJConfig;

public class IMJModelLabelDBHelper extends SQLiteOpenHelper {
    
    /**
     * The name passed to the helper is a full file path under IMJConfig's database directory
     * rather than a bare file name.
     */
    public IMJModelLabelDBHelper(Context context) {
        super(context, DB_NAME, null, dbversion);
        
        Clog.v("初始化数据库:"+DB_NAME);
        
    }
    /**
     * The helper compares this with the version stored in the file to choose between onCreate,
     * onUpgrade and onDowngrade. Raising it to 12 would route existing version-11 files into the
     * incremental branch of onUpgrade.
     */
    private static final int dbversion = 11;
    private static final String DB_NAME = IMJConfig.getDatabasePath() + "/km_kmprinter.db";
    
    
    /**
     * Index on modelID for lookups by model alone. The ModelInfo table must already exist, which
     * is why doCreate runs the index statements after the table statements.
     */
    private static final String sqlindex_modelinfo1 = "CREATE INDEX IF NOT EXISTS ModelInfo_idx1 on ModelInfo(modelID)";
    /**
     * Composite index leading with userid, so it serves queries filtering on userid alone or on
     * userid plus modelID.
     */
    private static final String sqlindex_modelinfo2 = "CREATE INDEX IF NOT EXISTS ModelInfo_idx2 on ModelInfo(userid,modelID)";
    
    
    private static final String sqlSystem = "CREATE TABLE IF NOT EXISTS System (_id INTEGER PRIMARY KEY AUTOINCREMENT,system_version TEXT,system_device TEXT,system_produce TEXT,system_phone TEXT);";
    
    /**
     * User_Account is the primary key, so inserting a second row for the same account fails unless
     * the insert names a conflict policy.
     */
    private static final String sqlUser = "CREATE TABLE IF NOT EXISTS User (userid varchar(100),spotid varchar(100),User_Account varchar(100) PRIMARY KEY,User_Password varchar(100),User_Date varchar(100),User_Flag varchar(10),User_Auto varchar(10));";
    
    /**
     * Like the ModelInfo indexes, these must run after tblprinthis is created.
     */
    private static final String sqlindex_printhis1 = "CREATE INDEX IF NOT EXISTS tblprinthis_idx1 on tblprinthis(keyid)";
    private static final String sqlindex_printhis2 = "CREATE INDEX IF NOT EXISTS tblprinthis_idx2 on tblprinthis(userid,keyid)";
    
    //系统数据表
    private static final String sqltblModelInfo="CREATE TABLE if not exists [ModelInfo] (_id INTEGER PRIMARY KEY AUTOINCREMENT,userid  varchar(20),modelID [nvarchar(50)], LabelName [nvarchar(100)],LabelSize nvarchar(80),LabelRotation int,printParams [ntext],localPath [ntext],localMD5 varchar(100),createdate long,description [ntext],syncflag int default 0,[deleted] int, [shared] int);";
    private static final String sqltblLabelInfo="CREATE TABLE if not exists [tblLabelInfo] (_id INTEGER PRIMARY KEY AUTOINCREMENT,userid  varchar(12),modelID [nvarchar(50)], originID [nvarchar(50)], labelName varchar(40),labelPath [nvarchar(100)],dataPath [nvarchar(100)],params ntext,score int,description [ntext],createdate long,[deleted] int, [shared] int);";
    //PrintHis
    private static final String sqltblprinthis= "CREATE TABLE  IF NOT EXISTS tblprinthis (uuid varchar(50) primary key,userid varchar(12),keyid varchar(50),modelID varchar(50),labelID varchar(50),labelspec varchar(255),serialid varchar(1024),printtime varchar(255),printpos varchar(255),printdevice varchar(255),imsi varchar(255),content text,pngpath varchar(255),_createtime long,_userid varchar(255),_action  varchar(255),__submit char(1),__sync char(1),__updtime long);";
    
    
    //标签属性表
    private static final String sqltblLabelAttr="CREATE TABLE if not exists tblLabelAttr (modelID nvarchar(50) NOT NULL, userid  varchar(12) NOT NULL,attrname varchar(20) NOT NULL,attrvalue varchar(100),createdate TIMESTAMP default (datetime('now', 'localtime')),CONSTRAINT key_ PRIMARY KEY (modelID,userid,attrname));";
    
    /**
     * SQLite compares table names without regard to case, so this table and the bracketed
     * tblSerial defined further down claim the same name.
     */
    private static final String sqltblserial = "CREATE TABLE IF NOT EXISTS tblserial (uuid varchar(50) primary key,serialname varchar(100),serialvalue varchar(255),serialformat varchar(255),serialstep integer,_createtime long,_userid varchar(255),_action  varchar(255),__submit char(1),__sync char(1),__updtime long);";

    
    /**
     * Unlike the IF NOT EXISTS statements, this one and the other plain CREATE TABLE strings throw
     * if the table is already present. Inside doCreate, that exception skips every statement after
     * it.
     */
    private static final String sqltbluserlog = "CREATE TABLE tbluserlog (uuid varchar(255) primary key,userid varchar(40),op varchar(20),rtime long,msg varchar(255),_createtime varchar(255),_userid varchar(255),_action  varchar(255),__submit varchar(1),__sync varchar(1),__updtime varchar(255));";
    
    private static final String sqltblreport = "CREATE TABLE  IF NOT EXISTS tblreport (uuid varchar(255) primary key,spotid varchar(30),xyz varchar(100),tscode varchar(100),etime varchar(255),eid varchar(30),etype varchar(255),etitle varchar(255),etext text,eattach varchar(255),_createtime varchar(255),_userid varchar(255),_action  varchar(255),__submit varchar(1),__sync varchar(1),__updtime varchar(255));";
    
    /**
     * These project tables relate only through shared projectid, groupid and itemid text columns;
     * no foreign keys are declared.
     */
    private static final String sqltblProjectItem = "CREATE TABLE tblprojectitem (uuid varchar(255) primary key,userid varchar(40),projectid varchar(20),groupid varchar(20),itemid varchar(20),itemname varchar(200),itemdesp text,cardinfo varchar(200),itemnum integer,rtime long,_createtime varchar(255),_userid varchar(255),_action  varchar(255),__submit varchar(1),__sync varchar(1),__updtime varchar(255));";
    
    private static final String sqltblProject = "CREATE TABLE tblproject (uuid varchar(255) primary key,userid varchar(40),projectid varchar(20),projectname varchar(200),projectdesp text,rtime long,_createtime varchar(255),_userid varchar(255),_action  varchar(255),__submit varchar(1),__sync varchar(1),__updtime varchar(255));";
    
    private static final String sqltblrecordsync= "CREATE TABLE  IF NOT EXISTS tblrecordsync (_id INTEGER PRIMARY KEY AUTOINCREMENT,syncname varchar(100),tfirst varchar(100),sfirst varchar(100),tlast varchar(100),slast varchar(100),numkeep integer,lastcheck varchar(100));";
    
    private static final String sqltblfilesync = "CREATE TABLE  IF NOT EXISTS tblfilesync (_id varchar(100),fileid varchar(100),filename varchar(100),filepath varchar(100),fileext varchar(100),fileurl varchar(100),filesize integer,filednld integer,tdnld varchar(100),status integer,lastcheck varchar(100));";
    private static final String sqltblProjectAtom = "CREATE TABLE tblprojectatom (uuid varchar(255) primary key,projectid varchar(20),groupid varchar(20),itemid varchar(20),atomid varchar(20),atomname varchar(200),atomdesp text,cardinfo varchar(200),atomnum integer,rtime long,_createtime varchar(255),_userid varchar(255),_action  varchar(255),__submit varchar(1),__sync varchar(1),__updtime varchar(255));";
    
    private static final String sqltblProjectGroup = "CREATE TABLE tblprojectgroup (uuid varchar(255) primary key,userid varchar(12),groupid varchar(20),groupname varchar(200),groupdesp text,groupnum integer,misc text,icon varchar(100),rtime long,_createtime varchar(255),_userid varchar(255),_action  varchar(255),__submit varchar(1),__sync varchar(1),__updtime varchar(255));";
    
    /**
     * The 11→12 step in onUpgrade reruns this statement. Because there is no IF NOT EXISTS, it
     * succeeds only when tblPldNote is absent.
     */
    private static final String sqltblPldNote = "create table tblPldNote(uuid varchar(32),userid varchar(100),content varchar(1024),location varchar(100),status int,_createtime varchar(100),updateTime TIMESTAMP,sync varchar(100))";
    private static final String sqltblPldRecord = "create table tblPldRecord(uuid varchar(32),userid varchar(100),bid varchar(100),qid varchar(100),qname varchar(100),qclass varchar(100),qpicpath varchar(100),qpicstatus int,qcontent varchar(1024),qrefer varchar(100),qnotes varchar(1024),location varchar(100),_createtime varchar(100),updateTime TIMESTAMP,sync varchar(100))";
    private static final String sqltblPldBook = "create table tblPldBook (uuid varchar(100),userid varchar(100),bid varchar(100),bname varchar(100),bclass varchar(100),bgrade varchar(100),bgroup varchar(100),bstyle varchar(100),bdescription varchar(100),bpic varchar(100),_createtime varchar(100),updateTime TIMESTAMP,sync varchar(100))";

    
    //照片信息表
    private static final String sqltblPldPhoto= "CREATE TABLE if not exists [tblPldPhoto] (photoid [nvarchar(50)] PRIMARY KEY, userid  varchar(12),pName [nvarchar(100)],pOrigin varchar(100),pSmall varchar(100),pCurrent varchar(100),description [ntext],createdate long,[deleted] int, [shared] int);";
    
    //序列表
    private static final String sqltblSerial="CREATE TABLE if not exists [tblSerial] (sID [nvarchar(50)] PRIMARY KEY, userid  varchar(12),sName [nvarchar(100)],sValue nvarchar(80),sFormat nvarchar(80),sStep integer,description [ntext],createdate long,[deleted] int, [shared] int);";
    
    /**
     * Both Hunan tables carry the same _createtime, _userid, _action, __submit, __sync and
     * __updtime columns used by the other synchronised tables.
     */
    private static final String sqltblHunanData = "CREATE TABLE tblHunanData (uuid varchar(255) primary key,id int,code varchar(100),text1 varchar(200),text2 varchar(200),rtime long,_createtime varchar(255),_userid varchar(255),_action  varchar(255),__submit varchar(1),__sync varchar(1),__updtime varchar(255));";
    private static final String sqltblHunanLog = "CREATE TABLE tblHunanLog (uuid varchar(255) primary key,epc varchar(100),rssi varchar(200),loc varchar(200),rtime long,_createtime varchar(255),_userid varchar(255),_action  varchar(255),__submit varchar(1),__sync varchar(1),__updtime varchar(255));";
    //缓存
    private static final String sqltblCacheMsg = "create table tblCacheMsg (zone varchar(100),url varchar(255),param varchar(255),msg text,UNIQUE (zone,url,param));";
    /**
     * The UNIQUE (zone,url,param) constraint allows one cached file row per zone, URL and
     * parameter combination, the same rule tblCacheMsg uses for messages.
     */
    private static final String sqltblCacheFile = "create table tblCacheFile (zone varchar(100),url varchar(255),param varchar(255),path varchar(255),md5 varchar(100),UNIQUE (zone,url,param));";

    
    
    
    
    /**
     * Runs only when the database file has no stored version yet, so every table is built from
     * scratch here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        doCreate(db);
    }
    /**
     * Runs every statement in order inside one try block. The first failure is logged and all
     * statements after it are skipped, which can leave a partial schema. On a rebuild, only System
     * and User survive doDropAll, and both use IF NOT EXISTS, so the remaining plain CREATE TABLE
     * statements meet no existing tables.
     */
    private void doCreate(SQLiteDatabase db)
    {
        Clog.v("实施创建数据库！");
        try {
            //系统:
            db.execSQL(sqlSystem);
            db.execSQL(sqlUser);
            db.execSQL(sqltbluserlog);
            db.execSQL(sqltblreport);
            
            //本地标签模板表
            db.execSQL(sqltblModelInfo);
            db.execSQL(sqltblLabelInfo);
            db.execSQL(sqltblprinthis);
            db.execSQL(sqltblLabelAttr);
            db.execSQL(sqltblserial);
            
            db.execSQL(sqlindex_printhis1);
            db.execSQL(sqlindex_printhis2);
            db.execSQL(sqlindex_modelinfo1);
            db.execSQL(sqlindex_modelinfo2);
            
            Clog.v("#####1");
            
            db.execSQL(sqltblrecordsync);
            db.execSQL(sqltblfilesync);
            
            Clog.v("#####2");
            //project manager
            db.execSQL(sqltblProjectGroup);
            db.execSQL(sqltblProject);
            db.execSQL(sqltblProjectItem);
            db.execSQL(sqltblProjectAtom);
            
            db.execSQL(sqltblPldNote);
            db.execSQL(sqltblPldRecord);
            db.execSQL(sqltblPldBook);
            //照片信息表初始化
            db.execSQL(sqltblPldPhoto);
            //序列
            db.execSQL(sqltblSerial);
            db.execSQL(sqltblHunanData);
            db.execSQL(sqltblHunanLog);
            

            
            //缓存
            db.execSQL(sqltblCacheMsg);
            db.execSQL(sqltblCacheFile);
            
        } catch (Exception e) {
            Clog.v(e.getMessage());
        }
    }
    /**
     * Called with oldVersion lower than newVersion. For example, 11→12 takes the incremental
     * branch and keeps all data, while 10→12 or 11→13 drops and rebuilds.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Clog.v("## 数据库升级了 ##："+oldVersion+"-->"+newVersion);
        // Guard that returns without touching the schema if the versions are equal or inverted.
        if(oldVersion>=newVersion){
            return;
        }
        if(oldVersion==11&&newVersion==12){
            // The ALTER runs before the note table is created. If the ALTER fails, for instance
            // because tblPldRecord already has location from its CREATE statement, tblPldNote is
            // not attempted. Any failure here is ignored without logging.
            try {
                db.execSQL("alter table tblPldRecord add location varchar(100)");
                db.execSQL(sqltblPldNote);
            } catch (Exception e) {
            }
            return;
        }
        // A target below 12 falls through both branches, so only the log line runs and the schema
        // is left as it was.
        if(newVersion>=12){
            doDropAll(db);
            doCreate(db);
        }
        Clog.v("after Upgradw");
        
    }
    /**
     * Lists every table in sqlite_master and drops each one except the four kept names, which are
     * matched without regard to case. Dropping a table also removes its indexes, so the later
     * doCreate can rebuild them. This method has no try block, so a failed DROP propagates to the
     * caller.
     */
    private void doDropAll(SQLiteDatabase db)
    {
        Clog.v("删除所有已存在的表");
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table'", null);
        while(c.moveToNext())
        {
            String tableName = c.getString(0);
            // keep system and user tables plus SQLite/Android internal tables
            if( tableName.equalsIgnoreCase("System")||
                tableName.equalsIgnoreCase("sqlite_sequence")||       
                tableName.equalsIgnoreCase("User")||
                tableName.equalsIgnoreCase("android_metadata")
                )
                continue;
            Clog.v("delete "+tableName);
            // The name comes from sqlite_master, so it refers to a table that exists when the row
            // is read.
            db.execSQL("drop table "+tableName);
        }
        c.close();
        
    }
    
    /**
     * Called when the stored version is higher than 11. For example, a stored version of 15 is
     * below 26, so the database is dropped and rebuilt. A stored version of 26 or more is left
     * unchanged apart from the log line.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Clog.v("## 数据库降级了 ##："+oldVersion+"-->"+newVersion);
        if(oldVersion==newVersion)return;
        if(oldVersion<26)
        {
            doDropAll(db);
            doCreate(db);
            Clog.v("after DnDowngrade");
        }
            
    }
}
