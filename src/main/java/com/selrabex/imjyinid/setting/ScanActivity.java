/*
 * Reuses the barcode library's capture screen and adds one thing: tapping the finish button shows
 * a cancel toast and returns to the main screen via AppIMJEditor.gotoMain with the argument 3.
 */
package com.selrabex.imjyinid.setting;

import android.view.View;
import android.widget.Toast;

import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.R;
import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_zxing_finish) {
            Toast.makeText(this, "扫描取消！！！", Toast.LENGTH_SHORT).show();
            AppIMJEditor.gotoMain(this, 3);
        }
    }
}
