/*
 * Sends form-encoded POST requests through loopj's AsyncHttpClient, shows an optional loading
 * animation while they run, and caches replies in the SQLite table tblcachemsg. requestByPost
 * copies the IMJHttpArgs into RequestParams, starts the animation and posts. The response callback
 * stops the animation and unwraps a JSON envelope when the body looks like one. It then stores the
 * extracted text under module, url and a digest of the arguments and hands it to the handler.
 * clearHttpCache and resetCacheModel delete cached rows by module, which the table calls zone.
 */
package com.selrabex.imjyinid.net;

import android.content.Context;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJAsyncHttpClient {
    Context m_context;
    // AsyncHttpClient就是一个httpClient
    AsyncHttpClient m_httpClient;
    /**
     * The loading views act only when both are set; the one-argument constructor leaves them null,
     * so no progress is shown.
     */
    ImageView m_imgLoading = null;
    RelativeLayout m_layoutLoading = null;
    /**
     * Module whose cached replies resetCacheModel clears.
     */
    public static String MODELCACHE="model";
    public IMJAsyncHttpClient(Context context) {
        this.m_context = context;
        m_imgLoading = null;
        m_layoutLoading = null;
        m_httpClient = new AsyncHttpClient();
    }

    public IMJAsyncHttpClient(Context context,ImageView img,RelativeLayout layout) {
        this.m_context = context;
        m_imgLoading = img;
        m_layoutLoading = layout;
        m_httpClient = new AsyncHttpClient();
    }

    /**
     * Stops the animation but leaves the loading layout's visibility unchanged.
     */
    public void cancelAllRequests(boolean mayInterrupt) {
        if(m_imgLoading!=null){
            m_imgLoading.clearAnimation();
        }
        m_httpClient.cancelAllRequests(mayInterrupt);
    }

    public void requestByPost(final Context context, final String module, final String url, final IMJHttpArgs args, final IMJAsyncHttpResponseHandler handler) {
        String param = null;
        final String md5 =
                IMJString.stringToMD5(args.toString());
        param = "HTTP->" + url;
        // 当然我们可以请求时将参数拼接在url后面。这里使用参数的方式。
        RequestParams requestParams = new RequestParams();
        if (args != null) {
            param = param + "->" + args;
            for (Map.Entry<String, Object> entry : args.entrySet()) {
                requestParams.put(entry.getKey(), entry.getValue());
            }
        }
        Clog.v(param);
        showProgressImg();
        // The URL is normalized before posting, but the url as given is what gets logged and used
        // in the cache key.
        m_httpClient.post(IMJConfig.normalUrl(url), requestParams, new AsyncHttpResponseHandler() { // post请求_start
            @Override
            public void onSuccess(
                    int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressImg();
                try {
                    String result = new String(responseBody, StandardCharsets.UTF_8);
                    Clog.v("HTTP<-" + IMJString.getShortStr(result, 100));
                    // A body that mentions "status" or "code" is parsed as JSON, and any other
                    // body goes to the handler unchanged. A body containing either word that is
                    // not a JSON object throws JSONException, which is printed, and the
                    // handler then gets onFailure.
                    if(result.contains("status") || result.contains("code")){
                        JSONObject jb = new JSONObject(result);
                        // Example: {"status":"1","content":"abc"} gives onSuccess("abc"), while
                        // {"status":"0","code":"10000","data":"x"} falls to the code check and
                        // gives onSuccess("x").
                        if(jb.has("status") && "1".equals(jb.getString("status"))){
                            // With no handler the reply is neither cached nor delivered.
                            if (handler != null) {
                                String content = jb.optString("content");
                                saveCacheMsg(module, url, md5, content);
                                handler.onSuccess(content);
                            }
                        }else{
                            // getString throws when there is no code key, and control ends in the
                            // catch below, which calls onFailure.
                            String code = jb.getString("code");
                            // Only "OK" and "10000" count as success; {"code":"E2","msg":"busy"}
                            // toasts "busy" and calls neither onSuccess nor onFailure.
                            if("OK".equals(code) || "10000".equals(code)){
                                if (handler != null) {
                                    String content = jb.optString("data");
                                    saveCacheMsg(module, url, md5, content);
                                    handler.onSuccess(content);
                                }
                            }else{
                                String msg = jb.optString("msg");
                                IMJToast.show(msg);
                            }
                        }
                    }else{
                        // A plain body, such as a bare string, is cached and delivered whole.
                        if (handler != null) {
                            saveCacheMsg(module, url, md5, result);
                            handler.onSuccess(result);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(
                    int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressImg();

                IMJAsyncHttpResponseHandler h = handler;
                if(h!=null){
                    h.onFailure();
                }else{
                    // With a handler, failure is left to it, and its default shows "Http Failure".
                    IMJToast.show(m_context.getResources().getString(R.string.error_server));
                }
            }
        }); // post请求_end
    }

    private void showProgressImg(){
        if(m_layoutLoading!=null && m_imgLoading!=null){
            m_layoutLoading.setVisibility(View.VISIBLE);
            m_imgLoading.startAnimation(AnimationUtils.loadAnimation(m_context,R.anim.round_loading));
        }
    }

    private void hideProgressImg(){
        // isShown also needs every ancestor visible, so a layout under a hidden parent keeps its
        // animation running.
        if(m_layoutLoading!=null && m_imgLoading!=null && m_layoutLoading.isShown()){
            m_imgLoading.clearAnimation();
            m_layoutLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skips writing for an empty module or a missing database. The param column holds the MD5 of
     * param, and requestByPost already passes a digest, so the key is a digest of that digest.
     */
    private void saveCacheMsg(String module, String url, String param, String msg) {
        if(IMJString.isNullOrEmpty(module)){
            return;
        }

        IMJSQLite sqlite = IMJSQLite.getInstance();
        if(sqlite == null){
            return;
        }
        // REPLACE overwrites a row that collides on a unique constraint of tblcachemsg rather than
        // failing.
        String sql = "replace into tblcachemsg(zone,url,param,msg) values (?,?,?,?)";
        SQLiteStatement stmt = sqlite.getDB().compileStatement(sql);
        try {
            String md5 = IMJString.stringToMD5(param);
            stmt.bindString(1, module);
            stmt.bindString(2, url);
            stmt.bindString(3, md5);
            stmt.bindString(4, msg);
            stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    /**
     * Hashes param like saveCacheMsg, so a lookup must pass the value saveCacheMsg received; gives
     * null for an empty module, no database or no matching row.
     */
    private String getCacheMsg(String module, String url, String param) {
        if(IMJString.isNullOrEmpty(module)){
            return null;
        }

        IMJSQLite sqlite = IMJSQLite.getInstance();
        if(sqlite == null){
            return null;
        }
        String sql = "select msg from tblcachemsg where zone=? and url = ? and param=?";
        SQLiteStatement stmt = sqlite.getDB().compileStatement(sql);
        stmt.bindString(1, module);
        stmt.bindString(2, String.valueOf(url));
        stmt.bindString(3, String.valueOf(IMJString.stringToMD5(param)));
        try {
            return stmt.simpleQueryForString();
        } catch (SQLiteDoneException e) {
            // no cached row
            return null;
        } finally {
            stmt.close();
        }
    }

    public static void clearHttpCache(String module)
    {
        if(IMJString.isNullOrEmpty(module)){
            return;
        }
        IMJSQLite sqlite = IMJSQLite.getInstance();
        // This concatenated text is only logged; the delete binds module as a parameter.
        String sql = "delete from tblcachemsg where zone = '"+module+"'";
        Clog.v(sql);
        if(sqlite!=null)
        {
            SQLiteStatement stmt = sqlite.getDB().compileStatement("delete from tblcachemsg where zone = ?");
            stmt.bindString(1, module);
            stmt.executeUpdateDelete();
            stmt.close();
        }
    }

    public static void resetCacheModel(){
        clearHttpCache(MODELCACHE);
    }
}
