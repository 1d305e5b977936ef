package com.selrabex.imjmisc.plugin_hunan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Spinner;

import com.selrabex.imjlib.imjprintpresent.PreviewUser;
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Hunan plugin: its entry for other apps, and the test launcher of More 14. */
@RunWith(RobolectricTestRunner.class)
public class HunanPluginTest {
    private BluetoothPrinterLink link;

    @Before
    public void setUp() {
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        AppFlow.closeAll();
        // the print helper's one connection goes with this test's printer
        if (PrinterInstance.getInstance() != null)
            PrinterInstance.getInstance().closeConnection();
        link.close();
    }

    @Test(timeout = 90000)
    public void anotherAppsLabelXmlIsPrintedAfterThePreview() throws Exception {
        More.home();
        ComponentName entry = new ComponentName("com.selrabex.imjyinid", "com.selrabex.imjmisc.plugin_hunan.Plugin_Hunan_MainActivity");
        // started without data: the plugin only says it is installed
        AppFlow.launch(Plugin_Hunan_MainActivity.class, new Intent().setComponent(entry));
        assertEquals("已安装插件！", ShadowToast.getTextOfLatestToast());
        assertTrue(link.printer.pages().isEmpty());

        Intent intent = new Intent().setComponent(entry).putExtra("dataxml", "<Data><Print><PrintType>设备3</PrintType>"
                + "<Text>娄底HG-D3900015PT-RRU01</Text><Code>200820300411739251968</Code></Print></Data>");
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        AppFlow.launch(Plugin_Hunan_MainActivity.class, intent);
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(1, user.previewPages);
        assertEquals("200820300411739251968", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }

    @Test(timeout = 90000)
    public void launcherSendsAResourceModelThatPrintsItsLabel() throws Exception {
        Plugin_Hunan_StartActivity start = (Plugin_Hunan_StartActivity) More.open(More.home(), "插件对接");
        Spinner types = start.findViewById(R.id.spinner);
        for (int i = 0; i < types.getCount(); i++)
            if ("BTS".equals(types.getItemAtPosition(i)))
                types.setSelection(i);
        AppFlow.idle(100);
        start.findViewById(R.id.btnTest1).performClick();
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        Plugin_Hunan_MainActivity entry = (Plugin_Hunan_MainActivity) More.follow();
        assertEquals("BTS", ((com.selrabex.imjmisc.plugin_hunan.model.ResData) entry.getIntent().getSerializableExtra("model")).getResclassenname());
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(1, user.previewPages);
        // a base station (设备2): its qrcode attribute in the QR code
        assertEquals("123456789011", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }
}
