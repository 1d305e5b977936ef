// Stand-in for the GG reader SDK's com.gg.reader.api.dal.GClient (vendor SDK, not served): the link
// to a GG UHF reader, over TCP ("host:port", a real socket) or an Android serial device
// ("/dev/ttyS1:115200", the device file opened for reading and writing). Only the members the app calls.
package com.gg.reader.api.dal;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class GClient {
    private Closeable link;

    public synchronized boolean openTcp(String param, int timeout) {
        close();
        try {
            int c = param.lastIndexOf(':');
            Socket s = new Socket();
            s.connect(new InetSocketAddress(param.substring(0, c).trim(), Integer.parseInt(param.substring(c + 1).trim())),
                    timeout > 0 ? timeout : 3000);
            link = s;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized boolean openAndroidSerial(String param, int timeout) {
        close();
        try {
            int c = param.lastIndexOf(':');
            if (c <= 0 || Integer.parseInt(param.substring(c + 1).trim()) <= 0) return false;
            File dev = new File(param.substring(0, c).trim());
            if (!dev.exists()) return false;
            // opening a tty may wait for its carrier: give up after the timeout
            FutureTask<RandomAccessFile> open = new FutureTask<>(() -> new RandomAccessFile(dev, "rw"));
            Thread t = new Thread(open, "GClient-serial");
            t.setDaemon(true);
            t.start();
            link = open.get(timeout > 0 ? timeout : 3000, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void close() {
        if (link == null) return;
        try {
            link.close();
        } catch (Exception e) {
            // already closed
        }
        link = null;
    }
}
