/*
 * Converts labels to and from their stored forms. LabelModel.toXml fills a DOM document that a
 * JAXP Transformer writes to a file or a string, and LabelModel.fromXmlStream reads XML back into
 * a label. Files are told apart by extension: .xml holds plain XML; .xlsd is a text file whose
 * lines carry the name, the size, the label XML, a Base64 preview image and an optional data
 * table; .png becomes a background image. Most failures are logged or swallowed and show up as
 * null, false or an empty string.
 */
package com.selrabex.imjlib.imjprintsdk.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.bean.DataTable;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * 将标签内容转换XML字符串
 */
public class LabelXml {



    /**
     * 克隆一个标签
     */
    public static LabelModel cloneLabel(LabelModel lb){
        // Copies by a round trip through XML, so only what toXml writes is carried over; if
        // serialising fails, the empty string is parsed and the result follows XmlStrToLabel's
        // failure handling.
        return XmlStrToLabel(LabelToXmlString(lb));
    }


    /**
     * 讲当前标签转换为XML文档
     * @param pathName 文件名
     */
    public static boolean LabelToXmlFile(LabelModel lbLabel, File pathName){
        // A fresh DOM document is filled by the label and written to the file with an identity
        // transform; the method returns false on parser or transformer errors and true otherwise.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            lbLabel. toXml(document);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transf = tf.newTransformer();
            DOMSource domSource = new DOMSource(document);
            StreamResult sr = new StreamResult(pathName);
            transf.transform(domSource, sr);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }


    /**
     * 讲当前标签转换为XML文档
     */
    public static String LabelToXmlString(LabelModel lbLabel){
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            lbLabel.toXml(document);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transf = tf.newTransformer();
            DOMSource domSource = new DOMSource(document);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StreamResult sr = new StreamResult(bos);
            transf.transform(domSource, sr);
            // ByteArrayOutputStream.toString decodes with the platform default charset; on failure
            // the method returns an empty string instead of throwing.
            return bos.toString();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return "";
        } catch (TransformerException e) {
            e.printStackTrace();
            return "";
        }

    }


    /**
     * 从XML的文字中解析标签数据
     * @param xmlstr
     */
    public static LabelModel  XmlStrToLabel(String xmlstr){

        LabelModel labelP=null;
        try {

            // The blank label is created before parsing, so if fromXmlStream throws, the swallowed
            // exception leaves this blank model as the result; null comes back only if the
            // constructor itself fails.
            labelP = new LabelModel("", -1, -1);
            labelP = labelP.fromXmlStream(new ByteArrayInputStream(xmlstr.getBytes()));

        }catch(Exception e){ }

        return labelP;
    }



    /**
     * 从文件直接装入图片
     * @param filepath
     */
    public static Bitmap loadPngFromPath(String filepath){
        // An empty path gives null.
        if(IMJString.isEmpty(filepath)) return null;
        String line;
        String ext = IMJFile.getFileExt(filepath).toLowerCase();


        // .png, .jpg and the configured label image extension load directly; the extension is
        // lower-cased for these checks, but the .xlsd and .xml tests compare the raw path.
        if(ext.equals(".png") || ext.equals(".jpg") || ext.equals(IMJLibConfig.labelimgext)){
            return IMJBitmap.loadBmpFromFile(filepath);
        } else if(filepath.endsWith(".xlsd")){
	        List<String> lstr = new ArrayList<>();
            try {
                InputStreamReader isread = new InputStreamReader(new FileInputStream(filepath), "UTF8");
                BufferedReader bread = new BufferedReader(isread);
                while ((line = bread.readLine()) != null) {
                    lstr.add(line);
                }
                isread.close();
                // The preview is the Base64 text on the fourth line (index 3), so a file of three
                // lines or fewer has none; a read or Base64 error is logged and the method falls
                // through to null.
                if(lstr.size()<=3)return null;
	            byte[] buf = Base64.decode(lstr.get(3), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(buf, 0, buf.length);
            }catch (IOException | IllegalArgumentException e) { Clog.v("9001-读取预览图失败:" + e.getMessage());}
        } else if(filepath.endsWith(".xml")){
	        // A .png with the same base name next to the .xml is preferred; otherwise the label is
	        // parsed and rendered, and null is returned if parsing fails.
	        String fpng = filepath.replace(".xml", ".png");
	        File fpngF = new File(fpng);
	        if(fpngF.exists()) return IMJBitmap.loadBmpFromFile(fpng);
            LabelModel bm = loadFromXml(null,filepath);
            if(bm!=null) return bm.createLabelBitmap();
        }


        return null;

    }


    /**
     * 从文件中读取内容
     * @param xlsdpath
     */
    public static LabelModel loadLabelFromFile(String xlsdpath) {
        return loadLabelFromFile(xlsdpath,null);
    }


    /**
     * 从标签文件中装入标签，
     * @param xlsdpath
     * @param lb
     */
    public static LabelModel loadLabelFromFile(String xlsdpath,LabelModel lb) {
        Clog.v("装入标签["+xlsdpath+"]");
        // Returns null for an empty path, a missing file or an unknown extension.
        if(IMJString.isEmpty(xlsdpath)) return null;
        File fxlsd = new File(xlsdpath);
        if (!fxlsd.exists()) {
			Clog.v("文件为空:"+xlsdpath);
			return null;
        }

        LabelModel labelP = null;

        try {
            if (xlsdpath.endsWith(".png")) {
                Bitmap bm = loadPngFromPath(xlsdpath);
                if(bm==null)return null;
                if(lb==null){
                    // A .png alone becomes the label background; when no label is given, one is
                    // sized from the image, so a 400 by 240 pixel image gives a 50 by 30 label.
                    lb = new LabelModel("",bm.getWidth()/8f,bm.getHeight()/8f);
                }
                lb.backGroundBMP = bm;
                return lb;
            }

            if(xlsdpath.endsWith(".xlsd")){
                labelP = loadFromXlsd(lb,xlsdpath);
            } else if(xlsdpath.endsWith(".xml")){
                labelP = loadFromXml(lb,xlsdpath);
            }else {
				return null;
			}
        } catch (Exception e) {
            // Anything thrown by either loader is logged here, and labelP stays null.
            Clog.e("解析JSON"+e.getMessage());
        }
        return labelP;
    }




    /**
     * A missing file is logged and yields null; otherwise the stream is handed to
     * loadXlsdFromStream.
     */
    private static LabelModel loadFromXlsd(LabelModel lb,String xlsdpath){
        LabelModel labelP =null;
        try {
            labelP = loadXlsdFromStream(lb,new FileInputStream(xlsdpath));
        } catch (FileNotFoundException e){ Clog.v("LOAD XLSD="+e.getMessage()); }
        return labelP;
    }

    /**
     * 加载xlsd的标签
     * @param lb
     * @param istream
     */
    public static LabelModel loadXlsdFromStream(LabelModel lb, InputStream istream){
        List<String> lstr = new ArrayList<>();
        try {
            // 将文件读入
            InputStreamReader isread = new InputStreamReader(istream, "UTF8"); // 因为xml文档使用UTF-8 所以读取的时候也要用UTF-8格式
	        BufferedReader bread = new BufferedReader(isread);
	        String sLine;
            while ((sLine = bread.readLine()) != null) {
                lstr.add(sLine);
            }
            isread.close();

            // Without a supplied label, the first line is the name and the second the size split
            // on either | or x, so 40x30 and 40|30 both give width 40 and height 30.
            if(lb==null) {
                String lname = lstr.get(0);

                String[] ssize = lstr.get(1).split("[|x]");
                float lwidth = Float.parseFloat(ssize[0]);
                float lheight = Float.parseFloat(ssize[1]);
                lb = new LabelModel(lname, lwidth, lheight);
            }

            // The third line (index 2) is the label XML, and the label is filled in place from it.
            if(lstr.size()>2) lb.fromXmlStream(new ByteArrayInputStream(lstr.get(2).getBytes()));
            else Clog.v("读取XLSD,内容出错:");
            if(lstr.size()>3) {
                try {
                    byte[] buf = Base64.decode(lstr.get(3), Base64.DEFAULT);
                    Bitmap bm = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                    if (bm == null) Clog.v("无图片");
                } catch (Exception e) {
                    Clog.v("无图片" + e.getMessage());
                }
            }

            // 新的dataTable元素。
            if(lstr.size()>4){
                String datatable = lstr.get(4);
                if(!IMJString.isEmpty(datatable)){
                    lb.dataTable = new DataTable();
                    lb.dataTable.fromXml(datatable);
                }
            }
        } catch (Exception ex) {
            // Any error is only logged and the label built so far is still returned, so a caller
            // may get a partly filled label, or null if none was supplied and the header failed.
            Clog.v("读取XLSD,内容出错:" + ex.getMessage());
        }
        return lb;
    }






    /**
     * Without a target label, a 100 by 100 one is created first; a missing file shows a toast and
     * returns null, and a parse error also gives null.
     */
    private static LabelModel loadFromXml(LabelModel lb,String xmlf) {
        if(lb==null)
            lb = new LabelModel("" , 100, 100);
        File fxml = new File(xmlf);
        if (!fxml.exists()) {
            IMJToast.show("读取XML文件错误");
            return null;
        }
        try {
            return lb.fromXmlStream(new FileInputStream(fxml));
        } catch (Exception e) {
        }
        return null;

    }





}
