/*
 * Lets the user pick a UHF reader from one list that merges remembered devices, bonded devices and
 * live BLE scan results, keeping one row per address. show() parks the callback in a static field;
 * select() hands the choice to it and clears it. Without a callback the address goes back through
 * setResult. The scan started in onCreate is stopped in onDestroy.
 */
package com.selrabex.imjlib.imjrfid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.IMJFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择UHF蓝牙读写器：列出联接过的设备(showHistoryConnectedList)、已配对设备和BLE扫描到的设备。
 * 用show()打开时选择结果交给回调；用startActivityForResult打开时以EXTRA_DEVICE返回地址
 */
public class DialogUHFbleSelect extends Activity {
    public static final String SHOW_HISTORY_CONNECTED_LIST = "showHistoryConnectedList";
    /**
     * Static so it survives the gap between show() and the new activity's onCreate; a second
     * show() replaces the first callback.
     */
    private static IMJRfidInnerCallback sCallback;

    /**
     * Kept index-aligned with adapter, so a clicked list position picks the matching entry.
     */
    private final List<String[]> devices = new ArrayList<>();   // {地址, 名称}
    private ArrayAdapter<String> adapter;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public static void show(Activity activity, IMJRfidInnerCallback callback) {
        sCallback = callback;
        activity.startActivity(new Intent(activity, DialogUHFbleSelect.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid_uhfble_select);
        setFinishOnTouchOutside(true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lv = findViewById(R.id.lv_devices);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> select(devices.get(position)));

        // The history list is shown unless the starting intent sets this extra to false.
        if (getIntent().getBooleanExtra(SHOW_HISTORY_CONNECTED_LIST, true)) {
            for (String[] d : IMJFile.readXmlList()) {
                addDevice(d[0], d.length > 1 ? d[1] : "");
            }
        }
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, only the remembered devices are listed and no
        // scan starts.
        if (bt == null || !bt.isEnabled()) return;
        try {
            for (BluetoothDevice d : bt.getBondedDevices()) {
                addDevice(d.getAddress(), d.getName());
            }
            scanner = bt.getBluetoothLeScanner();
            if (scanner != null) {
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        BluetoothDevice d = result.getDevice();
                        // Posting to the UI thread keeps every change to devices and adapter on
                        // one thread, whatever thread the scan reports on.
                        runOnUiThread(() -> addDevice(d.getAddress(), d.getName()));
                    }
                };
                scanner.startScan(scanCallback);
            }
        } catch (SecurityException e) {
            scanner = null;   //无蓝牙权限时只列出联接过的设备
        }
    }

    private void addDevice(String mac, String name) {
        for (String[] d : devices) {
            // Matching by address means a device that is both remembered and scanned appears once,
            // under the first name seen.
            if (d[0].equals(mac)) return;
        }
        devices.add(new String[]{mac, name == null ? "" : name});
        adapter.add((name == null ? "" : name) + "\n" + mac);
    }

    private void select(String[] device) {
        IMJRfidInnerCallback cb = sCallback;
        // Cleared before the call, so the callback fires at most once per show().
        sCallback = null;
        if (cb != null) {
            cb.setDevice(device[1], device[0]);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, device[0]));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            if (scanner != null) scanner.stopScan(scanCallback);
        } catch (SecurityException e) {
            // 扫描已随权限一起停止
        }
        // Only a real finish drops the callback; a destroy for recreation keeps it.
        if (isFinishing()) sCallback = null;
        super.onDestroy();
    }
}
