/*
 * Gives each subclass an IMJAsyncHttpClient bound to the activity. The client is created in
 * onCreate after the parent's setup and is told to cancel every pending request in onDestroy.
 */
package com.selrabex.imjyinid.ui;

import android.os.Bundle;

import com.selrabex.imjyinid.net.IMJAsyncHttpClient;

public abstract class IMJBaseActivityWithHttpClient extends IMJTitleActivity {

    protected IMJAsyncHttpClient m_kmhttpClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_kmhttpClient = new IMJAsyncHttpClient(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消所有请求
        m_kmhttpClient.cancelAllRequests(true);
    }
}
