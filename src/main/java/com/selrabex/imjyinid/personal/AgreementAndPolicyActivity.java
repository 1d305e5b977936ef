/*
 * Shows a web page on one screen: onCreate inflates the layout, finds its WebView and loads
 * whatever address the launching intent passed in the "url" string extra, keeping both in public
 * fields.
 */
package com.selrabex.imjyinid.personal;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjyinid.R;

public class AgreementAndPolicyActivity extends AppCompatActivity {
    public WebView webview;
    public String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_and_policy);
        webview = findViewById(R.id.webview);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        webview.loadUrl(url);

    }
}
