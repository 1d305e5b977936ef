package com.selrabex.imjlib.imjdb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses and changes an open database: its tables, their columns and rows, and statements typed
 * by the user. A statement that SQLite rejects is shown to the user, not thrown.
 */
public class Cdatabase {
    private final SQLiteDatabase m_db;
    private final String m_path;
    private final Context m_context;

    public Cdatabase(SQLiteDatabase db, String path, Context context) {
        m_db = db;
        m_path = path;
        m_context = context;
    }

    public String getPath() {
        return m_path;
    }

    /**
     * The user's tables by name; SQLite's and Android's own tables are left out.
     */
    public List<String> getTables() {
        List<String> tables = new ArrayList<>();
        try (Cursor cur = m_db.rawQuery("select name from sqlite_master where type=? and name not like ? and name<>? order by name",
                new String[]{"table", "sqlite_%", "android_metadata"})) {
            while (cur.moveToNext()) {
                tables.add(cur.getString(0));
            }
        }
        return tables;
    }

    public List<CdbField> getFields(String table) {
        List<CdbField> fields = new ArrayList<>();
        try (Cursor cur = m_db.rawQuery("pragma table_info(" + quoteName(table) + ")", null)) {
            while (cur.moveToNext()) {
                CdbField f = new CdbField();
                f.name = cur.getString(cur.getColumnIndexOrThrow("name"));
                f.type = cur.getString(cur.getColumnIndexOrThrow("type"));
                f.notNull = cur.getInt(cur.getColumnIndexOrThrow("notnull")) != 0;
                f.defaultValue = cur.getString(cur.getColumnIndexOrThrow("dflt_value"));
                f.primaryKey = cur.getInt(cur.getColumnIndexOrThrow("pk")) != 0;
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Up to limit rows of the table from row offset, each as its column values in text. With
     * withNames the first entry holds the column names.
     */
    public List<String[]> getTableData(String table, int offset, int limit, boolean withNames) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor cur = m_db.rawQuery("select * from " + quoteName(table) + " limit ? offset ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)})) {
            if (withNames) {
                rows.add(cur.getColumnNames());
            }
            int n = cur.getColumnCount();
            while (cur.moveToNext()) {
                String[] row = new String[n];
                for (int i = 0; i < n; i++) {
                    row[i] = cur.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public void executeStatement(String sql) {
        try {
            m_db.execSQL(sql);
        } catch (SQLException e) {
            Toast.makeText(m_context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private static String quoteName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
