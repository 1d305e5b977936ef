/*
 * Static helpers for the Bluetooth side of the printer library. They read and change the default
 * adapter's state, list bonded devices and keep those whose names parse as printers, and drive
 * pairing through reflective calls on BluetoothDevice. They also run discovery with a receiver
 * held in a static field, probe a printer's command set over a connection, and decode capability
 * data from device names and six-character seal marks. Bonded devices flow from getBondedDevices
 * to getBondedPrinters, which filters with isPrinterDevice and getPrinterAddressType, and then to
 * the model-based selectors at the end. Shared state is sppReceiver, IMJLibConfig.g_error (set on
 * listing failures) and the PrinterInstance singleton used by checkPrinterType.
 */
package com.selrabex.imjlib.imjcommon.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.R;
import com.selrabex.imjlib.bean.BeanPrinter;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.common.WaitEvent;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.device.SupportedPrinters;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterType;
import com.selrabex.imjlib.imjprintapi.CommandT20;
import com.selrabex.imjlib.imjprintpresent.PrinterInstance;
import com.selrabex.imjlib.imjprintutils.IMJTestStatusCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtils {
    public final static IMJLog Log = IMJLog.getLog("kmlib.BluetoothUtils");

    public final static int BOND_PAIRING_REQUEST = 10000;

    private static final String LegacyPrinterNames = "";

    /**
     * The standard Serial Port Profile service UUID, used when opening RFCOMM sockets to
     * classic-Bluetooth printers.
     */
    public static final UUID BLUETOOTH_SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * 获取是否支持蓝牙
     */
    public static boolean Supported() {
        // True only when the platform returns a default adapter; it says nothing about whether the
        // adapter is switched on.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Any Throwable raised while querying the adapter is logged and reported as disabled, so
     * callers only ever get true for an adapter that exists and is on.
     */
    public static boolean isEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                return true;
            }
        } catch (Throwable e) {
            Clog.v("BluetoothUtils.isAdapterEnabled() failed for %s", e.toString());
        }
        return false;
    }

    /*
     * 此方法会打开蓝牙功能(要加权限)
     */
    public static void Enable() {
        // Does nothing when there is no adapter or it is already on; a failure from enable() is
        // shown to the user as a toast instead of being thrown.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            try {
                adapter.enable();
            } catch (Exception e) {
                IMJToast.show("报错：" + e.getMessage());
            }
        }
    }

    /*
     * 此方法会关闭蓝牙器件
     */
    public static void Disable() {
        // Mirror of Enable: it acts only on an adapter that is currently on, and a failure from
        // disable() is shown as a toast.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            try {
                adapter.disable();
            } catch (Exception e) {
                IMJToast.show("报错：" + e.getMessage());
            }
        }
    }

    /**
     * 开启本地蓝牙设备(有请求确认框)
     *
     * @param act          使用该activity的onActivityResult(requestCode == id)
     * @param requestCode
     */
    public static void bluetoothAdapterOpen(Activity act, int requestCode) {
        // This action string is the platform's request-enable action; the system shows a
        // confirmation dialog and the outcome arrives in act.onActivityResult with the same
        // requestCode.
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取本地设备所有的已配对蓝牙设备
     *
     * @return 返回已配对对象列表
     */
    public static Set<BluetoothDevice> getBondedDevices() {
        // Returns null in three cases, each leaving a message in IMJLibConfig.g_error: no adapter,
        // adapter off, or a thrown error. A successful call does not clear g_error, so a message
        // from an earlier failure can remain.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                IMJLibConfig.g_error = "无蓝牙设备";
                return null;
            }
            if (adapter.isEnabled()) {
                return adapter.getBondedDevices();
            } else {
                IMJLibConfig.g_error = "未开启蓝牙";
            }
        } catch (Throwable e) {
            IMJLibConfig.g_error = "报错：" + e.getMessage();
        }
        return null;
    }

    /**
     * 获取本地已配对SPP打印机列表
     */
    public static List<BeanPrinter> getBondedPrinters() {
        // Never returns null: when getBondedDevices fails, the list is simply empty. Each entry is
        // a bonded device with a non-empty name that isPrinterDevice accepts, tagged with the
        // classic-Bluetooth icon.
        List<BeanPrinter> listPrinter = new ArrayList<>();
        Set<BluetoothDevice> pairedDevices = getBondedDevices();
        if (pairedDevices == null) return listPrinter;
        for (BluetoothDevice device : pairedDevices) {
            String name = device.getName();
            // Unnamed devices are skipped before the name-based printer test. That test rejects
            // only names that getPrinterAddressType maps to None, so most named devices pass.
            if (IMJString.isEmpty(name)) continue;
            //这里要区分打印机的类型
            if (!isPrinterDevice(device)) continue;
            BeanPrinter printer = new BeanPrinter();
            printer.name = name;
            printer.address = device.getAddress();
            // getBluetoothClass can be null, in which case cls keeps its default value.
            if (device.getBluetoothClass() != null) {
                printer.cls = device.getBluetoothClass().getDeviceClass();
            }
            printer.img = R.drawable.bluetooth_spp;//贴经典蓝牙图标
            printer.dtype = 0;
            listPrinter.add(printer);
        }
        return listPrinter;
    }

    /**
     * 处理来自蓝牙的回复广播
     **/
    private static BroadcastReceiver sppReceiver = null;

    /*
     * 获取指定MAC地址对设备
     */
    public static BluetoothDevice getRemoteDevice(String addr) {
        // adapter.getRemoteDevice throws IllegalArgumentException for a malformed MAC string; that
        // and any other Exception are logged and turned into null.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                return adapter.getRemoteDevice(addr);
            }
        } catch (Exception e) {
            Clog.v("BluetoothUtils.getRemoteDevice(.., %s) failed for %s", addr, e.toString());
            return null;
        }
        return null;
    }

    /**
     * 根据蓝牙设备地址获取设备名
     *
     * @param mac 蓝牙设备地址
     */
    public static String getDeviceName(String mac) {
        try {
            // Returns "" when the device cannot be resolved or an error is thrown, but can still
            // return null when the resolved device reports no name.
            BluetoothDevice dev = getRemoteDevice(mac);
            if (dev != null) {
                return dev.getName();
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * 根据蓝牙设备地址获取绑定状态
     *
     * @param mac 蓝牙设备地址
     */

    public static int getDeviceBondState(String mac) {
        try {
            // Falls back to BOND_NONE when the address cannot be resolved or the query throws, so
            // an unknown device looks unbonded.
            BluetoothDevice dev = getRemoteDevice(mac);
            if (dev != null) {
                return dev.getBondState();
            }
        } catch (Throwable e) {
        }
        return BluetoothDevice.BOND_NONE;
    }

    /**
     * 与设备配对
     */
    public static boolean createBond(BluetoothDevice btDevice) {
        boolean returnValue;
        Method createBondMethod;
        try {
            // Calls createBond reflectively through getMethod, which finds public methods
            // including inherited ones. Reflection failures are logged and give false; the Boolean
            // result is unboxed directly.
            createBondMethod = btDevice.getClass().getMethod("createBond");
            returnValue = (Boolean) createBondMethod.invoke(btDevice);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException
                | SecurityException | NoSuchMethodException e) {
            Clog.v("配对时：" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return returnValue;

    }

    /**
     * 与设备解除配对
     */
    public static boolean removeBond(BluetoothDevice btDevice) {
        Method removeBondMethod;
        Object returnValue;
        try {
            removeBondMethod = btDevice.getClass().getMethod("removeBond");
            returnValue = removeBondMethod.invoke(btDevice);
            if (returnValue == null) return false;
            Clog.v("removeBond:" + returnValue);
            return (Boolean) returnValue;
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException
                | SecurityException | NoSuchMethodException e) {
            Clog.v(e.getMessage());
        }
        return false;
    }

    /*
     * 输入配对码
     */
    public static boolean setPin(BluetoothDevice btDevice, String str) {
        try {
            // Uses getDeclaredMethod, which only sees methods declared on the device's runtime
            // class itself, not inherited ones. The PIN is sent as str.getBytes() in the platform
            // default charset. Any reflection failure or a null result gives false.
            Method setPinMethod = btDevice.getClass().getDeclaredMethod("setPin", byte[].class);
            Object returnValue = setPinMethod.invoke(btDevice, new Object[]
                    {
                            str.getBytes()
                    });
            if (returnValue == null) return false;
            Clog.v("setPin:" + returnValue);
            return (Boolean) returnValue;
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException
                | SecurityException | NoSuchMethodException e) {
            Clog.v("setPin:" + e.getMessage());
        }
        return false;

    }

    /*
     * 取消用户输入
     */
    public static boolean cancelPairingUserInput(BluetoothDevice btDevice) {
        try {
            // Same reflective pattern as removeBond: a null result or any listed reflection
            // exception gives false, and other runtime exceptions are not caught here.
            Method cancelPairingUserInputMethod = btDevice.getClass().getMethod("cancelPairingUserInput");
            Object returnValue = cancelPairingUserInputMethod.invoke(btDevice);
            if (returnValue == null) return false;
            Clog.v("cancelPairingUserInput:" + returnValue);
            return (Boolean) returnValue;
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException
                | SecurityException | NoSuchMethodException e) {
            Clog.v("cancelPairingUserInput:" + e.getMessage());
        }
        return false;

    }

    /*
     * setPairingConfirmation
     */
    public static boolean setPairingConfirmation(BluetoothDevice btDevice, boolean confirm) {
        try {
            // Looked up with getDeclaredMethod and a boolean parameter type, so it must be
            // declared on the runtime class. The success log reuses the cancelPairingUserInput
            // label.
            Method setPairingConfirmationMethod = btDevice.getClass().getDeclaredMethod(
                    "setPairingConfirmation", boolean.class);
            Object returnValue = setPairingConfirmationMethod.invoke(btDevice, confirm);
            if (returnValue == null) return false;
            Clog.v("cancelPairingUserInput:" + returnValue);
            return (Boolean) returnValue;
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException
                | SecurityException | NoSuchMethodException e) {
            Clog.v("setPairingConfirmation:" + e.getMessage());
        }
        return false;

    }

    /*
     * cancelBondProcess
     */
    public static boolean cancelBondProcess(BluetoothDevice btDevice) {
        try {
            // A null result or a reflection failure gives false; only failures are logged.
            Method cancelBondProcessMethod = btDevice.getClass().getMethod("cancelBondProcess");
            Object returnValue = cancelBondProcessMethod.invoke(btDevice);
            if (returnValue == null) return false;
            return (Boolean) returnValue;
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException
                | SecurityException | NoSuchMethodException e) {
            Clog.v("cancelBondProcess:" + e.getMessage());
        }
        return false;

    }


    /**
     * 监测未配对打印机
     *
     * @param ntime 搜索时间（0表示一直搜索，直到执行返回）
     */
    public static void searchSPPdevices(Context context,
                                        final List<BeanPrinter> foundlist,
                                        final BeanPrinter.IMJPrinterAdapter foundadapter, final int ntime) {
        // Without an adapter the call returns before any receiver is registered, so sppReceiver
        // and any search already running are left untouched.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        // true until a device is reported
        final boolean[] flag = new boolean[]{true};
        if (sppReceiver != null) {
            stopSearchPrinter(context);
        }
        // The receiver is kept in a static field, and stopSearchPrinter unregisters whatever is
        // stored there. Starting another search first stops the previous one.
        sppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Only ACTION_FOUND is handled, and devices with no name are ignored before
                    // the found list or the stop logic is touched.
                    BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (dev == null) return;
                    String name = dev.getName();
                    if (name == null) return;
                    String addr = dev.getAddress();
                    if (foundlist != null) {
                        // BLE-only devices are dropped when a list is supplied, so with ntime > 0
                        // they also do not end the search.
                        if (dev.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            return;
                        }
                        // Duplicates are matched on both name and address. A device seen again
                        // during the same discovery returns here, so it neither re-notifies the
                        // adapter nor stops a timed search.
                        for (int i = 0; i < foundlist.size(); i++) {
                            //已经在列表中，就不添加
                            if (name.equals(foundlist.get(i).name)
                                    && addr.equals(foundlist.get(i).address)) {
                                return;
                            }
                        }
                        BeanPrinter printer = new BeanPrinter();
                        printer.name = name;
                        printer.address = addr;
                        if (dev.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            printer.img = R.drawable.bluetooth_ble;//贴低功耗蓝牙图标
                        } else {
                            printer.img = R.drawable.bluetooth_spp;//贴经典蓝牙图标
                        }
                        foundlist.add(printer);
                        // The adapter is told its data set is invalidated after every new entry,
                        // so the UI rebuilds from foundlist each time.
                        if (null != foundadapter)
                            foundadapter.notifyDataSetInvalidated();
                    }
                    // With ntime > 0, the first accepted device ends the search at once: the flag
                    // is cleared so the timeout shows no "not found" toast, and the receiver is
                    // unregistered. With ntime 0 the receiver keeps collecting until something
                    // calls stopSearchPrinter.
                    if (ntime > 0) {
                        if (flag[0])
                            flag[0] = false;
                        stopSearchPrinter(ctx);
                        bluetoothAdapter.cancelDiscovery();
                    }
                }
            }
        };
        // Captures this call's receiver so the delayed timeout can tell whether sppReceiver still
        // belongs to this search or has been replaced or cleared.
        final BroadcastReceiver receiver = sppReceiver;
        IntentFilter sppFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(sppReceiver, sppFilter);
        // Cancelling before startDiscovery restarts any discovery already running, so ACTION_FOUND
        // events come from a fresh scan.
        bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();
        if (ntime > 0) {
            // new Handler() binds to the calling thread's Looper, so a timed search must be
            // started on a Looper thread. For example, ntime 5 fires after 5000 ms and stops only
            // if nothing was found and no newer search replaced the receiver.
            new Handler().postDelayed(() -> {
                if (flag[0] && sppReceiver == receiver) {
                    stopSearchPrinter(context);
                    IMJToast.show("未搜索到附近设备");
                }
            }, ntime * 1000L);
        }
    }

    /**
     * Nulling sppReceiver after unregistering makes repeated calls unregister only once. It also
     * tells both the timeout check and the next search that nothing is active. The context must be
     * one the receiver can be unregistered from.
     */
    private static void stopSearchPrinter(Context context) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        defaultAdapter.cancelDiscovery();
        if (sppReceiver != null) {
            context.unregisterReceiver(sppReceiver);
            sppReceiver = null;
        }
    }

    /**
     * 停止搜索
     */
    public static void cancelDiscovery() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Swallows every error and cancels only when the adapter reports that it is
            // discovering; the receiver stays registered.
            if (adapter != null && adapter.isDiscovering())
                adapter.cancelDiscovery();
        } catch (Throwable e) {
        }
    }

    /*
     * 关闭同蓝牙设备的连接
     */
    public static void closeSocket(BluetoothSocket sock) {
        // Each close runs in its own try so that a failure closing one stream does not prevent
        // closing the other or the socket itself.
        if (sock != null) {
            try {
                sock.getInputStream().close();
            } catch (Throwable e) {
            }
            try {
                sock.getOutputStream().close();
            } catch (Throwable e) {
            }
            try {
                sock.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 查询蓝牙打印机的种类
     */
    public static PrinterType checkPrinterType(String name, String address) {
        // Defaults to T10, and any state callback from the printer switches it to T20. The status
        // request is sent and its reply awaited up to 1000 ms, and the connection is closed and the
        // instance freed 1000 ms later.
        final PrinterType[] printerType = {PrinterType.T10};
        final WaitEvent replied = new WaitEvent();
        IMJTestStatusCallback mCallback = new IMJTestStatusCallback() {
            @Override
            public void onPrinterStateChange(PrinterDevice pdev, PrinterStatus state, Object addn) {
                printerType[0] = PrinterType.T20;
                replied.wakeupAll();
            }
        };
        // Creates the shared PrinterInstance, which the following calls reach through
        // getInstance(). The wait blocks the calling thread for up to 1000 ms, and the delayed
        // cleanup needs a Looper on that thread.
        PrinterInstance.getBluetoothInstance(new PrinterDevice(name, address), null, mCallback);
        if (PrinterInstance.getInstance().openConnection() == true) {
            PrinterInstance.getInstance().sendBytesData(CommandT20.CMD_ASK_STATUS);
            replied.waitUntil(1000);
            new Handler().postDelayed(() -> {
                if (PrinterInstance.getInstance() != null) {
                    PrinterInstance.getInstance().closeConnection();
                    PrinterInstance.freeInstance();
                }
            }, 1000);
        } else {
            // When no connection can be opened, the type comes from SupportedPrinters.isT10Printer
            // instead of a probe reply.
            if (SupportedPrinters.isT10Printer(name, address))
                printerType[0] = PrinterType.T10;
            else
                printerType[0] = PrinterType.T20;
        }
        return printerType[0];
    }

    /**
     * 重新开始搜索设备
     */
    public static void restartDiscovery() {
        // The adapter is not null-checked here, so with no adapter the failure is raised inside
        // the try and shown as a toast, like any other Exception from the two calls.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // 停止当前的扫描
            adapter.cancelDiscovery();
            // 启动新的扫描
            adapter.startDiscovery();
        } catch (Exception e) {
            IMJToast.show("报错：" + e.getMessage());
        }
    }

    /**
     * Maps the major device class to a display label and uses a generic label for values not
     * listed. getBluetoothClass() is dereferenced without a null check.
     */
    private String getDevStyle(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        String cls = "";
        switch (bluetoothClass.getMajorDeviceClass()) {
            case BluetoothClass.Device.Major.MISC:
                cls = "麦克风";
                break;
            case BluetoothClass.Device.Major.COMPUTER:
                cls = "电脑";
                break;
            case BluetoothClass.Device.Major.PHONE:
                cls = "电话";
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                cls = "网络";
                break;
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                cls = "音配设备";
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                cls = "外部设备";
                break;
            case BluetoothClass.Device.Major.IMAGING:
                cls = "镜像";
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                cls = "穿戴设备";
                break;
            case BluetoothClass.Device.Major.TOY:
                cls = "玩具";
                break;
            case BluetoothClass.Device.Major.HEALTH:
                cls = "健康状况";
                break;
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                cls = "未知的";
                break;
            default:
                cls = "未知....";
        }

        return cls;
    }

    /**
     * Maps the full device class to a display label; any class without a case leaves cls null, so
     * callers must handle a null label.
     */
    private String getDevClassName(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        String cls = null;
        switch (bluetoothClass.getDeviceClass()) {
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                cls = "未知的电脑设备";
                break;
            case BluetoothClass.Device.COMPUTER_DESKTOP:
                cls = "电脑桌面";
                break;
            case BluetoothClass.Device.COMPUTER_SERVER:
                cls = "电脑服务";
                break;
            case BluetoothClass.Device.COMPUTER_LAPTOP:
                cls = "便携式电脑";
                break;
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                cls = "手提电脑或Pad";
                break;
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                cls = "微型电脑";
                break;
            case BluetoothClass.Device.COMPUTER_WEARABLE:
                cls = "可穿戴的电脑";
                break;
            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                cls = "未知手机";
                break;
            case BluetoothClass.Device.PHONE_CELLULAR:
                cls = "手机";
                break;
            case BluetoothClass.Device.PHONE_CORDLESS:
                cls = "无线电设备";
                break;
            case BluetoothClass.Device.PHONE_SMART:
                cls = "手机卫星";
                break;
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                cls = "手机调节器";
                break;
            case BluetoothClass.Device.PHONE_ISDN:
                cls = "手机服务数据网";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                cls = "未知的";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
            case BluetoothClass.Device.TOY_CONTROLLER:
                cls = "可穿戴设备";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                cls = "蓝牙耳机";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                cls = "麦克风";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                cls = "扬声器";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                cls = "打印机";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                cls = "车载设备";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                cls = "BOX";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                cls = "录像机";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                cls = "照相机录像机";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                cls = "显示器";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                cls = "显示器和扬声器";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                cls = "conferencing";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
            case BluetoothClass.Device.TOY_GAME:
                cls = "游戏";
                break;
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                cls = "未知的可穿戴设备";
                break;
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                cls = "手腕监听设备";
                break;
            case BluetoothClass.Device.WEARABLE_PAGER:
                cls = "客串点寻呼机";
                break;
            case BluetoothClass.Device.WEARABLE_JACKET:
                cls = "可穿戴上衣";
                break;
            case BluetoothClass.Device.WEARABLE_HELMET:
                cls = "可穿戴头盔";
                break;
            case BluetoothClass.Device.WEARABLE_GLASSES:
                cls = "可穿戴眼睛";
                break;
            case BluetoothClass.Device.TOY_UNCATEGORIZED:
                cls = "玩具未知设备";
                break;
            case BluetoothClass.Device.TOY_ROBOT:
                cls = "玩具遥控器";
                break;
            case BluetoothClass.Device.TOY_VEHICLE:
                cls = "vehicle";
                break;
            case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                cls = "玩具doll_action_figure";
                break;
            case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                cls = "未知健康状态设备";
                break;
            case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                cls = "健康状态-血压";
                break;
            case BluetoothClass.Device.HEALTH_THERMOMETER:
                cls = "健康状态体温计";
                break;
            case BluetoothClass.Device.HEALTH_WEIGHING:
                cls = "健康状态体重";
                break;
            case BluetoothClass.Device.HEALTH_GLUCOSE:
                cls = "健康状态葡萄糖";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                cls = "健康状态脉搏血氧计";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_RATE:
                cls = "健康状态脉搏速率";
                break;
            case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                cls = "健康状态数据";
                break;
        }
        return cls;
    }

    /**
     * 获取型号
     */
    public static String getPrinterModel(String printerName) {
        // Cuts at the last '-': "ABC-1234" gives "ABC". A name with no dash, or whose only dash is
        // at index 0, is returned unchanged, and an empty or null name is returned as is.
        if (IMJString.isEmpty(printerName)) return printerName;
        int nDash = printerName.lastIndexOf('-');
        if (nDash > 0) return printerName.substring(0, nDash);
        return printerName;
    }

    /**
     * 判断并获取打印机地址类型
     */
    public static AddressType getPrinterAddressType(BluetoothDevice device) {
        if (device == null) return AddressType.None;
        return getPrinterAddressType(device.getName(), true, null);
    }

    /**
     * 判断并获取打印机地址类型
     */
    public static AddressType getPrinterAddressType(String name) {
        return getPrinterAddressType(name, true, null);
    }

    /**
     * 判断并获取打印机地址类型(在参数允许时会兼容RPP)
     *
     * @param bSupportRPP : 当此参数不为false时，将兼容RPP
     */
    public static AddressType getPrinterAddressType(String name, boolean bSupportRPP) {
        return getPrinterAddressType(name, bSupportRPP, null);
    }

    /**
     * 判断并获取打印机地址类型(可获取设备能力)
     *
     * @param njpCap : 用于获取设备能力信息
     */
    public static AddressType getPrinterAddressType(String name, PrinterCapability njpCap) {
        return getPrinterAddressType(name, true, njpCap);
    }

    public static AddressType getPrinterAddressType(BluetoothDevice device,
                                                    PrinterCapability njpCap) {
        if (device == null) return AddressType.None;
        return getPrinterAddressType(device.getName(), true, njpCap);
    }

    /**
     * 判断并获取打印机地址类型(可获取设备能力)
     *
     * @param njpCap : 用于获取设备能力信息
     */
    public static AddressType getPrinterAddressType(String name, boolean bSupportRPP,
                                                    PrinterCapability njpCap) {
        // Empty names are None. Legacy names give LSPP, names without a usable numeric suffix give
        // SPP, and numeric suffixes are validated and decoded. Only None makes isPrinterDevice
        // reject a name; Unknown still counts as a printer.
        if (IMJString.isEmpty(name)) return AddressType.None;

        // Entries of LegacyPrinterNames are compared case-insensitively after trimming. A match
        // returns LSPP before njpCap is filled, so the caller's capability keeps its defaults.
        if (bSupportRPP) {
            String[] rppNames = IMJString.split(LegacyPrinterNames);
            if (rppNames != null) {
                for (String rppName : rppNames) {
                    if (name.equalsIgnoreCase(rppName.trim()))
                        return AddressType.LSPP;
                }
            }
        }

        int nDash = name.lastIndexOf('-');
        // The suffix after the last dash must have at least 8 characters: nDash + 8 < length means
        // length - nDash - 1 >= 8. "ABC-1234567" (7-character suffix) falls through to SPP.
        if (nDash > 0 && nDash + 8 < name.length()) {
            String suffix = name.substring(nDash + 1);
            // A suffix with any non-digit character is treated as a plain SPP name without
            // validation or capability decoding.
            if (!IMJString.isDigitsOnly(suffix)) return AddressType.SPP;

            final String checkernumber = "5682904137";
            // The check digit is skipped only for 8-character suffixes whose fourth digit is '0'.
            // Longer suffixes, and 8-character ones with another fourth digit, must pass the
            // weighted check.
            if (suffix.length() < 9 && suffix.charAt(3) == '0') ;
            else {
                // Weights are 2, 3 and 5 for digits 0-2; digit 3 is the check digit and is
                // excluded; from index 4 on, even positions weigh 7 and odd positions 9. For
                // "12345678": 2+6+15 = 23, plus 35+54+49+72, giving 233.
                int weighted = (suffix.charAt(0) - '0') * 2 +
                        (suffix.charAt(1) - '0') * 3 + (suffix.charAt(2) - '0') * 5;
                for (int i = 4; i < suffix.length(); i++) {
                    weighted += (suffix.charAt(i) - '0') * ((i & 1) == 0 ? 7 : 9);
                }
                // The weighted sum mod 10 picks the expected check character; with 233 that is
                // index 3 of checkernumber. If it differs from the suffix's fourth digit, the name
                // is Unknown.
                char checker = checkernumber.charAt(weighted % 10);
                if (checker != suffix.charAt(3)) return AddressType.Unknown;
            }

            // Digits 1 and 2 form a number from 0 to 99, and dividing by 20 picks the link type:
            // 00-19 SPP, 20-39 Dual, 40-59 BLE, 60-99 None. For "12345678", "23"/20 = 1, so Dual.
            int addressType = Integer.parseInt(suffix.substring(1, 3)) / 20;
            AddressType ret;

            switch (addressType) {
                case 0:
                    ret = AddressType.SPP;
                    break;
                case 1:
                    ret = AddressType.Dual;
                    break;
                case 2:
                    ret = AddressType.BLE;
                    break;
                default:
                    return AddressType.None;
            }

            // Capability is written only for names that reach this point, meaning numeric suffixes
            // that passed or skipped the check digit.
            if (njpCap != null) {
                njpCap.Bluetooth = ret;
                // A 9-digit or longer suffix carries a capability digit at index 4: values 5-9
                // mean WiFi, and value mod 5 selects DPI. For example, 7 gives WiFi and 7 % 5 = 2,
                // so 203 DPI.
                if (suffix.length() >= 9) {
                    addressType = (suffix.charAt(4) - '0');
                    njpCap.WiFi = addressType >= 5;
                    switch (addressType % 5) {
                        case 0:
                            njpCap.DPI = 305;
                            break;
                        case 1:
                            njpCap.DPI = 180;
                            break;
                        case 2:
                            njpCap.DPI = 203;
                            break;
                        case 3:
                            njpCap.DPI = 300;
                            break;
                        case 4:
                            njpCap.DPI = 600;
                            break;
                    }
                } else {
                    // Shorter suffixes have no capability digit, so they get no WiFi and 203 DPI.
                    njpCap.WiFi = false;
                    njpCap.DPI = 203;
                }
            }
            return ret;
        }
        return AddressType.SPP;
    }

    /**
     * 判断蓝牙是不是一个打印机
     */
    public static boolean isPrinterDevice(BluetoothDevice device) {
        // A null device maps to None in getPrinterAddressType, so it is never treated as a
        // printer; this overload uses RPP matching.
        return getPrinterAddressType(device) != AddressType.None;
    }

    /**
     * 判断一个名称是不是一个打印机
     */
    public static boolean isPrinterDevice(String name) {
        return getPrinterAddressType(name) != AddressType.None;
    }

    public static boolean isPrinterDevice(String name, boolean bSupportRPP) {
        return getPrinterAddressType(name, bSupportRPP) != AddressType.None;
    }

    /**
     * A mark must be exactly 6 characters and, once uppercased, pass isHex36, otherwise the result
     * is null. Each character is read as a base-36 digit: '0'-'9' give 0-9, and for letters
     * subtracting 7 more turns 'A' into 10.
     */
    public static PrinterCapability getMarkCapability(String mark) {
        if (IMJString.isEmpty(mark)) return null;

        if (mark.length() != 6) return null;

        String strUpper = IMJString.toUpperCase(mark);
        if (!IMJString.isHex36(strUpper)) return null;

        PrinterCapability njpCap = new PrinterCapability();

        int hex1 = strUpper.charAt(1) - '0';
        if (hex1 >= 10) hex1 -= 7;
        // Only the low three bits pick the link type, 5 SPP, 6 BLE and 7 Dual, and any other value
        // makes the whole mark invalid. For example, 'D' is 13: 13 & 7 = 5 gives SPP, and 13 & 8
        // sets WiFi.
        hex1 &= 15;
        switch (hex1 & 7) {
            case 5:
                njpCap.Bluetooth = AddressType.SPP;
                break;
            case 6:
                njpCap.Bluetooth = AddressType.BLE;
                break;
            case 7:
                njpCap.Bluetooth = AddressType.Dual;
                break;
            default:
                return null;
        }
        njpCap.WiFi = (hex1 & 8) != 0;

        // The third character's value mod 5 picks DPI with the same table as the name suffix. Its
        // value divided by 5 is checked separately in isNameMatched.
        int hex2 = strUpper.charAt(2) - '0';
        if (hex2 >= 10) hex2 -= 7;
        switch (hex2 % 5) {
            case 0:
                njpCap.DPI = 305;
                break;
            case 1:
                njpCap.DPI = 180;
                break;
            case 2:
                njpCap.DPI = 203;
                break;
            case 3:
                njpCap.DPI = 300;
                break;
            case 4:
                njpCap.DPI = 600;
                break;
            default:
                return null;
        }
        return njpCap;
    }

    /**
     * Decoded printer features from a name suffix or a seal mark. Defaults are no link type, no
     * WiFi and 203 DPI, which is also what a name that skips decoding leaves behind.
     */
    public static class PrinterCapability {
        public AddressType Bluetooth = AddressType.None;
        public boolean WiFi = false;
        public int DPI = 203;

        /**
         * Takes a PrinterCapability parameter, so it overloads Object.equals instead of overriding
         * it; collections and equals(Object) calls still compare identity. A null argument gives
         * false.
         */
        public boolean equals(PrinterCapability b) {
            if (b == null) return false;
            return Bluetooth == b.Bluetooth &&
                    WiFi == b.WiFi &&
                    DPI == b.DPI;
        }
    }

    /**
     * 判断打印机名称和封条上数字是不是匹配的
     */
    public static boolean isNameMatched(String DeviceName, String SealMark) {
        // Checks run cheapest first, and any failure returns false: lengths, the shared last two
        // characters, decoded capabilities, then two checksum tests over the device name.
        if (IMJString.isEmpty(DeviceName)) return false;
        if (DeviceName.length() < 10) return false;

        if (IMJString.isEmpty(SealMark)) return false;
        if (SealMark.length() != 6) return false;

        SealMark = IMJString.toUpperCase(SealMark);
        // The mark is uppercased but the device name is not, so the name's last two characters
        // must already be uppercase to equal mark characters 4 and 5.
        if (!DeviceName.substring(DeviceName.length() - 2).equals(SealMark.substring(4)))
            return false;

        PrinterCapability capDev = new PrinterCapability();
        // capDev is filled only when the name has a validated numeric suffix. Legacy or
        // non-numeric names leave it at its defaults, and those defaults cannot equal a valid
        // mark's capability, whose link type is never None.
        if (getPrinterAddressType(DeviceName, capDev) == AddressType.None) return false;

        PrinterCapability capMark = getMarkCapability(SealMark);
        if (capMark != null && capMark.Bluetooth == AddressType.None) return false;

        // When getMarkCapability rejected the mark, capMark is null and equals returns false, so
        // an invalid mark fails here.
        if (!capDev.equals(capMark)) return false;

        // The checksum weights each character code by its 1-based position; for example, a name
        // starting "AB" contributes 65*1 + 66*2 = 197. The checksum mod 36, written as one base-36
        // digit, must equal the mark's fourth character.
        int checksum = 0;
        for (int iCheck = 0; iCheck < DeviceName.length(); iCheck++) {
            checksum += DeviceName.charAt(iCheck) * (iCheck + 1);
        }
        char chChecksum = IMJString.toHex36(checksum % 36).charAt(0);
        if (chChecksum != SealMark.charAt(3)) return false;

        // The third mark character is decoded as base-36 again, and its value divided by 5 must
        // equal checksum mod 7. The same character's value mod 5 already set the DPI compared
        // above.
        int hex2 = SealMark.charAt(2) - '0';
        if (hex2 >= 10) hex2 -= 7;
        return hex2 / 5 == checksum % 7;
    }

    /**
     * 根据名称获取已配对的蓝牙打印机
     *
     * @param models : 以星号*或空白字符分隔的打印机名称或型号列表
     */
    public static PrinterDevice getBondedPrinterByName(String models) {
        if (IMJString.isEmpty(models)) return null;
        // Both lookups search only bonded printers, as built by getAllPrinters with no filter.
        List<PrinterDevice> listPrinters = getAllPrinters();
        // A ':' anywhere after the first character makes the whole string be compared,
        // case-insensitively, against each printer's address instead of being split. A ':' at
        // index 0 does not trigger this.
        if (models.indexOf(':') > 0) {
            for (PrinterDevice PrinterDev : listPrinters) {
                if (models.equalsIgnoreCase(PrinterDev.getAddr()))
                    return PrinterDev;
            }
            return null;
        }

        // the match for the last listed name that has one wins
        PrinterDevice found = null;
        // Each entry matches either a printer's full name or its model part before the last dash;
        // within one entry the first bonded printer that matches is kept.
        for (String model : IMJString.split(models)) {
            if (IMJString.isEmpty(model)) continue;
            for (PrinterDevice PrinterDev : listPrinters) {
                if (model.equalsIgnoreCase(PrinterDev.getName()) ||
                        model.equalsIgnoreCase(getPrinterModel(PrinterDev.getName()))) {
                    found = PrinterDev;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 获取一个可用的打印机
     */
    public static PrinterDevice getFirstBondedPrinter() {
        // Returns the first entry in the order the bonded set is iterated, always tagged SPP
        // whatever its name decodes to.
        List<BeanPrinter> printerlists = getBondedPrinters();
        if (printerlists.size() == 0) return null;

        for (BeanPrinter bean : printerlists) {
            return new PrinterDevice(bean.name, bean.address, AddressType.SPP);
        }
        return null;
    }

    /**
     * 获取一个可用的指定打印机
     *
     * @param models : 以星号*或空白字符分隔的打印机名称或型号列表，当为空时，返回第一个可用打印机
     */
    public static PrinterDevice getFirstBondedPrinter(String models) {
        // When splitUnique yields no entries, this falls back to the first bonded printer.
        // Otherwise only the model part of each name is compared, unlike getAllPrinters, which
        // also accepts full names.
        List<String> printerModels = IMJString.splitUnique(models);
        if (printerModels.size() == 0) return getFirstBondedPrinter();
        List<BeanPrinter> printerlists = getBondedPrinters();
        if (printerlists.size() > 0) {
            // Printers form the outer loop, so the first bonded printer matching any listed model
            // wins, regardless of the order of the models.
            for (BeanPrinter bean : printerlists) {
                String beanModel = getPrinterModel(bean.name);
                for (String model : printerModels) {
                    if (model.equalsIgnoreCase(beanModel))
                        return new PrinterDevice(bean.name, bean.address, AddressType.SPP);
                }
            }
        }
        return null;
    }

    /**
     * 获取所有可用的打印机
     */
    public static List<PrinterDevice> getAllPrinters() {
        return getAllPrinters(null);
    }

    /**
     * 获取所有可用的打印机
     *
     * @param models : 以星号*或空白字符分隔的打印机名称或型号列表；当等于null时，处理为空数组；当为空时，表示回返所有打印机
     */
    public static List<PrinterDevice> getAllPrinters(String models) {
        // When splitUnique yields no entries, every bonded printer is returned. Each result is
        // rebuilt as a PrinterDevice tagged SPP, whatever its name decodes to.
        List<String> printerModels = IMJString.splitUnique(models);

        List<BeanPrinter> printerlists = getBondedPrinters();
        List<PrinterDevice> filterlists = new ArrayList<>();

        // A printer is added at most once, because the inner loop breaks on the first model that
        // matches either its model part or its full name.
        for (BeanPrinter bean : printerlists) {
            if (printerModels.size() > 0) {
                String beanModel = getPrinterModel(bean.name);
                for (String model : printerModels) {
                    if (model.equalsIgnoreCase(beanModel) ||
                            model.equalsIgnoreCase(bean.name)) {
                        filterlists.add(new PrinterDevice(bean.name, bean.address, AddressType.SPP));
                        break;
                    }
                }
            } else {
                filterlists.add(new PrinterDevice(bean.name, bean.address, AddressType.SPP));
            }
        }
        return filterlists;
    }
}
