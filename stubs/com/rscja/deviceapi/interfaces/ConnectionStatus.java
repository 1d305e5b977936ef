// Stand-in for the Chainway UHF SDK's com.rscja.deviceapi.interfaces.ConnectionStatus (vendor jar, not served).
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED, CONNECTING, DISCONNECTED
}
