package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrintResult;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The printer settings dialog: picking, querying and setting a Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingTest {
    private BluetoothPrinterLink link;

    @After
    public void tearDown() {
        // the settings dialog is one at a time: close it as the user does
        for (Dialog dlg : ShadowDialog.getShownDialogs())
            if (dlg.isShowing() && dlg.findViewById(R.id.iv_close_dialog) != null)
                dlg.findViewById(R.id.iv_close_dialog).performClick();
        // Runs only after the dialogs are closed. It ends the print job, the connection and the
        // link in that order, and then the screens.
        PrintHost.close(link);
    }

    /** home's printer settings dialog on its classic Bluetooth list, once the list shows rows */
    private static Dialog classicList(int rows) {
        // Opens home and taps its printer bar, so the latest dialog is the settings dialog.
        PrintHost.settings();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // img_spp switches the dialog to its classic Bluetooth list.
        dlg.findViewById(R.id.img_spp).performClick();
        RecyclerView list = dlg.findViewById(R.id.pr_recycleview);
        // Returns after at most 2000 ms whether or not the rows arrived. Callers reach for the
        // rows right away.
        PrintHost.until(() -> list.getChildCount() >= rows, 2000);
        return dlg;
    }

    @Test
    public void connectsBondedPrinterPickedInTheList() {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        Dialog dlg = classicList(1);
        RecyclerView list = dlg.findViewById(R.id.pr_recycleview);
        list.getChildAt(0).performClick();

        // Connecting runs on a worker thread, hence the 8000 ms wait.
        assertTrue(PrintHost.until(() -> IMJEditorPrintHelper.getInstance().isConnected(), 8000));
        assertEquals("T20-STANDIN", IMJEditorPrintHelper.getPrintProc().getPrinterName());
        assertTrue(link.printer.requests().contains("status"));
        TextView line = dlg.findViewById(R.id.tv_printer);
        // The line updates through the looper after the connection, so the test waits for it. The
        // exact text, with two spaces between name and state, is checked next.
        PrintHost.until(() -> line.getText().toString().contains("Connected"), 2000);
        assertEquals("T20-STANDIN  Connected", line.getText().toString());

        // the close button disconnects; the printer's link ends
        dlg.findViewById(R.id.iv_closeprinter).performClick();
        assertTrue(PrintHost.until(() -> !IMJEditorPrintHelper.getInstance().isConnected(), 3000));
        // After the disconnect, the printer line is enabled again for a new pick.
        assertTrue(dlg.findViewById(R.id.tv_printer).isEnabled());
    }

    /** Connects the way the dialog's worker does and opens the dialog on the home screen. */
    private Dialog connectedDialog(String name, String address) {
        // Unlike classicList, this opens the printer directly on the print helper, so the dialog
        // is already connected when it appears.
        link = BluetoothPrinterLink.install(name, address);
        MainActivity home = PrintHost.start();
        assertEquals(PrintResult.IsOK, IMJEditorPrintHelper.getPrintProc().openPrinter(new PrinterDevice(name, address, AddressType.SPP)));
        // rr_connect is home's printer bar. iv_config then shows the query and setting buttons
        // that the tests press.
        home.findViewById(R.id.rr_connect).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.iv_config).performClick();
        return dlg;
    }

    @Test
    public void queriesStatusBatteryAndVersion() {
        Dialog dlg = connectedDialog("T20-STANDIN", "00:11:22:33:44:55");
        dlg.findViewById(R.id.btn_getStatus).performClick();
        dlg.findViewById(R.id.btn_getBattery).performClick();
        dlg.findViewById(R.id.btn_getVersion).performClick();
        TextView version = dlg.findViewById(R.id.tv_version);
        TextView battery = dlg.findViewById(R.id.tv_battery);
        // The version and the battery value arrive separately, so the wait needs both of them.
        // Status is then read without a further wait.
        assertTrue(PrintHost.until(() -> version.getText().length() > 0 && battery.getText().toString().equals("8"), 5000));
        assertEquals(link.printer.version, version.getText().toString());
        assertEquals("Ready", ((TextView) dlg.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void densityPickedInTheDialogReachesThePrinter() {
        Dialog dlg = connectedDialog("T20-STANDIN", "00:11:22:33:44:55");
        dlg.findViewById(R.id.btn_printdensity).performClick();
        // row n of the list is density n - 1
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 9, 9);
        assertTrue(PrintHost.until(() -> link.printer.density == 8, 3000));
        assertEquals(8, IMJEditorPrintHelper.getInstance().getDensity());
    }

    @Test
    public void connectsWifiPrinterAtTheConfiguredAddressAndPrints() throws Exception {
        StandInPrinter wifi = new StandInPrinter("WIFI-PRINTER");
        try {
            int port = wifi.listen(0);
            // the settings the WiFi dialog starts from point at the stand-in on this machine
            IMJIni.getInstance().setStr("PRINTER_WIFI_IP", "127.0.0.1").setStr("PRINTER_WIFI_PORT", String.valueOf(port)).commit();
            MainActivity home = PrintHost.settings();
            ShadowDialog.getLatestDialog().findViewById(R.id.img_wifi).performClick();
            Dialog wifiDlg = ShadowDialog.getLatestDialog();
            // The WiFi dialog fills its address field from the stored settings.
            assertEquals("127.0.0.1", ((TextView) wifiDlg.findViewById(R.id.dialog_wifi_ip)).getText().toString());
            wifiDlg.findViewById(R.id.dialog_wifi_connect).performClick();

            assertTrue(PrintHost.until(() -> IMJEditorPrintHelper.getInstance().isConnected(), 8000));
            assertEquals(AddressType.WiFi, IMJEditorPrintHelper.getPrintProc().getAddressType());
            assertTrue(wifi.requests().contains("status"));

            // the home screen prints the label it shows (the asset label, QR code A-0001) over TCP
            AppFlow.click(home.findViewById(R.id.rr_printing));
            // Rendering and sending the label over TCP takes time, so the test allows 15 s for the
            // single page. The page's bitmap is then decoded as a barcode.
            assertTrue(PrintHost.until(() -> wifi.pages().size() == 1, 15000));
            assertEquals("A-0001", BarcodeDrawsTest.decode(wifi.pages().get(0).bitmap));
        } finally {
            // tearDown does not know this socket, so the finally block closes it here even when an
            // assertion failed.
            if (IMJEditorPrintHelper.getPrintProc().isConnected())
                IMJEditorPrintHelper.getPrintProc().closePrinter();
            wifi.close();
        }
    }

    @Test
    public void upgradesFirmwareFromTheAssets() throws Exception {
        Dialog dlg = connectedDialog("T20-STANDIN", "00:11:22:33:44:55");
        dlg.findViewById(R.id.btn_upgrade).performClick();
        // the upgrade asks on its own thread, in a loop its OK button ends by throwing: tap OK
        // here and end that loop (Robolectric counts a looper left by an exception as dead)
        assertTrue(PrintHost.until(() -> prompt() != null, 5000));
        View ok = prompt().findViewById(R.id.tv_ok);
        // The looper is taken before the click, because the click ends the loop with an exception.
        Looper promptLoop = ok.getHandler().getLooper();
        try {
            ok.performClick();
        } catch (RuntimeException endOfLoop) {
            // quitSafely runs the messages already due on the prompt's looper and then stops it.
            promptLoop.quitSafely();
        }

        TextView msg = dlg.findViewById(R.id.tvMsg);
        // The upgrade runs on its own thread, and tvMsg gets the expected prefix once it is done.
        assertTrue(PrintHost.until(() -> msg.getText().toString().startsWith("升级动作完成OK"), 10000));
        // The asset name carries version 014002, the value the next test compares against.
        String asset = "T20STD_V_1_A_014002_CRC_FA4C159A.bin";
        byte[] image;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            image = in.readAllBytes();
        }
        assertArrayEquals(image, link.printer.firmware);
    }

    @Test
    public void firmwareNotNewerThanThePrintersIsNotOffered() {
        Dialog dlg = connectedDialog("T20-STANDIN", "00:11:22:33:44:55");
        link.printer.version = "T20STD_V_1_A_014003_0A1B2C3D";     // newer than the asset's 014002
        dlg.findViewById(R.id.btn_upgrade).performClick();
        TextView msg = dlg.findViewById(R.id.tvMsg);
        assertTrue(PrintHost.until(() -> msg.getText().toString().equals("无需升级"), 10000));
        assertEquals(null, link.printer.firmware);
    }

    /**
     * Finds the showing dialog that contains a dlg_textMsg view, which is the prompt the upgrade
     * raises. Returns null while no such dialog is up.
     */
    private static Dialog prompt() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.dlg_textMsg) != null)
                return d;
        return null;
    }

    @Test
    public void qualityPaperAndSpeedPickedInTheDialogReachThePrinter() {
        Dialog dlg = connectedDialog("T20-STANDIN", "00:11:22:33:44:55");
        // row n of each list is value n - 1: quality 1 (draft), speed 4, paper 3 (black mark)
        dlg.findViewById(R.id.btn_printquality).performClick();
        // Position 2 gives quality 1, position 5 gives speed 4, and position 4 gives gap type 3.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        dlg.findViewById(R.id.btn_printspeed).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 5, 5);
        dlg.findViewById(R.id.btn_gaptype).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);

        // The three settings travel one after another over the same link, and the 30 s wait covers
        // all three round trips.
        assertTrue(PrintHost.until(() -> link.printer.quality == 1 && link.printer.speed == 4 && link.printer.gapType == 3, 30000));
        // The paper button's text ends with the chosen gap type, which for value 3 is Black mark.
        assertTrue(((TextView) dlg.findViewById(R.id.btn_gaptype)).getText().toString().endsWith("Black mark"));
    }

    @Test
    public void otherDevicesRowSearchesInTheAppLanguage() {
        // installNearby makes a device that only a search finds; it is not listed as paired.
        link = BluetoothPrinterLink.installNearby("T20-NEARBY", "00:11:22:33:44:99");
        // The list shows two rows before the search starts.
        RecyclerView list = classicList(2).findViewById(R.id.pr_recycleview);
        // the last row, "Other devices (tap to search)" in English, finds the printer nearby
        list.getChildAt(list.getChildCount() - 1).performClick();
        // The search adds one item, which brings the adapter to 3.
        assertTrue(PrintHost.until(() -> list.getAdapter().getItemCount() == 3, 10000));
    }

    @Test
    public void blePrinterFoundByTheLeScanConnectsAndPrints() throws Exception {
        link = BluetoothPrinterLink.installNearby("D30-BLE", "00:11:22:33:44:AA").overGatt();
        // The shadow LE scanner will report the device with RSSI -60 once the BLE tab starts its
        // scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(link.device, null, -60, 0));
        MainActivity home = PrintHost.settings();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.img_ble).performClick();

        RecyclerView list = dlg.findViewById(R.id.pr_recycleview);
        // Waits for the adapter and the laid-out rows to hold one entry each, because the row's
        // views are read next.
        assertTrue(PrintHost.until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 30000));
        // The device name sits in the row's second child view.
        assertTrue(((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString().startsWith("D30-BLE"));
        list.getChildAt(0).performClick();
        assertTrue(PrintHost.until(() -> IMJEditorPrintHelper.getInstance().isConnected(), 30000));
        assertEquals(AddressType.BLE, IMJEditorPrintHelper.getPrintProc().getAddressType());

        // the home screen prints the label it shows (the asset label, QR code A-0001) over the GATT link
        dlg.findViewById(R.id.iv_close_dialog).performClick();
        AppFlow.click(home.findViewById(R.id.rr_printing));
        // Printing over GATT is the slowest path here, so the test waits up to 60 s for the one
        // page.
        assertTrue(PrintHost.until(() -> link.printer.pages().size() == 1, 60000));
        assertEquals("A-0001", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }
}
