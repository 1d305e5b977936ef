/*
 * Group detail screen. It hosts an AppChainInfoFragment for the current group and has a floating
 * button that moves forward to the project list and closes this screen.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;

public class AppChainInfoActivity  extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("应用组详情");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(AppChainInfoActivity.this, AppInfoAlistActivity.class);
            startActivity(intent);
            finish();
        });

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so no duplicate is stacked.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // Passes the current group ID so the fragment makes that group current before reading
            // it.
            arguments.putString("PROJECTGROUPID", AppChainGlobal.g_appchainid);
            AppChainInfoFragment fragment = new AppChainInfoFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.projectgroup_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_projectgroup_detail;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar home action goes to the group list through navigateUpTo instead of
            // upProjectActivity.
            navigateUpTo(new Intent(this, AppChainMainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
