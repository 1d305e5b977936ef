/*
 * Keeps one sync cursor per msyncname in tblrecordsync and uses it to exchange the rows of table
 * mtblname with the server's "/syncdata" endpoint. The cursor holds a forward position (Tlast,
 * Slast), a self position (Tfirst, Sfirst) and a last-check time; load_ini reads or creates it,
 * and commit_last writes it back. Uploads send rows that are submitted but not yet synced, then
 * mark them synced. Downloads start with a query whose reply sets mnum and, for a positive count,
 * runs DnldRecords to fetch batches. AnanlysisJsonData handles each reply: it stores the records
 * and advances the cursor, so load_ini must run before any query.
 */
package com.selrabex.imjyinid.syncdata;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjdb.Cdb;
import com.selrabex.imjlib.imjdb.Csql;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJHttpSyncUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sync_BASE {
	
	protected static final IMJLog Log=IMJLog.getLog("同步");
	/**
	 * Each request sends one of these values as "r", and AnanlysisJsonData parses the reply's
	 * "code" back into one of them to choose how the reply is handled.
	 */
	public static final int ASYNC_BACK_UPLD = 0;
	public static final int ASYNC_BACK_QUERY = 1;
	public static final int ASYNC_BACK_DNLD = 2;
	public static final int ASYNC_BACK_DNLDSELF = 3;
	public static final int ASYNC_BACK_QUERYSELF = 4;
	protected AppIMJEditor m_app;
    public String msyncname;
    public SYNACTTYPE msynctype;
    public String msyncpath;
    public String msyncfile;//被关联的文件名，如path等
    public String msyncfilesfx;//被关联的文件后缀名
    
    public enum SYNACTTYPE { SYNCRECORD, SYNCFILE, SYNCOTHER }
    public String mtblname;
    /**
     * The T fields hold a record time and the S fields the uuid of the last stored record; the
     * first pair is used by self requests and the last pair by normal requests.
     */
    protected String Tfirst;
    protected String Sfirst;
    protected String Tlast;
    protected String Slast;
    protected String TlastCheck;
    /**
     * mnum is the record count from the latest query reply, and mncc counts the records stored
     * since then; their difference decides whether DnldRecords asks for another batch.
     */
    private int mnum=0;
    private int mncc=0;
    protected int nlimit=2000;

	/**
	 * Timestamps for the timing log: t_0 is the query start, t_1 the batch request, t_2 its reply,
	 * t_3 the end of parsing and t_4 the end of storing.
	 */
	private long t_0;
	private long t_1;
	private long t_2;
	private long t_3;
    private long t_4;
       
    public Sync_BASE(AppIMJEditor inst) {
		m_app = inst;
	}
    
    /**
     * Reads this name's cursor row, or inserts a new row with empty times and "0" ids and mirrors
     * those values into the fields; an exception is only logged and leaves the fields as they
     * were.
     */
    public void load_ini(){
    	try{
    	IMJSQLite Db=IMJSQLite.getInstance();
    	if(Db == null){
    		Log.v("装载"+msyncname+"失败，数据库不存在");
    		return;
    	}
    	Cursor Cr=Db.getBySql("select * from tblrecordsync where syncname="+sqlStr(msyncname));
    	if(Cr!=null&&Cr.getCount()>0){
    		Cr.moveToFirst();
    		TlastCheck=Cdb.getString(Cr, "lastcheck");
    		Tfirst=Cdb.getString(Cr, "tfirst");
    		Sfirst=Cdb.getString(Cr, "sfirst");
       		Tlast=Cdb.getString(Cr, "tlast");
    		Slast=Cdb.getString(Cr, "slast");
    	}
    	else{
    		String ins="insert into tblrecordsync values(null, "+sqlStr(msyncname)+",'','0','','0',0,'')";
    		Db.InsertData(ins, null);
    		TlastCheck="";
    		Tfirst="";
    		Sfirst="0";
    		Tlast="";
    		Slast="0";
    	}
    	if(Cr!=null) Cr.close();
    	Log.v("初始"+msyncname+"["+Tlast+"]-"+Slast);
    	}
    	catch(Exception e){
    		Log.v("初始"+msyncname+"错误"+e.getMessage());
    	}
     }
    
    /**
     * Writes all five cursor fields in one update, and does nothing if no database instance
     * exists.
     */
    public void  commit_last(){
		IMJSQLite Db=IMJSQLite.getInstance();
		if(Db==null) return;
		String upd;
		upd="update tblrecordsync set tfirst="+sqlStr(Tfirst)+",sfirst="+sqlStr(Sfirst)+",tlast="+sqlStr(Tlast)+",";
		upd+="slast="+sqlStr(Slast)+","+"lastcheck="+sqlStr(TlastCheck)+" where syncname="+sqlStr(msyncname);
		Db.UpdateData(upd);
    }

    /**
     * DatabaseUtils.sqlEscapeString quotes the text and doubles inner quotes, so a'b becomes
     * 'a''b'. String.valueOf turns null into the text "null" first, so a null field is stored as
     * that text and not as SQL NULL.
     */
    private static String sqlStr(String s){
    	return DatabaseUtils.sqlEscapeString(String.valueOf(s));
    }
    
    /**
     * With the cursor reset, the next download starts from the beginning.
     */
    public void clear(){
    	Log.v("清除"+msyncname+"的 历史 记录 ");
		TlastCheck="";
        Tfirst="";
        Tlast="";
        Sfirst="0";
        Slast="0";
        commit_last();
        }
    
    /**
     * AnanlysisJsonData calls this for every non-empty reply that parses as JSON, so it records
     * the time of the last server answer.
     */
    public void setlastChecktime(){
    	TlastCheck=IMJString.getLongTime();
    	Log.v("SET LAST = "+TlastCheck);
    	commit_last();
    }
    public String getlastChecktime(){
    	return TlastCheck;
    }
    public void clearlastChecktime(){
    	TlastCheck="";
    	commit_last();
    }
    public String getlastsync(){
    	return Tlast;
    }

    public void SyncPrepare(){}
    
    /**
     * Deletes every local row of the table, then Reset clears the cursor and reloads it from the
     * stored row.
     */
    public void Rebuild(){
    	IMJSQLite Db=IMJSQLite.getInstance(); 
    	Db.getDB().execSQL("delete from "+mtblname);
    	Reset();
	}
    
    public void Reset(){
    	clear();
    	load_ini();
	}

    /**
     * Picks at most 400 rows that are submitted but not synced, oldest __updtime first. The record
     * type sends them in one request, and the file type posts one file per row.
     */
    public void UpldData() {
    	IMJSQLite Db=IMJSQLite.getInstance();
    	Cursor Cr=Db.getBySql("select * from "+mtblname+" where __submit = '1' and __sync <> '1' order by __updtime limit 400");
    	if(Cr==null) return;
    	int n=Cr.getCount();
    	if(n<1){
    		Cr.close();
    		return;
    		}
    	switch(msynctype){
    	case SYNCRECORD:
	    	doUpldDataRecord(Db, Cr, n);
	    	break;
	    case SYNCFILE:
	    	doUpldFiles(Db, Cr, n);
	    	Cr.close();
	    	break;
	    default:Cr.close();break;
    	}   	
    }
    
    /**
     * Each post is asynchronous, so this loop ends before any response arrives. A row is marked
     * __sync='1' only when its response succeeds; otherwise it stays selectable by the next
     * UpldData.
     */
    private void doUpldFiles(IMJSQLite Db, Cursor Cr, int n) {
    	while(Cr.moveToNext()){
    		final String uuid=Cdb.getString(Cr,"uuid");
    		String path=Cdb.getString(Cr,"path");
    		String fname=Cdb.getString(Cr,"fname");
    		String u=AppIMJEditor.getInst().getEncryptUserId();
    		IMJHttpArgs params = new IMJHttpArgs();
    		params.put("modelid",uuid);
    		params.put("labelname",fname);
    		params.put("userid",u);
    		params.put("spotid",Ctm.getIccid());
    		File file=new File(path);
    		String unam=fname;
    		try{
    			// The upload name is user|uuid|URL-encoded fname; if encoding throws, the plain
    			// fname is kept.
    			unam=u+"|"+uuid+"|"+URLEncoder.encode(fname,"UTF-8");
    		}catch(Exception e){}
    		AsyncHttpUtil.requestByPostFile(AppIMJEditor.getInst(), IMJConfig.urlfileup,
    				file, unam, params, new AsyncHttpCallback(){  
                @Override  
                public void onResponse(final String result){   
                	// "-3" is the value left when the response is not valid JSON. "-2" is ignored
                	// without logging, the listed codes are logged as failures, and any other
                	// fileId counts as success.
                	String fid="-3";
            		try{
            		  JSONObject jj = new JSONObject(result);
            		  fid=jj.getString("fileId");
                    } catch (JSONException e) {
                    	Log.v("上传应答错误："+e.getMessage());
                    }  
                	switch(fid){
					case "-2":
						break;
					case "-1":
					case "-3":
					case "-4":
					case "-5":
					case "-6":		
						Log.v("上传文件：--> 失败"+fid+","+result);
						break;
				    default:	
				    	Log.v("上传成功");
				    	IMJSQLite.getInstance().UpdateData("update "+mtblname+" set __sync='1' where uuid="+sqlStr(uuid));
				    }	
                	}
				});    }}
    
    /**
     * Converts the whole cursor to a JSON array and wraps it as {n, num, vs} in parameter "j". The
     * reply is handled synchronously through the ASYNC_BACK_UPLD branch.
     */
    private void doUpldDataRecord(IMJSQLite Db, Cursor Cr, int n) {
		JSONArray jlist = Cdb.CrtoJson(Cr,new ArrayList<String>());
		JSONObject json = new JSONObject();
		IMJHttpArgs params = new IMJHttpArgs();
		try {
            json.put("n", mtblname);
            json.put("num", n);
            json.put("vs", jlist);
            params.put("a","upld");
            params.put("n",mtblname);
            params.put("u",AppIMJEditor.getInst().getEncryptUserId());
            params.put("c",Ctm.getIccid());
            params.put("j",json.toString());
            params.put("r",Sync_BASE.ASYNC_BACK_UPLD);
        } catch (Exception e) {
        }
		Cr.close();
		Db.close();
        String result=new IMJHttpSyncUtil().doRequest(m_app, "/syncdata", params);
		AnanlysisJsonData(result);
        Log.v("上传"+mtblname+",记录数="+n);
	}

   	
    /**
     * Asks how many records follow (Tlast, Slast). When the count is positive, AnanlysisJsonData
     * calls DnldRecords, so this returns only after every batch has been fetched.
     */
    public void DnldQuery(){
    	t_0=System.currentTimeMillis();
    	IMJHttpArgs params=new IMJHttpArgs();
        params.put("a","query");
        params.put("n",mtblname);
        params.put("u",m_app.getEncryptUserId());
        params.put("i",Ctm.getIccid());
        params.put("t",Tlast);
        params.put("s",Slast);
        params.put("r",Sync_BASE.ASYNC_BACK_QUERY);
		String result=new IMJHttpSyncUtil().doRequest(m_app, "/syncdata", params);
		AnanlysisJsonData(result);
    }
    
    /**
     * An empty Tfirst is replaced by "1999999999" before the request. Tfirst "0" is set when a
     * self download reply holds no records, and then no request is made until the cursor is
     * cleared.
     */
    public void DnldQuerySelf(){	
    	if(IMJString.isEmpty(Tfirst)) Tfirst="1999999999";
		if(Tfirst.equals("0")) return;
    	IMJHttpArgs params2=new IMJHttpArgs();
        params2.put("a","query");
        params2.put("n",mtblname);
        params2.put("u",m_app.getEncryptUserId());
        params2.put("i",Ctm.getIccid());
        params2.put("self","1");
        params2.put("r",Sync_BASE.ASYNC_BACK_QUERYSELF);
		params2.put("t",Tfirst);
        params2.put("s",Sfirst);
		String result=new IMJHttpSyncUtil().doRequest(m_app, "/syncdata", params2);
		AnanlysisJsonData(result);
    	}
    
    /**
     * Each pass sends the cursor for the chosen direction, which AnanlysisJsonData has advanced
     * after the previous batch. The loop stops when that method returns false or when
     * bSyncServiceHalt is set.
     */
    public void DnldRecords(String tbl,boolean rself){
    	mtblname=tbl;
        	do{
    	 t_1=System.currentTimeMillis();
	     IMJHttpArgs params=new IMJHttpArgs();
	     params.put("a","dnld");
         params.put("n",mtblname);
         params.put("u",m_app.getEncryptUserId());
         params.put("i",Ctm.getIccid());
         params.put("r",Sync_BASE.ASYNC_BACK_DNLD);
         params.put("t",rself?Tfirst:Tlast);
         params.put("s",rself?Sfirst:Slast);
         params.put("limit",nlimit);
         if(rself) params.put("self","1");
         String result=new IMJHttpSyncUtil().doRequest(m_app, "/syncdata", params);
         t_2=System.currentTimeMillis();
         if(!AnanlysisJsonData(result)) break;
         if(ThreadSyncData.bSyncServiceHalt) break;
       }while(true);
        }
    
    /**
     * Returns true only from the download branch while records are still outstanding. An empty
     * reply returns false before the check time is set.
     */
    public boolean AnanlysisJsonData(String jsonData){
    	int les=jsonData.length();
		try{
			if("".equals(jsonData)) return false; 
			JSONObject jobj = new JSONObject(jsonData);
			setlastChecktime();
            String state = jobj.getString("code");
            // A missing or "FAIL" code logs the server's msg, saves the cursor and stops the
            // caller's loop.
            if (IMJString.isNullOrEmpty(state) || "FAIL".equals(state)) {
            	String msg="未知原因";
            	if(!jobj.isNull("msg")) msg=jobj.getString("msg");
        		Log.v(msyncname+"结果:["+state+"],原因:"+msg);
				commit_last();
				return false;
            }
            String uuid="";
            int st = IMJString.parseStringToInt(state);
            switch(st){
            case ASYNC_BACK_DNLD:
            case ASYNC_BACK_DNLDSELF:
            	int bbnum=jobj.getInt("num");
            	// For a self download, an empty batch sets Tfirst to "0", which DnldQuerySelf
            	// treats as finished.
            	if(bbnum<=0) { if(st==ASYNC_BACK_DNLDSELF) Tfirst="0";break;}
            	// "zip" is compressed text that IMJString.gunzip turns into a JSON array. Each
            	// element holds n (table), i (id), t (time) and v (column values).
            	String zip=jobj.getString("zip");
            	String depzip=IMJString.gunzip(zip);
            	JSONArray jlist=new JSONArray(depzip);
            	boolean bcomm=false;    	
            	t_3=System.currentTimeMillis();
            	IMJSQLite Db=IMJSQLite.getInstance();
            	// All replaces in a batch share one transaction. Per-record errors are caught
            	// inside the loop, so the transaction is still marked successful.
            	Db.getDB().beginTransaction();
            	try{
            for(int i=0; i < jlist.length(); i++) {  	
                JSONObject subObj = (JSONObject) jlist.get(i);
                String tn=subObj.getString("n");
                uuid=subObj.getString("i");
                String time=subObj.getString("t");
                JSONObject values=subObj.getJSONObject("v");
                String sysn=uuid;
                 Csql csql = new Csql();
                 csql.settbl(tn);
                 csql.addfv("uuid",uuid);
                 Iterator<String> it = values.keys();
                 while (it.hasNext()) {
                	 	String key = it.next().toString();
            	 		String val=values.getString(key);
            	 		// An "ID" key is skipped so the local id column is not taken from the
            	 		// server. A "uuid" value becomes the cursor id, and the msyncfile column
            	 		// becomes the name passed to DnldFile.
            	 		if(key.equalsIgnoreCase("ID")) continue;
             	 		csql.addfv(key,val);
            	 		if(key.equals("uuid")) sysn=val;
            	 		if(key.equals(msyncfile)) uuid=val;
                	 }
                 // a failing record is logged and the remaining records are still stored
                 try{
                 String ins=csql.getReplaceSql();  
                 if (!Db.InsertData(ins, null))  {
                	 Log.v("错误"+Db.getmsg());
                 	}
                 // The cursor advances even when InsertData returns false, so that record is not
                 // requested again. For example, a record with t="T5" and uuid "u5" makes the next
                 // normal request start from T5/u5.
                 if(st==ASYNC_BACK_DNLD){
                 	Tlast=time;
                 	Slast=sysn;
                 }
                 else{
                	 Tfirst=time;
                	 Sfirst=sysn;
                 }
                 try{
                 mncc++;
                 if(!IMJString.isEmpty(msyncpath)){
                	 DnldFile(msyncpath,uuid);
                 }
                 }finally{
                 // bcomm stays false only if no record got this far; then the break skips the
                 // timing log, and the cursor is saved at the end of the method.
                 bcomm=true;
                 }
                 }catch(Exception e){
                	 Log.v(msyncname+"失败uuid="+time+e.getMessage());
                 }
            }}catch(Exception e){}
         	Db.getDB().setTransactionSuccessful();
            Db.getDB().endTransaction();
            t_4=System.currentTimeMillis();
            if(!bcomm) break;
            Log.v("接收"+les+"字节,耗时："+"查询"+(t_1-t_0)+"ms,下载"+(t_2-t_1)+"ms,分析"+(t_3-t_2)+"ms,入库"+(t_4-t_3)+"ms");
            commit_last();
            // With mnum=5000 and 2000-record batches, mncc is 2000 and then 4000 with records
            // outstanding, so the method returns true; once mncc reaches 5000 it returns false.
            if(mnum-mncc>0){
            	Log.v(msyncname+"已收"+mncc+"条, 仍有"+(mnum-mncc)+"条:"+Tlast+"/"+Slast);
            	return true;
               	}
             Log.v(msyncname+"总收"+mncc+"条, 完成");
            return false;
            
            case ASYNC_BACK_QUERY:
            case ASYNC_BACK_QUERYSELF:
            // A new query resets both counters, so progress is measured against this query's count
            // only.
            mnum=Integer.parseInt(jobj.get("num").toString());
        	mncc=0;
            if(mnum<=0) break;
            Log.v(msyncname+"需更新"+mnum+"条,起址["+Tlast+"]-"+Slast);
            if(!ThreadSyncData.bSyncServiceHalt){
            if(st==ASYNC_BACK_QUERY) DnldRecords(mtblname,false);
            else DnldRecords(mtblname,true);
            }
            break;
            case ASYNC_BACK_UPLD:
            // Each element maps a local uuid to the server's nuuid. The first element with r other
            // than "1" stops the loop, and the rows after it stay unsynced.
            JSONArray jdata=jobj.getJSONArray("data");
            for(int k=0; k < jdata.length(); k++) {
            	JSONObject subObj = (JSONObject) jdata.get(k);
            	uuid=subObj.getString("uuid");
            	String nuuid=subObj.getString("nuuid");
            	String ret=subObj.getString("r");
            	String rmsg=subObj.getString("msg");
            	if(!"1".equals(ret)){
            		Log.v(msyncname+"提交失败:uuid="+uuid+rmsg);
            		break;
            	}
            	IMJSQLite sdb=IMJSQLite.getInstance();
            	// Types other than SYNCRECORD also need UpldFile to succeed; the file name comes
            	// from the row's msyncfile column, or the uuid when that column is unset or the
            	// row is not found.
            	if(msynctype!=SYNACTTYPE.SYNCRECORD){
            		String fname;
            		Cursor Ci=null;
            		if(!IMJString.isEmpty(msyncfile)
            				&& (Ci=sdb.getByItem(mtblname,"uuid",uuid,null))!=null
            				&& Ci.moveToFirst()){
            			fname=Cdb.getString(Ci,msyncfile);
            		}
            		else{
            			fname=uuid;
            		}
            		if(Ci!=null) Ci.close();
            		if(!UpldFile(msyncpath,fname)){
            			Log.v(msyncname+"文件上传失败:uuid="+uuid+fname);
            			break;
            		}
            	}
            	// Marks the row synced and replaces its uuid with the server-issued one.
            	if(!sdb.UpdateData("update "+mtblname+" set __sync='1',uuid="+sqlStr(nuuid)+" where uuid="+sqlStr(uuid))){
            		Log.v("记录"+mtblname+"["+uuid+"]设置未成功");
            	}
            }
            break;
            }

		}catch(Exception e){
			Log.v(msyncname+"意外"+e.getMessage()+"\r\n"+jsonData);
			}
		// Reached after a break or an exception, so the cursor is saved on those paths as well.
		commit_last();
		return false;
		}

    public void SyncFinish(){
    }
	
	/**
	 * Returns true without transferring anything, so the file steps in AnanlysisJsonData never
	 * stop processing.
	 */
	private boolean UpldFile(String msyncpath2, String uuid) {
		return true;
	}

	/**
	 * Likewise returns true without downloading, and its result is not checked by the caller.
	 */
	private boolean DnldFile(String msyncpath, String fname) {
		return true;
	}
    

    }
