/*
 * Record for one logged read of a tag.
 */
package com.selrabex.imjyinid.u_rfid;

import android.database.Cursor;

class RfidDataScanHis{
    public String userid;
    public int    m_index;
    public String epc;
    public String rssi;
    public String time;
    public String location;

    public int getIndex(){return m_index;}

    public String getData(){
        return epc;
    }

    /**
     * Reads columns by position: index, EPC, signal strength, time, then location.
     */
    public void load(Cursor cs){
        m_index = cs.getInt(0);
        epc = cs.getString(1);
        rssi = cs.getString(2);
        time = cs.getString(3);
        location = cs.getString(4);
    }

}
