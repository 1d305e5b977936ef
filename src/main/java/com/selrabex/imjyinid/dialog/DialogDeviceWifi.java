/*
 * Shows a popup for connecting to a printer over Wi-Fi. The IP and port fields start with the
 * values saved in the ini settings, and Connect broadcasts them as a WiFi connect request through
 * IMJEditorPrintHelper before closing the popup. Each call to show builds a new dialog and
 * replaces the static mDialog, which hide dismisses.
 */
package com.selrabex.imjyinid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;

public class DialogDeviceWifi {

    private static Dialog mDialog;

    public static void show(Context context) {
        initDialog(context);
        mDialog.show();
    }

    public static void hide() {
        mDialog.dismiss();
    }

    private static void initDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wifi, null);

        Button open_wifi_button = view.findViewById(R.id.dialog_wifi_open_wifi);
        EditText ipEdit = view.findViewById(R.id.dialog_wifi_ip);
        EditText portEdit = view.findViewById(R.id.dialog_wifi_port);
        Button connectButton = view.findViewById(R.id.dialog_wifi_connect);

        builder.setView(view);
        mDialog = builder.create();

        // 获取ini文件中的IP和端口
        String ip = IMJIni.getInstance().getString("PRINTER_WIFI_IP", "10.10.100.254");
        String port = IMJIni.getInstance().getString("PRINTER_WIFI_PORT", "8899");
        ipEdit.setText(ip);
        portEdit.setText(port);

        open_wifi_button.setOnClickListener(v -> {
            Intent intent = new Intent();
            // This action opens the system screen for choosing a Wi-Fi network, so the device can
            // join the printer's network first.
            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            context.startActivity(intent);
        });

        connectButton.setOnClickListener(v -> {
            String ip1 = ipEdit.getText().toString();
            String port1 = portEdit.getText().toString();
            // The IP and port are passed on as the raw text of the two fields.
            IMJEditorPrintHelper.sendBroadcastConnect(ip1, port1, AddressType.WiFi);
            hide();
        });

    }

}
