/*
 * Declares a callback that is handed one Message per call.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device.dal.communication;

import com.selrabex.imjyinid.u_rfid.TCPUSB_Device.protocol.px.Message;

public interface HandlerMessageReceived {
    void received(Message msg);
}
