package com.selrabex.imjyinid.u_pkgproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrabex.imjlib.imjprintpresent.PrinterInstance;
import com.selrabex.imjlib.imjprintpresent.PreviewUser;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PkgUseTest {
    private BluetoothPrinterLink link;

    /** as in MiscScreensTest: a message sent to the loop a preview has left is dropped, as on a device */
    @Before
    public void setUp() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    @After
    public void tearDown() {
        // the print lets go of its link a second after it ends (telling the preview's ended loop),
        // before the next test connects
        PreviewUser.until(() -> PrinterInstance.getInstance() == null, 5000);
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        if (link != null)
            link.close();
        AppFlow.closeAll();
    }

    /** a type's button prints through one preview page, the printer then holding pages pages */
    private void printsWithOnePreview(Button type, int pages) {
        PreviewUser user = PreviewUser.printOnce(link.printer, pages);
        type.performClick();
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(1, user.previewPages);
        assertEquals(pages, link.printer.pages().size());
    }

    /** the printer waits for paper, and a headset paired beside it goes off: the printer stays connected */
    @Test(timeout = 90000)
    public void headsetGoingOffLeavesThePrinterConnected() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        IMJPkgUseActivity use = (IMJPkgUseActivity) More.open(More.home(), "对接包使用");
        use.findViewById(R.id.tv_embed).performClick();
        link.printer.status = 1;    // no paper
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        boolean[] connected = new boolean[1];
        PreviewUser user = PreviewUser.printOnce(link.printer, 0, () -> {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !(PrinterInstance.getInstance() != null && link.printer.requests().contains("status")))
                pause(50);
            pause(500);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
            pause(1000);
            connected[0] = PrinterInstance.getInstance() != null && PrinterInstance.getInstance().isPrinterOpen();
        });
        ((LinearLayout) use.findViewById(R.id.ll_btns)).getChildAt(0).performClick();
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertTrue(connected[0]);
        PreviewUser.until(() -> PrinterInstance.getInstance() == null, 5000);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test(timeout = 90000)
    public void embeddedPackageEntityPrintsItsLabel() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        IMJPkgUseActivity use = (IMJPkgUseActivity) More.open(More.home(), "对接包使用");
        LinearLayout btns = use.findViewById(R.id.ll_btns);
        // no package is built or downloaded yet: the current one has no entities
        use.findViewById(R.id.tv_current).performClick();
        assertEquals(0, btns.getChildCount());
        use.findViewById(R.id.tv_embed).performClick();
        assertEquals(2, btns.getChildCount());
        Button goods = (Button) btns.getChildAt(0);
        assertEquals("1001", goods.getText().toString());
        printsWithOnePreview(goods, 1);
        // goods.xml is 50 x 30 mm
        assertTrue(link.printer.pages().get(0).bitmap.getWidth() > 300);

        // a while later (the preview closes, the link a second after), the type 样品: sample.xml,
        // 38 x 25 mm, its barcode the demo's Code
        long later = System.currentTimeMillis() + 2000;
        PreviewUser.until(() -> System.currentTimeMillis() > later, 3000);
        Button sample = (Button) btns.getChildAt(1);
        assertEquals("样品", sample.getText().toString());
        printsWithOnePreview(sample, 2);
        assertEquals(38 * 8, link.printer.pages().get(1).bitmap.getWidth(), 8);
        assertEquals("123456780", BarcodeDrawsTest.decode(link.printer.pages().get(1).bitmap));
    }

    /** the preview names the size of the label's text: goods.xml's is size 5 (五号) */
    @Test(timeout = 90000)
    public void previewNamesTheSizeOfTheText() throws Exception {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        IMJPkgUseActivity use = (IMJPkgUseActivity) More.open(More.home(), "对接包使用");
        use.findViewById(R.id.tv_embed).performClick();
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        ((LinearLayout) use.findViewById(R.id.ll_btns)).getChildAt(0).performClick();
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertTrue(user.firstText, user.firstText.contains("：" + use.getString(R.string.No5) + "("));
    }

    /** a type of two labels in the current package: the second's real effect, then both print */
    @Test(timeout = 90000)
    public void realEffectOfATypesSecondLabelThenBothPrint() throws Exception {
        File pkg = new File(IMJConfig.getPkgPath());
        for (String f : new String[] {"goods.xml", "sample.xml"})
            Files.write(new File(pkg, f).toPath(), RuntimeEnvironment.getApplication().getAssets().open("p12345/label/" + f).readAllBytes());
        Files.writeString(new File(pkg, "imjlabeltype.json").toPath(), "{\"types\":[{\"name\":\"货架\",\"condition\":[],"
                + "\"entities\":[{\"entityName\":\"货架\",\"models\":[{\"\":\"goods.xml\"},{\"\":\"sample.xml\"}]}]}]}");
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
        IMJPkgUseActivity use = (IMJPkgUseActivity) More.open(More.home(), "对接包使用");
        use.findViewById(R.id.tv_current).performClick();
        PreviewUser user = PreviewUser.printAfterEffect(link.printer, 2, 1);
        ((LinearLayout) use.findViewById(R.id.ll_btns)).getChildAt(0).performClick();
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(2, user.previewPages);
        assertEquals(2, link.printer.pages().size());
    }
}
