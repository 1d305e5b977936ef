/*
 * Downloads files and images over HTTP with one shared OkHttpClient and reports results through
 * listener interfaces. downloadFile and downloadBmp enqueue a request on the normalised URL, so
 * their listener methods run on OkHttp's callback thread, not on the caller's thread. downloadFile
 * streams the body into a file under the given directory and reports progress and the saved File.
 * downloadBmp buffers the whole body in memory and decodes it to a Bitmap. dnldFile wraps
 * downloadFile and posts toasts to the main looper.
 */
package com.selrabex.imjyinid.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.AppIMJEditor;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AsyncDnldUtil {
    private final OkHttpClient okHttpClient;
    /**
     * Created lazily by get(), so every caller after the first shares this instance and therefore
     * one OkHttpClient with its connection pool.
     */
    private static AsyncDnldUtil instance;

    public static AsyncDnldUtil get() {
        if (instance == null) instance = new AsyncDnldUtil();
        return instance;
    }

    private AsyncDnldUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * 回调接口
     */
    public interface OnDownloadListener {
        /**
         * Called once with the written file, after the whole body has been read and flushed.
         */
        void onDownloadSuccess(File file);

        /**
         * Percentage of bytes received against the reported content length, sent after every chunk
         * is written when the content length is known.
         */
        void onDownloading(int progress);

        /**
         * Receives the OkHttp IOException, the status message of a non-200 response, the directory
         * or empty-body message, or any exception thrown while reading or writing.
         */
        void onDownloadFailed(Exception e);
    }

    public interface OnDownloadBmpListener{
        void onDownloadSuccess(Bitmap bmp);

        void onDownloadFailed(Exception e);
    }


    /**
     * 下载文件
     */
    public void downloadFile(final String dnldUrl, final String savePath, final String filename, final OnDownloadListener listener) {

        Request request = new Request.Builder().url(IMJConfig.normalUrl(dnldUrl)).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // Any status other than exactly 200, including other 2xx codes, counts as failure,
                // and the response is closed before it is reported.
                if (code != 200) {
                    response.close();
                    listener.onDownloadFailed(new Exception(response.message()));
                    return;
                }
                File dir = new File(savePath);
                if (!dir.exists()) {
                    // mkdirs also creates missing parent folders; if it fails, the download stops
                    // before any file is opened.
                    if (!dir.mkdirs()) {
                        response.close();
                        listener.onDownloadFailed(new Exception("目录无法写"));
                        return;
                    }
                }

                ResponseBody body = response.body();
                if (body == null) {
                    listener.onDownloadFailed(new Exception("返回实体为空"));
                    return;
                }
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                InputStream is = null;
                // FileOutputStream overwrites an existing file with this name from its start.
                File file = new File(dir, filename);
                try {
                    is = body.byteStream();
                    // contentLength is -1 when the server sends no length.
                    long total = body.contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is the share of bytes read so far: for example, 1024 of 4096
                        // bytes gives (int)(0.25 * 100) = 25. It is reported only when total is
                        // positive, so a download of unknown length makes no progress calls.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        if (total > 0) listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    // The partial file stays on disk when a read or write fails midway.
                    listener.onDownloadFailed(e);
                } finally {
                    // Each stream is closed in its own try, so an error while closing the input
                    // still lets the output close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Results appear only as toasts, and progress updates are ignored.
     */
    public static void dnldFile(final Context ctx, final String downurl, final String dir, final String fname) {
        ((AppIMJEditor) IMJApplication.getApplication()).getEncryptUserId();
        new Thread() {
            public void run() {
                AsyncDnldUtil.get().downloadFile(downurl, dir, fname, new OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(final File file) {
                        // Listener methods run on OkHttp's thread, so the toast is posted through
                        // a Handler on the main looper.
                        Handler mhandler = new Handler(Looper.getMainLooper());
                        mhandler.post(() -> {
                            IMJToast.show("下载完成!!!" + file.getAbsolutePath());
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Handler mhandler = new Handler(Looper.getMainLooper());
                        mhandler.post(() -> {
                            IMJToast.show("下载失败 请稍后重试!!!");
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * 下载图片
     */
    public void downloadBmp(final String dnldUrl, final OnDownloadBmpListener listener) {

        Request request = new Request.Builder().url(IMJConfig.normalUrl(dnldUrl)).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len;
                BufferedOutputStream out = null;
                ByteArrayOutputStream bout = null;
                try {
                    is = response.body().byteStream();
                    response.body().contentLength();
                    bout = new ByteArrayOutputStream();
                    out = new BufferedOutputStream(bout, IO_BUFFER_SIZE);
                    // Reads the body in 1 KB chunks into a 4 KB buffered stream that writes to an
                    // in-memory array.
                    while ((len = is.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    final byte[] data = bout.toByteArray();
                    // decodeByteArray returns null for data it cannot decode, so onDownloadSuccess
                    // can receive null instead of onDownloadFailed being called.
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (listener != null) listener.onDownloadSuccess(bmp);
                    // 下载完成
                } catch (Exception e) {
                    // Reached for errors such as a null body or a failed read. If closing the
                    // streams in finally throws, that IOException leaves onResponse.
                    if (listener != null) listener.onDownloadFailed(e);
                } finally {
                    if (is != null)
                        is.close();
                    if (out != null)
                        out.close();
                }
            }
        });

    }

    /**
     * Size of the BufferedOutputStream buffer in downloadBmp, 4096 bytes.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

}
