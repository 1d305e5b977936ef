/*
 * Connects stored label models to printing. A model is looked up in the SQLite layer, its label
 * file is loaded (or a blank label is built), and edited labels are written back to disk and
 * database. The print paths clone a label, rescale it to printer resolution, evaluate it per data
 * row and queue each PrtPage on the DialogPrintProgress singleton. buildLabelPrtPageForRecord is
 * the shared step that picks CPCL, RFID or bitmap output, writes history and advances serial
 * numbers. The static g_filelistChanged flag is raised after each successful save and after each
 * delete call.
 */
package com.selrabex.imjyinid.database;

import android.app.Activity;
import android.graphics.Bitmap;

import com.selrabex.imjlib.bean.DataRow;
import com.selrabex.imjlib.common.Clocation;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJMD5;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogRequestStr;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJResource;
import com.selrabex.imjlib.imjprintcenter.IMJPrintProcSync;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.entity.ElementBase;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjlib.imjprintsdk.entity.PrinterInfo;
import com.selrabex.imjlib.imjprintsdk.eval.SerialSet;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.event.EventSerialPosChanged;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJModelLabelDBExt {
	/**
	 * Starts true and is set to true after each successful save and each delete call here; nothing
	 * in this class clears it.
	 */
	static public boolean g_filelistChanged=true;
	/**
	 * Reads the preview image from the record's localPath; returns null when no record exists or
	 * any exception is thrown.
	 */
	static public Bitmap loadPngFromDB(String modelid){
	    try{
	        BeanModel b=IMJModelLabelDBSqlite.GetModelInfoById(modelid);
	        if(b==null)
	            return null;
	        return LabelXml.loadPngFromPath(b.localPath);
	        
	    }catch(Exception e){
	        e.printStackTrace();
	        return null;
	    }
	}
	/**
	 * Resolves a label from the database record for modelid, or else from locapath. Record fields
	 * override the path, id, name and size. If no file loads, it returns null unless bForce is
	 * set, in which case a blank label is made; any exception also yields null.
	 */
	static public LabelModel loadLabelFromDB(String modelid,String locapath,boolean bForce){
	    try{
	        BeanModel b=null;
	        if(!IMJString.isEmpty(modelid)){
	            b=IMJModelLabelDBSqlite.GetModelInfoById(modelid);
                
	        }
	        // Defaults used only for a blank label when there is no record or its size has fewer
	        // than two parts.
	        float fWidth=100,fHeight=60;
	    	String modename="",path=locapath;
	        if(b!=null){
	        	String sztag=b.labelSize;
				// Splits on '×' or ','; for example "50×30" gives width 50 and height 30. A
				// non-numeric part throws, which the catch turns into null.
				String[] ssids=sztag.split("[×,]");
				if(ssids.length>=2){
					fWidth=Float.parseFloat(ssids[0]);
					fHeight=Float.parseFloat(ssids[1]);
				}
				modelid=b.modelid;
				modename=b.labelName;
	            path=b.localPath;	
	        }
			LabelModel lb=null;
			if(!IMJString.isEmpty(path))
				lb=LabelXml.loadLabelFromFile(path);
			
            if(lb==null){
	        	if(!bForce)
	        		return null;
				lb=new LabelModel(modename,fWidth,fHeight);
				lb.ModelId=modelid;
                lb.LabelName=modename;
			}
            // A path already stored in the loaded label is kept; the resolved path only fills an
            // empty one.
            if(IMJString.isEmpty(lb.path))
            	lb.path=path;
			// The record's density and rotation take precedence over the file's; rotation is
			// copied to the default printerInfo and to every PrintinfoList entry so all printer
			// profiles agree.
			if(b!=null){
			    lb.xPrintDensity=b.printParams;
                lb.printerInfo.PrintDirect=b.labelRotation;
                for(Map.Entry<String, PrinterInfo>entry:lb.PrintinfoList.entrySet()){
                	PrinterInfo pri=entry.getValue();
                	pri.PrintDirect=b.labelRotation;
                }
			}
        	        
	        return lb;
	        
	    }catch(Exception e){
	        e.printStackTrace();
	        return null;
	    }
	}
	/**
	 * Stamps metadata and writes the file through IMJModelLabelFile. Then stores the path, spec,
	 * rotation, density and file MD5 in the database. Returns the path, or null if the write or
	 * the database step fails; needSave is cleared only after both succeed.
	 */
	static public String saveLabelModelToFile(LabelModel lb,String uid,String modelid,String modelname,int fileType){
	    //savetype = 0 表示xlsd文件；1 表示png图片；2 表示xml文件
	    int savetype=0;
		// fileType is a radio button id; any id other than the PNG and XML ones keeps savetype 0.
		if(fileType==R.id.rdPNG)
			savetype=1;
		else if(fileType==R.id.rdXML)
			savetype=2;
		lb.ModelId=modelid;
        lb.LabelName=modelname;
        // Creation time and author are set only on the first save; later saves refresh only update
        // time and position.
        if(IMJString.isEmpty(lb.CreateTime)){
        	lb.CreateTime=IMJString.genDatetime();
        	lb.LabelAuthor=uid;
        }
        lb.UpdateTime=IMJString.genDatetime();
        lb.UpdatePos=Clocation.getxyz();
	    String filepath=IMJModelLabelFile.saveModelToUid(lb,uid,modelid,savetype);
		if(filepath==null){
			Clog.v("保存标签到文件未成功");
			return null;
		}
		try{
		
	    File f=new File(filepath);
	    String md5=IMJMD5.getFileMD5(f);
	    IMJModelLabelDBSqlite.DBSaveModelInfo(uid, modelid, modelname,lb.getLabelSpec(),lb.printerInfo.PrintDirect,
	                lb.xPrintDensity,filepath,md5,"",0);
	    lb.needSave=false;
		}catch(Exception e){
			Clog.v("FAIL:"+e.getMessage());
			return null;
		}
        g_filelistChanged=true;
		return filepath;
	}
	/**
	 * Sends an asynchronous POST with the encrypted user id, file id and name. The outcome is
	 * shown only as a toast; failures and progress are ignored and no local data changes.
	 */
	static public void deleteServerFileList(final String fileId, final String labelName){
		 Map<String,Object> paramsMap = new HashMap<String,Object>();
		 paramsMap.put("userId", AppIMJEditor.getInst().getEncryptUserId());
		 paramsMap.put("fileId",fileId);
		 paramsMap.put("fileName",labelName);
		 IMJHttpAsyncUtil http=new IMJHttpAsyncUtil();
		 http.asyncRequest(IMJConfig.urlfiledel, "POST",paramsMap, new IMJHttpAsyncUtil.RequestListener() {
			@Override
			public void onSuccess(String response) {
				JSONObject json;
				// Defaults to "0", so an unparsable response or missing status reports failure;
				// status values other than "0" and "1" show nothing.
				String state = "0";
				try {
					json = new JSONObject(response);
					state=json.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(state.equals("0")){
				    IMJToast.show(IMJResource.getString(R.string.delete_fail));
				}else if(state.equals("1")){
					IMJToast.show(IMJResource.getString(R.string.deleteSuccess)+labelName);				
				}
			}
			@Override
			public void onFailed(int failcode, String failMessage) {
			}
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
		 });
	}
	/**
	 * Stores the bitmap as PNG under a fresh UUID name with a .ppp extension, then records a row
	 * linking it to the label, serial state and device. The row also holds the last 2D barcode
	 * value and a JSON map of element Id to data. When bmp is null, no image is written but the
	 * row still stores the path.
	 */
	static public void SavePrintHistory(LabelModel prlb, Bitmap bmp, String devname, SerialSet serialinfo){
    	try{
			String path=IMJConfig.getHistoryPath(AppIMJEditor.getInst().getUid());
			File bmpfolder=new File(path);
			if(!bmpfolder.exists()){//如果文件夹不存在
				if(!bmpfolder.mkdirs())
					Clog.v("历史目录无法生成");
			}
			String id=IMJString.genUUID();
			String bmpfile=path+"/"+id+".ppp";
			if(bmp!=null){
			File bf=new File(bmpfile);
			if(bf.exists()){
				if(!bf.delete())
				    Clog.v("历史图片已存在");
			}
			FileOutputStream out=new FileOutputStream(bf);
			bmp.compress(Bitmap.CompressFormat.PNG,50, out);
			out.flush();
			out.close();
			}
			//生成标签的数据内容表
			JSONObject jsondata=new JSONObject();
			String str2dcode="";
			// With several 2D barcode elements, the last one's data is kept.
			for(int i=0;i<prlb.Elements.size();i++){
				ElementBase elei=prlb.Elements.get(i);
				if(elei.type==ElementBase.ELEMENTTYPE.BARCODE2D)
					str2dcode=elei.data;
				if(elei.needContent()){
					try {
						jsondata.put(elei.Id, elei.data);
					} catch (JSONException e) {
					}
				}
			}
			String strdata=jsondata.toString();
			String labspecdetail=prlb.getLabelSpecDetail();
			IMJModelLabelDBSqlite.DBSavePrintInfo(id,prlb.ModelId, prlb.ModelId, labspecdetail, 
					serialinfo.toString(),bmpfile, devname,str2dcode,strdata);
    	
    	}
    	catch(IOException e){
    	}
    }
    /**
     * Loads with bForce true, so a blank label stands in when no file exists, then queues its
     * pages.
     */
    static public LabelModel buildLabelPrintBmps(String modelid,String loadpath,List<Integer> PagesOrNull){
		LabelModel lb=loadLabelFromDB(modelid, loadpath,true);
		buildLabelPrintBmps(lb,PagesOrNull);
		return lb;
    }
    /**
     * Works on a clone, so scaling and evaluation leave the caller's label alone; the data table
     * is shared by reference. PagesOrNull holds 1-based page numbers, and null means one page per
     * row. For example, 3 rows give [1,2,3], and 0 rows give [1].
     */
    static public void buildLabelPrintBmps(LabelModel lb,List<Integer> PagesOrNull){
		String devname=IMJEditorPrintHelper.getPrintProc().getPrinterName();
		Clog.v("构造打印标签："+lb.RfidUse);
		LabelModel prlb=LabelXml.cloneLabel(lb);
		prlb.dataTable = lb.dataTable;
		Clog.v("构造打印标签2："+prlb.RfidUse);
		// Converts screen coordinates to printer resolution using the label's PageDpi.
		prlb.changeScale(UnitConvert.ScreenPrinterScale(prlb.PageDpi));
		int rowCount=prlb.dataTable.rowCount();
		int numPage=rowCount;
		if(numPage<=0)
			numPage=1;
		List<Integer>pages=null;
		if(PagesOrNull==null){
			pages=new ArrayList<Integer>();
			for(int i=0;i<numPage;i++)
				pages.add(i+1);
		}else{
			pages=PagesOrNull;
		}
		for(int i=0;i<pages.size();i++) {
			// Converts to a 0-based index; page numbers past the row count get a null DataRow, so
			// the label is evaluated without data.
			int pageno = pages.get(i) - 1;
	        DataRow dr=null;
	        if(pageno<rowCount)
	        	dr=prlb.dataTable.getRow(pageno);
	        Clog.v("构造打印标签3："+prlb.RfidUse);
	        PrtPage page = buildLabelPrtPageForRecord(prlb, dr, devname, true);
	        DialogPrintProgress.getInstance()
					.AddPrtPage(page);
			Clog.v("构造打印标签4："+prlb.RfidUse);
		}
		EventBus.getDefault().postSticky(new EventSerialPosChanged());
    }
	/**
	 * Cloning keeps the serial state and evaluated content of the caller's label untouched;
	 * counting is on.
	 */
	static public PrtPage buildLabelPrintBmpForRecordIdxNeedCopy(LabelModel lb,int ridx){
			LabelModel prlb=LabelXml.cloneLabel(lb);
				prlb.dataTable = lb.dataTable;
		return buildLabelPrintBmpForRecordIdx(prlb,ridx,true);
	}
	/**
	 * Chooses a data row and builds one page. Indexes past the table are clamped to the last row:
	 * with 5 rows, ridx 7 uses row 4. An empty table gives a null row. The page's RecordIdx keeps
	 * the resolved, unclamped ridx.
	 */
	static public PrtPage buildLabelPrintBmpForRecordIdx(LabelModel lb,int ridx,boolean bCount){
		String devname=IMJEditorPrintHelper.getPrintProc().getPrinterName();
		int datarc=lb.dataTable.rowCount();
        DataRow dr=null;
		if(datarc!=0) {
			//ridx<0 表示从保存的 HOMEPOS 位置继续
			if(ridx<0){
				String uid=AppIMJEditor.getInst().getUid();
				String posval=IMJModelLabelDBSqlite.getLabelAttr(lb.ModelId, uid, "HOMEPOS");
				ridx=IMJString.parseStringToInt(posval);
				// HOMEPOS advances by one only while the resumed index is inside the table, so
				// repeated calls step through rows and then stay on the last one.
				if(ridx<datarc) {
					IMJModelLabelDBSqlite.setLabelAttr(lb.ModelId, uid, "HOMEPOS", String.valueOf(ridx + 1));
				}
			}
			dr=lb.dataTable.getRow((ridx<datarc)?ridx:datarc-1);
		}
		//不计数时，序列号预览定位到该记录
		if (bCount==false && lb.hasSerial()) {
			lb.serialSet.PreviewGo(ridx);
		}
        PrtPage page=buildLabelPrtPageForRecord(lb,dr,devname,bCount);
		if(page!=null)
			page.RecordIdx=ridx;
		return page;
	}
    /**
     * Evaluates a clone once with no row, then rescales it to printer dpi. ModelId is copied from
     * the source so later HOMEPOS lookups use the same id.
     */
    static private LabelModel rejustLabelScale(LabelModel lb){
        LabelModel cpcllb=LabelXml.cloneLabel(lb);
        cpcllb.eval_print(null, 0);
        cpcllb.changeScale(UnitConvert.ScreenPrinterScale(cpcllb.PageDpi));
        cpcllb.ModelId=lb.ModelId;
        return cpcllb;
    }

    /**
     * A connected printer's printCPCL setting overrides the label's cpclMode. The label is
     * evaluated against dr before building. CPCL mode yields commands only; otherwise RFID
     * commands or an empty page get a rendered bitmap. With bCount, the serial advances after the
     * page is built, so the next page gets the next number.
     */
    static public PrtPage buildLabelPrtPageForRecord(LabelModel lb,DataRow dr,String devname,boolean bCount){
		int cpcl=lb.cpclMode;
		boolean brfid=lb.RfidUse;
		PrtPage page;
		Clog.v("##"+brfid);
		IMJPrintProcSync pp=IMJEditorPrintHelper.getPrintProc();
		if(pp.isConnected()&&pp.m_printer.getPrinterParam()!=null){
			cpcl = pp.m_printer.getPrinterParam().printCPCL;
		}
		Clog.v("##"+brfid);
        lb.eval_print(dr, 0);
       if (cpcl>0) {
				page = lb.buildCPCLCmds(devname);
		} else {
		    if(brfid) {
                page = lb.buildRFIDCmdsFromLabel(devname);
            }else{
		    	page=new PrtPage();
			}
		    page.m_bmp=lb.buildPrintBitmap(devname);
		}
        // History uses the just-evaluated label, so the stored data matches what was printed.
        if(IMJConfig.savePrintRecord)
            SavePrintHistory(lb,page.m_bmp,devname,lb.serialSet);

        if(bCount){
            if(lb.hasSerial())
            	lb.serialSet.commitSerialNext();
        }
		Clog.v("生成打印："+brfid+":"+page.m_cmds.toString());
		return page;
    }
    /**
     * Uses a fixed 203.2 dpi scale rather than PageDpi and replaces the clone's data with Vals, so
     * map k becomes row k and one counted page each.
     */
    static public void buildPrintBmpsFromVals(LabelModel lb,List<Map<String,String>> Vals){
    	String devname=IMJEditorPrintHelper.getPrintProc().getPrinterName();
    	LabelModel prlb=LabelXml.cloneLabel(lb);
        prlb.changeScale(UnitConvert.ScreenPrinterScale(203.2f));
        prlb.dataTable.setData(Vals);
        for(int k=0;k<Vals.size();k++){
            DataRow dr=prlb.dataTable.getRow(k);
            PrtPage page=buildLabelPrtPageForRecord(prlb, dr,devname,true);
            DialogPrintProgress.getInstance().AddPrtPage(page);
        }
    }
    /**
     * Print parameters come from the label passed in, before any reload from the database. The
     * page count is pages.size(), or 1 when pages is null. generatePage builds without counting.
     * finishGenerate moves the serial preview to the finished page, commits it and posts
     * EventSerialPosChanged, while initGenerate resets the preview.
     */
    static public void doPrintLabelsWithThread(Activity act,String modelid,LabelModel lb,final int mSeq,final int ncopy,final List<Integer> pages){
	    Clog.v("创建打印进度窗"+IMJTask.startClock()+":"+lb.RfidUse);
	    DialogPrintProgress.show(act,true);
	    DialogPrintProgress printProgress=DialogPrintProgress.getInstance();
	    IMJEditorPrintHelper.getInstance().setPrintParam(lb,true);

        Clog.v("启动打印页面生成线程");
        if(!IMJString.isEmpty(modelid)){
            lb=IMJModelLabelDBExt.loadLabelFromDB(modelid, null,true);
        }
        final LabelModel plabel=IMJModelLabelDBExt.rejustLabelScale(lb);
        plabel.dataTable = lb.dataTable;
        printProgress.startPrintProcess(true,mSeq,pages!=null?pages.size():1,ncopy,new DialogPrintProgress.GeneratePageCallBack(){
            @Override
            public void finishGenerate(int pageno) {
                Clog.v("Finish:"+pageno);
                if(plabel.hasSerial()){
                	plabel.serialSet.PreviewGo(pageno);
                	plabel.serialSet.commitSerialNext();
					EventBus.getDefault().post(new EventSerialPosChanged());

                }
            }
            @Override
            public void initGenerate(){
                if(plabel.hasSerial()){
                	plabel.serialSet.PreviewInit();
                }
            }
                @Override
            public PrtPage generatePage(int no) {
                int recordidx=0;
                if(pages!=null){
                    // Page numbers are 1-based, so pages [2,5] give records 1 and 4.
                    recordidx=pages.get(no)-1;
                }else{
                    recordidx=0;
                }
                Clog.v("GEN:"+recordidx);
                return IMJModelLabelDBExt.buildLabelPrintBmpForRecordIdx(plabel, recordidx,false);
            }
        });
    }

	/**
	 * Prompts for each PARAMETER element; cancelling any prompt returns before anything is queued.
	 * Elements are evaluated against an empty row at 203.2 dpi. History is saved and the serial
	 * advanced here regardless of savePrintRecord.
	 */
	public static void buildPrintBmpsFromInput(LabelModel lb,String devroot){
		LabelModel prlb=LabelXml.cloneLabel(lb);
		for(ElementBase eb:prlb.Elements){
			if(eb.type==ElementBase.ELEMENTTYPE.PARAMETER) {
				if(DialogRequestStr.execute(eb.content)==false)
					return;
				eb.data=DialogRequestStr.getResult();
			}
		}
		DataRow dr=new DataRow();
		prlb.changeScale(UnitConvert.ScreenPrinterScale(203.2f));
		for(ElementBase eb:prlb.Elements){
			eb.eval_print(dr,0);
		}
		Bitmap bmp = prlb.buildPrintBitmap(devroot);
		PrtPage page=new PrtPage(bmp,null);
		DialogPrintProgress.getInstance().AddPrtPage(page);
		SavePrintHistory(prlb,bmp,devroot,prlb.serialSet);
		prlb.serialSet.commitSerialNext();
	}

    /**
     * Looks the record up with a null user id; the flag is raised even when no record is found.
     */
    static public void deleteLabelInfoByID(String modelid){
    	doDeleteLabelInfoByID(modelid,null);
        g_filelistChanged=true;
    }
	static public void deleteLabelInfoPrivateByID(String modelId,String userid){
		doDeleteLabelInfoByID(modelId,userid);
        g_filelistChanged=true;
	}
	/**
	 * Returns when no record matches. The database row is removed before any file is touched, so
	 * it is gone even if file deletions fail. The xml and png names come from the stored path with
	 * its extension removed by IMJFile, and each deletion is logged only when it succeeds.
	 */
	public static void doDeleteLabelInfoByID(String modelid,String userid){
		BeanModel b=IMJModelLabelDBSqlite.getModelFileInfoById(modelid,userid);
		if(b==null){
			return ;
		}
		String dbpath=b.getFilePath();
        String fn=IMJFile.getFileNameWithoutExt(dbpath);
        String xlsdfile=fn+".xlsd";
        String xmlfile=fn+".xml";
        String pngfile=fn+".png";
		Clog.v("数据库中删除了"+modelid);
        IMJModelLabelDBSqlite.DeleteLabel(modelid);

		File folder=new File(dbpath);
		if(!folder.exists()){
			if(!folder.mkdirs())
				return;
		}
		File f=new File(dbpath);
		if(f.delete())
			Clog.v("删除："+xlsdfile);
        f=new File(xmlfile);
        if(f.delete())
            Clog.v("删除："+xmlfile);
        f=new File(pngfile);
        if(f.delete())
            Clog.v("删除："+pngfile);
	}

}
