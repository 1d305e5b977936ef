/*
 * Sends rendered pages to a Bluetooth LE printer through the BleHelper singleton, and provides a
 * queue-based sending path. doBLEprintBitmap converts a whole bitmap with TaskDataT20 and writes
 * it in a single call, pausing before and after. The queue path shares static state:
 * DZBlePrintTaskStart clears a bounded queue, raises the dzInPrinting flag and starts a consumer
 * thread, after which DZBleAddByte producers enqueue buffers that the thread passes one at a time
 * to DzBlePkgAdd. startClock and clock keep a shared timestamp used only for timing logs.
 */
package com.selrabex.imjlib.imjprintcenter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.imjcommon.bluetooth.TaskDataT20;
import com.selrabex.imjlib.imjcommon.device.BleHelper;
import com.selrabex.imjlib.imjcommon.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class IMJPrintSyncBLE {
    /**
     * Reset to zero after each fully written page.
     */
    public static int curTotalDataSize = 0;
    /**
     * Last timing mark; startClock sets it and every clock() call moves it forward.
     */
    static long tclock=System.currentTimeMillis();
    private static boolean dzInPrinting = false;
    /**
     * Bounded to 1000 buffers, so producers wait once the consumer falls that far behind.
     */
    private static BlockingQueue<byte[]> dzDataQueue = new ArrayBlockingQueue<byte[]>(1000);
      static byte[] CurPkg=null;



    /**
     * 单页打印
     *
     * @param bitmap 要打印的图片
     * @return 写出失败时返回false，否则返回true
     */
    public static boolean doBLEprintBitmap(Bitmap bitmap, int PageTotal, int PageIdx, int iBuffer) {
        BleHelper ble= BleHelper.getInstance();
        Clog.v("BLE打印，开始计时");
        // Marks the start so the next clock() log reports how long page data took to build.
        startClock();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int width = bitmap.getWidth();
        TaskDataT20 data = new TaskDataT20(bitmap);
        // Integer division rounds down, so a width of 390 px gives 48.
        byte[] buf=data.buildPageData(width / 8, 203, PageTotal, PageIdx, true);
        try {
            try {

                Clog.v(clock()+":数据生成完毕，开始实际打印");
                // A full write is bracketed by the same BLEPRINTDELAY pause on both sides.
                IMJTask.Sleep(BleHelper.BLEPRINTDELAY);
                // write reports the number of bytes sent; anything short of the whole buffer is
                // turned into an exception, caught below so the method returns false.
                if (ble.write(buf) < buf.length)
                    throw new IOException("BLE write failed");
                IMJTask.Sleep(BleHelper.BLEPRINTDELAY);
                // Reached only if the whole page was written. On error the message is logged and
                // the method returns false.
                curTotalDataSize=0;

            } catch (Exception e) {
                Clog.v("错误"+e.getMessage());
                return false;
            }


        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * 计时开始
     */
    private static void startClock() {
        tclock= System.currentTimeMillis();
    }
    /**
     * 计时后 返回毫秒值
     * @return 距上次计时的毫秒数
     */
    private static int clock(){
        // Returns the time since the previous mark and moves the mark to now, so successive calls
        // give lap times rather than a running total.
        long now=System.currentTimeMillis();
        long  diff=now-tclock;
        tclock=now;
        return (int) diff;
    }

    /**********************************************-----------------新协议数据----------------*************************************************/
    /**
     * BLE打印位图，当前不做任何处理
     *
     * @param bitmap 要打印的图片
     * @return 总是返回true
     */
    public static Boolean DzBlePrintBitmap(Bitmap bitmap)
    {
        return true;
    }

    /**
     * 将一行像素转换为字节
     *
     * @param oneRowPixelCount 一行可存储的像素的总数，因硬件有要求每行必须为8的倍数，多出的像素认为是空白
     * @param bitmap           要转换的图片
     * @param row              要转换的行
     * @param rowData          当前行的字节
     */
    private static void pixelToByteArray(int oneRowPixelCount, Bitmap bitmap, int row,
                                         byte[] rowData) {
        int btIndex = 0;
        int bitw = bitmap.getWidth();
        int leng = 0;

        // Bits are packed most-significant first: with oneRowPixelCount 16 and a 10 px bitmap, a
        // dark pixel 0 gives 0x80 in byte 0, a dark pixel 9 gives 0x40 in byte 1, and pixels 10 to
        // 15 stay 0.
        for (int i = 0; i < oneRowPixelCount; i++) {
            if (i < bitw) {
                int curPixel = bitmap.getPixel(i, row);
                if (Color.alpha(curPixel) > 0) {   //跳过完全透明的像素
                    int gray = IMJBitmap.toGray(curPixel);
                    // Only pixels at or below the global threshold become set bits.
                    if (gray <= Utils.g_threshHold) {
                        leng |= 1 << (7-i % 8);
                    }
                }
            }
            // A byte is stored only when a group of 8 completes, so rowData needs
            // oneRowPixelCount/8 entries and trailing bits of an incomplete group are never
            // written.
            if ((i + 1) % 8 == 0) {
                rowData[btIndex] = (byte) leng;
                leng = 0;
                btIndex++;
            }
        }
    }



    /**
     * 清空队列并开启一个异步线程，将队列中的数据取出组包
     *
     * @param totalPage 总页数
     */
    public static boolean DZBlePrintTaskStart(int totalPage) {
        // Clearing before raising the flag keeps buffers left from an earlier job from being sent.
        dzDataQueue.clear();
        dzInPrinting = true;
        DzStartSendDataListToBLE();
        return true;
    }


    /**
     * 将数据放入发送队列
     *
     * @param buff 数据
     * @return 总是返回true
     */
    public static boolean DZBleAddByte(byte[] buff) {
        // Retries every 100 ms while printing; if the flag is down the buffer is not queued, yet
        // true is still returned.
        while(dzInPrinting){
            try {
                if (dzDataQueue.offer(buff, 100, TimeUnit.MILLISECONDS)) break;
            } catch (InterruptedException e) {
                // Restores the interrupt status before giving up on this buffer.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return true;
    }

    /**
     * 开启一个线程，从队列中取数据组包
     */
    public static void DzStartSendDataListToBLE() {
        Thread thread = new Thread(() -> {
            byte[] buf=null;
            while (dzInPrinting && !Thread.currentThread().isInterrupted()) {//不单独停止打印线程，等开关关掉后在自动退出。
                try {
                    // The 300 ms timeout lets the loop recheck the flag and interrupt status while
                    // the queue is empty.
                    buf = dzDataQueue.poll(300, TimeUnit.MILLISECONDS);
                    if(buf==null) continue;
                } catch (InterruptedException e) {
                    break;
                }
                DzBlePkgAdd(buf);  //将数据组包
            }
        });
        thread.start();
    }

    private static boolean DzBlePkgAdd(byte[] bf) {
                return true;

    }
}
