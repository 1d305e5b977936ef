/*
 * Opens a cloud template in LabelEditActivity by one of three routes chosen from the template's
 * URL. A URL not starting with "http" is replaced by the favourite-download address plus the model
 * id and fetched as xlsd. An ".xlsd" URL is fetched as xlsd and an ".xml" URL as xml; each
 * download runs on a new thread into the temp folder and, on success, posts to the main looper to
 * start the editor with action "newcopy" and the file path. An empty URL, or an http URL with any
 * other ending, falls through to an Intent built from size, tail, rotation, print settings and the
 * Base64 preview bitmap, with action "newlabel".
 */
package com.selrabex.imjyinid.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.ui.LabelEditActivity;

import java.io.File;

/**
 * en編輯新模板(用下載模式提供雲碎中獲取的數據)
 * ch编辑新模板(用下載模式提供雲碎中獲取的數據)
 */
class IMJEditNewLabel {

    /**
     * en編輯新模板(用下載模式提供雲碎中獲取的數據)
     * ch编辑新模板(用下載模式提供雲碎中獲取的數據)
     */
    public static void doEditNew(Context context, BeanModel labelInfo, Bitmap labelPreviewImgFront, int paperDefinedModel, int density, int nSpeed, int quality) {
        String url = labelInfo.getLabelUrl();
        //-------------------------------------------------------------------
        if (! IMJString.isNullOrEmpty(url)) {
            // The rewritten URL is stored back on labelInfo before the call, because the xlsd
            // download reads it from labelInfo.getLabelUrl() and not from this local variable; the
            // caller's bean keeps the changed URL afterwards.
            if (! url.startsWith("http")) {
                //如果URL不是网址则取模板ID下载
                url = IMJConfig.urlfavouritedown;
                url += "?fileId=" + labelInfo.getModelId();
                labelInfo.setLabelUrl(url);
                doEditWithXlsd(context, labelInfo);
                return;
            }
            //---------------------------------------------------------------
            if (url.endsWith(".xlsd")) {
                //如果是旧格式
                doEditWithXlsd(context, labelInfo);
                return;
            }
            //---------------------------------------------------------------
            if (url.endsWith(".xml")) {
                //如果是新格式
                doEditWithXml(context, labelInfo);
                return;
            }
        }

        //-------------------------
        //下面是没有URL的模板图片编辑的处理
        //-------------------------
        Intent i = new Intent(context, LabelEditActivity.class);

        // This route sends a fixed "from" value, while the download routes send the caller's class
        // name.
        i.putExtra("from", "IMJModelDetailsActivity");
        //-----------------------
        //标签名称
        i.putExtra("name", labelInfo.getLabelName());
        //-----------------------
        //标签尺寸
        int tail_pos = 0;
        // Tail position is 1 only for the exact direction string "右下"; any other value, including
        // null, keeps 0.
        String tail_direction = labelInfo.getTailDirection();
        if ("右下".equals(tail_direction)) {
            tail_pos = 1;
        }



        float tail_len = 0;
        {
            // Worked example: "65x38+50mm" splits on '+' into "65x38" and "50mm", the "mm" suffix
            // is cut so tail_len is 50, then "65x38" splits on 'x', ',' or '*' into width "65.0"
            // (parsed to float and back to text) and height "38" (passed as written). "65x38"
            // alone has no '+' part, so tail_len stays 0.
            String labelsize = labelInfo.getLabelsize();//labelsize["65x38", "6+50mm"]

            String[] str = labelsize.split("\\+");
            if (str.length > 1) {
                //右填纸则长度值后面会带+50mm这种格式
                if(str[1].contains("mm")) {
                    //去掉毫米后面的字串
                    str[1] = str[1].substring(0, str[1].indexOf("mm"));
                }
                tail_len = IMJString.parseStringToFloat(str[1]);
            }
            if (! IMJString.isEmpty(str[0])) {
                String[] xy = str[0].split("[x,\\*]");
                i.putExtra("width", String.valueOf(IMJString.parseStringToFloat(xy[0])));
                i.putExtra("height", xy[1]);
            }
            // An empty size puts no width or height, so the editor takes its default size.
        }
        //-----------------------
        //样式 //0==间隔纸//1右填纸
        if (tail_len != 0) {
            i.putExtra("style", 1);
            i.putExtra("taillength", tail_len);
            i.putExtra("tailpos", tail_pos);
        }
        else {
            i.putExtra("style", 0);
        }
        //-------------------------
        //旋转角度
        String direction = labelInfo.getPaperDirection();
        // The paper direction text is parsed to an int and sent as the rotation.
        i.putExtra("rotation", IMJString.parseStringToInt(direction));
        //-----------------------
        //纸张类型
        i.putExtra("papertype", paperDefinedModel);
        //-----------------------
        // 打印浓度
        i.putExtra("density", density);
        //-----------------------
        //打印质量
        i.putExtra("quality", quality);
        //-----------------------
        //打印速度
        i.putExtra("speed", nSpeed);

        //----------------------------------------------
        //把编辑所用的原图bmp转成Base64传过去
        boolean bmpOrigin = true;
        // The preview bitmap travels as Base64 text in a String extra, flagged by isOriginBmp as
        // the original image.
        i.putExtra("isOriginBmp", bmpOrigin);
        String labelbmp = IMJBitmap.bitmapToBase64(labelPreviewImgFront, false);
        i.putExtra("img", labelbmp);
        //-----------------------
        //操作動作类型
        i.putExtra("action", "newlabel");

        context.startActivity(i);
    }

    /**
     * The model id and name go along with the bean, but the download takes its URL from the bean.
     */
    private static void doEditWithXlsd(Context context, BeanModel labelInfo) {
        dnldXlsdLabelAndNewEdit(context, labelInfo.getModelId(), labelInfo.getLabelName(), labelInfo);
    }

    /**
     * en下載一個模板並轉入編輯器(xlsd)
     * ch下載一個模板並轉入編輯器(xlsd)
     */
    public static void dnldXlsdLabelAndNewEdit(final Context context, final String modelid, final String modelname, BeanModel labelInfo) {
        final String xmppwd = ((AppIMJEditor) IMJApplication.getApplication()).getEncryptUserId();
        final String urlfavouritedown = IMJConfig.urlfavouritedown;

        // The download starts on a fresh thread, so this method returns at once; both callbacks
        // post their UI work to the main looper, so the toast and startActivity run on the UI
        // thread whichever thread reports the result.
        new Thread() {
            @Override
            public void run() {
                // Every xlsd download uses the same name "__tmp.xlsd" in the temp folder, so a
                // later download targets the file an earlier one wrote.
                AsyncDnldUtil.get().downloadFile(labelInfo.getLabelUrl(), IMJConfig.getTempPath(), "__tmp.xlsd", new AsyncDnldUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(final File file) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            IMJToast.show(context.getString(R.string.DownloadFinish));

                            Intent intent = new Intent(context, LabelEditActivity.class);
                            intent.putExtra("from", context.getClass().getName());
                            //------------------
                            String name = modelname + "的拷贝";
                            intent.putExtra("name", name);
                            intent.putExtra("xmlpath", file.getAbsolutePath());//下載下來的xml路徑
                            //--------------
                            intent.putExtra("action", "newcopy");
                            context.startActivity(intent);
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        // A failure only shows a toast; no Intent is started and the exception
                        // goes no further.
                        handler.post(() -> IMJToast.show("下载失败 请稍后重试!!!"));
                    }
                });
            }
        }.start();
    }

    private static void doEditWithXml(Context context, BeanModel labelInfo) {
        String url = labelInfo.getLabelUrl();
        dnldXmlLabelAndNewEdit(context, url, labelInfo.getLabelName());
    }

    public static void dnldXmlLabelAndNewEdit(final Context context, final String downurl, final String modelname) {
        new Thread() {
            @Override
            public void run() {
                // Same flow as the xlsd download but saved as "__tmp.xml"; the editor receives the
                // path under the same "xmlpath" key either way.
                AsyncDnldUtil.get().downloadFile(downurl, IMJConfig.getTempPath(), "__tmp.xml", new AsyncDnldUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(final File file) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            IMJToast.show(context.getString(R.string.DownloadFinish));

                            Intent intent = new Intent(context, LabelEditActivity.class);
                            intent.putExtra("from", context.getClass().getName());
                            //------------------
                            String name = modelname + "的拷贝";
                            intent.putExtra("name", name);
                            intent.putExtra("xmlpath", file.getAbsolutePath());//下載下來的xml路徑
                            //--------------
                            intent.putExtra("action", "newcopy");
                            context.startActivity(intent);
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            IMJToast.show("下载失败 请稍后重试!!!");
                        });
                    }
                });
            }
        }.start();
    }
}
