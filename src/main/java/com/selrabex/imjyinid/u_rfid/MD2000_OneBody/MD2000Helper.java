/*
 * Drives a UART UHF RFID reader and reports to the owner's Handler. devConnect gets the reader,
 * initializes it in an InitTask and posts a connect message. tagSearchStart begins continuous
 * inventory, and a TagThread drains tags from the reader buffer until stopInventory or
 * devDisconnect clears loopFlag. Tag results are formatted by sendFind before they are posted.
 */
package com.selrabex.imjyinid.u_rfid.MD2000_OneBody;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjrfid.RfidDeviceBase;
import com.selrabex.imjlib.imjrfid.RfidSup;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

public class MD2000Helper extends RfidDeviceBase {
    RFIDWithUHFUART mReader;
    /**
     * Volatile because the UI thread writes it in stopInventory or devDisconnect, and TagThread's
     * polling loop must see that write.
     */
    private volatile boolean loopFlag = false;

    public MD2000Helper(Activity parentActivity, Handler handler) {
        super(parentActivity, handler);
    }

    @Override
    public void devInit() {

    }

    @Override
    public void resetDisconnectTime() {

    }

    @Override
    public void cancelDisconnectTimer() {

    }

    @Override
    public void devConnect() {
        try {
            mReader = RFIDWithUHFUART.getInstance();
        } catch (Exception ex) {
            IMJToast.show(ex.getMessage());
            return;
        }

        if (mReader != null) {
            // The connected flag and MSG_CONNECTON are set without waiting for InitTask, so an
            // init failure only shows a toast.
            new InitTask().execute();
            m_onConnected = true;
            if (m_handler != null) {
                m_handler.sendMessage(m_handler.obtainMessage(RfidSup.MSG_CONNECTON));
            }
        }
    }

    @Override
    public void devDisconnect() {

        // Cleared first so TagThread leaves its loop; the thread polls its own copy of the reader,
        // which the null assignment below does not change.
        loopFlag = false;
        m_onScanning = false;
        try {
            if (mReader != null) {
                mReader.free();
                mReader = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        m_onConnected = false;
        if (m_handler != null) {
            m_handler.sendMessage(m_handler.obtainMessage(RfidSup.MSG_CONNECTOFF));
        }
    }

    @Override
    public void free() {

    }

    @Override
    public void tagSearchSingle() {
        UHFTAGInfo res = mReader.inventorySingleTag();//单次识别
        if (res != null) {//识别成功
            sendFind(res);//发送信息
        } else {
            IMJToast.show("单步扫描失败");
        }
    }

    @Override
    public boolean tagSearchStart() {
        if (mReader.startInventoryTag()) {//启动循环识别
            loopFlag = true;//记录识别启动标志
            m_onScanning = true;
            new TagThread().start();//启动循环扫描线程
            return true;
        } else {
            return false;
        }
    }

    /**
     * Busy-polls the reader buffer until loopFlag is false, forwarding each non-null tag; an empty
     * read just loops again.
     */
    class TagThread extends Thread {
        public void run() {
            RFIDWithUHFUART reader = mReader;
            while (loopFlag && reader != null) {
                UHFTAGInfo res = reader.readTagFromBuffer();//从缓存读取标签
                if (res != null) {
                    sendFind(res);//扫描出的结果发送出来
                }
            }
        }
    }

    @Override
    public void tagSearchStop() {
        stopInventory();
    }

    public boolean stopInventory() {
        loopFlag = false;
        m_onScanning = false;
        // The flags are cleared even if the reader then fails to stop, and the reader's own result
        // is returned.
        return mReader.stopInventory();
     }

    @Override
    public void readRfid(String ptrStr, String cntStr, String pwdStr,
                         int Bank, String filterData, int filterPtr, int filterCnt, int filterBank) {
        // An empty filterData selects the unfiltered read; otherwise the filter arguments are
        // passed along. ptrStr and cntStr must parse as integers or parseInt throws.
        String strUII = "";

        //有过滤数据时过滤读取
        strUII = filterData.isEmpty() ? mReader.readData(pwdStr, Bank, Integer.parseInt(ptrStr), Integer.parseInt(cntStr)) :
                mReader.readData(pwdStr, filterBank, filterPtr, filterCnt, filterData, Bank, Integer.parseInt(ptrStr), Integer.parseInt(cntStr));

        // arg1 is 1 only for a non-empty result, and obj may be null.
        boolean res = (strUII != null && strUII.length() > 0);



        Message msg = m_handler.obtainMessage(RfidSup.MSG_READDATA);
        msg.arg1 = res ? 1 : 0;
        msg.obj = strUII;
        m_handler.sendMessage(msg);
    }

    //识别结果通过m_handler发送
    private void sendFind(UHFTAGInfo res) {
        // The TID prefix is skipped when the TID is empty or all zeros in its 16- or 24-character
        // form. For example, EPC 1234 with RSSI -55 and no TID gives "EPC:1234@-55".
        String strTID = res.getTid();
        String strUII = "";
        if (strTID.length() != 0 && !strTID.equals("0000000000000000") &&
                !strTID.equals("000000000000000000000000")) {
            strUII = "TID:" + strTID + "\n";
        }
        Log.i("data","EPC:" + res.getEPC() + "|" + strUII);
        Message msg = m_handler.obtainMessage();
        msg.what = RfidSup.MSG_ADDEPC;
        msg.obj = strUII + "EPC:" + res.getEPC() + "@" + res.getRssi();
        m_handler.sendMessage(msg);
    }

    @Override
    public void setBright(String epc, int ntime) {
        // Reads pointer 4, count 1 of bank 0, filtered by epc in bank 1 at pointer 0x20 with
        // length 0x60; the result arrives as MSG_READDATA.
        readRfid("4", "1", "00000000", 0, epc, 0X20, 0X60, 1);
    }


    @Override
    public void writeRfid() {

    }

    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return mReader.init();
            } catch (UnsatisfiedLinkError | Exception ex) {
                Log.e("UHF", String.valueOf(ex.getMessage()));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mypDialog.cancel();

            if (!result) {
                IMJToast.show(parentActivity, "init fail");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mypDialog = new ProgressDialog(parentActivity);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setMessage("init...");
            mypDialog.setCanceledOnTouchOutside(false);
            mypDialog.show();
        }

    }
}
