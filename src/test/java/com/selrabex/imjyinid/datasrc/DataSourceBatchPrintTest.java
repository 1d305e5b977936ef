/*
 * Builds spreadsheets with Apache POI and picks them as a new label's data source through the
 * editor. It then checks the binding, row stepping, printing and saving.
 * IMJDatasourceLabelActvityTest shares newLabel and openDataSource. print connects a
 * BluetoothPrinterLink and runs the editor's and the preview's print buttons, and the captured
 * pages are read back with BarcodeDrawsTest.decode. tearDown ends any print job, closes the
 * printer and the link, and only then closes the app.
 */
package com.selrabex.imjyinid.datasrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.ui.IMJEditorPrintPreviewActivity;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.ProcessMemoryShadow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.DataFlow;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** A spreadsheet as a label's data source: chosen in the editor, stepped through, printed one label a row. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceBatchPrintTest {

    /** the app started as a new user does, then a new label from home */
    static LabelEditActivity newLabel() {
        main = DataFlow.startApp();
        return DataFlow.newLabel((MainActivity) main);
    }

    /** the editor's "batch" insert tool, then the data file tapped in the list of data files */
    static IMJDatasourceLabelActvity openDataSource(LabelEditActivity editor, String fileName) {
        // The tool is found by its view tag inside ll_inserttools, and the idle lets its click
        // start the data source screen.
        editor.findViewById(R.id.ll_inserttools).findViewWithTag("98").performClick();
        AppFlow.idle(100);
        IMJDatasourceLabelActvity ds = (IMJDatasourceLabelActvity) AppFlow.follow();
        ExpandableListView files = ds.findViewById(R.id.expandableListView);
        // Only group 0's children are searched, and every child whose textView1 equals fileName is
        // clicked. A name that matches no file leaves the screen with nothing chosen.
        for (int i = 0; i < files.getExpandableListAdapter().getChildrenCount(0); i++) {
            View row = files.getExpandableListAdapter().getChildView(0, i, false, null, files);
            if (fileName.equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) {
                // performItemClick needs the flat list position, so the child index is packed and
                // converted. For example, child 2 of an expanded group 0 sits at flat position 3,
                // after the group header.
                int flat = files.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i));
                files.performItemClick(row, flat, i);
            }
        }
        AppFlow.idle(100);
        return ds;
    }

    @Test
    public void eachRowOfTheSpreadsheetPrintsOneLabel() throws Exception {
        LabelEditActivity editor = newLabel();
        File xls = new File(IMJConfig.getDataPath(""), "fruit.xls");
        // One header row plus three data rows.
        DataFlow.sheet(new HSSFWorkbook(), xls, new String[][]{
                {"name", "code"}, {"Apple", "A1-001"}, {"Pear", "P2-002"}, {"Plum", "P3-003"}});

        IMJDatasourceLabelActvity ds = openDataSource(editor, "fruit.xls");
        // The table lists only the data rows: three, not four.
        assertEquals(3, ((ListView) ds.findViewById(R.id.datasource_list)).getAdapter().getCount());
        ((LinearLayout) ds.findViewById(R.id.datasource_cktext)).findViewWithTag("name").performClick();
        ((LinearLayout) ds.findViewById(R.id.datasource_ckb1)).findViewById(R.id.mhsbody).findViewWithTag("code").performClick();
        ds.findViewById(R.id.iv_confirm).performClick();
        assertTrue(ds.isFinishing());
        // receiveResult hands ds's result intent to the editor, paired with the intent the editor
        // started for a result.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(ds).getResultIntent());
        AppFlow.idle(100);

        // Element 0 is the text element bound to name, and its data holds the value of the current
        // row.
        ElementBase text = editor.m_labelview.m_lb.Elements.get(0);
        assertEquals(3, editor.m_labelview.m_lb.dataTable.rowCount());
        assertEquals("Apple", text.data);
        // ll_Next steps from the first row to the second: Apple, then Pear.
        editor.findViewById(R.id.ll_Next).performClick();
        assertEquals("Pear", text.data);

        print(editor);
        List<StandInPrinter.Page> pages = link.printer.pages();
        // Although the editor shows the second row, printing gives one page per row, in sheet
        // order, each barcode holding its row's code.
        assertEquals(3, pages.size());
        assertEquals("A1-001", BarcodeDrawsTest.decode(pages.get(0).bitmap));
        assertEquals("P2-002", BarcodeDrawsTest.decode(pages.get(1).bitmap));
        assertEquals("P3-003", BarcodeDrawsTest.decode(pages.get(2).bitmap));
    }

    @Test
    public void aSpreadsheetWithNoRowsPrintsOneLabel() throws Exception {
        LabelEditActivity editor = newLabel();
        // Only the header row, so there are zero data rows.
        DataFlow.sheet(new XSSFWorkbook(), new File(IMJConfig.getDataPath(""), "empty.xlsx"), new String[][]{{"name", "code"}});

        IMJDatasourceLabelActvity ds = openDataSource(editor, "empty.xlsx");
        assertEquals(0, ((ListView) ds.findViewById(R.id.datasource_list)).getAdapter().getCount());
        ((LinearLayout) ds.findViewById(R.id.datasource_ckb1)).findViewById(R.id.mhsbody).findViewWithTag("code").performClick();
        ds.findViewById(R.id.iv_confirm).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(ds).getResultIntent());
        AppFlow.idle(100);
        assertEquals(0, editor.m_labelview.m_lb.dataTable.rowCount());
        // With zero rows, Next is tapped anyway, and printing must still give exactly one page.
        editor.findViewById(R.id.ll_Next).performClick();

        print(editor);
        assertEquals(1, link.printer.pages().size());
    }

    /** a sheet with a column that has no name: the label with it saves, with its data */
    @Test
    public void aSpreadsheetWithAnUnnamedColumnSaves() throws Exception {
        LabelEditActivity editor = newLabel();
        // The middle header cell is empty, which puts the code column third.
        DataFlow.sheet(new HSSFWorkbook(), new File(IMJConfig.getDataPath(""), "gap.xls"), new String[][]{
                {"name", "", "code"}, {"Apple", "red", "A1-001"}});

        IMJDatasourceLabelActvity ds = openDataSource(editor, "gap.xls");
        ((LinearLayout) ds.findViewById(R.id.datasource_ckb1)).findViewById(R.id.mhsbody).findViewWithTag("code").performClick();
        ds.findViewById(R.id.iv_confirm).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(ds).getResultIntent());
        AppFlow.idle(100);
        // Saving writes the label's file. Its path is looked up by ModelId in the local model
        // database, and the file must hold the row's code.
        editor.findViewById(R.id.iv_save).performClick();
        AppFlow.idle(100);
        String path = com.selrabex.imjyinid.database.IMJModelLabelDBSqlite.GetModelInfoById(editor.m_labelview.m_lb.ModelId).localPath;
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8").contains("A1-001"));
    }

    /** the printer stand-in connected, then Print in the editor and Print in the preview */
    private void print(LabelEditActivity editor) throws InterruptedException {
        // Installs the printer link under a device name and address, then opens it through the
        // print helper, which must answer IsOK before printing starts.
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(
                new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        editor.findViewById(R.id.iv_printer).performClick();
        IMJEditorPrintPreviewActivity preview = (IMJEditorPrintPreviewActivity) AppFlow.follow();
        preview.findViewById(R.id.iv_printer).performClick();
        // Waits up to 60000 ms for at least one page and for the progress dialog to stop working.
        // The result is asserted, so a timeout fails the test.
        assertTrue(DataFlow.until(() -> link.printer.pages().size() > 0 && !DialogPrintProgress.WorkingOn(), 60000));
    }

    /**
     * Set by print and closed in tearDown; it stays null in a test that never prints.
     */
    private BluetoothPrinterLink link;
    /**
     * Static because the static newLabel writes it.
     */
    private static Activity main;

    @After
    public void tearDown() throws InterruptedException {
        // the print job's sending thread idles until it sees the job end; a next job must not meet it
        Thread sender = ReflectionHelpers.getField(DialogPrintProgress.getInstance(), "threadPrint");
        if (DialogPrintProgress.WorkingOn())
            DialogPrintProgress.getInstance().finishPrint();
        if (sender != null)
            sender.join(5000);
        // The printer connection is closed before the link it runs over.
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
        AppFlow.closeAll();
    }

}
