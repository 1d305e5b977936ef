/*
 * Lets the user pick a Bluetooth SPP printer from a dialog and reports the choice to a caller's
 * Handler. Show stores the context and handler in static fields, then either builds the list at
 * once or, when the adapter is not on, registers a state receiver, asks for Bluetooth to be opened
 * and waits. The receiver builds the list once the state reaches on. Tapping a row wraps its name
 * and address in a PrinterDevice, posts it with what = 1 and closes the dialog. Only one dialog is
 * held at a time, in the static dlg.
 */
package com.selrabex.imjlib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.R;
import com.selrabex.imjlib.bean.BeanPrinter;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AddressType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDeviceSPPSelect {
    /**
     * Set by each Show call and read by the receiver, the list builder and the click listener, so
     * Show must run before any of them.
     */
    private static Context m_context;

    private static Dialog dlg;
    private static BroadcastReceiver mReceiver;
    private static Handler selectHandler;

    /**
     * Dismisses and forgets the current dialog; a second call does nothing because dlg is then
     * null.
     */
    public static void Hide() {
        if ( dlg != null ) {
            dlg.dismiss();
            dlg = null;
        }
    }
    /**
     * When Bluetooth is off the context must be an Activity, since it is cast to one to request
     * opening the adapter.
     */
    public static void Show ( Context context, Handler handler ) {
        m_context = context;
        selectHandler = handler;

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 确保当前设备是否具有蓝牙功能
        if (mBluetoothAdapter == null) {
            IMJToast.show("本机无蓝牙设备");
            return;
        }

        if ( mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON ) { // 蓝牙未打开
            DialogWaiting.Show ( "蓝牙关闭中，现打开...", context, true, false, null);
            //注册广播监听蓝牙打开
            IntentFilter filter = new IntentFilter();
            // Same action string the receiver compares against ACTION_STATE_CHANGED, so only
            // adapter state changes are handled.
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            m_context.registerReceiver(mBluetoothReceiver, filter);
            // Returns right after the request; the list is built later from the receiver when
            // STATE_ON arrives.
            BluetoothUtils.bluetoothAdapterOpen ( (Activity) m_context, IMJLibConfig.VV_OPENADAPTER );
            return;
        }
        // 执行到这里就说明蓝牙已经是打开了。去搜索SPP设备。
        doSearchSppBlueDevice();
    }
    private static void doSearchSppBlueDevice() {
        LayoutInflater factory = LayoutInflater.from(m_context);
        final View view = factory.inflate(R.layout.dialog_select_spp, null);
        LinearLayout cntLayout = (LinearLayout) view.findViewById(R.id.bluetoothselectcontent);
        // A false result would leave any previous dialog in place and show nothing new.
        if ( ! loadbluetoothlist (cntLayout, m_context) ) {
            return; // 列表加载失败，不弹对话框
        }

        // Dismisses an earlier selection dialog so the static field refers only to the one being
        // created.
        Hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setView(view);
        dlg = builder.create();
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        /*取消对话框注册事件*/
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling by Back or an outside touch dismisses and clears dlg without sending
                // anything to the handler.
                Hide();
            }
        });
        dlg.show();
        // 必须在Show之后
        setDlgSize(dlg);
    }
    private static void setDlgSize ( Dialog d ) {
        //获取Dialog的窗口对象
        Window window = d.getWindow();
        if ( window == null )
            return;
        //设置窗口位置
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        //获取窗口布局参数对象
        WindowManager.LayoutParams params = window.getAttributes();
        // Places the window near the top with a fixed offset and size; an alpha of 0.89 leaves it
        // slightly see-through.
        params.x = 0;
        params.y = 150;// 高
        params.width = 1000;
        params.height = 1200;
        params.alpha = (float)0.89; //透明度
        window.setAttributes(params);
    }
    private static BroadcastReceiver mBluetoothReceiver	= new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) { return; }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // The default 0 matches none of the cases below, so an intent without the extra is
                // ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        IMJToast.show("--蓝牙被关闭");
                        DialogWaiting.Hide();
                        try {
                            // Unregistering here means a later Show call with Bluetooth off
                            // registers the receiver afresh; an exception from it is swallowed.
                            m_context.unregisterReceiver ( mBluetoothReceiver );
                        } catch ( Exception ex ) {
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        IMJToast.show("--蓝牙正在关闭中");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        IMJToast.show("--SP蓝牙正在打开中");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        IMJToast.show("--蓝牙被打开");
                        DialogWaiting.Hide();
                        try {
                            // The search runs inside the same try, so an exception while building
                            // the dialog is swallowed as well and no list appears.
                            m_context.unregisterReceiver ( mBluetoothReceiver );
                            // 执行到这里就说明蓝牙已经是打开了。去搜索SPP设备。
                            doSearchSppBlueDevice();
                        } catch ( Exception ex ) {
                        }
                        break;
                }
            }
        }
    };

    private static AdapterView.OnItemClickListener onItemClicker = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Discovery is cancelled before the tapped row is read and the device is reported.
            BluetoothUtils.cancelDiscovery();
            // 条目中保存了设备的名称和地址
            HashMap<String, String> item = (HashMap<String, String>) ((ListView) parent).getItemAtPosition(position);
            String address = item.get("address");
            String name = item.get("name");
            PrinterDevice p = new PrinterDevice(name,address,AddressType.SPP);
            if (selectHandler != null) {
                Message msg = new Message();
                // what = 1 marks a chosen printer; the device itself travels in obj.
                msg.what = 1;
                msg.obj = p;
                selectHandler.sendMessage(msg);
            }
            // Unregisters only when the static mReceiver has been set.
            if (m_context != null && mReceiver != null) {
                m_context.unregisterReceiver(mReceiver);
            }
            /*关闭配对设备对话框*/
            DialogDeviceSPPSelect.Hide();
        }
    };

    /**
     * Hands the bonded printers to a new list adapter, passes both the list and the adapter to
     * searchSPPdevices, then makes that list the container's only child and reports true.
     */
    private static boolean loadbluetoothlist (LinearLayout cntLayout, Context context){
        List<BeanPrinter> pairingList;
        pairingList = BluetoothUtils.getBondedPrinters();
        {
            BeanPrinter.IMJPrinterAdapter pairingAdapter = new BeanPrinter.IMJPrinterAdapter(m_context);
            pairingAdapter.setData(pairingList);
            ListView pairingListView = new ListView(m_context);
            pairingListView.setAdapter(pairingAdapter);
            pairingListView.setDividerHeight(0);
            // Taps go to onItemClicker, which reports the printer and closes the dialog.
            pairingListView.setOnItemClickListener(onItemClicker);
            BluetoothUtils.searchSPPdevices(context, pairingList, pairingAdapter, 0);
            cntLayout.removeAllViews();
            cntLayout.addView(pairingListView);
        }
        return true;
    }
    /**
     * Turns a JSON array of objects into row maps holding name, address and the printer1 icon;
     * getString throws JSONException when an object lacks either key, so one bad entry fails the
     * whole conversion. Example: [{"name":"P1","address":"A"}] gives one map with three entries.
     */
    static List<Map<String, Object>> getData(JSONArray array) throws JSONException{
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int size = array.length();
        for(int i=0;i<size;i++){
            JSONObject obj = array.getJSONObject(i);
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("name", obj.getString("name"));
            map.put("address", obj.getString("address"));
            map.put("img", R.drawable.printer1);
            list.add(map);
        }
        return list;
    }
}
