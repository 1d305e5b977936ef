/*
 * Collects field/value pairs for one table row and renders them as INSERT, REPLACE or UPDATE text
 * with every value quoted inline. The uuid is kept apart from the other fields, because it leads
 * the insert column list and forms the WHERE key of the update. Set the table and fields first,
 * then call one of the get*Sql methods.
 */
package com.selrabex.imjlib.imjdb;

import java.util.ArrayList;

public class Csql {
    private String tbl;
    private String uuid;
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayList<String> vals = new ArrayList<String>();

    public Csql() {

    }

    public void settbl(String atbl) {
        this.tbl = atbl;
    }

    public void setuuid(String auuid) {
        this.uuid = auuid;
    }

    public void addfv(String fld, String val) {
        // Adding "uuid" as a field sets the key instead, so it never shows up twice in the column
        // list.
        if (fld.equals("uuid")) {
            this.uuid = val;
        } else {
            names.add(fld);
            vals.add(val);
        }
    }

    public String getAddSql() {
        String tmpsql = "";

        String tmname = "uuid";
        String tmval = quote(this.uuid);

        int ii = names.size();
        // With no fields other than uuid, the result is "" and no statement is built, even when a
        // uuid is set.
        if (ii > 0) {
            for (int i = 0; i < ii; i++) {
                tmname += "," + names.get(i);
                tmval += "," + quote(vals.get(i));
            }
            tmpsql = "insert into " + tbl + "(" + tmname + ") values(" + tmval + ")";
        }
        return tmpsql;
    }

    public String getReplaceSql() {
        String tmpsql = "";
        String tmname = "uuid";
        String tmval = quote(this.uuid);

        int ii = names.size();
        if (ii > 0) {
            for (int i = 0; i < ii; i++) {
                tmname += "," + names.get(i);
                tmval += "," + quote(vals.get(i));
            }
            // SQLite's REPLACE deletes any row that conflicts on a unique key before it inserts,
            // so the row is fully overwritten rather than merged.
            tmpsql = "replace into " + tbl + "(" + tmname + ") values(" + tmval + ")";
        }
        return tmpsql;
    }

    public String getUpdSql() {
        String tmpsql = "";
        int ii = names.size();
        if (ii > 0) {
            tmpsql = "update " + tbl + " set " + names.get(0) + "=" + quote(vals.get(0));
            for (int i = 1; i < ii; i++) {
                tmpsql += "," + names.get(i) + "=" + quote(vals.get(i));
            }
            // A uuid that was never set is quoted as 'null' here, through String.valueOf.
            tmpsql += " where uuid=" + quote(this.uuid);
        }
        return tmpsql;
    }

    private static String quote(String val) {
        // Single quotes are doubled, so it's becomes 'it''s', and a null value becomes the text
        // 'null'.
        return "'" + String.valueOf(val).replace("'", "''") + "'";
    }
}
