/*
 * Implements the T10 printer protocol on top of BaseProtocol. print picks either a Bluetooth path
 * that streams hex-string chunks or a Wi-Fi path that encodes the bitmap row by row. Both paths
 * pace their writes against the printer's free buffer, which they get by writing a query, doing a
 * blocking read and converting the reply with dealLen. Before a Wi-Fi job, settings from
 * mPrinterParam become range-checked commands, and checkPrinterState polls until the printer
 * replies ready.
 */
package com.selrabex.imjlib.imjwifi.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjwifi.iprint.IProtocol;
import com.selrabex.imjlib.imjwifi.utils.T10ProtocolUtils;

/** T10协议帮助类*/
public class T10Protocol extends BaseProtocol {

    /**
     * dealLen shifts by PRINT_BUFFER_BLOCK_OFFSET, and 1 << 9 equals PRINT_BUFFER_BLOCK_SIZE
     * (512), so a reported block count becomes bytes.
     */
    public static final int PRINT_BUFFER_BLOCK_SIZE = 512;
    public static final int PRINT_BUFFER_BLOCK_OFFSET = 9;
    /**
     * Wi-Fi limit on bytes written between buffer checks; the Bluetooth path paces by the reported
     * space instead.
     */
    public static final int WIFI_PACKET_SIZE = 1000;
    public static final int BLUETOOTH_PACKET_SIZE = 1000;
    /**
     * Static, so it totals bytes written by every T10Protocol instance: chunks add their decoded
     * length and each query adds 4. Nothing shown resets it.
     */
    public static int mSendBytes;
    /**
     * Field initializers run after the BaseProtocol constructor returns, so mConnectType is
     * already set; only BLUETOOTH picks the Bluetooth path.
     */
    public boolean mIsBlueTooth = mConnectType == ConnectType.BLUETOOTH;

    public T10Protocol(Context context, IProtocol.ConnectType connectType,
                       PrinterDevice address) {
        super(context, connectType, address);
    }

    /**
     * Input is 1-based and the command value is 0-based, so density 5 is sent as 4. Values outside
     * 1..20, such as the -1 default from dealPrinterParam, send nothing.
     */
    public void setPrintDensity(int density) {
        if (density >= 1 && density <= 20) {
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(
                    T10ProtocolUtils.CMD_PRINT_DENSITY, density - 1));
        }
    }

    /**
     * Quality 1..3 is sent as 0..2; other values are ignored.
     */
    public void setPrintQuality(int qulity) {
        if (qulity >= 1 && qulity <= 3) {
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(
                    T10ProtocolUtils.CMD_PRINT_QUALITY, qulity - 1));
        }
    }

    /**
     * Speed 1..5 is sent as 0..4; other values are ignored.
     */
    public void setPrintSpeed(int speed) {
        if (speed >= 1 && speed <= 5) {
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(
                    T10ProtocolUtils.CMD_PRINT_SPEED, speed - 1));
        }
    }

    /**
     * Unlike the other settings, gap is sent unchanged within 0..3.
     */
    public void setPrintGap(int gap) {
        if (gap <= 3 && gap >= 0) {
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(
                    T10ProtocolUtils.CMD_PRINT_GAP, gap));
        }

    }

    /**
     * Synchronized on this instance, so two print calls on one protocol never interleave their
     * writes.
     */
    @Override
    public synchronized void print(Bitmap bitmap) {
        if (mIsBlueTooth) {
            printByBlueTooth(bitmap);
        } else {
            printByWifi(bitmap, mPrinterParam);
        }
    }

    /**
     * currLength starts at 0, so the first pass always queries. A chunk is written only when the
     * reported space is at least its byte length plus 5; otherwise the printer is queried again.
     * Example: with 1024 reported, a 300-byte chunk is sent, leaving 724 for the next chunk.
     */
    private void printByBlueTooth(Bitmap bitmap) {
        String[] chunks = T10ProtocolUtils.bitmapParseStringArray(bitmap);
        // 打印机缓冲区剩余空间
        int currLength = 0;
        int i = 0;
        while (i < chunks.length) {
            // Chunks are hex text with two characters per byte, so halving the length gives the
            // byte count.
            int len = chunks[i].length() >> 1;
            if (currLength >= len + 5) {
                mBaseCommunication.write(writeValue(chunks[i]));
                mSendBytes += len;
                currLength -= len;
                i++;
            } else {
                mBaseCommunication.write(writeValue("AA770088"));
                String printerStatus = mBaseCommunication.read();
                // A reply dealLen cannot parse counts as 0 free space, which forces another query
                // on the next pass.
                currLength = dealLen(printerStatus);
                mSendBytes += 4;
            }
        }
    }

    private void printByWifi(Bitmap bitmap) {
        String[] chunks = T10ProtocolUtils.bitmapParseStringArray(bitmap);
        int currLength = 0;
        int i = 0;
        while (i < chunks.length) {
            int len = chunks[i].length() >> 1;
            if (currLength + len <= WIFI_PACKET_SIZE) {
                mBaseCommunication.write(writeValue(chunks[i]));
                mSendBytes += len;
                currLength += len;
                i++;
            } else {
                mBaseCommunication.write(writeValue("AA770088"));
                String printerStatus = mBaseCommunication.read();
                int freeLen = dealLen(printerStatus);
                mSendBytes += 4;
                if (freeLen > WIFI_PACKET_SIZE) {
                    currLength = 0;
                }
            }
        }
    }

    /**
     * Reads the reply characters at positions 6 and 7 as a hex block count and shifts it left by
     * 9, for example "0A" gives 10 << 9 = 5120 bytes. A null, too-short or non-hex reply returns
     * 0.
     */
    private int dealLen(String string) {
        int bufferFull;
        try {
            bufferFull = Integer.valueOf(string.substring(6, 8), 16);
        } catch (Exception e) {
            return 0;
        }
        return bufferFull << PRINT_BUFFER_BLOCK_OFFSET;
    }

    /**
     * Writes the settings, START_TAG, a fixed header and the height command, then every row, then
     * END_TAG. currentBufferSize counts bytes written since the printer last reported more than
     * WIFI_PACKET_SIZE free, starting at 30. When a write would pass 1000, the printer is queried
     * and the same row is retried; line is kept, so the row is not converted again.
     */
    private void printByWifi(Bitmap bitmap, Bundle printParams) {
        if (mPrinterParam != null) {
            dealPrinterParam();
        }
        int currentBufferSize = 30;
        int flag = 0;
        byte[] line = null;
        mBaseCommunication.write(T10ProtocolUtils.START_TAG);
        byte[] title = new byte[]{(byte) 0xAA, (byte) 0x27, (byte) 0x01,
            (byte) 0x30, (byte) 0xA7};
        mBaseCommunication.write(title);
        mBaseCommunication.write(T10ProtocolUtils.cmdOrder(
            T10ProtocolUtils.CMD_PRINT_HEIGHT, bitmap.getHeight() / 8));
        for(int i = 0; i<bitmap.getHeight(); ){
            if(line == null){
                line = T10ProtocolUtils.bitmapRowToByteArray(bitmap, i);
            }
            // Rows whose encoding has CMD_PRINT_LINE as its second byte are counted in flag
            // instead of written. A run of three such rows becomes one CMD_PRINT_LINE command with
            // 3, sent before the next other row.
            if(line[1] == T10ProtocolUtils.CMD_PRINT_LINE){
                flag ++;
                i ++;
                line =null;
            } else{
                if(flag != 0){
                    byte[] lineCmd = T10ProtocolUtils.cmdOrder(T10ProtocolUtils.CMD_PRINT_LINE, flag);
                    if(currentBufferSize + lineCmd.length > WIFI_PACKET_SIZE){
                        mBaseCommunication.write(T10ProtocolUtils.BUFFER_SIZE_ORDER);
                        String printerStatus = mBaseCommunication.read();
                        int len = dealLen(printerStatus);
                        // Space is reset only when more than 1000 bytes are free; otherwise
                        // continue repeats the query, so the loop waits until the printer drains.
                        if(len > WIFI_PACKET_SIZE)  currentBufferSize = 0;
                        continue;
                    }else{
                        mBaseCommunication.write(lineCmd);
                        flag = 0;
                        currentBufferSize += lineCmd.length;
                    }
                }
                if(currentBufferSize + line.length > WIFI_PACKET_SIZE){
                    mBaseCommunication.write(T10ProtocolUtils.BUFFER_SIZE_ORDER);
                    String printerStatus = mBaseCommunication.read();
                    int len = dealLen(printerStatus);
                    if(len > WIFI_PACKET_SIZE) currentBufferSize = 0;
                    continue;
                }else{
                    mBaseCommunication.write(line);
                    i++;
                    currentBufferSize += line.length;
                    line = null;
                }
            }
        }
        // Sends a counted run that reaches the bottom of the bitmap, since inside the loop runs
        // are flushed only before another row.
        if(flag != 0){
            mBaseCommunication.write(T10ProtocolUtils.cmdOrder(T10ProtocolUtils.CMD_PRINT_LINE, flag));
        }
        mBaseCommunication.write(T10ProtocolUtils.END_TAG);
    }

    /**
     * Parses pairs of hex characters into bytes, so "0AFF" gives {0x0A, (byte) 0xFF}. An odd
     * trailing character is dropped by the halving, and a non-hex pair throws
     * NumberFormatException.
     */
    private byte[] writeValue(String string) {
        char[] array = string.toCharArray();
        byte[] bytes = new byte[array.length >> 1];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.valueOf(
                String.format("%c%c", array[i << 1], array[(i << 1) | 1]), 16)
                .intValue() & 0xff);
        }
        return bytes;
    }

    /**
     * Writes PRINT_STATE and reads the reply, sleeping 100 ms between tries, with no retry limit.
     * It returns true only once a reply starts with "BB700100", blocking the request thread and
     * holding PRINTLOCK inside printBitmap until then.
     */
    @Override
    public boolean checkPrinterState() {
        while (true) {
            mBaseCommunication.write(T10ProtocolUtils.PRINT_STATE);
            mSendBytes += 4;
            String printerStatus = mBaseCommunication.read();
            if (printerStatus != null && printerStatus.startsWith("BB700100"))
                return true;
            SystemClock.sleep(100);
        }
    }

    /**
     * Each key defaults to -1, which every setter rejects, so absent keys send no command; present
     * ones are written as quality, density, gap, then speed.
     */
    private void dealPrinterParam() {
        setPrintQuality(mPrinterParam.getInt("PRINT_QUALITY", -1));
        setPrintDensity(mPrinterParam.getInt("PRINT_DENSITY", -1));
        setPrintGap(mPrinterParam.getInt("GAP_TYPE", -1));
        setPrintSpeed(mPrinterParam.getInt("PRINT_SPEED", -1));
    }

    /**
     * Each byte is masked to 0..255 and written as two uppercase hex digits, so {0x0A, (byte)
     * 0xFF} gives "0AFF". This is the same case as the prefix checkPrinterState compares.
     */
    @Override
    public String byteToString(byte[] readValue, int len) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < len; i++) {
            String hex = String.format("%02X", readValue[i] & 0xff);
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
