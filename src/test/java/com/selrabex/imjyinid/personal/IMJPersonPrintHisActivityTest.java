/*
 * Checks print history from start to finish. A print from the home screen goes to a printer
 * reached through a BluetoothPrinterLink. The personal centre's history list must then hold one
 * row more than the tblprinthis table had before the print. Tapping that row opens a preview, and
 * its edit button loads the same model id into the label editor. Last, the save-print-history
 * setting is switched off, and a second print must leave the table's row count unchanged.
 */
package com.selrabex.imjyinid.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.ProcessMemoryShadow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanPrintRecord;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.ui.IMJEditorPrintReviewActivity;
import com.selrabex.imjyinid.ui.LabelEditActivity;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Print history: a label printed from home is listed in the personal centre and opens again in the editor. */
@RunWith(RobolectricTestRunner.class)
public class IMJPersonPrintHisActivityTest {
    /**
     * A field rather than a local, so tearDown can close it even when an assertion fails partway
     * through; it is still null if the test stopped before the link was installed.
     */
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        // The print processor comes from a static accessor, so a connection left open would
        // outlast this test; it is closed before the link it runs over.
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
        AppFlow.closeAll();
    }

    @Test
    public void aPrintedLabelIsInTheHistoryAndOpensInTheEditor() throws Exception {
        MainActivity main = DataFlow.startApp();
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(
                new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        // The row count is taken first so the checks hold whatever rows already exist; both later
        // checks compare against before + 1.
        long before = DatabaseUtils.queryNumEntries(IMJSQLite.getMDB(), "tblprinthis");
        main.findViewById(R.id.iv_printer).performClick();
        // Printing runs asynchronously, so this waits up to 60000 ms for the link's printer to
        // record exactly one page.
        assertTrue(DataFlow.until(() -> link.printer.pages().size() == 1, 60000));

        main.findViewById(R.id.iv_person).performClick();
        Activity person = AppFlow.follow();
        person.findViewById(R.id.tv_printhis).performClick();
        IMJPersonPrintHisActivity history = (IMJPersonPrintHisActivity) AppFlow.follow();
        ListView list = history.findViewById(R.id.lv_myfiles_swipe);
        assertEquals(before + 1, list.getAdapter().getCount());
        AppFlow.screenshot(history, "print_history");
        // The test relies on the first adapter item being the print just made; its model id is
        // what the editor must show later.
        String modelId = ((BeanPrintRecord) list.getAdapter().getItem(0)).modelid;

        list.performItemClick(list.getChildAt(0), 0, 0);
        IMJEditorPrintReviewActivity review = (IMJEditorPrintReviewActivity) AppFlow.follow();
        AppFlow.screenshot(review, "print_review");
        assertNotNull(((ImageView) review.findViewById(R.id.printviewlabelimage)).getDrawable());
        review.findViewById(R.id.ll_Edit).performClick();
        LabelEditActivity editor = (LabelEditActivity) AppFlow.follow();
        assertEquals(modelId, editor.m_labelview.m_lb.ModelId);

        // settings: print history off; the next print adds no row
        person.findViewById(R.id.tv_config).performClick();
        // One click flips the save-history box; the test relies on it starting checked, so that
        // this click turns history off.
        AppFlow.follow().findViewById(R.id.chksaveprinthis).performClick();
        main.findViewById(R.id.iv_printer).performClick();
        assertTrue(DataFlow.until(() -> link.printer.pages().size() == 2, 60000));
        // The second page arrived (pages now 2), yet the table still holds only before + 1 rows,
        // so this print was not recorded.
        assertEquals(before + 1, DatabaseUtils.queryNumEntries(IMJSQLite.getMDB(), "tblprinthis"));
    }
}
