/*
 * Base callback for the HTTP helpers: subclasses must handle the response text, and failures are
 * only logged unless a subclass overrides onFailure.
 */
package com.selrabex.imjyinid.net;

import com.selrabex.imjlib.common.Clog;

public abstract class AsyncHttpCallback {
    public abstract void onResponse(String respond);

    public void onFailure(String respond, AsyncHttpUtil.HttpResult rcode) {
        Clog.v("网络返回：" + rcode + ":" + respond);
    }
}
