/*
 * Shows the activity_imj_loadxlsxdbactivity layout and adds no behaviour of its own.
 */
package com.selrabex.imjyinid.datasrc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjyinid.R;

public class IMJLoadXlsxDBActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imj_loadxlsxdbactivity);
    }
}
