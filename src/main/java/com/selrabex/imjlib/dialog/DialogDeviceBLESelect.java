/*
 * Lets the user pick a Bluetooth LE printer from a scan list and reports the choice to the
 * caller's Handler. Show either opens the dialog and starts scanning or, when the adapter is off,
 * shows a waiting dialog and registers a receiver that calls Show again once the adapter reports
 * STATE_ON. Scan callbacks feed deviceFound, which adds or refreshes entries in BleHelper's device
 * list on the UI thread, and MyListAdapter renders that same list. Choosing a row stops the scan,
 * sends message 1 carrying a new BLE PrinterDevice and closes the dialog.
 */
package com.selrabex.imjlib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.BleHelper;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;

/**
 * 蓝牙设备连接对话框弹出类
 */
public class DialogDeviceBLESelect {


    /**
     * Static so the static receiver can reopen the dialog with the same Activity and Handler after
     * Bluetooth turns on; each Show overwrites both.
     */
    private static Activity m_context;
    /**
     * Static, so Hide on any instance dismisses the one open dialog.
     */
    private static Dialog dlg;

    private static BroadcastReceiver mReceiver;
    private static Handler selectHandler;

    private  BleHelper bleHelper = BleHelper.getInstance();

    private ListView lv_devices;
    private MyListAdapter adapter;
    /**
     * Counts repeat sightings of already listed addresses across all devices together, not per
     * device.
     */
    private int theSameCount = 0;

    public DialogDeviceBLESelect() {
    }

    public void Show(Activity context, Handler pHandler)
    {
        m_context = context;
        selectHandler = pHandler;

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter at all only a toast appears and no dialog is built.
        if (mBluetoothAdapter == null) {
            IMJToast.show(R.string.lib_p_nobluedevice);
            return;
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            // The selection dialog is not built on this path; the receiver builds it through a
            // fresh Show call once the adapter reaches STATE_ON.
            DialogWaiting.Show(R.string.lib_p_openadapter, context, true);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            m_context.registerReceiver(mBluetoothOpenReceiver, filter);

            BluetoothUtils.bluetoothAdapterOpen(m_context, 1);
        } else {
            initViewer();

            // The scan callback is assigned before searchStart is called, so it is in place when
            // scanning begins.
            setBLECallBack();   //通过蓝牙扫描获取设备列表
            bleHelper.searchStart(); //蓝牙

        }
    }
    static BroadcastReceiver mBluetoothOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch ( action ) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, 0 );
                    switch ( state ) {
                        // Turning off also unregisters the receiver, so retrying needs another
                        // Show call; the empty catch swallows the exception unregisterReceiver
                        // throws for a receiver no longer registered.
                        case BluetoothAdapter.STATE_OFF:
                            IMJToast.show("--蓝牙已经关闭");
                            DialogWaiting.Hide();
                            try {
                                m_context.unregisterReceiver(mBluetoothOpenReceiver);
                            }
                            catch(Exception e){};
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            IMJToast.show("--蓝牙正在关闭中");
                            break;
                        // Unregisters first, then opens the dialog with the Activity and Handler
                        // saved by the original call; an exception from either step is swallowed,
                        // so a failed reopen shows nothing.
                        case BluetoothAdapter.STATE_ON:
                            IMJToast.show("--蓝牙已经打开");
                            DialogWaiting.Hide();
                            try {
                                m_context.unregisterReceiver(mBluetoothOpenReceiver);
                                new DialogDeviceBLESelect().Show(m_context, selectHandler);
                            }
                            catch(Exception e){};
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            IMJToast.show("--蓝牙正在打开中");
                            break;
                    }
                    break;
                }
            }

        }
    };

    /**
     * Hide runs first so any dialog still open is dismissed and an earlier scan stopped before a
     * new one is built.
     */
    private void initViewer() {
        //选取前隐藏之前的“设备选择对话框”
        Hide();

        View view = LayoutInflater.from(m_context).inflate(R.layout.lib_dialog_selectble, null);
        Button btn_scan = (Button)view.findViewById(R.id.btnScan);
        btn_scan.setOnClickListener(new MyClickListener());
        Button btn_stop = (Button)view.findViewById(R.id.btnStop);
        btn_stop.setOnClickListener(new MyClickListener());

        lv_devices = (ListView)view.findViewById(R.id.listview);
        // The adapter reads BleHelper's device list directly, so devices added through bleHelper
        // show up after notifyDataSetChanged.
        adapter = new MyListAdapter(m_context, (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        lv_devices.setAdapter(adapter);
        lv_devices.setOnItemClickListener(onItemClicker);

        AlertDialog.Builder builder = new AlertDialog.Builder( m_context, R.style.RoundCornerDialog );
        builder.setView(view);
        dlg = builder.create();
        dlg.show();
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        // Cancelling by back press or an outside touch also stops scanning, not only closes the
        // window.
        dlg.setOnCancelListener( di -> Hide() );
        DialogBase.setDlgPosSize(dlg, 0, 150, 1000, 1200, 0.89f, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public void Hide() {
        if (bleHelper != null){
            bleHelper.searchStop();
        }
        if ( dlg != null ) {
            dlg.dismiss();
            dlg = null;
        }

    }
    //选择蓝牙打印设备对话框点击事件
    private AdapterView.OnItemClickListener onItemClicker = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            bleHelper.searchStop();

            // position indexes bleDevicelist directly, matching MyListAdapter, which renders the
            // same list in the same order.
            PrinterDevice bleDevice = bleHelper.bleDevicelist.get(position);
            String btName = bleDevice.getName();
            String btAddr = bleDevice.getAddr();
            // The PrinterDevice sent carries only name, address and AddressType.BLE, not the
            // scanned object with its rssi.
            PrinterDevice btDev = new PrinterDevice( btName, btAddr, AddressType.BLE );
            if ( selectHandler != null ) {
                Message msg = new Message();
                // what 1 is the only message this class sends to selectHandler; the chosen device
                // travels in obj.
                msg.what = 1;  msg.obj = btDev;
                selectHandler.sendMessage( msg );
            }
            Hide();
        }
    };

    private void setBLECallBack(){
        // On API 21 and up the ScanCallback is assigned, on 18 to 20 the LeScanCallback, and below
        // 18 neither is set. Both end in deviceFound; the advertising record is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //扫描信息回调 5.0及以上
            bleHelper.scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi(); //获取rssi
                    deviceFound(device, rssi);
                }
            };

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            //扫描信息回调 4.3至5.0
            bleHelper.leScanCallback = new BluetoothAdapter.LeScanCallback() {

               //device -- 扫描到的蓝牙设备 ;rssi -- 对应蓝牙设备的信号强度 ;scanRecord -- 对应蓝牙设备的广播(4.3以上广播的具体格式)
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    deviceFound(device, rssi);
                }
            };
        }
    }



    private void deviceFound(final BluetoothDevice device, final int rssi) {
        // A device counts as known when its address is already in bleDeviceaddrs; the size check
        // skips the lookup while the list is empty.
        if (bleHelper.bleDevicelist.size() > 0 && bleHelper.bleDeviceaddrs.contains(device.getAddress())) {
            //处理重复扫描到的情况
            theSameCount++;
            // Only every 31st repeat refreshes a row: the shared counter runs 1 to 31, the device
            // that pushes it past 30 is updated, and it resets to 0.
            if (theSameCount > 30) {
                theSameCount = 0;
                // The index is taken from bleDeviceaddrs and then used on bleDevicelist, so the
                // two lists must stay in the same order.
                final int index = bleHelper.bleDeviceaddrs.indexOf(device.getAddress());
                m_context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PrinterDevice item = bleHelper.bleDevicelist.get(index);
                        item.setDetail(device, rssi);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            // New devices are added on the UI thread, where the adapter also reads the list, and
            // the view is refreshed right after.
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bleHelper.addDevice(new PrinterDevice(device, rssi));
                    //更新视图的方法
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }



    /**
     * Renders the bleDevicelist of BleHelper.getInstance(), fetched the same way as the outer
     * bleHelper field; item ids are simply positions.
     */
    public class MyListAdapter extends BaseAdapter {
        private LayoutInflater mInflator;
        private Context mContext;
        private BleHelper share = BleHelper.getInstance();

        MyListAdapter(Context context, LayoutInflater Inflator) {
            mContext = context;
            mInflator = Inflator;
        }

        @Override
        public int getCount() {
            return share.bleDevicelist.size();
        }

        @Override
        public Object getItem(int i) {
            return share.bleDevicelist.get(i);
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int postion, View view, ViewGroup viewGroup) {
            TabelViewCell item;
            // The row views are inflated and cached in a TabelViewCell tag the first time;
            // recycled rows reuse that tag.
            if (view == null) {
                view = mInflator.inflate(R.layout.listitem_ble, null);
                item = new TabelViewCell();
                item.tv_name = (TextView) view.findViewById(R.id.tv_name);
                item.tv_addr = (TextView) view.findViewById(R.id.tv_addr);
                item.tv_rssi = (TextView) view.findViewById(R.id.tv_rssi);
                item.pb_rssi = (ProgressBar)view.findViewById(R.id.pb_rssi);
                view.setTag(item);
            } else {
                item = (TabelViewCell) view.getTag();
            }
            PrinterDevice device = share.bleDevicelist.get(postion);
            String name = device.getName();
            String address = device.getAddr();
            int rssi = device.getRssi();

            // A null or empty name or address falls back to the localized unknown strings.
            if (name != null && name.length() > 0) {
                item.tv_name.setText(name);
            } else {
                item.tv_name.setText(mContext.getResources().getString(R.string.unknow_name));
            }
            if (address != null && address.length() > 0) {
                item.tv_addr.setText(address);
            } else {
                item.tv_addr.setText(mContext.getResources().getString(R.string.unknow_address));
            }

            // RSSI is clamped to -100..0: at or below -100 it turns red, reads "null" and sets
            // progress 0; above 0 it reads "(0)" with progress 100; otherwise -62, for example,
            // reads "(-62)" with progress 38.
            if(rssi<=-100){
                item.tv_rssi.setTextColor(Color.RED);
                rssi=-100;
            }else if(rssi>0){
                item.tv_rssi.setTextColor(Color.GRAY);
                rssi=0;

            }else{
                item.tv_rssi.setTextColor(Color.GRAY);
            }
            String strRssi = "("+rssi+")";
            if(strRssi.equals("(-100)")){
                strRssi ="null";
            }
            item.tv_rssi.setText(strRssi);
            item.pb_rssi.setProgress(rssi+100);
            return view;
        }

        class TabelViewCell {
            TextView tv_name;
            TextView tv_addr;
            TextView tv_rssi;
            ProgressBar pb_rssi;
        }
    }

    /**
     * Serves both buttons, dispatching on the clicked view's id; scan restarts searching after a
     * stop without reopening the dialog.
     */
    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnScan) {
                bleHelper.searchStart();
            } else if (v.getId() == R.id.btnStop) {
                bleHelper.searchStop();
            }
        }
    }
}
