/*
 * Shows a confirmation dialog naming the current printer from IMJEditorPrintHelper and, on
 * confirm, closes the link by the route that matches the device's address type. show builds a
 * fresh dialog through initDialog on each call and stores it in the static dlg, which hide
 * dismisses. Both buttons end by calling hide.
 */
package com.selrabex.imjyinid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrabex.imjlib.imjcommon.helper.AddressType;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;
import com.selrabex.imjlib.imjwifi.PrintSDK;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;

public class DialogDisconnect {

    /**
     * 断开连接提示框
     */
    private static Dialog dlg;
    static Handler _handler;
    public static void show(Context context, Handler callhandler) {
        _handler = callhandler;
        // A new dialog is built on every call, replacing the earlier reference.
        initDialog(context);
        dlg.show();
    }

    public static void hide() {
        dlg.dismiss();
    }

    private static void initDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_disconnect, null);
        final TextView tvPrinterName = (TextView) dialogView.findViewById(R.id.tvPrinter);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_disconnect_cancel);
        final Button disconnectButton = (Button) dialogView.findViewById(R.id.dialog_disconnect_disconnect);
        tvPrinterName.setText("是否要断开" + IMJEditorPrintHelper.getInstance().getDevice().getName());

        builder.setView(dialogView);
        dlg = builder.create();
        cancelButton.setOnClickListener(v -> hide());
        // SPP devices flagged isT20Serial first close the print process's printer synchronously
        // and then the machine API link. Other SPP devices use only the machine API, BLE uses only
        // the synchronous printer close, and WiFi closes through PrintSDK. Any other address type
        // closes nothing, yet the dialog is still hidden.
        disconnectButton.setOnClickListener(v -> {
            if(IMJEditorPrintHelper.getInstance().getDevice().getAddressType()== AddressType.SPP){
                if(IMJEditorPrintHelper.getInstance().getDevice().isT20Serial()) {
                    IMJEditorPrintHelper.getPrintProc().m_printer.disConnectSynchronous();
                    IIMJApiMachine.Factory.getInstance().do_disconnect();
                }else {
                    IIMJApiMachine.Factory.getInstance().do_disconnect();
                }
            }else if (IMJEditorPrintHelper.getInstance().getDevice().getAddressType()==AddressType.BLE){
                IMJEditorPrintHelper.getPrintProc().m_printer.disConnectSynchronous();
            }else if (IMJEditorPrintHelper.getInstance().getDevice().getAddressType()==AddressType.WiFi){
                PrintSDK.getInstance().closePrinter();
            }
            hide();
        });
    }
}
