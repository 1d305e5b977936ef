/*
 * Lists the rows of the ModelInfo table in a dialog and hands the chosen model id back through an
 * OnDialogReturn listener, then dismisses. onCreate inflates the layout and then calls initview,
 * which fills fileNameList from the database before it builds the adapter on that same list. The
 * window is then sized to a share of the screen. A result can arrive in two ways: a row tap on the
 * ListView, or a Message sent to m_handler, which is handed to the adapter. The goback button
 * hides the dialog without reporting anything.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.dialog.OnDialogReturn;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.personal.file.ListView_ModelSelect_Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogSelectModel extends Dialog {
	private static final String TABLE_NAME= "ModelInfo";
    private Activity m_context;
    private SQLiteDatabase mdb;
    
    public List<BeanModel> fileNameList;
    public ListView lv_myfiles;
    public ImageView iv_show_no_file;
    public String m_userid;
    public String curUserLabelPath;
    public ListView_ModelSelect_Adapter adapterLocalFile;
    private OnDialogReturn mDialogReturn;
    /**
     * A value of 1 limits the query to modelId values with the fixed prefix; any other value reads
     * every row.
     */
    private int m_type=0;    
    
    public DialogSelectModel(Activity context, int type, OnDialogReturn listener) {
    	super(context,R.style.RoundCornerDialog);
        this.m_context = context;
        m_type = type;
        mDialogReturn=listener;
    }
    
    
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread sends the
     * message. The message's obj is cast to String, so any other non-null type throws
     * ClassCastException. With no listener set, the dialog stays open.
     */
    Handler m_handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg)
        {
        	if (mDialogReturn!=null){
        		mDialogReturn.onPositiveReturn((String)msg.obj);
				dismiss();
        	}                
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_model);
        initview();
        IMJView.setOnclicker(this,R.id.goback, onClicker);
        
        this.setCanceledOnTouchOutside(true);
        final Window window = this.getWindow();
        if (null != window) {
            Display display = m_context.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The sizes are truncated to int. For example, a 1080×1920 display gives a 972×1536
            // window.
            lp.width = (int) (screenSize.x * 0.9);
            lp.height = (int) (screenSize.y * 0.8);
            window.setAttributes(lp);
        }
    }
    
    public void initview() {
    	// The cast requires the running Application to be an AppIMJEditor, or it throws
    	// ClassCastException.
    	AppIMJEditor ed = (AppIMJEditor)IMJApplication.getApplication();
        m_userid = ed.getEncryptUserId();
    	curUserLabelPath = IMJConfig.getLabelPath(ed.getUid());
    	iv_show_no_file = (ImageView) findViewById(R.id.iv_show_no_file);
        lv_myfiles = (ListView) findViewById(R.id.lv_myfiles);
        
        // mdb must be assigned before getUserFileList, because that method queries through it.
        mdb = IMJSQLite.getMDB();
        fileNameList = new ArrayList<BeanModel>();
        
		// The list is filled before the adapter is created, so the adapter's first layout already
		// shows every row.
		getUserFileList();
		
		adapterLocalFile = new ListView_ModelSelect_Adapter(m_context, fileNameList, m_handler);
		adapterLocalFile.noedit=true;;
		lv_myfiles.setAdapter(adapterLocalFile);

		lv_myfiles.setDividerHeight(30);
        lv_myfiles.setDivider(new ColorDrawable(Color.RED));
        // position indexes fileNameList directly, which holds because the adapter was built on
        // that same list. Nothing is returned and the dialog stays open when there is no listener.
        lv_myfiles.setOnItemClickListener((parent, view, position, id) -> {
            BeanModel bean = fileNameList.get(position);
            if (mDialogReturn!=null){
                mDialogReturn.onPositiveReturn(bean.getModelId());
                dismiss();
            }
        });
    }

    private View.OnClickListener onClicker = view -> {
        // hide() keeps the dialog object and its list intact, and the listener is not called.
        if (view.getId() == R.id.goback) {
            this.hide();
        }
    };
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                adapterLocalFile.notifyDataSetChanged();
            }
        }
    };

    /**
     * Rebuilds fileNameList from scratch, one BeanModel per row, in the order the database returns
     * them because no orderBy is given. An empty whereClause makes query() read the whole table.
     */
    private void getUserFileList() {
    	fileNameList.clear();
		Map<String,Integer> hashmap = new HashMap<String, Integer>();
		String whereClause = "";
		if(m_type==1){//只取以aaaa开头的编码
			whereClause = "modelId"+" like '"+"aaaa"+"%'"; 
		}
		Cursor csr = mdb.query(TABLE_NAME, new String []{"modelId","labelname", "localMD5", "localPath", "createdate" }, whereClause, null, null, null, null );
		int localNum = 0;
		for(;csr.moveToNext(); ){
			// Column 3 (localPath) serves both as the bean's file path and as the source for its
			// preview image.
			String LabelImage = csr.getString(3);
			BeanModel bean = new BeanModel();
			bean.setmodelId(csr.getString(0));
			bean.setLabelName(csr.getString(1));
			bean.setLocalMd5(csr.getString(2));
			bean.setFilePath(csr.getString(3));
			long time = csr.getLong(4);
			// createdate is read as a long and turned into display text by
			// IMJString.getNormalTime. Cloud time is left empty.
			bean.setFileTime(IMJString.getNormalTime(time));
			bean.setCloudTime("");
			bean.setFlag(1);
			fileNameList.add(bean);
			// The image is set after add(), which still works because the list holds this same
			// bean object.
			bean.setLabelimg(LabelXml.loadPngFromPath(LabelImage));
			hashmap.put(bean.getModelId(), localNum);
			localNum++;
		}
		csr.close();
		
		Clog.v("本地文件数："+localNum);

	}

    /**
     * Returns the part after the last '/', with its extension, or null when there is no '/' or no
     * '.'. For example, "/a/b/label.png" gives start 4 and end 10, so substring(5,10) is "label"
     * and the result is "label.png". The last '.' must come after the last '/', or substring
     * throws.
     */
    public String getFileName(String path) {
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        
        if (start != -1 && end != -1) {
        	String newname = null;
        	newname = path.substring(start + 1, end);
            newname += path.substring(end);
            return newname;
        } else {
            return null;
        }
    }

}
