/*
 * Activity that only shows the activity_kmdata_select layout; onCreate leaves the public lv_data
 * and dataList fields unset.
 */
package com.selrabex.imjyinid.datasrc;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjyinid.R;

import java.util.List;

public class IMJDataSelectActivity extends AppCompatActivity {

    public ListView lv_data;

    public List<DataRow> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmdata_select);
    }
}
