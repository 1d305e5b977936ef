/*
 * Posts form or multipart requests on background threads and returns the response text through an
 * AsyncHttpCallback or as Handler messages. Each public entry point first checks that a network is
 * available. When it is not, the entry point broadcasts HttpResult.NoNet and, in the callback
 * variants, calls onFailure at once. MyRunnablePost runs a blocking form POST and can store
 * successful bodies in IMJIni for requestByPostCache. MyRunnablePostFile builds a multipart
 * request with a "file" part and enqueues it. The Handler variants send a Message whose what is
 * the HttpResult ordinal and whose data holds the text under "res".
 */
package com.selrabex.imjyinid.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AsyncHttpUtil {
    /**
     * Values of the response's "code" field that the JSON callbacks accept as success.
     */
    public static String OK = "OK";
    public static String OK_CODE = "10000";

    /**
     * 提交请求，有缓存机制，已有缓存时直接返回缓存内容
     *
     * @param ctx      上下文
     * @param p_url    请求路径
     * @param p_parms  请求参数
     * @param callBack 回调
     */
    public static void requestByPostCache(final Context ctx, final String p_url, final IMJHttpArgs p_parms, final AsyncHttpCallback callBack) {
        // The cache key is an MD5 of the URL plus the argument text, so the same URL with
        // different arguments is cached under different keys.
        String cekey = "CACHE" + IMJString.stringToMD5(p_url + p_parms.toString());
        IMJIni db = IMJIni.getInstance();
        String time = db.getString(cekey + "_TIME", "0");
        String str = db.getString(cekey + "_STR", "");
        // Any positive stored time returns the cached text synchronously on the caller's thread,
        // with no age check. A key that was never stored defaults to "0" and goes to the network.
        // callBack must not be null on the cached path.
        if (IMJString.parseStringToLong(time) > 0) {
            callBack.onResponse(str);
        } else {
            if (!IMJNetUtil.isNetAvailable(ctx)) {
                sendBroadcastReceiverMessage(ctx, HttpResult.NoNet.ordinal());
                if (callBack != null) callBack.onFailure("无网络", HttpResult.NoNet);
                return;
            }
            // 启动要给新线程
            new Thread(new MyRunnablePost(p_url, p_parms, callBack, cekey)).start();
        }
    }

    /**
     * 提交请求
     *
     * @param ctx      上下文
     * @param p_url    请求路径
     * @param p_parms  请求参数
     * @param callBack 回调
     */
    public static void requestByPost(final Context ctx, final String p_url, final IMJHttpArgs p_parms, final AsyncHttpCallback callBack) {
        if (!IMJNetUtil.isNetAvailable(ctx)) {
            sendBroadcastReceiverMessage(ctx, HttpResult.NoNet.ordinal());
            if (callBack != null) callBack.onFailure("无网络", HttpResult.NoNet);
            return;
        }
        // 启动要给新线程
        new Thread(new MyRunnablePost(p_url, p_parms, callBack, null)).start();
    }

    /**
     * 提交请求
     *
     * @param ctx     上下文
     * @param p_url   请求路径
     * @param p_parms 请求参数
     * @param handler 回调
     */
    public static void requestByPost(final Context ctx, final String p_url, final IMJHttpArgs p_parms, final Handler handler) {
        // When offline, this variant only broadcasts, and the handler gets no message.
        if (!IMJNetUtil.isNetAvailable(ctx)) {
            sendBroadcastReceiverMessage(ctx, HttpResult.NoNet.ordinal());
            return;
        }
        // 启动要给新线程
        new Thread(new MyRunnablePost(p_url, p_parms, handler)).start();
    }

    /**
     * Runs one form POST synchronously on whatever thread executes it. When m_cache is not null,
     * it is the key prefix under which a successful body is stored.
     */
    public static class MyRunnablePost implements Runnable {
        private String m_Url;
        private final IMJHttpArgs m_parms;
        private final AsyncHttpCallback m_callBack;
        private Handler m_handler;
        private String m_cache;

        public MyRunnablePost(String p_url, IMJHttpArgs p_parms, AsyncHttpCallback p_callBack, String cache) {
            m_Url = p_url;
            m_parms = p_parms;
            m_callBack = p_callBack;
            m_cache = cache;
        }

        public MyRunnablePost(String p_url, IMJHttpArgs p_parms, Handler p_handler) {
            m_Url = p_url;
            m_parms = p_parms;
            m_handler = p_handler;
            m_cache = null;
            // Adapts handler delivery to the callback interface, so run() has a single delivery
            // path for both constructors.
            m_callBack = new AsyncHttpCallback() {
                /**
                 * 成功访问
                 * @param respond 反馈回来的最终结果
                 */
                public void onResponse(String respond) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("res", respond);
                        Message m = new Message();
                        m.setData(bundle);
                        m.what = HttpResult.Success.ordinal();
                        m_handler.sendMessage(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFailure(String respond, AsyncHttpUtil.HttpResult rcode) {
                    Bundle bundle = new Bundle();
                    Message m = new Message();
                    bundle.putString("res", respond);
                    m.setData(bundle);
                    m.what = rcode.ordinal();
                    m_handler.sendMessage(m);
                }
            };
        }

        public void run() {
            // This string is used only for logging; the request itself uses m_Url.
            String url = "HTTP->" + m_Url;
            FormBody.Builder formBD = new FormBody.Builder();
            if (m_parms != null) {
                url += "->" + m_parms.toString();
                Set<Map.Entry<String, Object>> set = m_parms.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    // Entries with null values are left out of the form; other values are sent as
                    // their toString().
                    if (entry.getValue() != null)
                        formBD.add(entry.getKey(), entry.getValue().toString());
                }
            }
            Clog.v(url);
            //创建表单请求体
            RequestBody formBody = formBD.build();
            //创建Request
            Request request = new Request.Builder().url(IMJConfig.normalUrl(m_Url)).post(formBody).build();
            //创建okhttp
            OkHttpClient mOkHttpClient = new OkHttpClient();
            //创建call
            Call call = mOkHttpClient.newCall(request);
            try {
                Response response = call.execute();
                ResponseBody body = response.body();
                // A missing body is treated as empty text.
                String res = body == null ? "" : body.string();
                // A successful body is cached before the callback runs.
                if (m_cache != null && response.isSuccessful()) {
                    IMJIni db = IMJIni.getInstance();
                    db.setStr(m_cache + "_TIME", IMJString.getTimeStampStr());
                    db.setStr(m_cache + "_STR", res);
                    db.commit();
                }
                Clog.v("HTTP<-" + IMJString.getShortStr(res, 100));
                // onResponse runs for any HTTP status, including error statuses. Only an
                // IOException from execute or from reading the body reaches onFailure.
                m_callBack.onResponse(res);
            } catch (IOException e) {
                Clog.v("HTTP<=" + e.getMessage());
                m_callBack.onFailure(e.getMessage(), HttpResult.Error);
            }
        }
    }

    /**
     * Uploads m_file as a multipart part named "file", with the other arguments as text parts, and
     * delivers the result through the callback on OkHttp's thread.
     */
    static class MyRunnablePostFile implements Runnable {
        private final IMJHttpArgs m_params;
        private String m_Url;
        private final AsyncHttpCallback m_callBack;
        private Handler m_handler;
        private File m_file;
        private String m_filename;

        public MyRunnablePostFile(String p_url, File file, String filename, IMJHttpArgs p_params, Handler p_handler) {
            m_params = p_params;
            m_Url = p_url;
            m_handler = p_handler;
            m_file = file;
            m_filename = filename;
            m_callBack = new AsyncHttpCallback() {
                /**
                 * 成功访问
                 * @param respond 反馈回来的最终结果
                 */
                public void onResponse(String respond) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("res", respond);
                        Message m = new Message();
                        m.setData(bundle);
                        m.what = HttpResult.Success.ordinal();
                        m_handler.sendMessage(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onFailure(String respond, AsyncHttpUtil.HttpResult rcode) {
                    Bundle bundle = new Bundle();
                    bundle.putString("res", respond);
                    Message m = new Message();
                    m.setData(bundle);
                    m.what = rcode.ordinal();
                    m_handler.sendMessage(m);
                }
            };
        }

        /**
         * 提交文件+参数
         *
         * @param p_url
         * @param p_file
         * @param p_parms 跟随文件一起提交的参数
         * @param p_backfunc 回调方法
         */
        public MyRunnablePostFile(String p_url, File p_file, String filename, IMJHttpArgs p_parms, AsyncHttpCallback p_backfunc) {
            m_params = p_parms;
            m_callBack = p_backfunc;
            m_Url = p_url;
            m_file = p_file;
            m_filename = filename;
        }

        public void run() {
            Clog.v("HTTP->" + m_Url);
            OkHttpClient client = new OkHttpClient();
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);// 表单提交的方式 必须要设置
            if (m_params != null) {
                Set<String> setString = m_params.m_args.keySet();
                for (String imgKey : setString) {
                    Object imgKeyValue = m_params.m_args.get(imgKey);
                    // Null values are sent as empty strings here, whereas the form POST leaves
                    // them out.
                    if (null == imgKeyValue)
                        imgKeyValue = "";
                    bodyBuilder.addFormDataPart(imgKey, imgKeyValue.toString());
                }
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), m_file);
            bodyBuilder.addFormDataPart("file", m_filename, fileBody);
            Request request = new Request.Builder().url(IMJConfig.normalUrl(m_Url)).post(bodyBuilder.build()).build();
            Call call = client.newCall(request);
            // enqueue returns at once, so the worker thread ends before the response arrives.
            call.enqueue(myok3callback);
        }


        /**
         * 回调函数
         */
        private Callback myok3callback = new Callback() {
            //请求失败执行的方法
            @Override
            public void onFailure(Call call, IOException e) {
                if (m_callBack != null)
                    m_callBack.onFailure(e.getMessage(), HttpResult.Error);
            }

            //请求成功执行的方法
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();//这里可以拿到数据
                // Without a callback the body is not read; the response is just closed.
                if (m_callBack != null) {
                    try {
                        String res = body == null ? "" : body.string();
                        m_callBack.onResponse(res);
                    } catch (IOException e) {
                        // A failed read reports the constant text "ERROR" instead of the exception
                        // message.
                        m_callBack.onFailure("ERROR", HttpResult.Error);
                    }
                } else {
                    response.close();
                }
            }
        };
    }


    public static void requestByPostFile(final Context ctx, final String p_url, final File p_file, final String filename, final IMJHttpArgs p_parms, final AsyncHttpCallback callBack) {
        if (!IMJNetUtil.isNetAvailable(ctx)) {
            sendBroadcastReceiverMessage(ctx, HttpResult.NoNet.ordinal());
            if (callBack != null) callBack.onFailure("无网络", HttpResult.NoNet);
            return;
        }
        // 启动要给新线程
        new Thread(new MyRunnablePostFile(p_url, p_file, filename, p_parms, callBack)).start();
    }

    /**
     * Broadcast action the app can listen for; the "msg" extra carries an HttpResult ordinal. A
     * null context sends nothing.
     */
    public static void sendBroadcastReceiverMessage(Context ctx, int imsg) {
        Intent intent = new Intent("com.selrabex.imjyinid.recvnetworkmsg");
        intent.putExtra("msg", imsg);
        if (ctx != null) ctx.sendBroadcast(intent);
    }

    /**
     * The ordinals are the values carried in Message.what and in the broadcast extra (Success 0,
     * NoNet 1, Error 2), so reordering the constants changes those numbers.
     */
    public enum HttpResult {
        Success,
        NoNet,
        Error
    }

}
