/*
 * Static helpers that read and write two tables, records and books, in the database returned by
 * IMJModelLabelDBSqlite.getDB(). Each working method fetches that database first and returns at
 * once when it is null. That return is null for cursors, 0 for counts and nothing for void
 * methods. Rows in both tables are addressed by their uuid column. Record inserts stamp both a
 * creation and an update time, and record updates refresh only the update time. Deleting a record
 * also removes the image files its bean points to.
 */
package com.selrabex.imjyinid.u_appchain.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.u_appchain.bean.BeanPldRecord;

import java.util.Map;

public class AppChainDBHelper {

    int dbmode=0;
    String dbpath;

    /**
     * Table names used both as SQLite table identifiers and as arguments to query().
     */
    public static final String  tblPldRecord="tblPldRecord";
    public static final String  tblPldBook="tblPldBook";
    public static void connectDatabase(String appID){
        String uid= AppIMJEditor.getInst().getEncryptUserId();

    }


    public static void updateRecord(String appID,String recordID,String imgfile){

    }
    public static void updateRecord(String appID, Map params){

    }
    public static void searchRecord(String appID,String searchValue){
        String uid= AppIMJEditor.getInst().getEncryptUserId();

    }


    /**
     * Returns a cursor over every row and column of the named table, or null when no database is
     * open; the caller owns the cursor and must close it.
     */
    public static Cursor query(String tblname){
        SQLiteDatabase db = IMJModelLabelDBSqlite.getDB();
        if (db == null) return null;
        Cursor csr = db.query (tblname, null, null, null, null,null,null);
        return csr;

    }
    public static Cursor queryPldRecord(String bid){


        // "All", in any letter case, returns every record. Any other bid returns the records with
        // that bid; both give every column, as the record list shows and edits them.
        if ("All".equalsIgnoreCase(bid))return query(tblPldRecord);
        SQLiteDatabase db = IMJModelLabelDBSqlite.getDB();
        if (db == null) return null;
        // bid is bound as a selection argument rather than spliced into the SQL, so quotes in it
        // need no escaping.
        return db.query(tblPldRecord,null,"bid=?",new String[]{bid},null,null,null);
    }
    /**
     * Returns the new row id from SQLiteDatabase.insert cast to int; that is -1 when the insert
     * fails and 0 when no database is open, so callers cannot tell "no database" apart from a row
     * id of 0.
     */
    public static int insertPldRecord(String uuid_new, BeanPldRecord beanQ,Context ctx){

        SQLiteDatabase db = IMJModelLabelDBSqlite.getDB();
        if (db == null) return 0;

            ContentValues cv = new ContentValues ();
            cv.put ("uuid",uuid_new);
            cv.put ("bid",                  beanQ.bid);
            cv.put ("qid",                  beanQ.qid);
            cv.put ("qname",                beanQ.qname);
            cv.put ("qcontent",             beanQ.qcontent);
            cv.put ("qnotes",               beanQ.qnotes);
            cv.put ("qpicpath",             beanQ.qpicpath);
            cv.put ("qpicstatus",           beanQ.qpicstatus);
            cv.put ("qrefer",               beanQ.qrefer);
            // Every new record gets the same fixed location text; no bean field feeds this column.
            cv.put ("location",             "LOC###");
            cv.put ("_createtime",          IMJString.getLongTime());
            cv.put ("updatetime",           IMJString.getLongTime());

            return (int)db.insert (tblPldRecord, null, cv);

    }
    /**
     * Overwrites the editable columns of the row whose uuid matches and returns how many rows
     * changed: 0 when no database is open or no row has that uuid. uuid, location and _createtime
     * are left as they were.
     */
    public static int updatePldRecord(String uuid,BeanPldRecord beanQ,Context ctx) {


        SQLiteDatabase db = IMJModelLabelDBSqlite.getDB();
        if (db == null) return 0;
            String[] args = new String[1];
            // String concatenation turns a null uuid into the text "null", so the update matches a
            // row with that literal uuid instead of throwing.
            args[0] = "" + uuid;

            ContentValues cv = new ContentValues();

            cv.put("qid",                   beanQ.qid);
            cv.put("bid",                   beanQ.bid);
            cv.put("qname",                 beanQ.qname);
            cv.put("qcontent",              beanQ.qcontent );
            cv.put("qnotes",                beanQ.qnotes);
            cv.put("qpicpath",              beanQ.qpicpath);
            cv.put("qpicstatus",            beanQ.qpicstatus);
            cv.put("qrefer",                beanQ.qrefer);
            cv.put("updatetime",            IMJString.getLongTime());

            return db.update (tblPldRecord, cv, "uuid = ? ", args);



    }
    /**
     * Removes the row first and then the three image files. If resolving or deleting a file
     * throws, the row is already gone.
     */
    public static void deletePldRecord(BeanPldRecord beanQ,Context ctx) {

        SQLiteDatabase db = IMJModelLabelDBSqlite.getDB();
        if (db == null) return ;

        db.delete (tblPldRecord, "uuid = ?", new String[] { beanQ.uuid });

        // Each stored path is parsed as a Uri and resolved to a file-system path through the
        // context before deletion.
        String qpicpath=IMJFile.getRealFilePath(ctx, Uri.parse(beanQ.qpicpath));
        String colorpath=IMJFile.getRealFilePath(ctx, Uri.parse(beanQ.getColorPath()));
        String blackwhitepath=IMJFile.getRealFilePath(ctx, Uri.parse(beanQ.getBlackWhitePath()));

        IMJFile.deleteFile(qpicpath);
        IMJFile.deleteFile(colorpath);
        IMJFile.deleteFile(blackwhitepath);


    }
    /**
     * Deletes the book row with the given uuid; no record rows are touched.
     */
    public static void deleteBookInfo(String uuid){

        SQLiteDatabase db = IMJModelLabelDBSqlite.getDB();
        if (db == null) return ;

        db.delete (tblPldBook, "uuid=? ", new String[] { uuid });


    }
    /**
     * The row id returned by insert is discarded, so a failed insert goes unreported.
     */
    public static void insertBookInfo(String uuid,String bname,String bclass,String bgrade,String bstyle,String bdes,String b_pic) {

        SQLiteDatabase db = IMJModelLabelDBSqlite.getDB();
        if (db == null) return;

        ContentValues cv = new ContentValues ();
        cv.put ("uuid",                 uuid);
        cv.put ("bname",                bname);
        cv.put ("bclass",               bclass);
        cv.put ("bgrade",               bgrade);
        cv.put ("bstyle",               bstyle);
        cv.put ("bdescription",         bdes);
        cv.put ("bpic",                 b_pic);
        cv.put ("_createtime",          IMJString.getLongTime());
        db.insert (tblPldBook, null, cv);



    }
    /**
     * Rewrites every descriptive book column for the matching uuid. _createtime is set to now, so
     * after an update it holds the time of the last edit.
     */
    public static void updateBookInfo(String uuid,String bname,String bclass,String bgrade,String bstyle,String bdes,String b_pic){

        SQLiteDatabase db = IMJModelLabelDBSqlite.getDB();
        if (db == null) return ;
        String[] args = new String[1];
        args[0] = "" + uuid;

        ContentValues cv = new ContentValues();
        cv.put ("bname",                bname);
        cv.put ("bclass",               bclass);
        cv.put ("bgrade",               bgrade);
        cv.put ("bstyle",               bstyle);
        cv.put ("bdescription",         bdes);
        cv.put ("bpic",                 b_pic);
        cv.put ("_createtime",          IMJString.getLongTime());
        db.update (tblPldBook, cv, "uuid = ? ", args);

    }

}
