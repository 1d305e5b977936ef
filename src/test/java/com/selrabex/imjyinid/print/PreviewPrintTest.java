package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjlib.imjprintsdk.entity.DATATYPE;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBarcode1d;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.ui.IMJEditorPrintPreviewActivity;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The editor's print preview: printing its label with the options it offers, the test print of its tool button. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPrintTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        PrintHost.close(link);
    }

    /**
     * Builds a 50 by 30 mm label at the given dpi. It holds one text and one barcode with
     * B07-0199, and any dpi other than the printer's 203 makes printing ask about it.
     */
    private IMJEditorPrintPreviewActivity preview(int labelDpi) {
        LabelModel label = new LabelModel("SHELF", 50, 30);
        label.PageDpi = labelDpi;
        label.addFrontList(ElementText.newText(label, "Shelf B-07", 2f, 2f));
        label.addFrontList(ElementBarcode1d.newBarcode1d(label, "B07-0199", 0));
        return preview(label);
    }

    private IMJEditorPrintPreviewActivity preview(LabelModel label) {
        // Each call installs a new link and keeps it in the field so that tearDown closes it.
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        PrintHost.start();
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        // the printer tells its model (48 mm, 203 dpi) when asked after connecting
        assertTrue(PrintHost.until(() -> IMJEditorPrintHelper.getPrintProc().getPrinter().getDpi() == 203, 3000));
        label.ModelId = IMJString.genUUID();    // as the editor gives a new label
        // The preview reads its label from this global, so it must be set before launch.
        IMJEditorGlobal.setLabel(label);
        // the preview logs the memory of the running processes: Robolectric lists none
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.emptyList());
        return AppFlow.launch(IMJEditorPrintPreviewActivity.class, new Intent());
    }

    @Test
    public void printsTheLabelAfterTheDpiCheck() throws Exception {
        IMJEditorPrintPreviewActivity preview = preview(300);
        preview.findViewById(R.id.iv_printer).performClick();
        // a 300 dpi label on a 203 dpi printer: adjust it for this print only
        Dialog dpi = ShadowDialog.getLatestDialog();
        // its window is clear: the question has its own plain background, not the preview behind
        Drawable back = ((View) dpi.findViewById(R.id.btn_no_adjust).getParent()).getBackground();
        // An opaque background means the preview cannot show through the prompt.
        assertTrue(back != null && back.getOpacity() == PixelFormat.OPAQUE);
        // The temporary choice adjusts this print only.
        dpi.findViewById(R.id.btn_temp_adjust).performClick();

        assertTrue(PrintHost.until(() -> link.printer.pages().size() == 1, 15000));
        StandInPrinter.Page page = link.printer.pages().get(0);
        // 50 mm at about 8 dots per mm is 400 dots, with 8 dots allowed either way.
        assertEquals(8 * 50, page.bitmap.getWidth(), 8 * 1);
        assertEquals("B07-0199", BarcodeDrawsTest.decode(page.bitmap));
    }

    @Test
    public void aPermanentDpiChangeThatCannotBeSavedLeavesTheLabelAsItWas() {
        IMJEditorPrintPreviewActivity preview = preview(300);
        LabelModel label = IMJEditorGlobal.getLabel();
        // These values are captured before the attempt, so the test can check that the failed save
        // changed none of them.
        float scale = label.scale, printDpi = UnitConvert.m_curPrintDPI;
        boolean needSave = label.needSave;
        // the user took the app's storage permission away: the label can't be saved
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview.findViewById(R.id.iv_printer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_permanent_adjust).performClick();

        // A failed save shows this toast, asking the user to retry, and the test waits up to 5 s
        // for it.
        assertTrue(PrintHost.until(() -> "保存标签失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The label keeps its 300 dpi, its scale, the print dpi and its needSave flag.
        assertEquals(300, label.PageDpi);
        assertEquals(scale, label.scale, 0f);
        assertEquals(printDpi, UnitConvert.m_curPrintDPI, 0f);
        assertEquals(needSave, label.needSave);
    }

    @Test
    public void printsThePagesOfTheRangeTurnedAsSet() throws Exception {
        // a label whose barcode takes the column "code" of its data source's three rows
        LabelModel label = new LabelModel("BINS", 50, 30);
        ElementBarcode1d code = ElementBarcode1d.newBarcode1d(label, "", 0);
        // With the data-source type, the barcode takes its content from the bound column of each
        // row, not from its own empty text.
        code.dataType = DATATYPE.DATASOURCE;
        code.binding = new ArrayList<>(Collections.singletonList("code"));
        label.addFrontList(code);
        File data = File.createTempFile("bins", ".xml");
        Files.write(data.toPath(), ("<Data><Print><code>BIN-01</code></Print><Print><code>BIN-02</code></Print>"
                + "<Print><code>BIN-03</code></Print></Data>").getBytes(StandardCharsets.UTF_8));
        // Each Print element in the file is one row, so this source holds three pages.
        label.dataUrl = data.getPath();
        IMJEditorPrintPreviewActivity preview = preview(label);
        // Opens the page options, picks the range mode, and then limits printing to rows 2 and 3.
        preview.findViewById(R.id.iv_openpages).performClick();
        preview.findViewById(R.id.imgRangeRange).performClick();
        ((EditText) preview.findViewById(R.id.edPageRange)).setText("2-3");
        // Turns the label a quarter to the right before printing.
        preview.findViewById(R.id.ll_rotateright).performClick();
        preview.findViewById(R.id.iv_printer).performClick();

        assertTrue(PrintHost.until(() -> link.printer.pages().size() == 2, 15000));
        List<StandInPrinter.Page> pages = link.printer.pages();
        // turned a quarter: the 30 mm side runs across the head
        assertEquals(8 * 30, pages.get(0).bitmap.getWidth(), 8 * 1);
        // Turning each page back by -90 degrees undoes the quarter turn, so rows 2 and 3 decode as
        // BIN-02 and BIN-03.
        assertEquals("BIN-02", BarcodeDrawsTest.decode(IMJBitmap.bmpRotate(pages.get(0).bitmap, -90)));
        assertEquals("BIN-03", BarcodeDrawsTest.decode(IMJBitmap.bmpRotate(pages.get(1).bitmap, -90)));
    }

    @Test
    public void toolButtonSendsTheTsplTestPage() {
        // The label's 203 dpi matches the printer's, so no dpi prompt comes up.
        IMJEditorPrintPreviewActivity preview = preview(203);
        preview.findViewById(R.id.iv_tool).performClick();

        // Waits up to 5 s for a single page from the tool button.
        List<StandInPrinter.Page> pages = link.printer.awaitPages(1, 5000);
        assertEquals(1, pages.size());
        // The test page arrives as TSPL commands, so the command text is checked for its TEXT
        // line.
        assertTrue(pages.get(0).commands.contains("TEXT 10,50,\"TSS24.BF2\",0,2,2,\"示例公司\""));
        assertEquals(160, pages.get(0).bitmap.getWidth());
    }
}
