/*
 * Offers an app update and, if the user accepts, downloads and installs it. show builds a
 * non-cancelable dialog with both versions, the size and a message. Its OK button makes sure the
 * download directory exists, starts DownloadTask on the url and closes the dialog. The task holds
 * a wake lock, reports progress in a shared static ProgressDialog, writes IMJ.apk into the misc
 * path and, on success, passes it to installApk, which opens the system installer. AsyncTask runs
 * onPreExecute inside execute on the calling thread, so pro already exists when the OK handler
 * attaches its cancel listener.
 */
package com.selrabex.imjyinid.version;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DialogVersionUpdate {
    public static BroadcastReceiver broadcastReceiver;
    private static Button btnok;
    private static Button btnno;
    /**
     * Shared between show and DownloadTask; each task's onPreExecute replaces it.
     */
    private static ProgressDialog pro;

    public static void show(final Context context, String curVersion, String newVersion, String size, String msg, final String url) {
        final AlertDialog builder = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_versionupdate, null);
        IMJView.setText(view, R.id.tv_curversion, "当前版本:" + curVersion);
        IMJView.setText(view, R.id.tv_newversion, "最新版本:" + newVersion);
        IMJView.setText(view, R.id.tv_size, "文件大小：" + size + "兆");
        IMJView.setText(view, R.id.tv_msg, msg);
        btnok = (Button) view.findViewById(R.id.ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The task writes its file into this directory, so the directory is created before
                // the download starts.
                File download = new File(IMJConfig.getMiscPath());
                if (!download.exists()) {
                    download.mkdir();
                }
                final DownloadTask downloadTask = new DownloadTask(context);
                downloadTask.execute(new String[]{url});
                // Cancelling the progress dialog, e.g. with Back, also cancels the download.
                pro.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        downloadTask.cancel(true);
                    }
                });
                builder.dismiss();
            }
        });

        btnno = (Button) view.findViewById(R.id.no);
        btnno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.setView(view);
        // With this off, the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    public static void installApk(File file, Context context) {
        Intent i = new Intent("android.intent.action.VIEW");
        // NEW_TASK lets the installer start from a context that is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Clog.v("安装应用：" + file.getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 参数2 authority: fileProvider
            // 参数3 路径: file
            Uri contentUri = FileProvider.getUriForFile(context, "com.selrabex.imjyinid.FileProvider", file);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(i);
    }

    public static class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @SuppressLint({"InvalidWakeLockTag"})
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running if the screen turns off mid-download;
            // onPostExecute or onCancelled releases it.
            this.mWakeLock = ((PowerManager) this.context.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            this.mWakeLock.acquire();
            DialogVersionUpdate.pro = new ProgressDialog(this.context);
            DialogVersionUpdate.pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            DialogVersionUpdate.pro.setProgress(0);
            DialogVersionUpdate.pro.setTitle(this.context.getString(R.string.kmview_msg_download));
            DialogVersionUpdate.pro.setMessage(this.context.getString(R.string.wait));
            DialogVersionUpdate.pro.show();
        }

        /**
         * Downloads the apk; returns null on success or cancel, otherwise an error text.
         */
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(sUrl[0]).openConnection();
                connection.connect();
                // Any status other than 200 ends the task with text such as Server returned HTTP
                // 404 Not Found, which onPostExecute shows instead of installing.
                if (connection.getResponseCode() != 200) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // getContentLength returns -1 when the server sends no length, and then no
                // progress is published.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(IMJConfig.getMiscPath() + "IMJ.apk");
                byte[] data = new byte[4096];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    } else if (isCancelled()) {
                        input.close();
                        return null;
                    } else {
                        total += (long) count;
                        if (fileLength > 0) {
                            // Computed in long so that 100 * total cannot overflow; e.g. 1,048,576
                            // of 4,194,304 bytes gives 25.
                            publishProgress(new Integer[]{Integer.valueOf((int) ((100 * total) / ((long) fileLength)))});
                        }
                        output.write(data, 0, count);
                    }
                }
                return null;
            } catch (Exception e) {
                // Any failure becomes the exception's text, shown in the error toast.
                return e.toString();
            } finally {
                // Streams are closed and the connection dropped on every path, early returns
                // included; errors from close are ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            DialogVersionUpdate.pro.setIndeterminate(false);
            DialogVersionUpdate.pro.setMax(100);
            DialogVersionUpdate.pro.setProgress(progress[0].intValue());
        }

        /**
         * Only the wake lock is released here, because the cancel that triggered this already
         * dismissed the progress dialog.
         */
        protected void onCancelled(String result) {
            this.mWakeLock.release();
        }

        protected void onPostExecute(String result) {
            this.mWakeLock.release();
            DialogVersionUpdate.pro.dismiss();
            // A null result means the whole file was written, so the saved IMJ.apk is installed;
            // any other value is error text.
            if (result != null) {
                Toast.makeText(this.context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                DialogVersionUpdate.installApk(new File(IMJConfig.getMiscPath() + "IMJ.apk"), this.context);
            }
        }
    }
}
