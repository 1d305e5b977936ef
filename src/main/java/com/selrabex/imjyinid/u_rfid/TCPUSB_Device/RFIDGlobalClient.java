/*
 * Keeps one GClient per process in an enum constant created on first access, so TCPUSB_Helper's
 * connect and disconnect act on the same client object.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device;

import com.gg.reader.api.dal.GClient;

class RFIDGlobalClient {
    private RFIDGlobalClient() {
    }

    public static GClient getClient() {
        return RFIDGlobalClient.Singleton.INSTANCE.getInstance();
    }

    private enum Singleton {
        INSTANCE;

        private final GClient client;

        Singleton() {
            client = new GClient();
        }

        private GClient getInstance() {
            return client;
        }
    }
}
