/*
 * Puts one USB serial adapter into the shadow UsbManager, opens the USB tab of the printer
 * settings dialog and picks the adapter. It then checks the device the print helper holds: its
 * address is the serial number, its type is USB, and its name is built from the adapter's ids and
 * port. Only the selection is checked; the probe that follows gets no reply.
 */
package com.selrabex.imjyinid.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjyinid.AppFlow;
import com.selrabex.imjyinid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The printer settings dialog's USB tab. A class of its own: the app then tries the adapter as a
 * printer on a thread that waits for its probe, which no printer answers here.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbPrinterSelectTest {
    @After
    public void tearDown() {
        // Only the screens need closing, since this test installs no link and no server.
        AppFlow.closeAll();
    }

    @Test
    public void usbTabListsTheSerialAdapterAndSelectsIt() {
        // a CH340 adapter: one interface with a bulk endpoint each way
        UsbInterface port = new UsbInterface(0, 0, "serial", 0xFF, 1, 2);
        // Endpoint 0x02 has the direction bit clear (host to device) and 0x82 has it set (device
        // to host), following USB endpoint addressing.
        port.setEndpoints(new Parcelable[]{new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "", 0x80, 49);
        config.setInterfaces(new Parcelable[]{port});
        // The builder's serial and the reader's getSerial both return LP-0042, the value later
        // expected as the device address.
        UsbDevice ch340 = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0, 0, 0, "WCH", "USB Serial",
                "1.0", new UsbConfiguration[]{config}, "LP-0042", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "LP-0042";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Passing true grants permission for the device, so no permission prompt stands in the
        // way.
        shadowOf(usb).addOrUpdateUsbDevice(ch340, true);
        PrintHost.settings();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_usb).performClick();
        Dialog usbDlg = ShadowDialog.getLatestDialog();
        ViewGroup rows = usbDlg.findViewById(R.id.bluetoothselectcontent);
        // The tab adds its ListView to bluetoothselectcontent once the view is built, so the test
        // waits for the view and for its single row.
        assertTrue(PrintHost.until(() -> rows.getChildCount() > 0 && ((ListView) rows.getChildAt(0)).getCount() == 1, 5000));
        ListView list = (ListView) rows.getChildAt(0);
        list.performItemClick(null, 0, 0);

        assertTrue(PrintHost.until(() -> "LP-0042".equals(IMJEditorPrintHelper.getInstance().getDevice().getAddr()), 3000));
        assertEquals(AddressType.USB, IMJEditorPrintHelper.getInstance().getDevice().getAddressType());
        // The expected name holds the vendor id 0x1A86 and product id 0x7523 given to the builder,
        // plus the port index 0 of the one interface.
        assertEquals("CH34x(1A86:7523)_port0", IMJEditorPrintHelper.getInstance().getDevice().getName());
    }
}
