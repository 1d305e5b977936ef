/*
 * Declares a single no-argument callback method named log.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device.dal.communication;

public interface HandlerDisconnected {
    void log();
}
