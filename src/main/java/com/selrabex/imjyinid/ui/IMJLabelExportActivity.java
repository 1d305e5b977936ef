/*
 * Shows the label export layout and has no logic of its own.
 */
package com.selrabex.imjyinid.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjyinid.R;

public class IMJLabelExportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_export);
    }
}
