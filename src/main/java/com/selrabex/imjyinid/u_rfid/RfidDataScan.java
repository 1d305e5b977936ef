/*
 * Plain record for one tag seen in an inventory scan.
 */
package com.selrabex.imjyinid.u_rfid;

class RfidDataScan{
    public String tid;
    public String epc;
    public String data;
    public String rssi;
    public  boolean selected;
    public  boolean bregisted;
    public int count;
}
