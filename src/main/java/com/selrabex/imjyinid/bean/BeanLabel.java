/*
 * Maps one row of tblLabelInfo to fields and back. getRecord reads a cursor produced by the static
 * sql query, and saveRecord writes the fields with a replace statement.
 */
package com.selrabex.imjyinid.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjdb.IMJSQLite;

/**
 * 标签信息表 tblLabelInfo
 */

public class BeanLabel {
    public int _id;
    public String LabelName;
    public String userid = "";
    public String modelID;
    public String originID;
    public String labelPath = "";
    public String dataPath = "";
    public String params = "";
    public int score;
    public String description = "";
    public long createdate;

    public BeanLabel() {
    }

    /**
     * Its column order defines the positions that getRecord reads.
     */
    public static String sql = "select _id,LabelName,userid,modelID,originID,labelPath,dataPath,params,score,description,createdate from tblLabelInfo";

    /**
     * Reads by position, so it relies on the column order in sql. Only params is normalised: null
     * or empty becomes "".
     */
    public void getRecord(Cursor rs) {
        _id = rs.getInt(0);
        LabelName = rs.getString(1);
        userid = rs.getString(2);
        modelID = rs.getString(3);
        originID = rs.getString(4);
        labelPath = rs.getString(5);
        dataPath = rs.getString(6);
        params = rs.getString(7);
        score = rs.getInt(8);
        description = rs.getString(9);
        createdate = rs.getLong(10);
        if (IMJString.isEmpty(params)) params = "";
    }

    /**
     * _id is not in the column list, and createdate gets the current time rather than the field's
     * value. bindString rejects null, so LabelName, modelID, originID and every other string field
     * must be non-null before this call. If no database is available, the method returns without
     * saving.
     */
    public void saveRecord(){
        SQLiteDatabase mdb = IMJSQLite.getMDB();
        if(mdb==null)return;
        String sql="replace into tblLabelInfo (LabelName,userid,modelID,originID,labelPath,dataPath,params,score,description,createdate)"
                +"values(?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement stmt=mdb.compileStatement(sql);
        try {
        stmt.bindString(1,LabelName);
        stmt.bindString(2,userid);
        stmt.bindString(3,modelID);
        stmt.bindString(4,originID);
        stmt.bindString(5,labelPath);
        stmt.bindString(6,dataPath);
        stmt.bindString(7, params);
        stmt.bindLong(8,score);
        stmt.bindString(9,description);
        stmt.bindLong(10,System.currentTimeMillis());
        stmt.executeInsert();
        } finally {
            // The statement is closed in finally even when binding or the insert throws.
            stmt.close();
        }
    }
}
