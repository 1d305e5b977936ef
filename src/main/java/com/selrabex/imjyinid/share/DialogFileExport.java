/*
 * Shows a bottom dialog that sends out the files in a given list. The user can copy the first file
 * to a picked local place, share the whole list, open the scan screen for a result, or fetch an
 * entered URL into a temp file and open the import preview. show must run first: it stores the
 * context and list that the click handler reads, and it builds a new dialog through init. The
 * dialog goes into the static dlg, so the static UpLoading success callback can dismiss it. The
 * context must be an Activity, because the picker and scan paths cast it.
 */
package com.selrabex.imjyinid.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjpermission.IMJPermissionCamera;
import com.selrabex.imjlib.imjpermission.IMJPermissionCameraCallBack;
import com.selrabex.imjlib.scan.view.MipcaActivityCapture;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.io.File;
import java.util.List;

public class DialogFileExport {
    /**
     * dlg is static so the static UpLoading callback can close it. Each show() replaces it, so only
     * the newest dialog is closed.
     */
    private static Dialog dlg ;
    private EditText editUrl;
    private Context m_context;
    /**
     * Only m_list.get(0) is used by the local copy, so the list must not be empty before that
     * option is picked; the share option passes the whole list.
     */
    List<String> m_list ;

    /**
     * Each call replaces the context, the list and the static dialog, so earlier dialogs no longer
     * receive the UpLoading dismissal.
     */
    public void show(Context context, List<String> list) {
        m_context = context;
        m_list = list;
        init(context);

        Window win = dlg.getWindow();
        if (null != win) {
            WindowManager.LayoutParams params = win.getAttributes();
            win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.x = 0;
            params.y = 0; //set dialog position
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // An alpha of 0.89 makes the whole window slightly see-through; width and height both
            // wrap the content.
            params.alpha = 0.89f;
            win.setAttributes(params);
        }

        dlg.show();
    }

    /**
     * Needs show to have run, because dlg is only assigned in init.
     */
    public void hide() {
        dlg.dismiss();
    }

    private void init(final Context context) {
        dlg = new Dialog(context, R.style.RoundCornerDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_export, null);

        IMJView.setOnclicker(view, R.id.ib_local, onClicker);
        IMJView.setOnclicker(view, R.id.ib_qq, onClicker);
        IMJView.setOnclicker(view, R.id.ib_scan, onClicker);
        IMJView.setOnclicker(view, R.id.ib_url, onClicker);
        editUrl = view.findViewById(R.id.editUrl);
        // Prefills the URL box with the saved LASTEXCELLURL value, or an empty string if none is
        // saved.
        editUrl.setText(IMJIni.getInstance().getString("LASTEXCELLURL", ""));
        dlg.setContentView(view);

        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        // Back-press and outside taps both cancel, and canceling dismisses the dialog.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * An empty URL only shows a toast and returns. Otherwise the dialog stays open while UpLoading
     * runs, and its success callback closes it.
     */
    private void UpldToUrl() {
        String url = editUrl.getText().toString();
        if (IMJString.isEmpty(url)) {
            IMJToast.show("请填写URL地址",1);
            return;
        }
        IMJToast.show("上传文件到" + url, 1);
        UpLoading(m_context, url);
    }

    public static void UpLoading(final Context context, final String url) {
        String seg = Uri.parse(url).getLastPathSegment();
        int pos = seg == null ? -1 : seg.lastIndexOf(".");
        String ext;
        if (pos >= 0)
            ext = seg.substring(pos);
        else
            ext = ".xls";
        String filename = IMJString.genUUID() + ext;
        final String localpath = IMJConfig.getTempPath() + filename;
        IMJHttpAsyncUtil h = new IMJHttpAsyncUtil();
        // 开始下载
        h.asyncDownload(url, IMJConfig.getTempPath(), filename, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onSuccess(String s) {
                IMJToast.show("下载完成", 1);
                // Opens the preview screen with the downloaded path in "data", istmp set to true
                // and the source URL in "url".
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setClass(context, IMJFileImportPreviewActivity.class);
                intent.putExtra("data", localpath);
                intent.putExtra("istmp", true);
                intent.putExtra("url", url);
                context.startActivity(intent);
                // This closes whichever export dialog was created last, if one exists.
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
            }

            @Override
            public void onFailed(int code, String err) {
                // On failure the toast shows the localized message plus the error text, and the
                // dialog stays open so the URL can be edited.
                IMJToast.show(IMJString.getStringById(context, R.string.data_down_fail)+":"+err);
            }

            @Override
            public void onProgress(long current, long count) {
            }
        });
    }
    private View.OnClickListener onClicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_local:
                    // Opens a picker that accepts a file or a folder, starting from the relative
                    // path "sdcard/123/". hide runs as soon as the picker opens, not after a
                    // choice.
                    FilePicker.build((Activity) m_context, 1)
                            .setOpenFile(new File("sdcard/123/"))
                            .setPickFileType(FilePickerUiParams.PickType.FILE_OR_FOLDER)
                            .setSinglePick(new FilePicker.OnSinglePickListener() {
                                @Override
                                public void pick(File pickFile) {
                                    // For a folder, the first file is copied into it under its own
                                    // file name. For a file, the copy goes to that exact path with
                                    // the flag set to true.
                                    if (pickFile.isDirectory()) {
                                        String srcfile = m_list.get(0);
                                        String dstfile = pickFile.getAbsolutePath() + "/" + IMJFile.getFileName(srcfile);
                                        IMJToast.show("导出 : " + dstfile);
                                        IMJFile.copy(m_list.get(0), dstfile, false);
                                    } else if (pickFile.isFile()) {
                                        IMJToast.show("导出 : " + pickFile.getAbsolutePath());
                                        IMJFile.copy(m_list.get(0), pickFile.getAbsolutePath(), true);
                                    }
                                }
                                @Override
                                public void cancel() {
                                    IMJToast.show("取消选择了");
                                }
                            }).open();
                    hide();
                    break;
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
                    // 保存信息到QQ
                    ShareUtil.shareMultipleFile(m_context, m_list);
                    hide();
                    break;

                case R.id.ib_url:
                    // This option does not call hide; UpldToUrl and the download callback decide
                    // when the dialog closes.
                    UpldToUrl();
                    break;

                default:
                    break;
            }
        }
    };

}
