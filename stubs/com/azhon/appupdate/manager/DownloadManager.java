// Stand-in for the azhon appupdate library's DownloadManager (io.github.azhon:appupdate, not
// served). download() offers the new version in a dialog on the main thread; "升级" downloads apkUrl into the app's
// external files (Download/apkName) and then asks the system to install it. A forced upgrade has
// no cancel button.
package com.azhon.appupdate.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private final Builder b;
    private File apkFile;

    private DownloadManager(Builder builder) {
        b = builder;
    }

    public static class Builder {
        private final Activity activity;
        private String apkUrl = "";
        private String apkName = "update.apk";
        private int smallIcon;
        private int apkVersionCode = Integer.MIN_VALUE;
        private String apkVersionName = "";
        private String apkSize = "";
        private boolean forcedUpgrade;
        private String apkDescription = "";

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder apkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public Builder apkName(String apkName) {
            this.apkName = apkName;
            return this;
        }

        public Builder smallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder apkVersionCode(int apkVersionCode) {
            this.apkVersionCode = apkVersionCode;
            return this;
        }

        public Builder apkVersionName(String apkVersionName) {
            this.apkVersionName = apkVersionName;
            return this;
        }

        public Builder apkSize(String apkSize) {
            this.apkSize = apkSize;
            return this;
        }

        public Builder forcedUpgrade(boolean forcedUpgrade) {
            this.forcedUpgrade = forcedUpgrade;
            return this;
        }

        public Builder apkDescription(String apkDescription) {
            this.apkDescription = apkDescription;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }

    /**
     * Offers the update only when apkVersionCode is above the installed version code. It may be
     * called on any thread; the offer is shown on the main thread.
     */
    public void download() {
        new Handler(Looper.getMainLooper()).post(this::offer);
    }

    private void offer() {
        Activity activity = b.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        long installed = 0;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            installed = info.getLongVersionCode();
        } catch (Exception ignored) {
        }
        if (b.apkVersionCode <= installed) {
            return;
        }
        // The offer here is a plain AlertDialog, which the tests find through ShadowAlertDialog;
        // the library shows its own dialog activity instead.
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + b.apkVersionName)
                .setMessage("新版本大小：" + b.apkSize + "\n\n" + b.apkDescription)
                .setCancelable(!b.forcedUpgrade)
                .setPositiveButton("升级", (d, w) -> startDownload());
        if (!b.forcedUpgrade) {
            dlg.setNegativeButton("取消", null);
        }
        dlg.show();
    }

    public File getApkFile() {
        return apkFile;
    }

    private void startDownload() {
        Activity activity = b.activity;
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        apkFile = new File(dir, b.apkName);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok = false;
            try {
                dir.mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(b.apkUrl).openConnection();
                conn.setConnectTimeout(30000);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    ok = true;
                }
                conn.disconnect();
            } catch (Exception ignored) {
            }
            final boolean done = ok;
            main.post(() -> {
                if (!done) {
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(install);
            });
        }).start();
    }
}
