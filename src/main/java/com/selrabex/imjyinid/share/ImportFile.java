/*
 * Downloads a file from a URL into the app's temp folder under a random UUID name. It then either
 * records the local path in a static list or opens a preview screen on that file. The list is
 * shared static state: clearList replaces it, addList creates it when needed, and hasImportFile
 * and getImportFile read its first entry. While the list is null or empty, those two return false
 * and null.
 */
package com.selrabex.imjyinid.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.util.ArrayList;
import java.util.List;

public class ImportFile {
    public enum ImportFileTarget {
        ASUNKNOWN,
        ASLABELFILE,
        ASDATAFILE,
        ASAPPFILE,
        ASTEXTCONTENT,
        ASELEMENT,
        INTODATABASE,//作为数据灌入到数据库中
    }
    /**
     * Static, so a single value is shared by the whole process.
     */
    public static ImportFileTarget g_importfiletarget;
    /**
     * Starts an asynchronous download and returns before the file exists; the listener callbacks
     * below act on the result. NoPreview chooses the list branch over the preview activity, and
     * dlg may be null.
     */
    public static void DownLoading(final Context context, final Dialog dlg, final boolean NoPreview, final String url){
        // Takes the extension from the last dot in the URL's path, for example ".csv" from "a/b.csv",
        // and uses ".xls" when the last path segment of the URL has no dot.
        String seg = Uri.parse(url).getLastPathSegment();
        int p = seg == null ? -1 : seg.lastIndexOf(".");
        String postfix=".xls";
        if(p>=0)
            postfix = seg.substring(p);
        // The UUID keeps names unique; a URL ending in report.csv is saved as a UUID followed by
        // .csv.
        String strFilePath = IMJString.genUUID() + postfix;
        // Built from the same folder and name passed to asyncDownload, so it points at the file
        // the download writes.
        final String localpath = IMJConfig.getTempPath() + strFilePath;
        IMJHttpAsyncUtil httpUtil = new IMJHttpAsyncUtil();
        httpUtil.asyncDownload(url, IMJConfig.getTempPath(), strFilePath, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onProgress(long cur, long total) {
            }

            @Override
            public void onSuccess(String response) {
                IMJToast.show("下载完成", 1);
                if(NoPreview){
                    // The list is reset first so it holds only this download, which getImportFile
                    // then returns.
                    clearList();
                    addList(localpath);
                }
                else{
                    // The extras hand the preview activity the local path, "istmp" set to true,
                    // and the source URL.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setClass(context, IMJFileImportPreviewActivity.class);
                    intent.putExtra("data", localpath);
                    intent.putExtra("istmp", true);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
                // The dialog is closed only on success; on failure it stays shown.
                if(dlg != null){
                    dlg.dismiss();
                }
            }

            @Override
            public void onFailed(int statusCode, String errorMsg) {
                // Shows the localized failure text followed by the error message; nothing is added
                // to the list.
                IMJToast.show(IMJString.getStringById(context, R.string.data_down_fail) + ":" + errorMsg);
            }
        });
    }
    public static void clearList(){
        // Replaces the list rather than emptying it, so a list returned earlier by getFileList
        // keeps its old entries.
        m_importFileList = new ArrayList<String>();
    }
    public static void addList(String local){
        if(m_importFileList == null)
            m_importFileList = new ArrayList<String>();
        m_importFileList.add(local);
    }
    public static boolean hasImportFile(){
        boolean r = false;
        if(m_importFileList != null && m_importFileList.size()>0)
            r = true;
        return r;
    }
    public static String getImportFile(){
        String r = null;
        if(m_importFileList != null && m_importFileList.size()>0)
            r = m_importFileList.get(0);
        return r;
    }
    /**
     * Returns the live list itself, so callers that change it change the shared state; it is null
     * until clearList or addList runs.
     */
    public static List<String> getFileList(){
        return m_importFileList;
    }
    private static ArrayList<String> m_importFileList;
}
