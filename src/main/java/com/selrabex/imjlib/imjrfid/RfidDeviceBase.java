/*
 * Holds the state shared by RFID reader drivers: connection and scanning flags, a timer for
 * repeated single inventories, and the onActivityResult routing that turns a device chosen in
 * DialogUHFbleSelect into devConnect(address). Subclasses supply the abstract device operations.
 */
package com.selrabex.imjlib.imjrfid;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;

import com.selrabex.imjlib.common.IMJToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * RFID读写器的公共基类：各设备实现联接、盘点、读写，结果通过m_handler发给界面
 */
public abstract class RfidDeviceBase {
    protected static final int REQUEST_SELECT_DEVICE = 1;   //选择设备
    protected static final int REQUEST_ENABLE_BT = 2;       //打开蓝牙
    /**
     * The value is in milliseconds, so the default of 60 * 1000 repeats once a minute.
     */
    protected long periodInventory = 60 * 1000;             //定时盘点周期

    public Activity parentActivity;
    public Handler m_handler;
    public boolean m_onConnected = false;   //已联接
    public boolean m_onScanning = false;    //正在盘点
    public boolean m_onThreading = false;   //盘点线程运行中

    private Timer mTimer;
    private TimerTask mInventoryPerMinuteTask;

    public RfidDeviceBase(Activity activity, Handler handler) {
        parentActivity = activity;
        m_handler = handler;
    }

    public abstract void devInit();

    public abstract void free();

    public abstract void devConnect();

    public abstract void devDisconnect();

    public abstract void tagSearchSingle();

    public abstract boolean tagSearchStart();

    public abstract void tagSearchStop();

    public abstract void setBright(String epc, int count);

    public abstract void readRfid(String ptrStr, String cntStr, String pwdStr, int bank,
                                  String filterData, int filterPtr, int filterCnt, int filterBank);

    public abstract void writeRfid();

    public abstract void resetDisconnectTime();

    public abstract void cancelDisconnectTimer();

    /**
     * 按地址联接；不用地址的设备按自己的方式联接
     */
    public void devConnect(String addr) {
        // The base ignores addr; readers that connect by address override this.
        devConnect();
    }

    public boolean isConnected() {
        return m_onConnected;
    }

    public boolean isConnecting() {
        return false;
    }

    /**
     * 定时盘点：立即单次盘点一次，之后每个周期一次；停止盘点(m_onScanning清除)或cancelInventoryTask后结束
     */
    public void inventoryPerMinute() {
        // Cancelling first leaves mTimer null, so each call starts a fresh daemon timer and never
        // stacks two tasks.
        cancelInventoryTask();
        m_onScanning = true;
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        // Captured so the task cancels the timer it runs on, even after mTimer has been replaced
        // or cleared.
        final Timer timer = mTimer;
        mInventoryPerMinuteTask = new TimerTask() {
            @Override
            public void run() {
                // Clearing m_onScanning stops the loop only at the next tick, up to one period
                // later.
                if (!m_onScanning) {
                    cancel();
                    timer.cancel();
                    return;
                }
                // This runs on the timer thread, not the UI thread.
                tagSearchSingle();
            }
        };
        // schedule with a period runs at a fixed delay, so a late run shifts the later runs
        // instead of catching up.
        mTimer.schedule(mInventoryPerMinuteTask, 0, periodInventory);
    }

    public void cancelInventoryTask() {
        if (mInventoryPerMinuteTask != null) {
            mInventoryPerMinuteTask.cancel();
            mInventoryPerMinuteTask = null;
        }
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and recreated on the next
            // start.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 选择设备(REQUEST_SELECT_DEVICE)后按其地址联接；打开蓝牙(REQUEST_ENABLE_BT)的结果给出提示
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_DEVICE:
                // The address comes from the EXTRA_DEVICE extra that DialogUHFbleSelect sets; a
                // cancelled pick connects nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    devConnect(data.getStringExtra(BluetoothDevice.EXTRA_DEVICE));
                }
                break;
            case REQUEST_ENABLE_BT:
                IMJToast.show(resultCode == Activity.RESULT_OK ? "蓝牙已打开" : "蓝牙未打开");
                break;
        }
    }
}
