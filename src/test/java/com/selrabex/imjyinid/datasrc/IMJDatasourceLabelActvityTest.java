/*
 * Exercises the data source screen on its own. One test reads an XML data file as a table and
 * deletes it, and another imports a spreadsheet from device storage through the file picker. Both
 * tests start from a new label and open the screen with DataSourceBatchPrintTest's helpers. The
 * second test delivers the picker's result by hand, pausing and resuming the data source screen
 * around it.
 */
package com.selrabex.imjyinid.datasrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.bean.DataRow;
import androidx.test.platform.app.InstrumentationRegistry;

import com.hzc.widget.picker.file.FilePickerActivity;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The data source screen: its files, the table of the chosen one, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class IMJDatasourceLabelActvityTest {

    @After
    public void close() {
        AppFlow.closeAll();
    }

    @Test
    public void anXmlDataFileIsShownAsATableAndCanBeDeleted() throws Exception {
        LabelEditActivity editor = DataSourceBatchPrintTest.newLabel();
        File xml = new File(IMJConfig.getDataPath(""), "staff.xml");
        try (FileOutputStream out = new FileOutputStream(xml)) {
            // Each Print element is one row, and its child elements are the columns in the order
            // written: name, then room.
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>"
                    + "<Print><name>Li Lei</name><room>A-101</room></Print>"
                    + "<Print><name>Han Meimei</name><room>B-202</room></Print></Data>").getBytes(StandardCharsets.UTF_8));
        }

        IMJDatasourceLabelActvity ds = DataSourceBatchPrintTest.openDataSource(editor, "staff.xml");
        ListView rows = ds.findViewById(R.id.datasource_list);
        assertEquals(2, rows.getAdapter().getCount());
        // Column 1 of row 1 is the second record's room.
        assertEquals("B-202", ((DataRow) rows.getAdapter().getItem(1)).get(1));
        LinearLayout header = ds.findViewById(R.id.datasource_header).findViewById(R.id.mhsbody);
        assertEquals("room", ((TextView) header.getChildAt(1)).getText().toString());
        AppFlow.screenshot(ds, "datasource_xml");

        ds.findViewById(R.id.iv_delete).performClick();
        // Delete asks first, and the positive button confirms.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertFalse(xml.exists());
        assertTrue(ds.isFinishing());
        // After the file is deleted, the screen ends with a result whose uri extra is an empty
        // string.
        assertEquals("", shadowOf(ds).getResultIntent().getStringExtra("uri"));
    }

    @Test
    public void aSpreadsheetPickedOnTheDeviceBecomesTheDataSource() throws Exception {
        LabelEditActivity editor = DataSourceBatchPrintTest.newLabel();
        // The sheet is put outside the app's data path, under Download on external storage, where
        // the picker can browse to it.
        File xls = DataFlow.sheet(new HSSFWorkbook(), new File(Environment.getExternalStorageDirectory(), "Download/parts.xls"),
                new String[][]{{"part", "qty"}, {"bolt", "40"}, {"nut", "55"}, {"washer", "70"}});
        // No data file has this name, so the screen opens with nothing chosen.
        IMJDatasourceLabelActvity ds = DataSourceBatchPrintTest.openDataSource(editor, "none");
        ds.findViewById(R.id.iv_delete).performClick();     // no file chosen: nothing to delete
        assertEquals(ds.getString(R.string.delete_file_tip), ShadowToast.getTextOfLatestToast());

        ds.findViewById(R.id.iv_import).performClick();
        // The import dialog's local option starts FilePickerActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ib_local).performClick();
        FilePickerActivity picker = (FilePickerActivity) AppFlow.follow();
        ListView files = picker.findViewById(R.id.lv_file_picker);
        // Picker items are plain names, and directories end with a slash. The first pass enters
        // Download, and the second picks the file from the reloaded list.
        for (int i = 0; i < files.getCount(); i++) {
            if ("Download/".equals(files.getItemAtPosition(i))) files.performItemClick(null, i, i);
        }
        for (int i = 0; i < files.getCount(); i++) {
            if ("parts.xls".equals(files.getItemAtPosition(i))) files.performItemClick(null, i, i);
        }
        assertTrue(picker.isFinishing());
        // The result is delivered in Android's order: the caller is paused, gets the picker's
        // result code and intent, and is then resumed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(ds);
        shadowOf(ds).receiveResult(shadowOf(ds).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ds);
        AppFlow.idle(100);

        // The screen shows the chosen file's full path and its three data rows, with the header
        // left out.
        assertEquals(xls.getPath(), ((TextView) ds.findViewById(R.id.tv_datasource)).getText().toString());
        assertEquals(3, ((ListView) ds.findViewById(R.id.datasource_list)).getAdapter().getCount());
    }
}
