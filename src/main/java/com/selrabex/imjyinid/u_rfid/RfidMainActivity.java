/*
 * Entry screen for the RFID features. Three buttons open the print, inventory and test screens, a
 * spinner picks the reader device type, and a WebView shows a bundled page. The chosen spinner
 * position becomes the device type, kept in the shared IMJConfig.rfidType and saved under
 * RFID_DEVICE_SELECT so it survives restarts.
 */
package com.selrabex.imjyinid.u_rfid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjrfid.RfidSup;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_rfid.UHFble.UHFbleTestActivity;

import java.util.List;

public class RfidMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rfid_submain_activity);

        IMJView.setOnclicker(this, R.id.goback, onClicker);
        IMJView.setOnclicker(this, R.id.tv_print, onClicker);
        IMJView.setOnclicker(this, R.id.tv_query, onClicker);
        IMJView.setOnclicker(this, R.id.tv_test, onClicker);

        Spinner spinner = findViewById(R.id.spinner);
        // Spinner positions are indexes into this device list, so the stored number only has
        // meaning in this list's order.
        List<String> lst = RfidSup.getDeviceList();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_white,
                lst);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                IMJConfig.rfidType = position;
                // commit writes the choice at once, so the next launch restores it.
                IMJIni.getInstance().setInt("RFID_DEVICE_SELECT", position).commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // This runs after the listener is attached. The restored index, 2 when nothing is saved
        // yet, is applied with setSelection, and the listener writes it back when the spinner
        // reports the selection.
        IMJConfig.rfidType = IMJIni.getInstance().getInt("RFID_DEVICE_SELECT", 2);
        spinner.setSelection(IMJConfig.rfidType);

        WebView webView = findViewById(R.id.webview);
        // Loads the page bundled in the app's assets.
        webView.loadUrl("file:///android_asset/rfid_index.html");
    }


    View.OnClickListener onClicker = view -> {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.tv_print:
                startActivity(new Intent(RfidMainActivity.this, RfidPrintActivity.class));
                break;
            case R.id.tv_query:
                startActivity(new Intent(RfidMainActivity.this, RfidInventoryActivity.class));
                break;

            case R.id.tv_test:
                startActivity(new Intent(RfidMainActivity.this, UHFbleTestActivity.class));
                break;

        }

    };
}
