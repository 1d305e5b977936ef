/*
 * Shows a full-width bottom dialog for choosing where imported data comes from. The options are a
 * local file, launching QQ or WeChat, the scan screen, or downloading an entered URL through
 * ImportFile.DownLoading. show stores the import target in the static
 * ImportFile.g_importfiletarget, so the target from the latest call is the one other ImportFile
 * code sees. Each show builds a new dialog, and the context must be an Activity for the picker and
 * scan options.
 */
package com.selrabex.imjyinid.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.hzc.widget.picker.file.FilePicker;
import com.hzc.widget.picker.file.FilePickerUiParams;
import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionCamera;
import com.selrabex.imjlib.imjpermission.IMJPermissionCameraCallBack;
import com.selrabex.imjlib.scan.view.MipcaActivityCapture;
import com.selrabex.imjyinid.R;

import java.io.File;

public class DialogFileImport {
    private Dialog dlg;
    private Context m_context;
    /**
     * Decides how the local option works. When true, a file picker fills the ImportFile list
     * directly. When false, the preview activity opens instead.
     */
    private boolean NoPreview;

    private EditText editUrl;

    public void show(Context context, ImportFile.ImportFileTarget target, boolean noPreview) {
        m_context = context;
        NoPreview = noPreview;
        ImportFile.g_importfiletarget = target;
        init(context);

        Window win = dlg.getWindow();
        if (null != win) {
            WindowManager.LayoutParams params = win.getAttributes();
            win.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            params.x = 0;
            params.y = 0; //set dialog position
            // Unlike the export dialog, this window matches the parent width and only wraps its
            // height.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.alpha = 0.89f;
            win.setAttributes(params);
        }

        dlg.show();
    }

    public void hide() {
        dlg.dismiss();
    }

    private void init(final Context context) {
        dlg = new Dialog(context, R.style.RoundCornerDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_import2, null);
        IMJView.setOnclicker(view, R.id.ib_local, onClicker);
        IMJView.setOnclicker(view, R.id.ib_mm, onClicker);
        IMJView.setOnclicker(view, R.id.ib_qq, onClicker);
        IMJView.setOnclicker(view, R.id.ib_scan, onClicker);
        IMJView.setOnclicker(view, R.id.ib_url, onClicker);
        IMJView.setOnclicker(view, R.id.iv_close, onClicker);
        editUrl = view.findViewById(R.id.editUrl);
        editUrl.setText(IMJIni.getInstance().getString("LASTEXCELLURL", ""));
        dlg.setContentView(view);

        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnCancelListener(dialog -> dlg.dismiss());
        // init already shows the dialog, so show calls show again after the window attributes are
        // set.
        dlg.show();
    }

    /**
     * An empty URL only shows a toast. Otherwise the dialog, still open, is handed to
     * ImportFile.DownLoading together with the NoPreview flag.
     */
    private void DnldFromUrl() {
        String url = editUrl.getText().toString();
        if (IMJString.isEmpty(url)) {
            IMJToast.show("请填写URL地址",1);
            return;
        }
        IMJToast.show("下载"+url+"到本地，并作为数据源", 1);
        ImportFile.DownLoading(m_context, dlg,NoPreview, url);
    }
    private View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_local: {
                    // local
                    if (NoPreview) {
                        // The picker allows files only. The shared ImportFile list is cleared
                        // before the picked path is added.
                        FilePicker.build((Activity) m_context, 1)
                                .setOpenFile(new File("sdcard/123/"))
                                .setPickFileType(FilePickerUiParams.PickType.FILE)
                                .setSinglePick(new FilePicker.OnSinglePickListener() {
                                    @Override
                                    public void pick(File pickFile) {
                                        IMJToast.show("单选 : " + pickFile.getAbsolutePath());
                                        ImportFile.clearList();
                                        ImportFile.addList(pickFile.getAbsolutePath());
                                    }
                                    @Override
                                    public void cancel() {
                                        IMJToast.show("取消选择了");
                                    }
                                }).open();
                    } else {
                        // The preview activity starts without extras, unlike the download path in
                        // DialogFileExport, which passes "data", "istmp" and "url".
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setClass(
                                m_context,
                                IMJFileImportPreviewActivity.class);
                        m_context.startActivity(intent);
                    }
                    hide();
                    break;
                }
                case R.id.ib_scan:
                    // 跳转到扫一扫
                    IMJPermissionCamera.check((Activity) m_context, new IMJPermissionCameraCallBack() {
                        @Override
                        public void hasPermission(boolean isAllGranted) {
                            Intent intent = new Intent();
                            intent.putExtra("from", "MainActivity");
                            intent.putExtra("action", "edit");
                            intent.setClass(m_context, MipcaActivityCapture.class);
                            ((Activity) m_context).startActivityForResult(intent, IMJLibConfig.VV_IMPORTFILE_SCANCODE);//启动一个新的Activity，并在它返回的时还你需要的参数。
                            hide();
                        }
                    });
                    break;
                case R.id.ib_qq:
                    // If ShareUtil finds the QQ package, its launcher intent is started. Otherwise
                    // it tries an mqqwpa chat URI, and any exception there only shows a toast
                    // asking the user to switch to QQ by hand.
                    if (ShareUtil.checkApkExist(m_context, "com.tencent.mobileqq")) {
                        Intent intent = m_context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                        m_context.startActivity(intent);
                    } else {
                        try {
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + "123456";
                            m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            IMJToast.show("未自动转QQ，请手动转QQ去选取文件");
                        }
                    }
                    hide();
                    break;
                case R.id.ib_mm: {
                    // Starts WeChat's launcher activity by explicit component in a new task. If it
                    // is not installed, startActivity throws ActivityNotFoundException, which
                    // shows a toast.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    try {
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        m_context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        IMJToast.show("检查到您手机没有安装微信，请安装后使用该功能", 1);
                    }
                    hide();
                    break;
                }

                case R.id.ib_url:
                    // Does not hide the dialog here; DnldFromUrl passes it to
                    // ImportFile.DownLoading instead.
                    DnldFromUrl();
                    break;

                case R.id.iv_close:
                    // The close icon only dismisses the dialog and does nothing to the import
                    // target or the ImportFile list.
                    hide();
                    break;

                default:
                    break;
            }
        }
    };

}
