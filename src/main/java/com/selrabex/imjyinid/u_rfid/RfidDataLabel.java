/*
 * Holds one stored RFID data label and moves it to and from the tblHunanData table. load fills an
 * instance from a cursor row, saveDB writes it back with replace, and findFromDB returns the first
 * row with a given code. String values are quoted by escapeSql before they go into the SQL text.
 */
package com.selrabex.imjyinid.u_rfid;

import android.database.Cursor;

import com.selrabex.imjlib.dialog.JSForm;
import com.selrabex.imjlib.imjdb.IMJSQLite;

import java.util.ArrayList;
import java.util.List;

class RfidDataLabel {
    public String uuid;
    public int    m_index;
    public String m_code;
    public String m_text1;
    public String m_text2;
    public  boolean selected;
    public static final String TABLE_NAME = "tblHunanData";

    /**
     * Reads columns by position, so the cursor must list uuid, index, code, text1 and text2 in
     * that order; selection always starts cleared.
     */
    public void load(Cursor cs){
        uuid = cs.getString(0);
        m_index = cs.getInt(1);
        m_code = cs.getString(2);
        m_text1 = cs.getString(3);
        m_text2 = cs.getString(4);
        selected = false;
    }

    public void saveDB(){

        // Replace into swaps out any row that clashes on a unique key; double quotes inside values
        // are doubled, e.g. a"b becomes a""b.
        String s_sql = "replace into " + TABLE_NAME + " (uuid,id,text1,text2,code) values(\"" + escapeSql(uuid, '"') + "\","
                + m_index +",\""+ escapeSql(m_text1, '"')+"\",\"" + escapeSql(m_text2, '"')+"\",\"" + escapeSql(m_code, '"')+"\")";

        IMJSQLite.getMDB().execSQL(s_sql);
    }

    public String toString(){
        return m_code + "," + m_text1 + "," + m_text2;
    }

    public static RfidDataLabel findFromDB(String code){
        String sql = "select * from tblHunanData where code='"+escapeSql(code, '\'')+"'";
        IMJSQLite mDB = IMJSQLite.getInstance();
        Cursor cs = mDB.getBySql(sql);
        RfidDataLabel model = null;
        // Only the first match is loaded; when nothing matches, null is returned.
        while (cs.moveToNext()) {
            model = new RfidDataLabel();
            model.load(cs);
            break;
        }
        cs.close();
        return model;
    }

    // 转义SQL字符串字面量中的引号，null原样返回
    static String escapeSql(String value, char quote){
        if (value == null) return null;
        String q = String.valueOf(quote);
        // Doubles each quote, e.g. O'Neil with ' gives O''Neil.
        return value.replace(q, q + q);
    }

    public int getIndex(){return m_index;}

    public String getData(){
        return m_text1+"/"+m_text2;
    }

    public List<JSForm.JSARGS> getJSArgs() {
        List<JSForm.JSARGS> args = new ArrayList<>();
        args.add(new JSForm.JSARGS("文本1", "TEXT1", m_text1));
        args.add(new JSForm.JSARGS("文本2", "TEXT2", m_text2));
        // TEXT1, TEXT2 and CODE are the keys the edit dialog's results are matched on.
        args.add(new JSForm.JSARGS("编码", "CODE", m_code));
        return args;
    }

}
