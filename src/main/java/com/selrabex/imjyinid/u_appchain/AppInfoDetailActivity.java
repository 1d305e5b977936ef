package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hzc.widget.picker.file.FilePicker;
import com.selrabex.imjyinid.R;

/**
 * App detail screen for the single-pane layout. It hosts AppInfoDetailFragment for the current
 * app; the button goes on to the app's items.
 */
public class AppInfoDetailActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("应用详情");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(AppInfoDetailActivity.this, AppItemAlistActivity.class);
            startActivity(intent);
            finish();
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.project_detail_container, new AppInfoDetailFragment())
                    .commit();
        }
    }

    /** the export and import dialogs pick their file with the file picker, which answers here */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FilePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_detail;
    }
}
