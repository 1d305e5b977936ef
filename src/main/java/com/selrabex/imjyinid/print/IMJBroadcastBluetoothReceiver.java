/*
 * Turns Bluetooth system broadcasts into printer actions. An ACL disconnect from the connected
 * printer drops the link, through the PrinterInstance singleton for T20-series devices and through
 * the IIMJApiMachine factory for the rest, and a lost T20 link is also reported to the handler
 * given at construction. Adapter state changes show a toast and pass an AdapterStatus to the
 * shared callback in IMJBroadcastCommonReceiver. Bond state changes release a printer waiting on
 * pairing, and pairing requests are only logged.
 */
package com.selrabex.imjyinid.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogWaiting;
import com.selrabex.imjlib.imjcommon.bluetooth.BluetoothUtils;
import com.selrabex.imjlib.imjcommon.device.BluetoothPort;
import com.selrabex.imjlib.imjcommon.helper.AdapterStatus;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;

// 接收蓝牙消息广播
public class IMJBroadcastBluetoothReceiver extends BroadcastReceiver {
    /**
     * Gets one message per lost T20 link, whose obj is a Bundle holding the link's "address"; when
     * null, the loss is still handled but no message is sent.
     */
    private Handler mhandler;

    public IMJBroadcastBluetoothReceiver(Handler handler) {
        mhandler = handler;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Clog.v("蓝牙广播：" + action);
        if (action == null)
            return;

        if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            // Another device's disconnect leaves the printer and its printing alone.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The device type saved in IMJEditorPrintHelper picks the teardown path; for other
            // types, a null device extra, or one whose address matches the machine's printer info
            // ignoring case, triggers do_disconnect.
            if (IMJEditorPrintHelper.getInstance().getDevice().isT20Serial()) {
                if (PrinterInstance.getInstance() != null) {
                    // Despite its name, connectName holds the Bluetooth address of the current
                    // link, read from the BluetoothPort that this cast expects PrinterInstance to
                    // hold.
                    String connectName = ((BluetoothPort) PrinterInstance.getInstance().getConnectDevice()).mDevice.getAddress();
                    if (device != null && !connectName.equalsIgnoreCase(device.getAddress()))
                        return;
                    // Cleared before the saved-device check, once the printer's own link is gone.
                    IMJPrinter.canPrinting = false;
                    // The address is compared only when a device name is saved, and without regard
                    // to case, so "AA:BB" matches "aa:bb". With an empty name, the printer's
                    // disconnect counts as the saved printer's.
                    if (IMJEditorPrintHelper.getInstance().getDevice().getName().length() > 0)
                        if (!connectName.toLowerCase().equals(IMJEditorPrintHelper.getInstance().getDevice().getAddr().toLowerCase()))
                            return;
                    IMJToast.show("打印机连接丢失！", Toast.LENGTH_SHORT);
                    if (mhandler != null) {
                        // The message carries no what code, so its receiver must tell it apart by
                        // the Bundle in obj.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("address", connectName);
                        message.obj = bundle;
                        mhandler.sendMessage(message);
                    }
                    // Closing goes through the singleton instance, so it has to come before
                    // freeInstance releases it.
                    PrinterInstance.getInstance().closeConnection();
                    PrinterInstance.freeInstance();
                }
            } else if (device == null || device.getAddress().equalsIgnoreCase(IIMJApiMachine.Factory.getInstance().getPrinterInfo().getAddr()))
                IIMJApiMachine.Factory.getInstance().do_disconnect();

        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // The state is read from the default adapter when the broadcast is handled, not from
            // the intent's extras, so each broadcast reports the adapter's current state.
            BluetoothAdapter btadapter = BluetoothAdapter.getDefaultAdapter();
            int state = btadapter.getState();
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    IMJToast.show("--蓝牙已经关闭");
                    DialogWaiting.Hide();
                    IMJBroadcastCommonReceiver.mIMJPrinterCallback.onAdapterProgress(AdapterStatus.AdapterDisabled, null);
                    break;
                case BluetoothAdapter.STATE_ON:
                    IMJToast.show("--蓝牙已经打开");
                    DialogWaiting.Hide();
                    IMJBroadcastCommonReceiver.mIMJPrinterCallback.onAdapterProgress(AdapterStatus.AdapterEnabled, null);

                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    IMJToast.show("--蓝牙正在关闭中");
                    IMJBroadcastCommonReceiver.mIMJPrinterCallback.onAdapterProgress(AdapterStatus.AdapterDisabling, null);

                    break;

                // Turning on is reported as AdapterDisabled, the same as STATE_OFF, so listeners
                // see the adapter as usable only once STATE_ON arrives; the waiting dialog is
                // hidden only on those two final states.
                case BluetoothAdapter.STATE_TURNING_ON:
                    IMJToast.show("--蓝牙正在打开中");
                    IMJBroadcastCommonReceiver.mIMJPrinterCallback.onAdapterProgress(AdapterStatus.AdapterDisabled, null);

                    break;
            }
        } else if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) { // 配对
            BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

            // A missing extra gives -1, which matches no case, so the broadcast is ignored.
            int bond = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);

            switch (bond) {

                // On failure or success, a waiting printer is released with the result.
                case BluetoothDevice.BOND_NONE: {
                    Clog.v("设备" + device.toString() + "未配对成功");
                    if (IMJEditorPrintHelper.getPrintProc().m_printer != null)
                        IMJEditorPrintHelper.getPrintProc().m_printer.notifyWait(false);
                    break;
                }
                // Bonding in progress is only logged; a printer waiting on notifyWait stays
                // blocked until BOND_NONE or BOND_BONDED arrives.
                case BluetoothDevice.BOND_BONDING:
                    Clog.v("设备" + device.toString() + "配对进行中");
                    break;

                case BluetoothDevice.BOND_BONDED: {
                    Clog.v("设备" + device.toString() + "配对成功");
                    if (IMJEditorPrintHelper.getPrintProc().m_printer != null)
                        IMJEditorPrintHelper.getPrintProc().m_printer.notifyWait(true);
                    break;
                }
            }
        } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) { // 对话框
            BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Both values fall back to BluetoothDevice.ERROR when the extra is absent; the request
            // is only logged here.
            int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
            int pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR);
            Clog.v("ACTION_PAIRING_REQUEST： " + device.toString() + ",type=" + type + ",key=" + pin);
        }
    }

    /**
     * Accepts a pairing in three ordered steps: confirm it, abort the broadcast so lower-priority
     * receivers of an ordered broadcast do not see the request, then set the given PIN.
     * abortBroadcast has an effect only while onReceive is handling an ordered broadcast, and the
     * logged isOrderedBroadcast flag shows whether it applies.
     */
    private void confirmPairing(BluetoothDevice mmDevice, String pin) {
        //1确认配对

        BluetoothUtils.setPairingConfirmation(mmDevice, true);



        //2 Log
        Clog.V("order...",
                "isOrderedBroadcast:" + isOrderedBroadcast() + "," +
                        "isInitialStickyBroadcast:" + isInitialStickyBroadcast());



        //3 终止有序广播
        abortBroadcast();


        //4调用setPin方法进行配对
        BluetoothUtils.setPin(mmDevice, pin);
    }

}
