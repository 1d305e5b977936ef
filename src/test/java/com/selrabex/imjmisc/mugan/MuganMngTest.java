package com.selrabex.imjmisc.mugan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjlib.scan.camera.ScanCamera;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.print.PrintHost;
import com.selrabex.imjyinid.u_appchain.camera.CameraActivity;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import imjserver.Store;

/** More 3: wooden-pole records, registered with a photo on the server, noted and printed. */
@RunWith(RobolectricTestRunner.class)
public class MuganMngTest {
    private static final String POLE = "0522707002761";
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        // Runs after both tests, including the one that installs no printer link.
        PrintHost.close(link);
    }

    /**
     * Idles after the click so work the click posted has run before the next check.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppFlow.idle(100);
    }

    /**
     * Called anew on each poll, so waits see records the server writes later.
     */
    private static JsonObject pole() {
        return More.server().store.first("checker", r -> POLE.equals(Store.str(r, "code")));
    }

    @Test
    public void poleIsRegisteredWithItsPhotoAndFoundAgain() throws Exception {
        // Set before the screen opens, so the query and the record use this code.
        System.setProperty(ScanCamera.INPUT_PROPERTY, POLE);   // the camera sees the pole's code
        MuganMngActivity mugan = (MuganMngActivity) More.open(More.home(), "木杆管理");

        // a new pole: the server doesn't know it yet
        tap(mugan, R.id.ll_btn_query);
        // The server answers asynchronously, so this polls until the unregistered-code toast
        // appears.
        More.until("the answer", () -> "编码未登记".equals(ShadowToast.getTextOfLatestToast()));

        tap(mugan, R.id.ll_btn_camera);
        Activity camera = More.follow();
        assertTrue(camera instanceof CameraActivity);
        tap(camera, R.id.iv_shutter);
        // The camera, crop and ucrop screens are reached in that order, each followed from the
        // screen before.
        Activity crop = More.follow();
        Activity ucrop = More.follow();
        ArrayList<View> ok = new ArrayList<>();
        // The first view whose text matches is taken as the confirm button.
        ucrop.getWindow().getDecorView().findViewsWithText(ok, "裁剪", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The ucrop result is handed to the crop screen by hand, since Robolectric doesn't pass
        // results between started activities.
        shadowOf(crop).receiveResult(ucrop.getIntent(), shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        // the crop screen brings the record screen to the front with the photo
        Intent back = AppFlow.nextIntent();
        assertEquals(MuganMngActivity.class.getName(), back.getComponent().getClassName());
        // The intent goes to the existing record screen instance through onNewIntent, as a device
        // would deliver it to the activity brought to the front.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(mugan, back);
        AppFlow.idle(100);

        tap(mugan, R.id.ll_btn_notes);
        ((TextView) mugan.findViewById(R.id.et_img_edit_add_text)).setText("杆身倾斜");
        tap(mugan, R.id.iv_show_error_text_determine);
        // The note view's label changes once a note has been confirmed.
        assertEquals("修改批注", ((TextView) mugan.findViewById(R.id.tv_show_error_text)).getText().toString());

        tap(mugan, R.id.ll_btn_save);
        // The record exists only after the save reaches the server, so null is checked before
        // reading its photo field.
        More.until("the photo on the server", () -> pole() != null && !Store.str(pole(), "photo").isEmpty());
        tap(mugan, R.id.ll_btn_query);
        // String.valueOf keeps a missing toast from failing startsWith with a null.
        More.until("the pole found", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已登记"));
    }

    @Test
    public void recordPrintsItsCodeOnceItHasAProjectName() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        Activity home = More.home();
        // The printer is opened through the editor print helper before the screen opens, so the
        // screen's print finds it connected.
        IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice("T20-STANDIN", "00:11:22:33:44:55", AddressType.SPP));
        MuganMngActivity mugan = (MuganMngActivity) More.open(home, "木杆管理");
        tap(mugan, R.id.iv_print);
        // With an empty project name the screen only shows this toast and sends nothing to the
        // printer.
        assertEquals("请添加项目名称！！", ShadowToast.getTextOfLatestToast());

        ((TextView) mugan.findViewById(R.id.ket_pname)).setText("东区线路");
        tap(mugan, R.id.iv_print);
        More.until("the label", () -> link.printer.pages().size() == 1);
        // The printed label carries the pole's code as a readable barcode.
        assertEquals(POLE, BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }
}
