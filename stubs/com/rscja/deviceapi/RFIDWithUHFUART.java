// Stand-in for the Chainway UHF SDK's com.rscja.deviceapi.RFIDWithUHFUART (vendor jar, not served):
// the UHF module built into a handheld, on its serial port. init() succeeds while a run gives it tags
// (see TagField: system property "rfid.tags"). Only the members the app calls.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

public class RFIDWithUHFUART {
    private static RFIDWithUHFUART instance;
    private final TagField field = new TagField();
    private volatile boolean open;
    private volatile boolean inventory;

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null) instance = new RFIDWithUHFUART();
        return instance;
    }

    public boolean init() {
        open = TagField.present();
        if (open) field.rewind();
        return open;
    }

    public boolean free() {
        inventory = false;
        open = false;
        return true;
    }

    public UHFTAGInfo inventorySingleTag() {
        return open && !inventory ? field.takeOne() : null;
    }

    public boolean startInventoryTag() {
        inventory = open;
        return inventory;
    }

    public UHFTAGInfo readTagFromBuffer() {
        UHFTAGInfo t = inventory ? field.takeOne() : null;
        if (t == null) {
            try {
                Thread.sleep(1); // the module's buffer is empty: wait as a port read would
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return t;
    }

    public boolean stopInventory() {
        inventory = false;
        return open;
    }

    public String readData(String pwd, int bank, int ptr, int cnt) {
        return open ? TagField.read(bank, ptr, cnt, 0, 0, 0, null) : null;
    }

    public String readData(String pwd, int fBank, int fPtr, int fCnt, String fData, int bank, int ptr, int cnt) {
        return open ? TagField.read(bank, ptr, cnt, fBank, fPtr, fCnt, fData) : null;
    }
}
