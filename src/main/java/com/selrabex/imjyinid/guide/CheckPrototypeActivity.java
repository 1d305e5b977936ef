/*
 * Shows the agreement layout and handles its three taps in onClick. Agree saves a flag and moves
 * on, disagree ends this activity, and the policy link opens a browser screen on top.
 */
package com.selrabex.imjyinid.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJBrowserActivity;

/**
 * First-run user agreement: accepting stores USERPROPOTYPE and goes on to the home screen,
 * declining closes the app.
 */
public class CheckPrototypeActivity extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_prototype);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
        findViewById(R.id.tv_show_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_agree)
        {
            // commit writes the true flag to IMJIni before the home screen is started.
            IMJIni.getInstance().setBool("USERPROPOTYPE", true).commit();
            AppIMJEditor.gotoMain(this, 0);
        }
        else if (id == R.id.btn_disagree)
        {
            // Nothing is stored on decline, so the flag stays unset.
            finish();
        }
        else if (id == R.id.tv_show_policy)
        {
            // This activity is not finished, so going back from the policy page returns here.
            Intent intent = new Intent(this, IMJBrowserActivity.class);
            intent.putExtra("url", IMJConfig.normalUrl("http://app.example/prod-api/html/YinIDPrivacyPolicy.html"));
            intent.putExtra("title", getString(R.string.t_userpropotype));
            startActivity(intent);
        }
    }
}
