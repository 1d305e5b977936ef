/*
 * Shows a web page given by the Intent extras "url", "title" and an optional "id". The WebView has
 * JavaScript, DOM storage and zoom enabled, and caching is bypassed. The page title and load
 * progress go to two text views. At 100%, ShowStatus shows or hides the home, back and forward
 * icons according to the WebView's history. When an id is present, the start time is kept and
 * onStop logs the id, start time, elapsed milliseconds and Ctm.getIccid through Clog.
 */
package com.selrabex.imjyinid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.setting.LanguageUtils;

public class IMJBrowserActivity extends IMJTitleActivity implements View.OnClickListener {

    TextView tvstatus;
    TextView tvloading;
    WebView webView;
    ImageView imgbtn1;
    ImageView imgbtn2;
    ImageView imgbtn3;
    String noticeId;
    String startTime;
    long   sssTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.goback).setOnClickListener(this);
        imgbtn1 = (ImageView) IMJView.setOnclicker(this, R.id.imgbtn1, this);
        imgbtn2 = (ImageView) IMJView.setOnclicker(this, R.id.imgbtn2, this);
        imgbtn3 = (ImageView) IMJView.setOnclicker(this, R.id.imgbtn3, this);
        tvstatus = (TextView) findViewById(R.id.tvstatus);
        tvloading = (TextView) findViewById(R.id.tvloading);

        if (imgbtn1 != null)  imgbtn1.setImageDrawable(getDrawable(R.drawable.home));
        if (imgbtn2 != null)  imgbtn2.setImageDrawable(getDrawable(R.drawable.move_left_press));
        if (imgbtn3 != null)  imgbtn3.setImageDrawable(getDrawable(R.drawable.move_right_press));

        // 取url
        Intent intent = getIntent();
        noticeId = intent.getStringExtra("id");
        String url = intent.getStringExtra("url");
        // The zone is "common" for a Chinese locale and "internation" otherwise. It is stored in
        // the shared IMJConfig.zone and appended as a query. For example, "a/notice" on a
        // non-Chinese device becomes "a/notice?zone=internation".
        String zone="common";
        if (LanguageUtils.isChinese(this)){
            zone="common";
        }else{
            zone="internation";
        }
        IMJConfig.zone = zone;
        url = url + "?zone="+IMJConfig.zone;//是否国际版本
        String title = intent.getStringExtra("title");
        // An empty or missing title falls back to "网页浏览".
        if (IMJString.isEmpty(title)) title = "网页浏览";
        setTitle(title);

        // Timing starts only when a notice id was passed, matching the same check in onStop.
        if (!IMJString.isEmpty(noticeId)){
            startTime = IMJString.genDatetime();
            sssTime = System.currentTimeMillis();
        }

        // 打开URL
        webView = (WebView) findViewById(R.id.webview);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocusFromTouch();
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); //是否支持手势缩放
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Clog.v("WEB:"+url);

                try{
                    if (url.startsWith("weixin://")
                            || url.startsWith("alipays://")
                            || url.startsWith("vmall://")
                            || url.startsWith("mailto:")
                            || url.startsWith("tel:")) {
                        return true ;
                    }


                    if (url.startsWith("dianping://")) {
                        return true;
                    }

                }catch (Exception e){
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Clog.v("WEB错误："+request.getUrl()+"->"+error.getDescription());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Clog.v("WEB_FINISH:"+url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Clog.v("WEB_START:"+url);
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String s) {
                            tvstatus.setText(s);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100, only the percentage text changes. At exactly 100 the icons are
                // refreshed as well, so they follow the history after each full load.
                if (newProgress < 100) {
                    tvloading.setText(newProgress+"%");
                } else if (newProgress == 100) {
                    tvloading.setText(newProgress+"%");
                    ShowStatus();
                }
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected void onStop() {
        if (!IMJString.isEmpty(noticeId)){
            saveNoticeRecord();
        }
        super.onStop();
    }

    private void saveNoticeRecord(){
        // Elapsed time is counted in milliseconds from onCreate. The record goes only to the log.
        long eee = System.currentTimeMillis()-sssTime;
        Clog.v("广告访问记录="+noticeId+","+startTime+","+eee+","+Ctm.getIccid());
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_imj_browser;
    }

    private void ShowStatus(){//控制按钮状态

        // Home and back both depend on canGoBack, and forward depends on canGoForward. INVISIBLE
        // keeps each icon's space in the layout.
        if (imgbtn1 != null)  imgbtn1.setVisibility(webView.canGoBack()?View.VISIBLE:View.INVISIBLE);
        if (imgbtn2 != null)  imgbtn2.setVisibility(webView.canGoBack()?View.VISIBLE:View.INVISIBLE);
        if (imgbtn3 != null)  imgbtn3.setVisibility(webView.canGoForward()?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {

        // goback closes the activity. imgbtn1 steps back until no history is left, imgbtn2 goes
        // back one page, and imgbtn3 goes forward one page.
        int id = view.getId();
        if (id == R.id.goback) {
            goback();
        } else if (id == R.id.imgbtn1) {
            while (webView.canGoBack()) webView.goBack();
        } else if (id == R.id.imgbtn2) {
            webView.goBack();
        } else if (id == R.id.imgbtn3) {
            webView.goForward();
        }
    }

    private void goback(){
        // Finishing leads to onStop, which logs the notice record when an id was given.
        finish();
    }

}
