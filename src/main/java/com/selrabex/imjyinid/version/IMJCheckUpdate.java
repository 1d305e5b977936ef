/*
 * Checks a remote JSON version description for this app, walks the user through a chain of alert
 * dialogs, then downloads and installs a newer APK through the system DownloadManager. check
 * builds the version URL and calls checkUpdate, which shows a "checking" dialog and requests the
 * URL asynchronously. The response decides between a Wi-Fi prompt, a download prompt and a
 * no-update notice. Each show method replaces the single updateDialog field and records
 * updateStage, so only one dialog is up at a time. Starting the download registers a receiver that
 * waits for the completion broadcast matching the static requestId and then opens the package
 * installer.
 */
package com.selrabex.imjyinid.version;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJClass;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJAlertDialog;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;
import com.selrabex.imjyinid.net.IMJNetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IMJCheckUpdate {
    public static final IMJLog Log = IMJLog.getLog("IMJCheckUpdate");
    private static final String APK_EXT = ".apk";
    /**
     * Set by check and later used for the APK URL and the download title, so check must run before
     * startDownload.
     */
    private String appName;
    private static final String URL_HEAD = "https://www.updates.example/android/";
    private static final String URL_TAIL = "_V.html";
    /**
     * The dialog currently on screen; each stage dismisses it and stores its replacement. It stays
     * null until showCheckUpdateDialog runs.
     */
    private AlertDialog updateDialog;
    /**
     * Stage values stored in updateStage, which starts at 0; the guards in the Wi-Fi and download
     * prompts only test for Stage_CheckUpdate.
     */
    private static final int Stage_CheckUpdate = 1;
    private static final int Stage_CheckWifi = 2;
    private static final int Stage_CheckDownload = 3;
    private static final int Stage_Download = 4;
    private static final int Stage_NoUpdate = 5;
    private int updateStage = 0;
    /**
     * Filled by onSuccess and read later by the Wi-Fi prompt's confirm handler and by
     * startDownload.
     */
    private VersionInfo newVersion;
    /**
     * Static, so it is shared by all instances: the id of the latest enqueued download, with 0
     * meaning none yet. The receiver reacts only to this id.
     */
    private static long requestId;
    /**
     * Static so that a later registration can unregister the receiver left by an earlier one.
     */
    private static BroadcastReceiver downloadReceiver;

    public IMJCheckUpdate() {}
    public void check(Context context) {
        check(context, IMJClass.getSimpleName(
                context.getPackageName()));
    }

    public void check(Context context, String appName) {
        // A null context or empty name returns quietly, with no toast and no dialog.
        if (context == null || IMJString.isEmpty(appName))
            return;
        // When offline, a toast is shown and no dialog is opened.
        if (!IMJNetUtil.isNetworkAvailable(context)) {
            IMJToast.show(context, R.string.kmview_msg_not_open_network, 1);
            return;
        }
        this.appName = appName;
        // For example, appName "Demo" gives URL_HEAD + "Demo_V.html"; the APK is later fetched
        // from URL_HEAD + "Demo.apk".
        String updateUrl = URL_HEAD + appName + URL_TAIL;
        checkUpdate(updateUrl, context);
    }
        /**
         * Holds the three fields read from the version JSON; fields missing from the JSON keep
         * their defaults.
         */
        public static class VersionInfo {
            private static final String VERSION_CODE = "versionCode";
            private static final String VERSION_NAME = "versionName";
            private static final String DESCREPTION = "description";

            public int versionCode;
            public String versionName;
            public String description;


            public VersionInfo() {}

            /**
             * Empty only when all three fields are unset, so a JSON carrying just a versionCode
             * still counts as valid.
             */
            public boolean isEmpty() {
                return (versionCode == 0
                        && IMJString.isEmpty(versionName)
                        && IMJString.isEmpty(description));
            }

            /**
             * @param jsonString
             * @return null ,If json string parse failed!
             */
            public static VersionInfo parseVersion(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    VersionInfo info = new VersionInfo();
                    // getInt throws JSONException when the value can't be read as an int, which
                    // sends control to the catch and a null result.
                    if (jsonObject.has(VERSION_CODE))
                        info.versionCode = jsonObject.getInt(VERSION_CODE);
                    if (jsonObject.has(VERSION_NAME))
                        info.versionName = jsonObject.getString(VERSION_NAME);
                    if (jsonObject.has(DESCREPTION))
                        info.description = jsonObject.getString(DESCREPTION);
                    // A parsed object with none of the keys is treated like a parse failure and
                    // also yields null.
                    if (!info.isEmpty())
                        return info;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Error to Parse the JsonString : " + jsonString);
                }
                return null;
            }
        }

        private void checkUpdate(String url, final Context context) {
            // The checking dialog must exist before the request starts, because both callbacks
            // dismiss updateDialog.
            showCheckUpdateDialog(context);
            try {
                new IMJHttpAsyncUtil().asyncRequest(url, new IMJHttpAsyncUtil.RequestListener() {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                    }

                    @Override
                    public void onSuccess(String respondString) {
                        // Stored in the field because the Wi-Fi prompt and startDownload read it
                        // after this callback returns.
                        newVersion = VersionInfo.parseVersion(respondString);
                        PackageInfo appInfo = IMJApplication.getPackageInfo(context);
                        if (appInfo == null || newVersion == null || newVersion.isEmpty()) {
                            Log.e("Failed to check update for invalid version info!");
                            updateDialog.dismiss();
                            return;
                        }
                        // Compares integer version codes: installed 10 against remote 11 leads to
                        // the prompts, while remote 10 or lower shows the no-update notice.
                        if (appInfo.versionCode < newVersion.versionCode) {
                            // On a non-Wi-Fi connection the user is asked first; confirming there
                            // leads to the same download prompt.
                            if (!IMJNetUtil.isWifi(context))
                                showCheckWifiDialog(context);
                            else
                                showCheckDownloadDialog(context, newVersion);
                        } else {
                            setNoUpdateStage(context);
                        }
                    }

                    @Override
                    public void onFailed(int failedCode, String failedInfo) {
                        // A failed request only closes the checking dialog and shows an error
                        // toast.
                        updateDialog.dismiss();
                        IMJToast.show(context, R.string.kmview_msg_error_requesthttp, 1);
                    }
                });
            } catch (Exception e) {
                Log.e("IMJCheckUpdate.checkUpdate() failed for " + e.getMessage());
                e.printStackTrace();
            }
        }


    private void showCheckUpdateDialog(Context conext) {
        updateStage = Stage_CheckUpdate;
        updateDialog = IMJAlertDialog.show(conext, conext.getString(R.string.kmview_title_update),
                conext.getString(R.string.kmview_msg_check_update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        IMJAlertDialog.setButtonContent(updateDialog, DialogInterface.BUTTON_NEGATIVE, conext.getString(R.string.kmview_str_closeCheck));
    }

    private void showCheckWifiDialog(final Context conext) {
        // Stops the flow when no dialog exists, or when the checking dialog was closed while still
        // at the first stage. This way, closing the check dialog cancels everything after it.
        if (updateDialog == null || (updateStage == Stage_CheckUpdate && !updateDialog.isShowing()))
            return;
        updateStage = Stage_CheckWifi;
        if (updateDialog.isShowing())
            updateDialog.dismiss();
        // Yes opens the download prompt using the stored newVersion; No just closes the dialog.
        updateDialog = IMJAlertDialog.showYesNo(conext, conext.getString(R.string.kmview_title_update),
                conext.getString(R.string.kmview_msg_check_wifi), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showCheckDownloadDialog(conext, newVersion);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private void showCheckDownloadDialog(final Context conext, VersionInfo verInfo) {
        // Same guard as the Wi-Fi prompt, so a response arriving after the user closed the
        // checking dialog shows nothing.
        if (updateDialog == null || (updateStage == Stage_CheckUpdate && !updateDialog.isShowing()))
            return;
        updateStage = Stage_CheckDownload;
        if (updateDialog.isShowing())
            updateDialog.dismiss();
        String versionInfo = conext.getString(R.string.kmview_msg_updateInfo);
        updateDialog = IMJAlertDialog.showOKCancel(conext, conext.getString(R.string.kmview_title_update),
                versionInfo,
                new DialogInterface.OnClickListener() {
                    // The progress dialog is shown first, then the download is queued; the
                    // receiver later dismisses that dialog.
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog(conext);
                        startDownload(conext);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        IMJAlertDialog.setButtonContent(updateDialog, DialogInterface.BUTTON_POSITIVE, conext.getString(R.string.kmview_str_download));

    }

    /**
     * Unlike the prompts, this checks only for null, so it shows whatever the stage was.
     */
    private void showDownloadDialog(final Context conext) {
        if (updateDialog == null)
            return;
        updateStage = Stage_Download;
        if (updateDialog.isShowing())
            updateDialog.dismiss();
        updateDialog = IMJAlertDialog.show(conext, conext.getString(R.string.kmview_title_update),
                conext.getString(R.string.kmview_msg_download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The negative button only closes the dialog, while the queued download keeps running.
        IMJAlertDialog.setButtonContent(updateDialog, DialogInterface.BUTTON_NEGATIVE, conext.getString(R.string.kmview_str_downloadInBack));

    }

    private void setNoUpdateStage(final Context conext) {
        if (updateDialog == null)
            return;
        updateStage = Stage_NoUpdate;
        if (updateDialog.isShowing())
            updateDialog.dismiss();

        updateDialog = IMJAlertDialog.show(conext, conext.getString(R.string.kmview_title_update),
                conext.getString(R.string.kmview_msg_no_update),
                5,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private void startDownload(Context context) {
        if (context == null)
            return;
        // Registered before enqueueing so the completion broadcast cannot arrive before a receiver
        // is listening.
        registerDownloadBroadcast(context);
        updateApp(URL_HEAD+appName+".apk", newVersion, context);
    }

    private void registerDownloadBroadcast(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        Context appContext = context.getApplicationContext();
        // Unregistering the earlier receiver keeps at most one registered on the application
        // context.
        if (downloadReceiver != null)
            appContext.unregisterReceiver(downloadReceiver);
        downloadReceiver = new DownLoadAppReceiver();
        appContext.registerReceiver(downloadReceiver, intentFilter);
    }

    private boolean updateApp(String apkAbsoluteUrl, VersionInfo versionInfo, Context context) {
        // Returns false without queueing anything when the URL is empty or no version info was
        // parsed.
        if (apkAbsoluteUrl == null || apkAbsoluteUrl.isEmpty() || versionInfo == null)
            return false;
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkAbsoluteUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        try {
            // Any Throwable from this call is swallowed so the download is still queued.
            request.allowScanningByMediaScanner();
        } catch (Throwable throwable) {
            // ignore it
        }
        request.setTitle(context.getString(R.string.kmview_start_update_title, appName));
        // For package "com.x.y" and versionCode 12, the file becomes "com.x.y.12.apk" in the
        // public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                context.getPackageName() + "." + versionInfo.versionCode + APK_EXT);
        long _requestId = dm.enqueue(request);
        // A new id replaces the stored one, and any earlier download still tracked is removed. As
        // a result, only the latest request can trigger an install.
        if (_requestId != IMJCheckUpdate.requestId) {

            if (IMJCheckUpdate.requestId != 0)
                dm.remove(IMJCheckUpdate.requestId);
            IMJCheckUpdate.requestId = _requestId;
        }
        return true;
    }

    /**
     * Non-static inner receiver, so it reaches the enclosing instance's updateDialog and install.
     */
    class DownLoadAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Notification clicks are registered in the filter but fall through here without any
            // action.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The -1 default never equals a real enqueue id, so a broadcast without an id is
                // ignored.
                long reqId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (reqId == requestId) {
                    // Unregisters only when this instance is still the current static receiver, so
                    // a replaced receiver does not clear its successor.
                    if (downloadReceiver == this) {
                        context.getApplicationContext().unregisterReceiver(this);
                        downloadReceiver = null;
                    }
                    if (updateDialog != null && updateDialog.isShowing())
                        updateDialog.dismiss();
                    // A null URI means the download left no usable file, and installation is
                    // skipped.
                    Uri apkFile = dm.getUriForDownloadedFile(reqId);
                    if (apkFile == null)
                        return;
                    install(context, apkFile);
                }
            }
        }

    }

    private void install(Context context, Uri apkFile) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context from a broadcast receiver is not an Activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI returned by DownloadManager.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setDataAndType(apkFile, "application/vnd.android.package-archive");
        context.startActivity(install);
    }


}
