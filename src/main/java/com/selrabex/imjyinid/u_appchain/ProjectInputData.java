/*
 * Activity that only inflates activity_project_input_data, with no logic of its own beyond the
 * standard AppCompat setup.
 */
package com.selrabex.imjyinid.u_appchain;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjyinid.R;

public class ProjectInputData extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_input_data);
    }
}
