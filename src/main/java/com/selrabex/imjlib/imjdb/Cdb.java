/*
 * Helpers that turn query results into JSON, read typed column values by name with defaults, build
 * WHERE clauses and work out the next ID for a prefix. Each method is static and stands alone. The
 * caller keeps ownership of any cursor it passes in, while NextID opens and closes its own.
 */
package com.selrabex.imjlib.imjdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrabex.imjlib.common.IMJString;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库工具类，目的让代码更精练
 *
 */
public class Cdb {
    /**
     * 把cursor变成JSONArray对象
     *
     * @param ExLst ExLst是不导出的列，是个list，如果为null，表示导出全部列，否则是不导出的，如果是空list，表示不含不导出
     */
    public static JSONArray CrtoJson(Cursor Cr, List<String> ExLst) {

        // Every row gets its own JSONObject, and a row whose fields are all skipped still adds an
        // empty object, so the array length always equals the cursor's row count.
        int colc = Cr.getColumnCount();

        boolean hasnext = Cr.moveToFirst();
        JSONArray rows = new JSONArray();
        JSONObject row;
        String fldn, fv;
        while (hasnext) {
            row = new JSONObject();
            for (int i = 0; i < colc; i++) {
                fv = Cr.getString(i);
                fldn = Cr.getColumnName(i);
                if (ExLst != null && ExLst.contains(fldn)) {
                    continue;
                }

                // Null, empty and literal "null" values, and any column whose name starts with "_"
                // (such as _id), are left out even when ExLst is null.
                if (fv == null || fv.equals("null") || fv.equals("") || fldn.startsWith("_")) {
                    continue;
                }
                // A JSONException from put leaves just that field out of the row.
                try {
                    row.put(fldn, fv);
                } catch (JSONException e) {
                }
            }
            rows.put(row);
            hasnext = Cr.moveToNext();
        }
        return rows;
    }

    public static String getString(Cursor Cr, String fldname) {
        int idx = Cr.getColumnIndex(fldname);
        // Both a missing column and a SQL NULL give "", so callers never get null.
        String ret = "";
        if (idx >= 0) {
            String _v = Cr.getString(idx);
            if (_v == null)
                _v = "";
            ret = _v;
        }

        return ret;
    }

    public static int getInt(Cursor Cr, String fldname) {
        int idx = Cr.getColumnIndex(fldname);
        // A missing column gives 0; a NULL in a present column is read by Cursor.getInt.
        int ret = 0;
        if (idx >= 0) {
            ret = Cr.getInt(idx);
        }

        return ret;
    }

    public static long getLong(Cursor Cr, String fldname) {
        int idx = Cr.getColumnIndex(fldname);
        long ret = 0;
        if (idx >= 0) {
            ret = Cr.getLong(idx);
        }

        return ret;
    }

    public static String mkwhere(String cond) {
        return mkwhere(null, cond);
    }

    /**
     * The first condition gets " where " and later ones " and "; for example, mkwhere(null, "a=1")
     * gives " where a=1", and passing that back with "b=2" gives " where a=1 and b=2". An empty or
     * null cond returns wh unchanged.
     */
    public static String mkwhere(String wh, String cond) {
        if (wh == null) {
            wh = "";
        }
        if (cond != null && !cond.equals("")) {
            if (wh.equals("")) {
                wh += " where " + cond;
            } else {
                wh += " and " + cond;
            }
        }
        return wh;
    }

    public static String NextID(SQLiteDatabase aMDB, String tblname, String idname, String TMEid) {
        String ID = TMEid + "0001";
        // max() over no matching rows still returns one row holding NULL. So with TMEid "A" and no
        // IDs starting with "A", the result stays "A0001".
        Cursor c = aMDB.query(tblname,
                new String[]{"max(" + idname + ")"},
                idname + " like ?",
                new String[]{TMEid + "%"}, null, null, null, null);

        if (c.moveToNext()) {
            String _maxid = c.getString(0);
            if (_maxid != null) {
                ID = IMJString.NextID(_maxid);
            }
        }
        c.close();
        return ID;
    }
}
