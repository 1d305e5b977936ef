package com.selrabex.imjyinid.u_rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.dialog.JSForm;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjprintsdk.entity.DATATYPE;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.ElementRfid;
import com.selrabex.imjlib.imjprintsdk.entity.ElementText;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

@RunWith(RobolectricTestRunner.class)
public class RfidPrintActivityTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        if (IMJEditorPrintHelper.getPrintProc().isConnected())
            IMJEditorPrintHelper.getPrintProc().closePrinter();
        if (link != null)
            link.close();
    }

    @Test
    public void printsOneLabelForEachCheckedRow() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        RfidMainActivity rfid = RfidReaders.openRfid();
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(
                new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP)));
        // an RFID label template (the RFID templates are those whose id starts with aaaa): text 1 and the tag's code
        LabelModel lb = new LabelModel("RFID资产", 50, 30);
        lb.RfidUse = true;
        ElementBase text = ElementText.newText(lb, "", 2f, 2f);
        text.dataType = DATATYPE.DATASOURCE;
        text.binding.add("TEXT1");
        lb.addFrontList(text);
        ElementBase tag = ElementRfid.newElementRfid(lb, 1, "", "");
        tag.dataType = DATATYPE.DATASOURCE;
        tag.binding.add("CODE");
        lb.addFrontList(tag);
        // It is saved under id aaaa0001, which places it among the RFID templates the picker
        // lists. The same id is the modelid the print history is queried by below.
        IMJModelLabelDBExt.saveLabelModelToFile(lb, IMJConfig.zone, "aaaa0001", "RFID资产", 0);
        // These are two stored rows, index 1 and 2; the row the form adds becomes the third.
        RfidReaders.store(1, "E200A1", "机柜A", "一楼");
        RfidReaders.store(2, "E200B2", "机柜B", "二楼");

        RfidReaders.click(rfid, R.id.tv_print);
        RfidPrintActivity p = (RfidPrintActivity) AppFlow.follow();
        RfidReaders.click(p, R.id.tv_add);                   // a new row, filled in the data form
        WebView form = ShadowDialog.getLatestDialog().findViewById(R.id.ed_webView);
        Object page = shadowOf(form).getJavascriptInterface("JSInterface");
        // processFormSubmit is looked up by reflection and made accessible, so it can be invoked
        // whatever its access modifier.
        Method submit = page.getClass().getDeclaredMethod("processFormSubmit", String.class);
        submit.setAccessible(true);
        submit.invoke(page, "TEXT1=配线架;TEXT2=一楼;CODE=;");          // the code left empty
        // The empty CODE is refused with a toast and no row is added; the later 0/3 counts only
        // the two stored rows and the next submit.
        assertEquals("编码不能为空", ShadowToast.getTextOfLatestToast());
        submit.invoke(page, "TEXT1=配线架;TEXT2=一楼;CODE=E300C3");   // what the form's OK sends
        AppFlow.idle(0);
        // 0/3 reads as checked rows over all rows: none are checked yet, and there are two stored
        // rows plus one added.
        assertEquals("0/3", RfidReaders.text(p, R.id.tv_num));
        RfidReaders.click(p, R.id.tv_print);                 // printing before a template is chosen
        assertEquals("请选择标签模板", ShadowToast.getTextOfLatestToast());

        RfidReaders.click(p, R.id.tv_model);
        // The request intent is taken before following the picker, because receiveResult needs it
        // to route the picker's result back to p. Robolectric does not pass results between
        // activities on its own.
        Intent pick = shadowOf(p).peekNextStartedActivityForResult().intent;
        RfidDlgModelSelActivity sel = (RfidDlgModelSelActivity) AppFlow.follow();
        // Item 0 is the template saved above. Clicking it sets the picker's result code and
        // intent.
        shadowOf((ListView) sel.findViewById(R.id.lv_myfiles)).performItemClick(0);
        shadowOf(p).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals("RFID资产", RfidReaders.text(p, R.id.tv_model));

        RecyclerView rows = p.findViewById(R.id.lstData);
        AppFlow.idle(100);
        // Rows 0 and 2 are checked: E200A1 (机柜A) and the form's E300C3 (配线架). Row 1, E200B2, stays
        // unchecked.
        rows.getChildAt(0).findViewById(R.id.iv_check).performClick();
        rows.getChildAt(2).findViewById(R.id.iv_check).performClick();
        AppFlow.idle(0);
        assertEquals("2/3", RfidReaders.text(p, R.id.tv_num));
        RfidReaders.click(p, R.id.tv_print);
        // Pages arrive from the print thread. Waiting for at least 2 and then asserting exactly 2
        // also catches an extra label.
        RfidReaders.waitFor(() -> link.printer.pages().size() >= 2);
        assertEquals(2, link.printer.pages().size());
        StringBuilder printed = new StringBuilder();        // the print history keeps each label's data
        try (Cursor c = IMJSQLite.getMDB().rawQuery("select content from tblprinthis where modelid=?",
                new String[]{"aaaa0001"})) {
            while (c.moveToNext()) printed.append(c.getString(0));
        }
        // E200A1 comes from row 0 and 配线架 from row 2, so both checked rows reached the history;
        // the unchecked E200B2 must not appear.
        assertTrue(printed.toString(), printed.indexOf("E200A1") >= 0 && printed.indexOf("配线架") >= 0);
        assertFalse(printed.toString(), printed.indexOf("E200B2") >= 0);
    }

    /** the data form's OK button saves the row the form holds, as the page's own save button does */
    @Test
    public void formsOkButtonSavesTheRow() throws Exception {
        RfidMainActivity rfid = RfidReaders.openRfid();
        RfidReaders.click(rfid, R.id.tv_print);
        RfidPrintActivity p = (RfidPrintActivity) AppFlow.follow();
        RfidReaders.click(p, R.id.tv_add);
        // The dialog is kept so its closing can be checked at the end.
        Dialog dlg = ShadowDialog.getLatestDialog();
        WebView form = dlg.findViewById(R.id.ed_webView);
        // Clicking OK makes the dialog evaluate a script in the WebView, which Robolectric records
        // but does not run.
        AppFlow.click(dlg.findViewById(R.id.btnok));
        // Robolectric's WebView runs no script: the script OK sends to the page runs in a JavaScript
        // engine, on a filled-in form that carries the submit hook the dialog injects
        Object page = shadowOf(form).getJavascriptInterface("JSInterface");
        Method submit = page.getClass().getDeclaredMethod("processFormSubmit", String.class);
        submit.setAccessible(true);
        // getEngineByName returns null when no Nashorn engine is on the test classpath, and the
        // evals below would then fail.
        ScriptEngine js = new ScriptEngineManager().getEngineByName("nashorn");
        // The Consumer bridges the script's submit.accept call to the reflective processFormSubmit
        // call.
        js.put("submit", (Consumer<String>) html -> {
            try {
                submit.invoke(page, html);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // getElementsByTagName returns the one form for 'form' and the three named inputs for any
        // other tag. window.JSInterface forwards whatever the script submits to the Consumer
        // above.
        js.eval("var form = {}, inputs = [{name: 'TEXT1', value: '配线架'}, {name: 'TEXT2', value: '一楼'}, {name: 'CODE', value: 'E300C3'}];"
                + "var document = {getElementsByTagName: function(tag) { return tag == 'form' ? [form] : inputs; }};"
                + "var window = {JSInterface: {processFormSubmit: function(str) { submit.accept(str); }}};");
        // The hook is evaluated before OK's recorded script, so that script finds it already in
        // place.
        js.eval(JSForm.buildInjection());
        js.eval(String.valueOf(shadowOf(form).getLastEvaluatedJavascript()));
        AppFlow.idle(0);
        // 0/1 shows the form's row is the only one, since this test stores none, and it is
        // unchecked. The closed dialog shows the OK path also dismisses it.
        assertEquals("0/1", RfidReaders.text(p, R.id.tv_num));
        assertFalse(dlg.isShowing());
    }
}
