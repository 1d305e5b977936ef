// Stand-in for the Chainway UHF SDK's com.rscja.deviceapi.entity.UHFTAGInfo (vendor jar, not served):
// one tag as the reader reports it. Only the members the app calls.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String epc;
    private final String tid;
    private final String user;
    private final String rssi;

    public UHFTAGInfo(String epc, String tid, String user, String rssi) {
        this.epc = epc;
        this.tid = tid;
        this.user = user;
        this.rssi = rssi;
    }

    public String getEPC() { return epc; }

    public String getTid() { return tid; }

    public String getUser() { return user; }

    public String getRssi() { return rssi; }
}
