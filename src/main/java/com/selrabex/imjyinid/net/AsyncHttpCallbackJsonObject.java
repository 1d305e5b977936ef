/*
 * Uses the same success check on the "code" field as the array callback, but passes the whole
 * parsed object to onJsonResponse. On a failure code it shows the "msg" text, or a default
 * message, as a toast.
 */
package com.selrabex.imjyinid.net;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;

public abstract class AsyncHttpCallbackJsonObject extends AsyncHttpCallback {
    @Override
    public void onResponse(String respond) {
        Cjson json = new Cjson(respond);
        String code = json.getStr("code");
        if (!AsyncHttpUtil.OK_CODE.equals(code) && !AsyncHttpUtil.OK.equals(code)) {
            String msg = json.getStr("msg");
            if (IMJString.isEmpty(msg)) msg = "云端未成功";
            // onFailure is not called here, so its logging runs only for failures that the HTTP
            // helpers report.
            IMJToast.show(msg);
            return;
        }
        onJsonResponse(json);
    }

    public abstract void onJsonResponse(Cjson json);

    @Override
    public void onFailure(String respond, AsyncHttpUtil.HttpResult rcode) {
        Clog.v("网络返回：" + rcode + ":" + respond);
    }
}
