/*
 * Writes a LabelModel to disk in one of three forms picked by saveType: 1 writes a PNG rendering,
 * 2 writes plain label XML, and any other value writes an .xlsd text bundle. Each branch builds
 * its file name from the directory plus the modelid without its extension. The written path is
 * returned, or null on failure.
 */
package com.selrabex.imjyinid.database;

import android.graphics.Bitmap;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.imjpermission.IMJPermissionBase;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.IMJConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class IMJModelLabelFile {

    /**
     * Resolves the per-user label directory through IMJConfig and delegates to saveModelToFile.
     */
    public static String saveModelToUid(LabelModel labelInfo,String uid,String modelid,int saveType){
        return saveModelToFile(labelInfo,IMJConfig.getLabelPath(uid),modelid,saveType);

    }

    /**
     * @param labelInfo
     * @param path
     * @return
     */
    public static String saveModelToFile(LabelModel labelInfo,String path,String modelid, int saveType){
        // Without storage permission nothing is touched and null is returned.
        if(!IMJPermissionBase.hasStoragePerm(IMJApplication.getCurrentActivity())){
            return null;
        }
        File file=new File(path);
        if(!file.exists()){
            if(!file.mkdirs()){
                Clog.v("路径未创建成功");
                return null;
            }
        }
        String fileName=IMJFile.getFileNameWithoutExt(modelid);
        // The directory is joined to the name with no separator, so path must already end with
        // one.
        String labelFile=path+fileName+".xlsd";
        String labelXml=path+fileName+".xml";
        String labelPng=path+fileName+IMJLibConfig.labelimgext;
        if(saveType==1){
            Clog.v("保存到 " + labelPng );
            Bitmap bitmap = labelInfo.createLabelBitmap();
            File out = new File(labelPng);
            if (out.exists()) {
                // Failing to delete is only logged, because FileOutputStream truncates the file
                // when it opens it.
                if(!out.delete()){
                    Clog.v("原文件无法删除");
                }
            }
            try {
                FileOutputStream imgout = new FileOutputStream(out);
                // PNG is lossless, so Android ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, imgout);
                imgout.flush();
                imgout.close();
                return labelPng;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return null;
            }
        }else if(saveType==2){
            //保存到xml

            Clog.v("保存到 " + labelXml );

            // saveType 2 writes plain label XML. Returns null when LabelToXmlFile reports
            // failure.
            File dstFile=new File(labelXml);
            if(!dstFile.exists()){
                try {
                    // A failed create is only logged, and LabelToXmlFile is still attempted on the
                    // file.
                    if(!dstFile.createNewFile()){
                        Clog.v("无法创建！");
                    }
                }catch(IOException ioe){
                    Clog.v(ioe.getMessage());
                    return  null;
                }
            }

            if(!LabelXml.LabelToXmlFile(labelInfo,dstFile)){
                Clog.v("无法保存！");
                return null;
            }
            return  labelXml;
        }else{
            Clog.v("保存到 " + labelFile );
            try{
                // The XML is produced before the "TEST" name default is applied, so only the
                // header line gets that default. The default is written into labelInfo itself.
                String xml=LabelXml.LabelToXmlString(labelInfo);
                Bitmap bitmap=labelInfo.createLabelBitmap();
                // Bundle layout: the name line, then "width|height" as truncated ints (for example
                // 40.7 by 30.2 gives "40|30"), then the XML, then the base64 bitmap, then an
                // optional data table XML.
                StringBuilder sb=new StringBuilder();
                if(labelInfo.LabelName==null){
                    labelInfo.LabelName="TEST";
                }
                sb.append(labelInfo.LabelName);
                sb.append("\n");
                sb.append((int)labelInfo.Width);
                sb.append("|");
                sb.append((int)labelInfo.Height);
                sb.append("\n");
                sb.append(xml);
                sb.append("\n");
                sb.append(IMJBitmap.bitmapToBase64(bitmap,false));
                sb.append("\n");

                //生成数据源表格
                if(labelInfo.dataTable!=null){
                    sb.append(labelInfo.dataTable.toXml());
                }

                FileWriter fw  = null;
                File dstFile=new File(labelFile);

                try {
                    // Here a missing permission is only logged, and writing continues.
                    if (!IMJPermissionStorage.hasStoragePerm(IMJApplication.getCurrentActivity())) {
                        Clog.v("无存储权限！");
                    }

                    if (!dstFile.exists()) {
                        if (!dstFile.createNewFile()) {
                            Clog.v("文件无法创建");
                        }
                    }
                    // FileWriter on a File truncates it, so any earlier bundle contents are
                    // replaced.
                    fw = new FileWriter(dstFile);
                    fw.append(sb.toString());
                    fw.flush();
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }finally {
                    if(fw!=null){
                        try {
                            fw.flush();
                            fw.close();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                // Returned only when the inner write succeeded. An exception while building the XML
                // or bitmap ends in null instead.
                return labelFile;
            }catch (Exception e){

            }
        }

        // Only reached from the bundle branch when its outer catch fires, since branches 1 and 2
        // always return earlier.
        return null;
    }

}
