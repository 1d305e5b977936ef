package com.selrabex.imjlib.imjprintapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjprintbuild.draw.IIMJDrawBase.BarcodeType1D;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjlib.imjprintutils.IMJPrinterSelect;
import com.selrabex.imjlib.imjprintutils.IMJSimpleCallback;
import com.selrabex.imjlib.imjwifi.PrintSDK;
import com.selrabex.imjlib.imjwifi.iprint.IProtocol;
import com.selrabex.standin.printer.BluetoothPrinterLink;
import com.selrabex.standin.printer.StandInPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The print libraries other apps call: IMJAPI, the WiFi PrintSDK and IMJPrinterSelect. */
@RunWith(RobolectricTestRunner.class)
public class LibraryApiTest {
    private BluetoothPrinterLink link;
    /**
     * Set only by tests that open a printer through IMJAPI; drawnBarcode uses its own local
     * instance and never opens one.
     */
    private IMJAPI api;

    @After
    public void tearDown() {
        // the machine is one per process: it lets go of this test's printer before the next test connects
        if (api != null) {
            // Closes first and waits up to 5000 ms for Disconnected, so the link is not torn down
            // under a connection that is still in use.
            api.closePrinter();
            IIMJApiMachine.Factory.getInstance().do_waitPrinterConnStatus(PrinterConnStatus.Disconnected, 5000);
        }
        if (link != null)
            link.close();
    }

    /** The other app's screen. */
    private static Activity caller() {
        // A fresh Activity, created and taken through setup to the resumed state, for each caller.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void printerSelectReturnsTheOnlyPairedPrinter() {
        // Installs one paired device with this name and address.
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        Activity app = caller();
        // With exactly one paired printer, the default is that printer, and its name, address and
        // type are checked below.
        PrinterDevice dev = IMJPrinterSelect.getDefaultPrinter(app, new SupportedPrinters(app));
        assertEquals("T20-STANDIN", dev.getName());
        assertEquals("00:11:22:33:44:55", dev.getAddr());
        assertEquals(PrinterType.T20, dev.getType());
    }

    @Test
    public void imjapiPrintsAJobOnThePairedPrinter() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        api = IMJAPI.Factory.createInstance(caller(), null);
        assertTrue(api.openPrinter());       // the one paired printer, through IMJPrinterSelect
        // After openPrinter returns true, isPrinterOpened is polled for up to five seconds until
        // the connection is reported open.
        assertTrue(until(api::isPrinterOpened, 5000));

        // A 40 x 30 mm label with orientation 0; the drawing calls below place items inside that
        // page.
        assertTrue(api.startJob(40, 30, 0));
        assertTrue(api.drawText("Shelf C-3", 2, 2, 36, 6, 4, 0));
        assertTrue(api.draw1DBarcode("C3-0007", BarcodeType1D.AUTO, 2, 10, 36, 14, 3));
        assertTrue(api.drawLine(2, 9, 38, 9, 0.3));
        assertTrue(api.commitJob());

        // Printing can take a while under Robolectric, so up to 60 s are allowed for the single
        // page.
        assertTrue(until(() -> link.printer.pages().size() == 1, 60000));
        List<StandInPrinter.Page> pages = link.printer.pages();
        // 40 mm at 8 dots per mm gives 320 dots, with a tolerance of 8 dots for rounding of the
        // width.
        assertEquals(40 * 8, pages.get(0).bitmap.getWidth(), 8);
        // Decoding the barcode from the captured bitmap shows that the 1D code reached the printer
        // intact.
        assertEquals("C3-0007", BarcodeDrawsTest.decode(pages.get(0).bitmap));
    }

    @Test
    public void imjapiOpensAPrinterNamedInAList() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        api = IMJAPI.Factory.createInstance(caller(), null);
        // The first name, T10-OFFICE, is not paired; the open still succeeds through the next
        // name, T20-STANDIN.
        assertTrue(api.openPrinter("T10-OFFICE*T20-STANDIN"));   // names split by '*'
        assertTrue(until(api::isPrinterOpened, 5000));
    }

    @Test
    public void imjapiPrintsTheRightmostDotsOfABitmap() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        api = IMJAPI.Factory.createInstance(caller(), null);
        assertTrue(api.openPrinter());
        assertTrue(until(api::isPrinterOpened, 5000));
        // 101 dots wide: the last 5 share a byte of their own; only the rightmost one is black
        Bitmap bmp = Bitmap.createBitmap(101, 40, Bitmap.Config.ARGB_8888);
        // A white background means the only black dots can come from column 100.
        bmp.eraseColor(android.graphics.Color.WHITE);
        // Column 100 is the 101st dot: 101 = 12 x 8 + 5, so it falls in a 13th byte that holds
        // only five dots, and it is the rightmost of them.
        for (int y = 0; y < 40; y++)
            bmp.setPixel(100, y, android.graphics.Color.BLACK);
        assertTrue(api.printBitmap(bmp, null));

        assertTrue(until(() -> link.printer.pages().size() == 1, 60000));
        Bitmap page = link.printer.pages().get(0).bitmap;
        int black = 0;
        for (int y = 0; y < page.getHeight(); y++)
            for (int x = 0; x < page.getWidth(); x++)
                if (page.getPixel(x, y) == android.graphics.Color.BLACK) black++;
        // One black dot for each of the 40 rows: the lone column survives packing into bytes, and
        // no other dot on the page is black.
        assertEquals(40, black);
    }

    @Test
    public void imjapiCodabarIsbnAndOneLetterBarcodesDecodeBack() throws Exception {
        // type 26 Codabar, 29 ISBN (a 10-digit ISBN prints as its 978 EAN-13), 60 automatic
        assertEquals("123456", drawnBarcode("123456", BarcodeType1D.CODABAR));
        // The ten-digit ISBN 7505382159 prints as EAN-13 9787505382152, so that value is what
        // decodes back.
        assertEquals("9787505382152", drawnBarcode("7505382159", BarcodeType1D.ISBN));
        // A single letter drawn with the automatic type still gives a readable code.
        assertEquals("A", drawnBarcode("A", BarcodeType1D.AUTO));
    }

    /** The text read back from a 40 x 30 mm page holding only the barcode. */
    private static String drawnBarcode(String value, int type) throws Exception {
        // No printer is opened: finishJob ends the job, and getJobPages returns its rendered page
        // bitmaps, which are decoded directly.
        IMJAPI draw = IMJAPI.Factory.createInstance(caller(), null);
        assertTrue(draw.startJob(40, 30, 0));
        assertTrue(draw.draw1DBarcode(value, type, 2, 2, 36, 20, 0));
        assertTrue(draw.finishJob());
        return BarcodeDrawsTest.decode(draw.getJobPages().get(0));
    }

    @Test
    public void imjapiPrintsAJsonLabelWithItsPackageTemplate() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        api = IMJAPI.Factory.createInstance(caller(), null);
        // the entity type picks the sample template of the app's package, whose barcode takes "Code";
        // a web page calls it from the bridge's own thread, and it waits for the link
        AtomicBoolean sent = new AtomicBoolean();
        // Runs on its own thread, as a web bridge would. connectAndPrintXML returns only after
        // connecting and printing, so sent is read only after the thread ends.
        Thread bridge = new Thread(() -> sent.set(api.connectAndPrintXML(
                "[{\"EntityTypeId\":\"1001\",\"Text\":\"Sample 3ml\",\"Code\":\"12345678\"}]")));
        bridge.start();

        // Waits for both the thread to end and the page to arrive; because the thread has
        // terminated, its result in sent is visible here.
        assertTrue(until(() -> !bridge.isAlive() && link.printer.pages().size() == 1, 60000));
        assertTrue(sent.get());
        assertEquals("12345678", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }

    /**
     * popEBV returns the unit count itself, not bytes: 100, not 100 x 512 = 51200.
     */
    @Test
    public void t10BufferReplyOf100UnitsReadsAs100() {
        // the printer's free buffer (0x77): 100 units of 512 bytes, then two status bytes
        assertEquals(100, new DataPackage(CommandT10.CMD_BUFFER_SIZE, (byte) 100, (byte) 0, (byte) 0).popEBV());
    }

    @Test
    public void printSdkPrintsOnAWifiT10Printer() throws Exception {
        StandInPrinter wifi = new StandInPrinter("T10-WIFI");
        // Port 0 lets the system pick a free port, which listen returns.
        int port = wifi.listen(0);
        try {
            PrintSDK sdk = PrintSDK.getInstance();
            sdk.initPrinter(caller(), "127.0.0.1", port, IProtocol.ProtocolType.T10, IProtocol.ConnectType.WIFI);
            sdk.openPrinter();
            sdk.startJob(40, 30, 0);
            sdk.drawText("Bin 12", 2, 2, 36, 6, 4, 0);
            sdk.draw1DBarCode("BIN-12", BarcodeFormat.CODE_128, 2, 10, 36, 14, 3);
            sdk.commitJob();

            List<StandInPrinter.Page> pages = wifi.awaitPages(1, 60000);
            assertEquals(1, pages.size());
            Bitmap page = pages.get(0).bitmap;
            // Reads back the CODE_128 value drawn into the job.
            assertEquals("BIN-12", BarcodeDrawsTest.decode(page));
            sdk.closePrinter();
        } finally {
            wifi.close();
        }
    }

    @Test
    public void printSdkPrintsOnAPairedLinePrinter() throws Exception {
        link = BluetoothPrinterLink.install("LP-80", "00:11:22:33:44:66");
        PrintSDK sdk = PrintSDK.getInstance();
        // For Bluetooth, the address argument is the paired device's MAC, and the port is given as
        // 0.
        sdk.initPrinter(caller(), "00:11:22:33:44:66", 0, IProtocol.ProtocolType.COMMON, IProtocol.ConnectType.BLUETOOTH);
        sdk.openPrinter();
        // This page is 48 mm wide; at 8 dots per mm it must be exactly 384 dots wide, with no
        // tolerance this time.
        sdk.startJob(48, 30, 0);
        sdk.drawText("Tray 4", 2, 2, 40, 6, 4, 0);
        sdk.draw2DQRCode("TRAY-4", 2, 9, 20, 20);
        sdk.commitJob();

        assertTrue(until(() -> link.printer.pages().size() == 1, 60000));
        Bitmap page = link.printer.pages().get(0).bitmap;
        assertEquals(48 * 8, page.getWidth());
        assertEquals("TRAY-4", BarcodeDrawsTest.decode(page));
        sdk.closePrinter();
    }

    /** a WiFi printer that can't be reached: the page is told failed, not printed */
    @Test
    public void printSdkTellsThePageFailedWhenThePrinterCannotBeReached() throws Exception {
        int port;
        // Opens a server socket on a free port and closes it at once, leaving a local port with
        // nothing listening on it.
        try (ServerSocket gone = new ServerSocket(0)) {
            port = gone.getLocalPort();
        }
        List<PrintProgress> told = new CopyOnWriteArrayList<>();
        PrintSDK sdk = PrintSDK.getInstance();
        sdk.initPrinter(caller(), "127.0.0.1", port, IProtocol.ProtocolType.COMMON, IProtocol.ConnectType.WIFI);
        // Only print progress is recorded; the other callbacks are left empty.
        sdk.setMessageHandler(new IMJSimpleCallback() {
            public void onPrinterStateChange(PrinterDevice d, PrinterStatus s, Object p) {}
            public void onConnStateChange(PrinterDevice d, PrinterConnStatus s, Object p) {}
            public void onPrintProgress(PrinterDevice d, Bitmap b, PrintProgress progress, Object p) {
                told.add(progress);
            }
            public void onPrinterRespond(PrinterDevice d, PrinterRespond c, Object p) {}
        });
        sdk.startJob(40, 30, 0);
        // An empty job is committed without openPrinter; the connection attempt fails, and the
        // page is reported failed.
        sdk.commitJob();
        assertTrue(until(() -> told.contains(PrintProgress.PrintPageFail), 20000));
        // A failed page must not also be reported as printed; the progress list is used as the
        // message, so a failing run shows what was reported.
        assertTrue(told.toString(), !told.contains(PrintProgress.PrintPageSuccess));
    }

    /**
     * Polls done, returning true as soon as it holds and false once ms milliseconds have passed.
     */
    private static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // The deadline is checked only after a false result, so a condition that already holds
            // never times out.
            if (System.currentTimeMillis() > end)
                return false;
            // the clock moves too: the API's worker waits on timed messages
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // idleFor only moves the main looper's clock, so the real sleep gives background
            // threads time to run.
            Thread.sleep(20);
        }
        return true;
    }
}
