/*
 * Tests Plugin_Hunan_MainActivity under Robolectric, started in the three ways another app can
 * start it: by component with no data, with a dataxml extra, or with a serialized resource model
 * and its attribute and relation lists. Each printing test arms a PreviewUser on the installed
 * printer before the preview opens and waits up to 30 s for it to end. It then checks the
 * preview's page count and decodes the code on a printed page's bitmap. setUp and tearDown share
 * the printer link and the looper's exception flag, and tearDown closes the activities, the print
 * helper's connection and the link, in that order.
 */
package com.selrabex.imjmisc.plugin_hunan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Spinner;

import com.selrabex.imjlib.imjprintpresent.PreviewUser;
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;
import com.selrabex.imjlib.imjprintsdk.draws.BarcodeDrawsTest;
import com.selrabex.imjmisc.plugin_hunan.model.ResAttr;
import com.selrabex.imjmisc.plugin_hunan.model.ResData;
import com.selrabex.imjmisc.plugin_hunan.model.ResRelationData;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.more.More;
import com.selrabex.standin.printer.BluetoothPrinterLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The Hunan plugin: its entry for other apps, and the test launcher of More 14. */
@RunWith(RobolectricTestRunner.class)
public class HunanPluginTest {
    /**
     * The printer link of the running test; its printer collects the pages whose bitmaps the tests
     * decode.
     */
    private BluetoothPrinterLink link;

    /**
     * The print preview ends its message loop by an exception; on a device a message sent later to
     * that loop's handler is dropped, which Robolectric does only when told.
     */
    @Before
    public void setUp() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        // Each test gets a new link, which is closed again at the end of tearDown.
        link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        // The flag is static in Robolectric, so it is set back here to keep it from reaching later
        // tests.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
        AppFlow.closeAll();
        // the print helper's one connection goes with this test's printer
        if (PrinterInstance.getInstance() != null)
            PrinterInstance.getInstance().closeConnection();
        // The link is closed last, after the activities and the print helper's connection.
        link.close();
    }

    /**
     * The 90 s limit stays well above the 30 s wait for the preview, so a preview that hangs fails
     * that wait's assertion first.
     */
    @Test(timeout = 90000)
    public void anotherAppsLabelXmlIsPrintedAfterThePreview() throws Exception {
        More.home();
        // An explicit component, the way another app addresses the plugin.
        ComponentName entry = new ComponentName("com.selrabex.imjyinid", "com.selrabex.imjmisc.plugin_hunan.Plugin_Hunan_MainActivity");
        // started without data: the plugin only says it is installed
        AppFlow.launch(Plugin_Hunan_MainActivity.class, new Intent().setComponent(entry));
        assertEquals("已安装插件！", ShadowToast.getTextOfLatestToast());
        // A start without data prints nothing.
        assertTrue(link.printer.pages().isEmpty());

        // The Code element is the value the first printed page must decode to.
        Intent intent = new Intent().setComponent(entry).putExtra("dataxml", "<Data><Print><PrintType>设备3</PrintType>"
                + "<Text>娄底HG-D3900015PT-RRU01</Text><Code>200820300411739251968</Code></Print></Data>");
        // Armed before the launch, because the launch itself opens the preview; the 1 matches the
        // single page checked below.
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        AppFlow.launch(Plugin_Hunan_MainActivity.class, intent);
        // until polls for up to 30 s; false fails the test here instead of reading an empty page
        // list.
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(1, user.previewPages);
        assertEquals("200820300411739251968", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }

    @Test(timeout = 90000)
    public void launcherSendsAResourceModelThatPrintsItsLabel() throws Exception {
        // Opens the plugin's launcher screen through the More entry listed under that title.
        Plugin_Hunan_StartActivity start = (Plugin_Hunan_StartActivity) More.open(More.home(), "插件对接");
        Spinner types = start.findViewById(R.id.spinner);
        // Selects the spinner item whose text is BTS; with no match the selection stays, and with
        // several matches the last one wins.
        for (int i = 0; i < types.getCount(); i++)
            if ("BTS".equals(types.getItemAtPosition(i)))
                types.setSelection(i);
        // Lets the main looper handle the new selection before the test button is clicked.
        AppFlow.idle(100);
        start.findViewById(R.id.btnTest1).performClick();
        // Armed after the click, which only asks for the entry activity; follow starts it, and
        // with it the preview.
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        Plugin_Hunan_MainActivity entry = (Plugin_Hunan_MainActivity) More.follow();
        // The model sent carries the class chosen in the spinner.
        assertEquals("BTS", ((ResData) entry.getIntent().getSerializableExtra("model")).getResclassenname());
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(1, user.previewPages);
        // a base station (设备2): its qrcode attribute in the QR code
        assertEquals("123456789011", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }

    @Test(timeout = 90000)
    public void circuitAsksForItsEndAndPrintsALabelEachWay() throws Exception {
        More.home();
        // Attribute names and values pair by index.
        String[] names = {"zh_label", "a_transport_id", "end_switchdev_port_a", "z_transport_id", "end_switchdev_port_z", "qrcode"};
        String[] values = {"长沙-株洲 2M", "A1", "A2", "Z1", "Z2", "CIR-0007"};
        Intent intent = resource("CS-CIRCUIT-7", "trans_traph", names, values);
        AppFlow.launch(Plugin_Hunan_MainActivity.class, intent);
        // 始端 or 末端: the end chosen gives two labels, its two ports in both orders
        AlertDialog ends = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two choices of end are offered.
        assertEquals(2, ends.getListView().getCount());
        // Two pages are expected, one label for each order of the ports.
        PreviewUser user = PreviewUser.printOnce(link.printer, 2);
        // Position 1 picks the second choice in the list.
        ends.getListView().performItemClick(null, 1, 1);
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        assertEquals(2, user.previewPages);
        // The second label also carries the qrcode attribute.
        assertEquals("CIR-0007", BarcodeDrawsTest.decode(link.printer.pages().get(1).bitmap));
    }

    @Test(timeout = 90000)
    public void rackPrintsItsQrcodeAttribute() throws Exception {
        More.home();
        String[] names = {"zh_label", "device_level", "charter_a", "charter_b", "qrcode", "related_equiproom"};
        String[] values = {"长沙机房/机架01", "一级", "张三", "李四", "RACK-0001", "长沙机房"};
        Intent intent = resource("RACK-01", "rack", names, values);
        // Armed before the launch, since a rack is asked no question before its preview.
        PreviewUser user = PreviewUser.printOnce(link.printer, 1);
        AppFlow.launch(Plugin_Hunan_MainActivity.class, intent);
        assertTrue(PreviewUser.until(() -> !user.isAlive(), 30000));
        // a rack's label: its qrcode attribute in the QR code
        assertEquals("RACK-0001", BarcodeDrawsTest.decode(link.printer.pages().get(0).bitmap));
    }

    /** The screen's intent for a resource of that class with those attributes and no relations. */
    private static Intent resource(String name, String resclass, String[] names, String[] values) {
        // Only the name and class are set on the model, which travels as a serializable extra.
        ResData res = new ResData();
        res.setName(name);
        res.setResclassenname(resclass);
        ArrayList<ResAttr> attrs = new ArrayList<>();
        // The loop runs over names, so values needs at least as many entries; any extra values are
        // ignored.
        for (int i = 0; i < names.length; i++) {
            ResAttr a = new ResAttr();
            a.setAttributeEnName(names[i]);
            a.setAttributeTransValue(values[i]);
            attrs.add(a);
        }
        // setClassName names the same component as the first test's entry; the relation list is
        // sent as an empty list rather than being left out.
        return new Intent().setClassName("com.selrabex.imjyinid", Plugin_Hunan_MainActivity.class.getName())
                .putExtra("model", res).putExtra("attributeList", attrs).putExtra("relationList", new ArrayList<ResRelationData>());
    }
}
