/*
 * Treats a response as successful only when its "code" field equals OK_CODE or OK, and then hands
 * the "data" array to onJSONArrResponse. Otherwise it passes the "msg" text, or a default message
 * when that text is empty, to onFailure with Error.
 */
package com.selrabex.imjyinid.net;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;

import org.json.JSONArray;

public abstract class AsyncHttpCallbackJsonArray extends AsyncHttpCallback {
    @Override
    public void onResponse(String respond) {
        Cjson json = new Cjson(respond);
        String code = json.getStr("code");
        if (!AsyncHttpUtil.OK_CODE.equals(code) && !AsyncHttpUtil.OK.equals(code)) {
            String msg = json.getStr("msg");
            if (IMJString.isEmpty(msg)) msg = "云端未成功";
            onFailure(msg, AsyncHttpUtil.HttpResult.Error);
            return;
        }
        JSONArray jsonArr = json.getArray("data");
        onJSONArrResponse(jsonArr);
    }

    public abstract void onJSONArrResponse(JSONArray jsonArray);

    @Override
    public void onFailure(String respond, AsyncHttpUtil.HttpResult rcode) {
        Clog.v("网络返回：" + rcode + ":" + respond);
    }
}
