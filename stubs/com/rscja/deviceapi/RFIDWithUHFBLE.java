// Stand-in for the Chainway UHF SDK's com.rscja.deviceapi.RFIDWithUHFBLE (vendor jar, not served): a
// UHF reader reached over Bluetooth LE. It connects to any valid Bluetooth address while a run gives
// it tags (see TagField: system property "rfid.tags"), and reports connection changes to the
// callback given to connect(). Only the members the app calls.
package com.rscja.deviceapi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RFIDWithUHFBLE {
    private static RFIDWithUHFBLE instance;
    private final TagField field = new TagField();
    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private volatile boolean inventory;
    private ConnectionStatusCallback<Object> callback;
    private Object device;
    private int power = 30;

    public static synchronized RFIDWithUHFBLE getInstance() {
        if (instance == null) instance = new RFIDWithUHFBLE();
        return instance;
    }

    public boolean init(Context context) {
        return context != null;
    }

    public void free() {
        disconnect();
    }

    public ConnectionStatus getConnectStatus() {
        return status;
    }

    public void connect(String address, ConnectionStatusCallback<Object> cb) {
        callback = cb;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter != null && BluetoothAdapter.checkBluetoothAddress(address)
                ? adapter.getRemoteDevice(address) : null;
        setStatus(ConnectionStatus.CONNECTING);
        if (device != null && TagField.present()) {
            field.rewind();
            TagField.selected.clear();
            setStatus(ConnectionStatus.CONNECTED);
        } else {
            setStatus(ConnectionStatus.DISCONNECTED);
        }
    }

    public void disconnect() {
        inventory = false;
        if (status != ConnectionStatus.DISCONNECTED) setStatus(ConnectionStatus.DISCONNECTED);
    }

    private void setStatus(ConnectionStatus s) {
        status = s;
        if (callback != null) callback.getStatus(s, device);
    }

    public boolean startInventoryTag() {
        inventory = status == ConnectionStatus.CONNECTED;
        return inventory;
    }

    public boolean stopInventory() {
        inventory = false;
        return status == ConnectionStatus.CONNECTED;
    }

    public UHFTAGInfo inventorySingleTag() {
        return status == ConnectionStatus.CONNECTED && !inventory ? field.takeOne() : null;
    }

    public List<UHFTAGInfo> readTagFromBufferList() {
        return inventory ? field.take(Integer.MAX_VALUE) : Collections.<UHFTAGInfo>emptyList();
    }

    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return readTagFromBufferList();
    }

    /**
     * The access password is ignored in this stub, while the vendor SDK sends it to the tag with
     * the read.
     */
    public String readData(String pwd, int bank, int ptr, int cnt) {
        return status == ConnectionStatus.CONNECTED ? TagField.read(bank, ptr, cnt, 0, 0, 0, null) : null;
    }

    public String readData(String pwd, int fBank, int fPtr, int fCnt, String fData, int bank, int ptr, int cnt) {
        return status == ConnectionStatus.CONNECTED ? TagField.read(bank, ptr, cnt, fBank, fPtr, fCnt, fData) : null;
    }

    public boolean setPower(int p) {
        if (status != ConnectionStatus.CONNECTED || p < 1 || p > 30) return false;
        power = p;
        return true;
    }

    public int getPower() {
        return status == ConnectionStatus.CONNECTED ? power : -1;
    }

    /**
     * The mode is ignored here, so this stub only reports whether it is connected, while the
     * vendor SDK sets the module's frequency region.
     */
    public boolean setFrequencyMode(int mode) {
        return status == ConnectionStatus.CONNECTED;
    }

    /** what a watcher of the field sees: the EPCs of the tags selected by filtered reads (they light up) */
    public List<String> selectedTags() {
        synchronized (TagField.selected) {
            return new ArrayList<>(TagField.selected);
        }
    }

    /**
     * This stub gives a fixed 100 while connected, unlike the vendor SDK, which reports the
     * reader's actual battery level.
     */
    public int getBattery() {
        return status == ConnectionStatus.CONNECTED ? 100 : -1;
    }
}
