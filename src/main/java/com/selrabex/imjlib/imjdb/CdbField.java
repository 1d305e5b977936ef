package com.selrabex.imjlib.imjdb;

/**
 * A column of a table as SQLite describes it (PRAGMA table_info).
 */
public class CdbField {
    public String name;
    public String type;
    public boolean notNull;
    public String defaultValue;
    public boolean primaryKey;
}
