package com.selrabex.imjyinid.net;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjyinid.IMJConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Form POST and one-file multipart upload on OkHttp. The call is enqueued, so the callback runs
 * on an OkHttp thread. Some callers' callbacks stay in Looper.loop() on that thread, so the
 * dispatcher runs every call at once instead of at most 5 a host.
 */
public class OkHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.dispatcher().setMaxRequests(Integer.MAX_VALUE);
        client.dispatcher().setMaxRequestsPerHost(Integer.MAX_VALUE);
    }

    public static void post(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null)
                    form.add(entry.getKey(), entry.getValue());
            }
        }
        Clog.v("HTTP->" + url + "->" + params);
        Request request = new Request.Builder().url(IMJConfig.normalUrl(url)).post(form.build()).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * The file goes in the part named "file" with fileName as its file name, as in
     * AsyncHttpUtil.requestByPostFile.
     */
    public static void postFiles(String url, File file, String fileName, HashMap<String, String> params, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        body.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Clog.v("HTTP->" + url + "->" + fileName);
        Request request = new Request.Builder().url(IMJConfig.normalUrl(url)).post(body.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
