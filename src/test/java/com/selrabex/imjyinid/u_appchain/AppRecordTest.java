/*
 * Drives an item's record page in Robolectric. The first test adds three records through the value
 * dialogs, edits one and deletes the last, then exports the list and prints on a Bluetooth printer
 * link opened for the test. The second test edits a record after its table gains a column. The
 * open screens, the print procedure's connection and the link are released after each test.
 */
package com.selrabex.imjyinid.u_appchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * An item's records on its record page: added, browsed, edited, deleted, exported and printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecordTest {
    /**
     * Installed only by the first test, so it stays null in the test that prints nothing, and
     * tearDown closes it only when set.
     */
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        // Screens close first, then the print procedure, which is reached through a static call
        // and is closed only if still connected.
        ChainFlow.close();
        if (IMJEditorPrintHelper.getPrintProc().isConnected()) IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null) link.close();
    }

    /** the newest dialog's first value, typed in */
    private static void firstValue(String value) {
        // The dialog is taken before the click below, because that click opens a text-input dialog
        // that becomes the latest one; ChainFlow.type fills and confirms that dialog, and the
        // final confirm belongs to this first dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView fields = d.findViewById(R.id.listvw);
        fields.getChildAt(0).findViewById(R.id.tv_value).performClick();
        ChainFlow.type(value);
        d.findViewById(R.id.btnConfirm).performClick();
        AppFlow.idle(100);
    }

    @Test
    public void recordsAreAddedEditedDeletedExportedAndPrinted() throws Exception {
        Activity item = AppItemTest.item("B区标签");
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        // openPrinter must report IsOK with the same name and address the link was installed with,
        // or the print steps below have no printer to reach.
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        View page = ChainFlow.page(item);
        TextView pos = page.findViewById(R.id.tv_pos);
        // Each pass opens a new record and types its first value, giving three records A-1, A-2
        // and A-3, so the position reads 3[0]/3.
        for (String v : new String[]{"A-1", "A-2", "A-3"}) {
            page.findViewById(R.id.btn_newer).performClick();
            AppFlow.idle(100);
            firstValue(v);
        }
        assertEquals("3[0]/3", pos.getText().toString());

        // the last record is shown and edited
        ListView rows = page.findViewById(R.id.lv_datasource);
        // Position 2 is the third row, the A-3 record; the long-click opens the row's menu, whose
        // edit button leads to the same value dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit).performClick();
        AppFlow.idle(100);
        firstValue("B-3");
        // The edit shows up through the main looper, so until polls for up to 3 s for A-3 to leave
        // the shown rows.
        assertTrue(ChainFlow.until(() -> ChainFlow.row(rows, "A-3") == null, 3000));
        assertNotNull(ChainFlow.row(rows, "B-3"));
        // The last record, B-3, is selected before deleting, so the position's last figure falls
        // from 3 to 2 while 3[0] stays.
        page.findViewById(R.id.btn_last).performClick();
        page.findViewById(R.id.btn_delete).performClick();
        assertEquals("3[0]/2", pos.getText().toString());
        assertTrue(ChainFlow.until(() -> ChainFlow.row(rows, "B-3") == null, 3000));
        AppFlow.screenshot(item, "appchain-records");

        page.findViewById(R.id.btn_export).performClick();
        Intent share = AppFlow.nextIntent();
        // Either a chooser or a plain send intent counts as an export; the intent's text is the
        // failure message.
        assertTrue(share.toString(), share.getAction().equals(Intent.ACTION_CHOOSER) || share.getAction().equals(Intent.ACTION_SEND));

        page.findViewById(R.id.btn_print).performClick();
        // Each print moves the bracketed figure on by one and adds one page to the link: 3[0]/2
        // becomes 2[1]/2, then 3[2]/2, with up to 15 s allowed each time.
        assertTrue(ChainFlow.until(() -> "2[1]/2".equals(pos.getText().toString()), 15000));
        assertEquals(1, link.printer.pages().size());
        // the last record prints too
        page.findViewById(R.id.btn_print).performClick();
        assertTrue(ChainFlow.until(() -> "3[2]/2".equals(pos.getText().toString()), 15000));
        assertEquals(2, link.printer.pages().size());
        // the print position is past the last record: the app says so and prints nothing
        AppFlow.clickAndAnswer(page.findViewById(R.id.btn_print), R.id.tv_ok);
        assertEquals(2, link.printer.pages().size());
    }

    /** a record made before the table got another column is edited */
    @Test
    public void recordMadeBeforeANewColumnIsEdited() {
        Activity item = AppItemTest.item("C区标签");
        View page = ChainFlow.page(item);
        page.findViewById(R.id.btn_newer).performClick();
        AppFlow.idle(100);
        firstValue("A-1");
        // The settings page's table dialog gains a column through btnAdd and is confirmed, then
        // the view page is shown again with A-1 stored under the old columns.
        page.findViewById(R.id.btn_gosetting).performClick();
        AppFlow.idle(100);
        View setting = ChainFlow.page(item);
        setting.findViewById(R.id.iv_dbconfig).performClick();
        Dialog table = ShadowDialog.getLatestDialog();
        table.findViewById(R.id.btnAdd).performClick();
        table.findViewById(R.id.btnConfirm).performClick();
        setting.findViewById(R.id.btn_goview).performClick();
        AppFlow.idle(100);

        ListView rows = page.findViewById(R.id.lv_datasource);
        // Row 0 is A-1, the only record, saved before the column existed; editing it to B-1 must
        // still show the new value within 3 s.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit).performClick();
        AppFlow.idle(100);
        firstValue("B-1");
        assertTrue(ChainFlow.until(() -> ChainFlow.row(rows, "B-1") != null, 3000));
    }
}
