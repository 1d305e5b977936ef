/*
 * Runs reader tasks on one shared cached pool, which creates threads on demand and reuses idle
 * ones.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 读写器的后台任务线程池（联接、收发数据）
 */
public class ThreadPoolUtils {
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "rfid-pool");
        // Daemon threads do not keep the process alive.
        t.setDaemon(true);
        return t;
    });

    public static void run(Runnable task) {
        pool.execute(task);
    }
}
