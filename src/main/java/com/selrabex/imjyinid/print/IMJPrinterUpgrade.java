/*
 * Upgrades printer firmware from bundled .bin assets. RequestUpdatePrinterSys starts a worker
 * thread that checks the connection, sizes packets by link type, filters the assets through
 * RequestUpdatePrinterCheck (asking the user to pick when several remain) and hands the chosen
 * file to doUpdateApp. doUpdateApp then runs a fixed sequence: user confirmation, a
 * challenge-response key check, a start command carrying the file length, chunked data packets and
 * a finishing command carrying a CRC, stopping with onState(0, ...) at the first failure. All
 * state is static and shared between these calls: the callback, the stop flag, the packet size and
 * delay, and the CRC values.
 */
package com.selrabex.imjyinid.print;

import android.content.Context;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJAssets;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.dialog.DialogSelect;
import com.selrabex.imjlib.imjcommon.device.BleHelper;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjcommon.utils.Des3;
import com.selrabex.imjlib.imjcommon.utils.crc32;
import com.selrabex.imjlib.imjprintsdk.utils.AssetsReader;

import java.util.List;

public class IMJPrinterUpgrade
{
    public static String assetVersion;

    /**
     * When true, older firmware files stay in the candidate list and extra confirmation prompts
     * appear during the upgrade.
     */
    private static boolean bDebug = false;
    /**
     * Running CRC over the bytes sent by printer_update_loop; seeded there with 0xFFFFFFFF and
     * read by printer_update_stop_boot.
     */
    private static long    printer_update_crc32 = 0;
    /**
     * Four bytes decoded from the CRC hex text in the file name; sent by printer_update_stop.
     */
    private static byte[]  printer_update_crc32_bytes;

    private static UpgradeCallback m_callback;
    /**
     * Polled between stages of the upgrade; a request only takes effect at the next check.
     */
    private static boolean m_bStopUpdate = false;

    private static String  curVersion;
    /**
     * Starting value only; RequestUpdatePrinterSys overwrites it before every transfer. It must
     * stay at or below 1019 so a packet plus its 5-byte header fits the 1024-byte buffers in
     * printer_update_loop.
     */
    private static int DATA_PACKET_MAXSIZE = 120;
    private static int DATA_PACKET_DELAY;

    public static  void RequestUpdateStop()
    {
        m_bStopUpdate = true;
    }

    public static List<String> RequestUpdatePrinterCheck()
    {
        List<String> fileList = null;

        curVersion = IMJEditorPrintHelper.getPrintProc().m_printer.QueryVersionSync();
        // An empty version reply leaves fileList null, which the caller treats as nothing to
        // upgrade.
        if (!IMJString.isEmpty(curVersion))
        {
            String[] fParts = curVersion.split("_");     //D60BPSE_V_1_A_014001_8107BAE2
            fileList = IMJAssets.getFiles("*.bin");
            // i advances only when nothing is removed, so the element shifted into slot i after a
            // removal is examined next.
            for (int i = 0; i < fileList.size(); )
            {
                // Strips the extension and turns "_CRC_" into "_", so a name like
                // A_V_1_B_014002_CRC_12345678.bin becomes A_V_1_B_014002_12345678, six parts in
                // the same shape as the printer's version string.
                String fname = fileList.get(i).split("\\.")[0].replace("_CRC_", "_");
                String[] fnameParts = fname.split("_");
                // Only names with six parts whose first and fourth parts equal the printer's are
                // compared; any other .bin file is kept unfiltered.
                if (fnameParts.length == 6 && fParts.length == 6 && fnameParts[0].equals(fParts[0]) && fnameParts[3].equals(fParts[3]))
                {
                    int ret = fname.compareToIgnoreCase(curVersion);
                    // && binds tighter than ||, so a name equal to the current version is always
                    // dropped and a lexically smaller one is dropped unless bDebug; with current
                    // A_V_1_B_014001_X, the name above compares greater at 014002 and is kept.
                    if (ret == 0 || ret < 0 && !bDebug)
                    {
                        fileList.remove(i);
                        continue;
                    }
                }
                i++;
            }
        }

        return fileList;
    }

    public static void RequestUpdatePrinterSys(final Context context, UpgradeCallback callback)
    {
        m_callback = callback;
        m_bStopUpdate = false;

        // Everything runs on this thread, including the blocking selection and yes/no dialogs, so
        // callbacks are invoked from it rather than from the caller's thread.
        new Thread(() -> {
            if (!IMJEditorPrintHelper.getPrintProc().isConnected())
            {
                if (m_callback != null) m_callback.onState(0, "未联接打印机");
                return;
            }

            if (IMJEditorPrintHelper.getInstance().getDevice().getAddressType() == AddressType.BLE)
            {
                // On BLE the payload leaves 8 bytes of the link's packet size unused, and a delay
                // is inserted after each packet.
                DATA_PACKET_MAXSIZE = BleHelper.BLEPCKSIZEUSED - 8;
                DATA_PACKET_DELAY = BleHelper.BLEPRINTDELAY;
            }
            else
            {
                DATA_PACKET_MAXSIZE = 256;
                DATA_PACKET_DELAY = 0;
            }

            List<String> fileList = RequestUpdatePrinterCheck();
            if (fileList == null || fileList.size() <= 0)
            {
                if (m_callback != null) m_callback.onState(0, "无需升级");
                return;
            }

            String fname;
            if (fileList.size() > 1)
            {
                String[] list = new String[fileList.size()];
                fileList.toArray(list);
                int ret = DialogSelect.Sync("选择升级文件", list, null, 0);
                if (ret < 0)
                {
                    if (m_callback != null) m_callback.onState(0, "取消选择固件升级文件");
                    return;
                }
                // ret is the index the user chose in list; a negative value means the dialog was
                // cancelled.
                fname = list[ret];
            }
            else
            {
                fname = fileList.get(0);
            }

            if (m_bStopUpdate) return;

            // Only update type 0 is started from here.
            doUpdateApp(context, fname, 0);
        }).start();
    }

    /**
     * Each step either reports onState(0, reason) and returns or moves on; only the final step
     * reports state 1.
     */
    private static void doUpdateApp(Context context, String fname, int update_type)
    {
        Clog.v("使用文件 %s 升级  %d", fname, update_type);

        // Only 0 and 1 select the finishing command, and upgradeTypeName labels them.
        if (update_type != 0 && update_type != 1)
        {
            if (m_callback != null) m_callback.onState(0, "升级类型错误");
            return;
        }

        //-------------------------------------------

        byte[] buffer = AssetsReader.loadFile(context, fname);
        if (buffer == null)
        {
            if (m_callback != null) m_callback.onState(0, "读固件升级文件错误");
            Clog.v("读文件 %s 错误", fname);
            return;
        }

        int filelen = buffer.length;
        Clog.v("文件长度为=%d", filelen);

        if (m_bStopUpdate) return;

        //----------------------------------------
        // 从文件名取出版本与CRC

        String[] fParts = fname.split("_CRC_");         //D60BPSE_V_1_A_014001_CRC_8107BAE2
        String sVer = fParts[0];
        // Takes the eight hex characters after "_CRC_", e.g. 8107BAE2 from the name in the comment
        // above, ignoring the ".bin" suffix.
        String sCRC = fParts[1].substring(0, 8);
        String strPrompt = "将升级" + upgradeTypeName(update_type) + "为版本：" + sVer + ",CRC=" + sCRC;

        if (!DialogPrompt.YesNo(strPrompt + "\n继续吗？"))
        {
            if (m_callback != null) m_callback.onState(0, "取消升级");
            return;
        }

        //----------------------------------------
        if (m_bStopUpdate || !IMJEditorPrintHelper.getPrintProc().isConnected())
        {
            if (m_callback != null) m_callback.onState(0, "打印机已关闭，不能继续升级");
            return;
        }

        //----------------------------------------
        //升级密钥验证
        //----------------------------------------

        byte[] rand_data;
        // Challenge-response: the printer supplies random data, it is encrypted with Des3 after
        // the key setup call, sent back with sendUpgrade, and getACK waits up to 3000 ms for the
        // verdict.
        rand_data = IMJEditorPrintHelper.getPrintProc().m_printer.QueryUpgradeCodeSync();

        Des3.printer_update_sec_setup();
        byte[] update_rand_encrypt = Des3.printer_update_random_encrypt(rand_data);

        IMJEditorPrintHelper.getPrintProc().m_printer.sendUpgrade(update_rand_encrypt);
        int response = IMJEditorPrintHelper.getPrintProc().m_printer.getACK(3000);

        if (m_bStopUpdate) return;

        if (bDebug)
        {
            String str = "随机数为：" + IMJString.bytesToHexStr(rand_data)
                    + "\n验证码为：" + IMJString.bytesToHexStr(update_rand_encrypt)
                    + "\n验证结果为：" + response + "\n继续吗？";
            if (!DialogPrompt.YesNo(str)) return;
        }

        // Any nonzero reply, including a timeout result from getACK, rejects the key and ends the
        // upgrade before any firmware byte is sent.
        if (response != 0)
        {
            if (m_callback != null) m_callback.onState(0, "升级密钥验证错误");
            return;
        }

        //----------------------------------------
        //升级开始动作
        //----------------------------------------

        if (m_bStopUpdate || !IMJEditorPrintHelper.getPrintProc().isConnected())
        {
            if (m_callback != null) m_callback.onState(0, "打印机已关闭，不能继续升级");
            return;
        }

        // Sends 64 zero bytes ahead of the start command; its write result is not checked.
        clear_printer_status();

        // Returns -1 if the write or the acknowledgement fails, in which case no data packets are
        // sent.
        int errorCode = printer_update_start(filelen);
        if (errorCode < 0)
        {
            if (m_callback != null) m_callback.onState(0, "打印机升级初始错误 !!!!");
            return;
        }

        //----------------------------------------
        // 发送升级文件信息，直至升级结束
        //----------------------------------------
        // 初始化状态设置

        if (m_callback != null) m_callback.onStartProgress(filelen, "开始传输");
        // The same progress callback receives filelen as its maximum here and cumulative byte
        // offsets from the loop.
        errorCode = printer_update_loop(buffer, filelen);
        if (errorCode < 0)
        {
            if (m_callback != null) m_callback.onState(0, "打印机升级文件传输错误 !!!!");
            return;
        }

        Clog.v("打印机升级文件传输 OK!");

        if (bDebug)
        {
            if (!DialogPrompt.YesNo("升级内容传输完毕\n继续吗？"))
            {
                if (m_callback != null) m_callback.onState(0, "取消激活 !!!!");
                return;
            }
        }

        //----------------------------------------
        //升级激活动作
        //----------------------------------------
        if (!IMJEditorPrintHelper.getPrintProc().isConnected())
        {
            if (m_callback != null) m_callback.onState(0, "打印机已关闭，不能继续升级");
            return;
        }

        // For 8107BAE2 this gives bytes 0x81, 0x07, 0xBA, 0xE2, sent in that order by
        // printer_update_stop.
        printer_update_crc32_bytes = IMJString.decodeHex(sCRC);

        // Type 0 finishes with the file-name CRC and an ACK; type 1 finishes with the running CRC
        // and a 3-byte reply.
        if (update_type == 0)
            errorCode = printer_update_stop();
        else
            errorCode = printer_update_stop_boot();
        if (errorCode < 0)
        {
            if (m_callback != null) m_callback.onState(0, "完成升级动作错误 !!!!");
            return;
        }

        if (m_callback != null) m_callback.onState(1, "升级动作完成OK! 打印机已关闭，需要重启动!!");
    }

    //--------------------------------------------------------
    // 升级开始
    private static int printer_update_start(int filesize)
    {
        // Only the first 7 bytes are sent: a 3-byte header and the file size in little-endian
        // order, e.g. 70000 = 0x00011170 gives 70 11 01 00.
        byte[] cmd = new byte[12];

        cmd[0] = 0x1D;
        cmd[1] = 'i';
        cmd[2] = (byte)80;
        cmd[3] = (byte)(filesize & 0x00FF);
        cmd[4] = (byte)((filesize >> 8) & 0x00FF);
        cmd[5] = (byte)((filesize >> 16) & 0x00FF);
        cmd[6] = (byte)((filesize >> 24) & 0x00FF);

        printer_usb_write(cmd, 7, 2000);
        int rt = IMJEditorPrintHelper.getPrintProc().m_printer.getACK(3000);
        if (rt != 0)
        {
            Clog.v("printer_update_start data error\r\n");
            return -1;
        }

        return 0;
    }

    private static void printer_update_crc32_helper(byte[] buff, int length)
    {
        // Feeds each byte into crc32.update_crc_32, so successive calls continue one CRC across
        // all packets.
        for (int i = 0; i < length; i++)
        {
            printer_update_crc32 = crc32.update_crc_32(printer_update_crc32, buff[i]);
        }
    }

    /**
     * Sends the file in chunks of at most DATA_PACKET_MAXSIZE, each framed as a 3-byte header, a
     * 2-byte little-endian length and the payload. With 600 bytes and a maximum of 256, three
     * packets of 256, 256 and 88 bytes go out, logged as slices 2, 1 and 0. Returns -1 at the
     * first short write, leaving the printer partly loaded.
     */
    private static int printer_update_loop(byte[] file_buff, int file_size)
    {
        int sliceCount, rt, packet_size;

        byte[] sendBuff = new byte[1024];   //报文包装缓冲区
        byte[] fileBuff = new byte[1024];   //文件读取缓冲区
        int offset = 0;

        // Reseeded for every transfer so a previous run's value never carries over.
        printer_update_crc32 = 0xffffffffL;

        sendBuff[0] = 0x1D;
        sendBuff[1] = 'i';
        sendBuff[2] = 81;

        // 获取分包数量
        sliceCount = (int)Math.ceil(file_size / (float)DATA_PACKET_MAXSIZE);
        while (file_size > 0)
        {
            if (file_size > DATA_PACKET_MAXSIZE)
                packet_size = DATA_PACKET_MAXSIZE;
            else
                packet_size = file_size;

            // 包装报文
            sendBuff[3] = (byte)(packet_size & 0xFF);
            sendBuff[4] = (byte)((packet_size >> 8) & 0xFF);

            System.arraycopy(file_buff, offset, fileBuff, 0, packet_size);

            // The CRC covers payload bytes only, not the header bytes.
            printer_update_crc32_helper(fileBuff, packet_size);

            System.arraycopy(fileBuff, 0, sendBuff, 5, packet_size);

            rt = printer_usb_write(sendBuff, packet_size + 5, 5000);
            Clog.v("WRITE [%d]= %d字节", --sliceCount, packet_size);

            if (rt != 0) return (-1);

            if (DATA_PACKET_DELAY > 0) IMJTask.Sleep(DATA_PACKET_DELAY);

            offset += packet_size;
            file_size -= packet_size;

            // offset is the total bytes sent so far, ending at the original file size.
            if (m_callback != null) m_callback.onProgress(offset, "");
        }

        return 0;
    }

    private static int printer_update_stop()
    {
        // Bytes 3..6 first get the running CRC, little-endian, then the assignments below replace
        // them with the four bytes parsed from the file name.
        byte[] cmd = new byte[7];

        cmd[0] = 0x1D;
        cmd[1] = 'i';
        cmd[2] = 82;

        cmd[3] = (byte)(printer_update_crc32 & 0x000000FF);
        cmd[4] = (byte)((printer_update_crc32 >> 8) & 0x000000FF);
        cmd[5] = (byte)((printer_update_crc32 >> 16) & 0x000000FF);
        cmd[6] = (byte)((printer_update_crc32 >> 24) & 0x000000FF);

        // 使用文件名中的CRC
        cmd[3] = (byte)(printer_update_crc32_bytes[0] & 0x000000FF);
        cmd[4] = (byte)(printer_update_crc32_bytes[1] & 0x000000FF);
        cmd[5] = (byte)(printer_update_crc32_bytes[2] & 0x000000FF);
        cmd[6] = (byte)(printer_update_crc32_bytes[3] & 0x000000FF);

        printer_usb_write(cmd, 7, 2000);
        int rt = IMJEditorPrintHelper.getPrintProc().m_printer.getACK(3000);
        if (rt == 0)
        {
            Clog.v("printer_update_stop OK\r\n");
        }
        else
        {
            Clog.v("printer_update_stop error");
            return -1;
        }

        return 0;
    }

    /**
     * Sends the running CRC and expects exactly three bytes within 8000 ms: 0x1E, 0x20 and a zero
     * status. A short read, another header or a nonzero status returns -1.
     */
    private static int printer_update_stop_boot()
    {
        byte[] cmd = new byte[12];
        byte[] responseBuff = new byte[12];

        cmd[0] = 0x1D;
        cmd[1] = 'i';
        cmd[2] = 83;

        cmd[3] = (byte)(printer_update_crc32 & 0x000000FF);
        cmd[4] = (byte)((printer_update_crc32 >> 8) & 0x000000FF);
        cmd[5] = (byte)((printer_update_crc32 >> 16) & 0x000000FF);
        cmd[6] = (byte)((printer_update_crc32 >> 24) & 0x000000FF);

        printer_usb_write(cmd, 7, 2000);
        int rt = printer_usb_read(responseBuff, 3, 8000);
        if (rt != 3)
        {
            Clog.v("printer_update_start len error");
            return -1;
        }

        if (responseBuff[0] == 0x1E && responseBuff[1] == 0x20)
        {
            if (responseBuff[2] != 0)
            {
                return -1;
            }
        }
        else
        {
            Clog.v("printer_update_start data error\r\n");
            return -1;
        }

        return 0;
    }

    /**
     * Writes a fixed 11-byte sequence and returns 0 whether or not the write succeeded.
     */
    private int getRandomKey()
    {
        byte[] cmd = new byte[11];

        cmd[0] = 0x10;
        cmd[1] = 0x1B;
        cmd[2] = 0x10;
        cmd[3] = 0x1B;
        cmd[4] = 0x20;
        cmd[5] = 0x16;
        cmd[6] = 0x09;
        cmd[7] = 0x30;
        cmd[8] = 0x02;
        cmd[9] = 0x10;
        cmd[10] = 0x58;
        printer_usb_write(cmd, 11, 2000);

        return 0;
    }

    /**
     * Expects a 34-byte reply starting 0x1E 0x0A and copies the 32 bytes after that header into
     * verBuffer before logging.
     */
    private void dump_printer_ver()
    {
        byte[] cmd = new byte[64];
        byte[] responseBuff = new byte[64];

        cmd[0] = 0x10;
        cmd[1] = 7;
        cmd[2] = 3;
        printer_usb_write(cmd, 3, 2000);

        int rt = printer_usb_read(responseBuff, 34, 3000);
        if (rt != 34)
        {
            Clog.v("dump_printer_ver len error\r\n");
            return;
        }

        if (responseBuff[0] != 0x1E || responseBuff[1] != 0x0A)
        {
            Clog.v("dump_printer_ver data error\r\n");
            return;
        }

        // 结果处理
        byte[] verBuffer = new byte[64];
        System.arraycopy(responseBuff, 2, verBuffer, 0, rt - 2);
        Clog.v("ver dump " + verBuffer.toString());
    }

    //***********************************************
    /// <summary>
    /// 帮助函数
    ///
    /// </summary>
    //***********************************************

    private static void clear_printer_status()
    {
        // A new Java byte array is zero-filled, so 64 zero bytes are written.
        byte[] cmd = new byte[64];
        Clog.v("clear printer status");
        printer_usb_write(cmd, 64, 2000);
    }

    /**
     * Returns 0 only when every requested byte was written and -1 otherwise, hiding the actual
     * count.
     */
    private static int printer_usb_write(byte[] buff, int length, long timeout)
    {
        int rt = IMJEditorPrintHelper.getPrintProc().m_printer.writedata(buff, length, timeout);
        if (rt != length)
        {
            Clog.v("zzl_printer_write error %d(%d)", 2, rt);
            return -1;
        }

        return 0;
    }

    /**
     * Returns the byte count on an exact read and -1 otherwise, so callers compare against the
     * length they asked for.
     */
    private static int printer_usb_read(byte[] buff, int length, long timeout)
    {
        int len = IMJEditorPrintHelper.getPrintProc().m_printer.readdata(buff, length, timeout);
        if (len != length)
        {
            Clog.v("zzl_printer_write error %d", 2);
            return -1;
        }

        return len;
    }

    /**
     * 0 gives the application label; every other value, not only 1, gives the second label.
     */
    private static String upgradeTypeName(int update_type)
    {
        String ty = "应用程序";

        if (update_type == 0)
        {
        }
        else
        {
            ty = "ROOT程序";
        }
        return ty;
    }

    /**
     * Reports progress with onStartProgress(file length) then onProgress(bytes sent); onState
     * carries 0 for a refusal, cancellation or failure and 1 only when the finishing command
     * succeeded.
     */
    public interface UpgradeCallback
    {
        void onStartProgress(int max, String title);

        void onProgress(int position, String memo);

        void onState(int state, String msg);
    }
}
