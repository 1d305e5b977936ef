/*
 * Starts a printer firmware upgrade when the button is tapped and shows its progress.
 * IMJPrinterUpgrade.RequestUpdatePrinterSys reports through mcallback, and every callback posts
 * its view updates to mHandler, which onCreate binds to the main thread's looper because the
 * no-argument Handler constructor uses the looper of the calling thread.
 */
package com.selrabex.imjyinid.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.print.IMJPrinterUpgrade;

public class PrinterUpgradeActivity extends IMJTitleActivity implements View.OnClickListener {
    Handler mHandler;
    ProgressBar progressBar;
    TextView tvMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("固件升级");
        Button btnUpgrade = findViewById(R.id.btnUpgrade);
        progressBar = findViewById(R.id.progressBarA);
        TextView tvLog=(TextView)findViewById(R.id.tvLog);
        tvMsg = findViewById(R.id.tvMsg);
        Clog.init("", tvLog);
        btnUpgrade.setOnClickListener(this);
        mHandler = new Handler();
    }

    /**
     * onStartProgress sets the bar maximum and onProgress sets the position in the same units,
     * e.g. nTotal 200 and nPos 50 fill a quarter of the bar.
     */
    IMJPrinterUpgrade.UpgradeCallback mcallback = new IMJPrinterUpgrade.UpgradeCallback() {
        @Override
        public void onState(int nState, final String strMsg) {
            mHandler.post( ()->{
                tvMsg.setText(strMsg);
                Clog.v(strMsg);
            });
        }
        @Override
        public void onStartProgress(final int nTotal, final String strMsg) {
            mHandler.post(()->{
                progressBar.setMax(nTotal);
                tvMsg.setText(strMsg);
            });
        }
        @Override
        public void onProgress(final int nPos, final String strMsg) {
            mHandler.post(()-> {
                progressBar.setProgress(nPos);
                tvMsg.setText(strMsg);
            });
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tap starts a new request with the same callback, so one callback can receive
        // reports from more than one upgrade.
        if(R.id.btnUpgrade == id) {
            IMJPrinterUpgrade.RequestUpdatePrinterSys(this, mcallback);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_printer_upgrade;
    }
}
