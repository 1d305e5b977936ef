package com.selrabex.imjyinid.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;
import com.selrabex.imjlib.imjprintpresent.IMJPrintHelper;
import com.selrabex.imjlib.imjprintpresent.IMJResult;
import com.selrabex.imjlib.imjprintpresent.PreviewUser;
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.MainActivity;
import com.selrabex.imjyinid.R;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.Collections;
import java.util.HashSet;

/** The IMJAPI test screen (More 41) and the in-app IMJAPI demo print (More 13). */
@RunWith(RobolectricTestRunner.class)
public class ImjapiDemoTest {
    private BluetoothPrinterLink link;

    /** as in MiscScreensTest: a message sent to the loop a finished print has left is dropped, as on a device */
    @Before
    public void setUp() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    @After
    public void tearDown() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        AppFlow.closeAll();
        // a print helper lets go of its link a second after its print ends, and the IMJAPI machine is one per
        // process: both let go of this test's printer before the next test connects
        PreviewUser.until(() -> PrinterInstance.getInstance() == null, 5000);
        IIMJApiMachine.Factory.getInstance().do_disconnect();
        IIMJApiMachine.Factory.getInstance().do_waitPrinterConnStatus(PrinterConnStatus.Disconnected, 5000);
        if (link != null)
            link.close();
    }

    /** opens the test screen and connects the paired printer with its open button */
    private MoreIMJAPITestActivity connected(MainActivity home) {
        return connect((MoreIMJAPITestActivity) More.open(home, "异步对接"));
    }

    private MoreIMJAPITestActivity connect(MoreIMJAPITestActivity t) {
        TextView log = t.findViewById(R.id.tvMsg);
        // only headphones paired: no printer yet
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headphones = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headphones).setName("WH-1000XM4");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(headphones)));
        t.findViewById(R.id.btnOpen).performClick();
        assertTrue(log.getText().toString().contains("No printer found"));

        // the printer paired beside them is the one the button connects, without asking which
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        t.findViewById(R.id.btnOpen).performClick();
        TextView status = t.findViewById(R.id.tv_status);
        More.until("connected", () -> status.getText().toString().equals("Connected"));
        return t;
    }

    @Test
    public void testScreenPreviewsAndPrintsTheSample() throws Exception {
        MoreIMJAPITestActivity t = connected(More.home());
        TextView log = t.findViewById(R.id.tvMsg);
        assertTrue(log.getText().toString().contains("Printer T20-STANDIN connected"));
        t.findViewById(R.id.btngetstatus).performClick();

        t.findViewById(R.id.btndrawlabel).performClick();
        // the preview of the 99 x 32 mm label, turned by 90
        ImageView iv = t.findViewById(R.id.imageView);
        assertEquals(32 * 8, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth(), 8);
        assertTrue(link.printer.pages().isEmpty());

        t.findViewById(R.id.printAsync).performClick();
        More.until("the page", () -> link.printer.pages().size() == 1);
        assertEquals("SZ1381693", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
        More.until("the print ends " + log.getText(), () -> log.getText().toString().contains("完成打印"));

        // "model print": the entity's data on its label of the app's package
        ListView samples = t.findViewById(R.id.lv_label);
        samples.performItemClick(null, 6, 6);
        assertEquals("model print", ((TextView) t.findViewById(R.id.tv_curpos)).getText().toString());
        t.findViewById(R.id.printAsync).performClick();
        More.until("the label", () -> link.printer.pages().size() == 2);
        assertEquals("12345678", BarcodeDrawsTest.decode(link.printer.pages().get(1).bitmap));
        // and the sample printed before isn't printed again with it
        long end = System.currentTimeMillis() + 3000;
        More.until("a while", () -> System.currentTimeMillis() > end);
        assertEquals(2, link.printer.pages().size());
    }

    /** a preview drawn before the printer is opened: the screen still shows the connection */
    @Test
    public void previewBeforeOpeningStillShowsTheConnection() throws Exception {
        MoreIMJAPITestActivity t = (MoreIMJAPITestActivity) More.open(More.home(), "异步对接");
        t.findViewById(R.id.btndrawlabel).performClick();
        TextView log = connect(t).findViewById(R.id.tvMsg);
        assertTrue(log.getText().toString().contains("Printer T20-STANDIN connected"));
    }

    /** a print with the density field cleared is told in the log, not a crash, and prints nothing */
    @Test
    public void printWithAClearedFieldIsToldAndPrintsNothing() throws Exception {
        MoreIMJAPITestActivity t = connected(More.home());
        ((TextView) t.findViewById(R.id.et_density)).setText("");
        t.findViewById(R.id.printAsync).performClick();
        assertTrue(((TextView) t.findViewById(R.id.tvMsg)).getText().toString().contains("NumberFormatException"));
        assertTrue(link.printer.pages().isEmpty());
    }

    @Test
    public void demoEntryPrintsOnThePrinterTheTestScreenOpened() throws Exception {
        MainActivity home = More.home();
        connected(home).finish();
        assertEquals(null, More.open(home, "同步原语对接"));
        More.until("the page", () -> link.printer.pages().size() == 1);
        // the label is turned by 90: its barcode reads once turned back
        Bitmap page = link.printer.pages().get(0).bitmap;
        Matrix m = new Matrix();
        m.postRotate(-90);
        assertEquals("897878900977", BarcodeDrawsTest.decode(Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), m, true)));
    }

    @Test
    public void printHelperPrintsAtOnceWhileTheTestScreenHoldsThePrinter() throws Exception {
        MainActivity home = More.home();
        connected(home);
        // an app prints a label of the embedded package without preview, on a thread of its own
        IMJPrintHelper helper = new IMJPrintHelper(home, "p12345", "");
        assertEquals(IMJResult.SUCCESS, onItsThread(() -> helper.LabelPrintWithoutPreview(
                "<Data><Print><CodeType>1001</CodeType><Code>40063813</Code><Text>Tea 250 g</Text></Print></Data>", null, true)));
        assertEquals(1, link.printer.pages().size());
        assertEquals("40063813", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }

    @Test
    public void printHelperPrintsTheCopiesAskedForOnAT10() throws Exception {
        printsEveryCopy("T10-STANDIN", 2);
    }

    /** a T20 page's picture serves all its copies */
    @Test
    public void printHelperPrintsEveryCopyOnAT20() throws Exception {
        printsEveryCopy("T20-STANDIN", 3);
    }

    /** two labels, copies of each, all printed in order (SUCCESS counts them against the total) */
    private void printsEveryCopy(String model, int copies) throws Exception {
        MainActivity home = More.home();
        link = BluetoothPrinterLink.install(model, "00:11:22:33:44:55");
        IMJPrintHelper helper = new IMJPrintHelper(home, "p12345", "");
        assertEquals(IMJResult.SUCCESS, onItsThread(() -> helper.LabelPrintWithoutPreview("<Data>"
                + "<Print><CodeType>1001</CodeType><Code>40063813</Code><Text>Tea</Text></Print>"
                + "<Print><CodeType>1001</CodeType><Code>69012345</Code><Text>Rice</Text></Print></Data>", null, true, copies)));
        assertEquals(2 * copies, link.printer.pages().size());
        for (int i = 0; i < 2 * copies; i++)
            assertEquals(i < copies ? "40063813" : "69012345", BarcodeDrawsTest.decode(link.printer.pages().get(i).bitmap));
    }

    /** an app calls the helper on a thread of its own: its result once the print ends */
    private static IMJResult onItsThread(java.util.function.Supplier<IMJResult> print) {
        IMJResult[] result = {null};
        Thread caller = new Thread(() -> {
            Looper.prepare();
            result[0] = print.get();
        });
        caller.start();
        More.until("the print ends", () -> !caller.isAlive());
        return result[0];
    }
}
