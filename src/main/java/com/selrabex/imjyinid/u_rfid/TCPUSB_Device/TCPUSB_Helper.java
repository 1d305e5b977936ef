/*
 * Lets the user open a TCP or Android serial link to a reader through the shared GClient, and
 * shows the outcome on the activity's address label. devConnect builds a dialog whose spinner
 * reveals either the TCP field or the serial port and baud spinners. Pressing OK calls connect,
 * which opens the chosen link, sets isClient, stores the TCP address or port index in IMJIni and
 * updates the label through setConnect_param. devDisconnect closes the client only while isClient
 * is true.
 */
package com.selrabex.imjyinid.u_rfid.TCPUSB_Device;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.caysn.autoreplyprint.SerialPortFinder;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjrfid.RfidDeviceBase;
import com.selrabex.imjlib.imjrfid.RfidSup;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_rfid.TCPUSB_Device.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class TCPUSB_Helper extends RfidDeviceBase {
    /**
     * Set only after a successful open, and cleared on a failed open or on disconnect; it gates
     * both reconnecting and closing.
     */
    public boolean isClient = false;
    /**
     * Last chosen connection type, 0 for TCP and 1 for serial; it is reapplied to the spinner
     * whenever the dialog is rebuilt.
     */
    private int conType = 0;

    private ImageView iv_status;
    private TextView tv_address;
    Spinner connect_type;
    ViewStub tcp_stub, rs232_android_stub;
    //Tcp
    EditText tcp_param;
    //USB
    Spinner rs232_android_port, rs232_android_baud;

    public TCPUSB_Helper(Activity parentActivity, Handler handler) {
        super(parentActivity, handler);

        // The activity's layout must contain these ids, or the label updates in setConnect_param
        // have no target.
        iv_status = (ImageView) IMJView.findViewById(parentActivity, R.id.iv_status);
        tv_address = (TextView) IMJView.findViewById(parentActivity, R.id.tv_address);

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
    public void devDisconnect() {
        // Without an open link nothing is closed; the handler instead gets MSG_SHOWMSG with a
        // not-connected text.
        if(isClient){
            RFIDGlobalClient.getClient().close();
            isClient = false;

            if (m_handler != null) {
                m_handler.sendEmptyMessage(RfidSup.MSG_CONNECTOFF);
            }
        }
        else {
            if (m_handler != null) {
                m_handler.obtainMessage(RfidSup.MSG_SHOWMSG, "未联接").sendToTarget();
            }
        }
    }

    @Override
    public void tagSearchSingle() {

    }

    @Override
    public boolean tagSearchStart() {
        return false;
    }

    @Override
    public void tagSearchStop() {
    }

    @Override
    public void setBright(String epc, int ntime) {
        this.readRfid("4", "1", "00000000", 0, epc, 32, 96, 1);
    }

    @Override
    public void readRfid(String ptrStr, String cntStr, String pwdStr, int Bank,
                         String filterData, int filterPtr, int filterCnt, int filterBank) {

    }

    @Override
    public void writeRfid() {
    }

    @Override
    public void free() {

    }

    @Override
    public void devConnect(){

        LayoutInflater inflater = parentActivity.getLayoutInflater();
        // A fresh view is inflated for each dialog, so the stubs and fields found below belong to
        // this dialog only.
        View writeView = inflater.inflate(R.layout.rfid_connect, null, false);

        initViewStub(writeView);

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setView(writeView);

        builder.setPositiveButton("OK", (dialog, which) -> {
            // Pressing OK again while connected only shows a toast instead of opening a second
            // link.
            if (!isClient)
                connect(connect_type);
            else
                IMJToast.show("已连接，请勿重复连接");
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        Window _window = dialog.getWindow();
        // Cleared after show(), when the window exists, so the soft keyboard can appear for the
        // TCP address field.
        _window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The OK handler needs the views of the selected type to have been set up here. If they
        // were not, tcp_param or the serial spinners would not be ready.
        connect_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    conType = 0;
                    // Making a ViewStub visible inflates it, so tcp_param can only be found after
                    // this call. The field is filled with the saved RFID_tcp value or its default.
                    tcp_stub.setVisibility(View.VISIBLE);
                    tcp_param = writeView.findViewById(R.id.tcp_param);
                    tcp_param.setText(IMJIni.getInstance().getString("RFID_tcp","127.0.0.1:8160"));

                    rs232_android_stub.setVisibility(View.GONE);
                } else if (position == 1) {
                    conType = 1;
                    rs232_android_stub.setVisibility(View.VISIBLE);
                    // The port list is rebuilt on every switch to serial, so it reflects the
                    // devices present at that moment.
                    initAndroidPorts(writeView);

                    tcp_stub.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void connect(Spinner conn_type) {

         int idx = conn_type.getSelectedItemPosition();
        switch (idx) {
            case 0:// tcp
                // The TCP open runs on a pool thread, so the label update goes through
                // setConnect_param's runOnUiThread. The address is saved only on success.
                ThreadPoolUtils.run(() -> {
                    boolean result = RFIDGlobalClient.getClient().openTcp(tcp_param.getText().toString().trim(), 0);
                    if (result) {
                        isClient = true;

                        IMJIni ini = IMJIni.getInstance();
                        ini.setStr("RFID_tcp", tcp_param.getText().toString().trim());
                        ini.commit();

                        
                        setConnect_param("Tcp " + tcp_param.getText().toString().trim());
                        IMJToast.show("连接成功");
                        
                    } else {
                        isClient = false;
                        setConnect_param("Tcp " + tcp_param.getText().toString().trim());
                        IMJToast.show("连接失败");
                    }
                });
                break;
            case 1:// usb
                // The path is /dev/, the port name, a colon and the baud text up to its first "b".
                // For example, port ttyS1 with baud item 115200bps gives /dev/ttyS1:115200. A baud
                // entry without a "b" makes substring throw.
                String path = "/dev/" + rs232_android_port.getSelectedItem().toString().trim() +
                        ":"
                        + rs232_android_baud.getSelectedItem().toString().substring(0, rs232_android_baud.getSelectedItem().toString().indexOf("b")).trim();
                System.out.println(path);
                // Unlike the TCP branch, this open runs on the thread that called connect, which
                // here is the dialog's click handler.
                if (RFIDGlobalClient.getClient().openAndroidSerial(path, 1000)) {
                    isClient = true;

                    IMJIni ini = IMJIni.getInstance();
                    // Only the port index is saved for serial; the baud choice is not stored.
                    ini.setInt("RFID_dev", rs232_android_port.getSelectedItemPosition());
                    ini.commit();

                    setConnect_param("/dev/" + rs232_android_port.getSelectedItem() + ":"
                            + rs232_android_baud.getSelectedItem());
                    IMJToast.show("连接成功");
                } else {
                    isClient = false;
                    setConnect_param("/dev/" + rs232_android_port.getSelectedItem() + ":"
                            + rs232_android_baud.getSelectedItem());
                    IMJToast.show("连接失败");
                }
                break;
            default:
                break;
        }
    }

    
    public void setConnect_param(final String msg) {
        parentActivity.runOnUiThread(() -> {
            // isClient is read when the runnable runs on the UI thread, and it picks a blue
            // Success or a red Fail suffix.
            if (isClient) {
                tv_address.setText(msg + " Success");
                tv_address.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorBlue));
            } else {
                tv_address.setText(msg + " Fail");
                tv_address.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorRed));
            }
        });
    }

    public void initViewStub(View drawView) {
        connect_type = (Spinner) drawView.findViewById(R.id.connect_type);

        // Applied before the listener is attached, so the new dialog restores the last connection
        // type.
        connect_type.setSelection(conType);

      tcp_stub = (ViewStub) drawView.findViewById(R.id.tcp_stub);
        rs232_android_stub = (ViewStub) drawView.findViewById(R.id.rs232_android_stub);
        


    }

    public void initAndroidPorts(View writeView) {
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        
        List<String> devices = new ArrayList<>();
        for (String device : serialPortFinder.getAllDevices()) {
            // Keeps the text before "(" in each device entry, so "ttyS1 (serial)" becomes "ttyS1
            // ", which connect trims later. An entry without "(" makes substring throw.
            devices.add(device.substring(0, device.indexOf("(")));
        }

        ArrayAdapter<String> devadAdapter = new ArrayAdapter<String>(writeView.getContext(),
                R.layout.rfid_spinner_item, devices);
        devadAdapter.setDropDownViewResource(R.layout.rfid_spinner_item);
        rs232_android_port = (Spinner) writeView
                .findViewById(R.id.rs232_android_port);
        rs232_android_port.setAdapter(devadAdapter);

        rs232_android_baud = (Spinner) writeView
                .findViewById(R.id.rs232_android_baud);
        // Preselects the third baud entry.
        rs232_android_baud.setSelection(2);
    }
}
