// Stand-in for the Chainway UHF SDK's com.rscja.deviceapi.interfaces.ConnectionStatusCallback (vendor jar, not served).
package com.rscja.deviceapi.interfaces;

public interface ConnectionStatusCallback<T> {
    void getStatus(ConnectionStatus status, T device);
}
