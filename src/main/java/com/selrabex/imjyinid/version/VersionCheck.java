/*
 * Asks the update server whether the installed version is current and, if not, hands the download
 * to the imported appupdate DownloadManager after a storage-permission check. It also shows the
 * bundled version history in a dialog. isNewVersion sends the installed versionName without its
 * leading "v", an app id chosen from the package name, and type 1; the isLatest code in the reply
 * picks the outcome. showVersionHis reads the history asset and, when called automatically, shows
 * it only while the update.txt marker file exists.
 */
package com.selrabex.imjyinid.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.azhon.appupdate.manager.DownloadManager;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

//版本检测
public class VersionCheck {

    /**
     * Static, so it holds the last server answer across calls and is read again by the
     * forcedUpgrade setting.
     */
    private static int isLatest = 0;

    public static void isNewVersion(Activity context, boolean bSilent) {

        chkVersion(context, bSilent);
    }

    private static void chkVersion(final Context context, final boolean bSilent){
        IMJHttpArgs kmHttpArgs = new IMJHttpArgs();
        String version = packageCode(context);
        //去除版本的v
        kmHttpArgs.put("version", version.startsWith("v") ? version.substring(1):version);
        // Packages whose name contains "imjyinid" report "yinid"; all others report "suda".
        kmHttpArgs.put("apkid", context.getPackageName().contains("imjyinid") ? "yinid" : "suda");
        kmHttpArgs.put("type", "1");
        AsyncHttpUtil.requestByPost(context, IMJConfig.HttpServer + "/update", kmHttpArgs,
                new AsyncHttpCallback() {
                    @Override
                    public void onResponse(String respond) {
                        Cjson cjson = new Cjson(respond);
                        isLatest = cjson.getInt("isLatest");
                        String versionName = cjson.getStr("name");
                        String size = cjson.getStr("size");
                        String msg = cjson.getStr("msg");
                        String url = cjson.getStr("url");

                        // Codes 1 and -1 mean no update, with a toast unless silent. Codes 0 and 2
                        // offer the update, and 2 forces it. Any other code does nothing.
                        if (isLatest == 1 || isLatest == -1) {
                            if(!bSilent){
                                IMJToast.show(R.string.newestversion);
                            }
                        } else if (isLatest == 0 || isLatest == 2) {
                            // The cast needs an Activity, which isNewVersion guarantees through
                            // its parameter type.
                            IMJPermissionStorage.check((Activity) context, new IMJPermissionStorageCallBack(){
                                @Override
                                public void hasPermission(boolean bret) {
                                    new DownloadManager.Builder((Activity) context)
                                            .apkUrl(url)
                                            .apkName("appupdate.apk")
                                            .smallIcon(R.drawable.icon_imjeditor)
                                            .apkVersionCode(999)
                                            .apkVersionName(versionName)
                                            .apkSize(size + "M")
                                            .forcedUpgrade(isLatest == 2)
                                            .apkDescription(msg)
                                            .build()
                                            .download();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String respond, AsyncHttpUtil.HttpResult rcode) {
                        // Silent checks hide network failures from the user and only log the
                        // response.
                        if(!bSilent){
                            IMJToast.show("网络问题，检查版本失败");
                        }
                        Clog.V("versionCheck", respond);
                    }
                });
    }


    /**
     * Returns "v" plus versionName, or just "v" when the package lookup fails.
     */
    public static String packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String code = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  "v" + code;
    }

    public static void showVersionHis(Context context, boolean isauto){
        try {
            // In auto mode the history is shown only if update.txt exists, and that file is
            // deleted so it appears once. Without the file, the method returns quietly.
            if(isauto){
                String strupdatefile = IMJConfig.getHomePath() + "/update.txt";
                File file = new File(strupdatefile);
                if(file.exists()){
                    file.delete();
                }else{
                    return;
                }
            }
            InputStream is = context.getAssets().open("versionhistory.txt");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // The asset bytes are decoded as GB2312.
            String info = new String(buffer,"gb2312");
            if(info.length()==0){
                IMJToast.show("未找到版本历史记录！");
                return;
            }
            Dialog dialog = new Dialog(context, R.style.dialog);
            View dialogView = View.inflate(context, R.layout.versionhistory, null);
            IMJView.ViewSetText(dialogView, R.id.textVersion, info);
            IMJView.setOnclicker(dialogView, R.id.btnclose, (View view) -> {
                dialog.cancel();
            });
            dialog.setContentView(dialogView);

            dialog.setCancelable(true);
            // Outside taps don't close the dialog, but the back key does, since it is cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> {

            });
            dialog.show();
        }catch (IOException e){
            e.printStackTrace();
        }
    }
}
