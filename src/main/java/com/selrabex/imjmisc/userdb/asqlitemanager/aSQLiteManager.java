/*
 * Works as a two-level browser over one ListView: while no database is open, m_items lists
 * database files with m_files holding the matching File at the same index; once a database is
 * opened, the same list is refilled with its table names. A click on an item either opens that
 * database or shows the table's rows, and the up button closes the database and returns to the
 * file list. The open SQLiteDatabase is the shared state: every query and statement from the SQL
 * box runs on it, and it is closed whenever the file list is rebuilt or the screen is destroyed.
 */
package com.selrabex.imjmisc.userdb.asqlitemanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库管理: the app's own SQLite databases, their tables and rows; a statement typed in runs on
 * the open database (a query shows its rows, anything else is executed, e.g. to import rows).
 */
public class aSQLiteManager extends IMJTitleActivity implements View.OnClickListener {
    /**
     * Caps only the lines written out; the total shown at the end still counts every row of the
     * result.
     */
    private static final int MAX_ROWS = 200;

    private ListView lv_items;
    private TextView tv_path;
    private EditText ed_sql;
    private TextView tv_result;
    /**
     * Backing list of m_adapter, so it must be changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<String> m_items = new ArrayList<>();
    private final List<File> m_files = new ArrayList<>();
    private ArrayAdapter<String> m_adapter;
    /**
     * Null means the list shows database files; non-null means it shows the tables of m_dbName.
     */
    private SQLiteDatabase m_db;
    private String m_dbName;

    @Override
    protected int getLayoutId() {
        return R.layout.misc_activity_sqlite_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome(R.string.misc_sqlite_title);

        tv_path = findViewById(R.id.tv_path);
        ed_sql = findViewById(R.id.ed_sql);
        tv_result = findViewById(R.id.tv_result);
        findViewById(R.id.btn_run).setOnClickListener(this);
        findViewById(R.id.btn_up).setOnClickListener(this);
        lv_items = findViewById(R.id.lv_items);
        m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, m_items);
        lv_items.setAdapter(m_adapter);
        // In table mode the name is quoted as an identifier with embedded quotes doubled, e.g.
        // my"t becomes "my""t", so odd table names still select.
        lv_items.setOnItemClickListener((parent, view, position, id) -> {
            String name = m_items.get(position);
            if (m_db == null)
                openDatabase(m_files.get(position));
            else
                showRows("SELECT * FROM \"" + name.replace("\"", "\"\"") + "\"", null);
        });
        showDatabases();
    }

    @Override
    protected void onDestroy() {
        closeDatabase();
        super.onDestroy();
    }

    private void showDatabases() {
        // Closing first switches back to file mode, which the item click relies on before indexing
        // m_files.
        closeDatabase();
        m_items.clear();
        m_files.clear();
        // the app's database folder (labels, data tables), then the databases of its own dir
        File[] dirs = {new File(IMJConfig.getDatabasePath()), getDatabasePath("x").getParentFile()};
        for (File dir : dirs) {
            // list() gives null for a missing or unreadable directory, which is skipped.
            String[] names = dir.list();
            if (names == null)
                continue;
            Arrays.sort(names);
            for (String name : names) {
                File f = new File(dir, name);
                // Subdirectories and SQLite's rollback-journal, WAL and shared-memory side files
                // are left out, so only database files are offered.
                if (f.isFile() && !name.endsWith("-journal") && !name.endsWith("-wal") && !name.endsWith("-shm")) {
                    m_items.add(name);
                    m_files.add(f);
                }
            }
        }
        tv_path.setText(IMJConfig.getDatabasePath());
        m_adapter.notifyDataSetChanged();
    }

    private void openDatabase(File file) {
        try {
            // Opens read-write without the create flag, so a file that has vanished fails instead
            // of being recreated empty; the empty lambda is a database error handler that does
            // nothing.
            m_db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE, db -> { });
            m_dbName = file.getName();
            showTables();
        } catch (Exception ex) {
            // If the open succeeded but listing the tables threw, this closes that handle again;
            // the message is set afterwards so the rebuilt list doesn't hide it.
            showDatabases();
            tv_result.setText(ex.getMessage());
        }
    }

    private void showTables() {
        m_items.clear();
        // Only entries of type table are listed; views and indexes are not.
        Cursor cur = m_db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"});
        while (cur.moveToNext())
            m_items.add(cur.getString(0));
        cur.close();
        tv_path.setText(m_dbName);
        m_adapter.notifyDataSetChanged();
    }

    private void closeDatabase() {
        if (m_db != null) {
            m_db.close();
            m_db = null;
        }
    }

    /**
     * Shows up to MAX_ROWS rows, one line each, columns split by " | ", the column names first.
     */
    private void showRows(String sql, String[] args) {
        StringBuilder sb = new StringBuilder();
        Cursor cur = m_db.rawQuery(sql, args);
        try {
            sb.append(String.join(" | ", cur.getColumnNames())).append('\n');
            int rows = 0;
            while (rows < MAX_ROWS && cur.moveToNext()) {
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    if (i > 0) sb.append(" | ");
                    // BLOB columns are shown as a placeholder rather than read as text.
                    sb.append(cur.getType(i) == Cursor.FIELD_TYPE_BLOB ? "[BLOB]" : cur.getString(i));
                }
                sb.append('\n');
                rows++;
            }
            // getCount covers the whole result, e.g. a 500-row table prints 200 lines and reports
            // 500.
            sb.append(getString(R.string.misc_sqlite_rows, cur.getCount()));
        } finally {
            cur.close();
        }
        tv_result.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_up) {
            showDatabases();
            return;
        }

        String sql = ed_sql.getText().toString().trim();
        // Without an open database there is nothing to run on, so this check comes before the
        // empty-statement one.
        if (m_db == null) {
            IMJToast.show(getString(R.string.misc_sqlite_nodb));
            return;
        }
        if (sql.isEmpty()) {
            IMJToast.show(getString(R.string.misc_sqlite_nosql));
            return;
        }
        try {
            String verb = sql.split("\\s+")[0].toUpperCase();
            if (verb.equals("SELECT") || verb.equals("PRAGMA") || verb.equals("WITH")) {
                showRows(sql, null);
            } else {
                m_db.execSQL(sql);
                tv_result.setText(getString(R.string.misc_sqlite_done));
                // Refreshes the table list because the statement may have created, dropped or
                // renamed tables.
                showTables();
            }
        } catch (Exception ex) {
            // SQL errors from either path land in the result view instead of ending the screen.
            tv_result.setText(ex.getMessage());
        }
    }
}
