/*
 * Shows the activity_kmperson_print_his_detail layout, with no behaviour beyond inflating it in
 * onCreate.
 */
package com.selrabex.imjyinid.personal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjyinid.R;

public class IMJPersonPrintHisDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmperson_print_his_detail);
    }
}
