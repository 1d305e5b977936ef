/*
 * Lists the serial ports of attached USB devices in a popup. When one is picked, it closes the
 * popup and broadcasts a USB connect request through IMJEditorPrintHelper. All state is static, so
 * only one popup is tracked at a time. Show inflates the layout and displays the dialog at once,
 * while refreshDeviceList probes the devices on a background thread. The list fills listContainer
 * only when the probe finishes, at least a second later.
 */
package com.selrabex.imjyinid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.sjusb.driver.UsbSerialDriver;
import com.selrabex.sjusb.driver.UsbSerialPort;
import com.selrabex.sjusb.driver.UsbSerialProber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogDeviceUsbSelect {

    static LinearLayout listContainer;
    static String TAG = "USB";
    private static List<Map<String, Object>> mData;
    private static ArrayAdapter<UsbSerialPort> mAdapter;
    private static UsbManager mUsbManager;
    /**
     * Holds the open popup, or null after Hide, so repeated Hide calls dismiss it only once.
     */
    static Dialog _builder;

    public static void Show(Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_printer_usbselect, null);
        listContainer = view.findViewById(R.id.bluetoothselectcontent);

        // loadusblist only starts the background scan and returns true, so the popup is always
        // shown.
        if (!loadusblist(ctx)) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        _builder = builder.create();
        _builder.show();
        _builder.setCancelable(true);
        _builder.setCanceledOnTouchOutside(true);
    }

    public static void Hide() {
        if (_builder != null) {
            _builder.dismiss();
            _builder = null;
        }
    }


    static boolean loadusblist(Context context) {
        // The USB manager is kept in a static field for the background probe to use.
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        refreshDeviceList();
        return true;
    }


    private static void refreshDeviceList() {
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {

            @Override
            protected List<Map<String, Object>> doInBackground(Void... params) {
                Log.d(TAG, "Refreshing device list ...");
                // The probe waits one second before asking the default prober for every driver
                // that matches an attached device.
                SystemClock.sleep(1000);


                List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);

                List<Map<String, Object>> data1 = new ArrayList<>();

                for (final UsbSerialDriver driver : drivers) {

                    final List<UsbSerialPort> ports = driver.getPorts();
                    // Each driver contributes one row per port, named from the driver's string
                    // form plus the port index, so the second port of a driver becomes
                    // <driver>_port1. The port's serial number is shown as the address.
                    for (int i = 0; i < ports.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        String finalRes = String.format("%s_port%d", driver, i);
                        map.put("usb", ports.get(i));
                        map.put("name", finalRes);
                        map.put("address", ports.get(i).getSerial());
                        data1.add(map);
                    }
                }

                return data1;
            }

            @Override
            protected void onPostExecute(List<Map<String, Object>> result) {

                List<Map<String, Object>> mData = new ArrayList<>();

                mData.addAll(result);

                // The adapter and the list view are built on the activity held by
                // IMJEditorPrintHelper, not on the context passed to Show.
                SimpleAdapter _usbListAdabter = new SimpleAdapter(IMJEditorPrintHelper.getInstance().theActivity,
                        mData, R.layout.bluetootchlist,
                        new String[]{"name", "address", "img"},
                        new int[]{R.id.bluetootchlist_devicename, R.id.bluetoothlist_address, R.id.bluetootchlist_icon});

                ListView lv = new ListView(IMJEditorPrintHelper.getInstance().theActivity);

                lv.setAdapter(_usbListAdabter);

                lv.setDividerHeight(0);

                lv.setOnItemClickListener((parent, view1, position, id) -> {
                    HashMap<String, Object> map = (HashMap<String, Object>) ((ListView) parent).getItemAtPosition(position);
                    String theName = (String) map.get("name");
                    UsbSerialPort serialPort = (UsbSerialPort) map.get("usb");

                    // The popup is closed before the connect broadcast, which carries the row
                    // name, the port's serial number and the USB address type.
                    Hide();
                    IMJEditorPrintHelper.sendBroadcastConnect(theName, serialPort.getSerial(), AddressType.USB);
                });

                // The new list replaces the container's earlier contents, so repeated scans do not
                // stack lists.
                listContainer.removeAllViews();
                listContainer.addView(lv);
            }

        }.execute((Void) null);
    }

}
