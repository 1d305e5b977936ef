/*
 * Downloads one image over HTTP off the UI thread and hands the decoded Bitmap to a callback.
 * doInBackground fetches the first argument's normalized address with a fresh AndroidHttpClient,
 * which is closed at the end of each run, and buffers the whole body before decoding it.
 * onPostExecute passes the bitmap on only when it is non-null and the task was not cancelled, so
 * failure and cancellation produce no callback.
 */
package com.selrabex.imjyinid.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjlib.common.Clog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class AsyncImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * May be null, in which case a downloaded bitmap is dropped.
     */
    private final AsyncImageDownloaderCallBack m_callback;
    private String url;
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    public AsyncImageDownloaderTask(AsyncImageDownloaderCallBack callback) {
        m_callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        AndroidHttpClient m_android_client = null;
        m_android_client = AndroidHttpClient.newInstance("Android");

        // Needs at least one argument, and only the first is read; a call with none throws here,
        // before the try.
        url = params[0];
        HttpGet getRequest = new HttpGet(IMJConfig.normalUrl(url));
        Bitmap bitmap = null;
        try {
            HttpResponse response = m_android_client.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 gives a null result, and the finally block still closes
            // the client.
            if (statusCode != HttpStatus.SC_OK) {
                Clog.v("从"+url+"中下载文件出错!"+",应答码:"+statusCode);
                return null;
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = entity.getContent();
                    // The body is read in 1 KB chunks through a 4 KB write buffer into memory.
                    final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                    outputStream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1 )
                    {
                        outputStream.write(buffer, 0, len);
                    }
                    // Pushes the buffer's pending bytes into dataStream; without it toByteArray
                    // could miss up to the last 4096 bytes.
                    outputStream.flush();
                    final byte[] data = dataStream.toByteArray();
                    // decodeByteArray returns null for bytes that are not a decodable image, which
                    // onPostExecute treats like any other failure.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            // Each failure path aborts the request and logs, leaving bitmap null.
            getRequest.abort();
            Clog.v("I/O errorwhile retrieving bitmap from " + url + e.getMessage());
        } catch (IllegalStateException e) {
            getRequest.abort();
            Clog.v("Incorrect URL:" + url);
        } catch (Exception e) {
            getRequest.abort();
            Clog.v("Error whileretrieving bitmap from " + url + e.getMessage());
        } finally {
            if ((m_android_client != null)) {
                m_android_client.close();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null;
        }
        if (bitmap != null) {
            if (m_callback != null) {
                m_callback.back(bitmap);
            }
        }
    }
}
