/*
 * Tests an app's own database in Robolectric. Through the app's database screen, a table is added,
 * given a column and loaded from an .xls sheet written to device storage. Separately, a record is
 * saved into a version-7 database file built by hand, and the test checks that no second row
 * appears. ChainFlow.close in tearDown ends the screens each test opened.
 */
package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.bean.DataColumn;
import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJExcel;
import com.selrabex.imjyinid.u_appchain.data.UserAppDataMngActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An app's own database, from the app's page: a table is added, given a column, and filled from a
 * spreadsheet on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAppDataMngTest {
    @After
    public void tearDown() {
        ChainFlow.close();
    }

    /** a spreadsheet of two goods on the device */
    static void sheet(File file) {
        // Two columns and two rows give the import a known size, which the asserts after loading
        // check as two records and two fields.
        DataTable dt = new DataTable();
        dt.setColumns(Arrays.asList(new DataColumn("goods"), new DataColumn("qty")));
        dt.setdata(new ArrayList<>());
        for (String[] r : new String[][]{{"螺丝", "40"}, {"螺母", "25"}}) {
            DataRow row = new DataRow();
            row.data.addAll(Arrays.asList(r));
            dt.getdata().add(row);
        }
        IMJExcel.saveDataTableToXls(dt, file.getPath());
    }

    @Test
    public void tableIsAddedGivenAColumnAndFilledFromASheet() {
        Activity apps = AppChainTest.apps("数据链");
        apps.findViewById(R.id.iv_newer).performClick();
        Activity app = ChainFlow.next();
        ((TextView) app.findViewById(R.id.ed_projectname)).setText("库存");
        app.findViewById(R.id.btn_save).performClick();
        TextView appId = app.findViewById(R.id.ed_projectid);
        // 999999 is the id shown before the save completes; up to 5 s is allowed for the saved
        // app's id to replace it.
        assertTrue(ChainFlow.until(() -> !"999999".equals(appId.getText().toString()), 5000));
        app.findViewById(R.id.toappdbmng).performClick();
        Activity db = ChainFlow.next();
        assertTrue(db instanceof UserAppDataMngActivity);
        ListView tables = db.findViewById(R.id.lv_tables);
        ListView fields = db.findViewById(R.id.lv_fields);
        // a column needs a table picked first
        db.findViewById(R.id.img_addfield).performClick();
        assertEquals(null, fields.getAdapter());

        int before = tables.getCount();
        db.findViewById(R.id.img_addtable).performClick();
        assertEquals(before + 1, tables.getCount());
        int t = 0;
        while (!tables.getItemAtPosition(t).toString().contains("app_001")) t++;
        tables.performItemClick(null, t, t);
        db.findViewById(R.id.img_addfield).performClick();
        assertEquals(2, fields.getCount());

        sheet(new File(Environment.getExternalStorageDirectory(), "goods.xls"));
        // The long-click opens the table's dialog; ib_path opens the file picker, pick chooses
        // goods.xls and hands the result back to db, and iv_loadin imports the file.
        tables.getOnItemLongClickListener().onItemLongClick(tables, null, t, t);
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_path).performClick();
        ChainFlow.pick(db, "goods.xls");
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_loadin).performClick();
        // Clicking the table again reloads its records: the sheet's two rows, with the field count
        // still 2.
        tables.performItemClick(null, t, t);
        assertEquals(2, ((ListView) db.findViewById(R.id.lv_records)).getCount());
        assertEquals(2, fields.getCount());
        AppFlow.idle(100);
        AppFlow.screenshot(db, "appchain-appdb");
    }

    @Test
    public void aRecordSavedAgainInAVersion7DatabaseKeepsOneRow() {
        ChainFlow.home();
        // an app's database as the app wrote it before rowuuid (version 7), with one goods row
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v7.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // In the old schema, tbldata keeps each row as JSON text under its table name and has no
        // rowuuid column, while tblparam has a unique (tblname, paramname) index.
        old.execSQL("create table tbldata (_id integer primary key autoincrement,tblname varchar(20),jsontext varchar(2048))");
        old.execSQL("create table tblparam (tblname varchar(20),paramname varchar(100),paramval varchar(100))");
        old.execSQL("create Unique Index tblParam_idx1 on tblparam(tblname,paramname)");
        old.execSQL("insert into tbldata (tblname,jsontext) values ('goods','{}')");
        // Version 7 marks the file as written by that old schema.
        old.setVersion(7);
        old.close();

        DataTable dt = new DataTable();
        dt.setDB(file.getPath(), "goods", 0);
        dt.setdata(new ArrayList<>(Arrays.asList(new DataRow("1"))));
        // Saving record 0 of goods must update the one existing row, so tbldata still counts 1
        // afterwards.
        dt.saveRecordToDB(0);
        // The file is opened read-only for the count, and try-with-resources closes it afterwards.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "tbldata"));
        }
    }
}
