/*
 * Lists local files the user can attach to a project and runs in one of two modes chosen by the
 * "type" extra. With "doc" it scans the user's data directory for .doc, .docx and .txt files. Any
 * other value makes it read the ModelInfo table for template rows that are shared ("common") or
 * owned by the current uid. Each entry becomes a BeanPkgFile carrying the ids from the intent and
 * is shown through IMJPkgFileAddAdapter. This activity is the adapter's PkgAdapterCallback, and
 * onListNeedChanged returns RESULT_OK and closes the screen.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_pkgproject.adapter.IMJPkgFileAddAdapter;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgFile;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件添加
 */

public class IMJPkgFile_AddActivity extends IMJTitleActivity implements PkgAdapterCallback {

	private ListView lv_Files;
	private String m_pkgid;
	private String m_entityid;
	private String m_modelid;
	private String m_itemid;
	private List<BeanPkgFile> m_listFile;
	private IMJPkgFileAddAdapter adapterFiles;
	private ImageView iv_projectupfile_finish;
	private String type;
	private String inuserid;
	private String ingroupid;
	private String version;
    private ImageView iv_nofile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iv_nofile = (ImageView) findViewById(R.id.iv_show_no_projectfile);
		Intent in = getIntent();
		// Which extras are read depends on the mode; in "doc" mode the entity, model and item ids
		// stay null, and in template mode the group id and version stay null.
		type = in.getStringExtra("type");
		if ("doc".equals(type)) {
			inuserid = in.getStringExtra("userid");
			ingroupid = in.getStringExtra("groupid");
			version = in.getStringExtra("version");
			m_pkgid = in.getStringExtra("projectid");
			setTitleAndBackHome("加入说明文档");
		} else {
		m_pkgid = in.getStringExtra("pkgid");
		inuserid = in.getStringExtra("userid");
		m_entityid = in.getStringExtra("entityid");
		m_modelid = in.getStringExtra("modelid");
		m_itemid = in.getStringExtra("itemid");
		setTitleAndBackHome("选择标签模板加入");
		}
		lv_Files = (ListView) findViewById(R.id.lv_show_add_project_file);
		m_listFile = new ArrayList<BeanPkgFile>();
		// Runs after iv_nofile and m_listFile are set, because loading clears and fills the list
		// and toggles the empty-state image.
		loadLocalFileList();
		adapterFiles = new IMJPkgFileAddAdapter(m_listFile, this, this);
		lv_Files.setAdapter(adapterFiles);
	}

	/**
	 * 加载本地文件列表
	 */
	public void loadLocalFileList() {
		
		// Clearing first means a repeated load does not add duplicate entries.
		m_listFile.clear();
		if (type.equals("doc")) 
		{
			File[] files = new File(IMJConfig.getDataPath(AppIMJEditor.getInst().getUid())).listFiles();
			if (files != null) 
			{
                if (files.length > 0) 
                {
                	iv_nofile.setVisibility(View.GONE);
					for (int i = 0; i < files.length; i++) {
						String filepath = files[i].getAbsolutePath();
						// getFileName takes the text after the last '/' of the file's path.
						String filename = getFileName(files[i] + "");
						// 读取doc,docx,txt文件
						if (filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".txt")) {
							BeanPkgFile bean_file = new BeanPkgFile();
							// pkgfileType is 1 for documents here and 2 for templates below.
							bean_file.pkgfileType = 1;
							bean_file.userid = inuserid;
							bean_file.pkgid = m_pkgid;
							bean_file.versionid = version;
							bean_file.filePath = filepath;
							bean_file.fileName = filename;
							// ".doc" is always appended to the display name, so "a.txt" is shown
							// as "a.txt.doc".
							bean_file.showFileName = filename + ".doc";
							m_listFile.add(bean_file);
						}
					}
                }
			}
		} else {
			SQLiteDatabase mdb = IMJSQLite.getMDB();
			String uid = AppIMJEditor.getInst().getUid();
			String sql = "select modelId,labelname,localPath from ModelInfo";
			String[] selectionArgs = null;
			// The uid is bound as a query parameter; without a uid only the "common" rows are
			// read.
			if (!IMJString.isEmpty(uid)) {
				sql += " where userid='common' or userid=?";
				selectionArgs = new String[] { uid };
			} else {
				sql += " where userid='common'";
			}
			sql += " order by _id";
			Cursor cur = mdb.rawQuery(sql, selectionArgs);
			while (cur.moveToNext()) {
				BeanPkgFile bean_file = new BeanPkgFile();
				// Column 1 is labelname and column 2 is localPath; modelId in column 0 is selected
				// but never read.
				String modelname = cur.getString(1);
				String filepath = cur.getString(2);
				bean_file.pkgfileType = 2;
				bean_file.userid = inuserid;
				bean_file.pkgid = m_pkgid;
				bean_file.entityid = m_entityid;
				bean_file.modelid = m_modelid;
				bean_file.itemid = m_itemid;
				bean_file.filePath = filepath;
				bean_file.fileName = IMJFile.getFileName(filepath);
				bean_file.showFileName = modelname + ".xlsd";
				m_listFile.add(bean_file);

			}
			cur.close();
		}
			// The empty-state image and toast are handled here for both modes, after loading
			// finishes.
			if (m_listFile.size() == 0) {
				iv_nofile.setVisibility(View.VISIBLE);
				Toast.makeText(this, "本地暂无文件", Toast.LENGTH_SHORT).show();
			}else {iv_nofile.setVisibility(View.GONE);
			}
	}
		
	

	/**
	 * 根据完整路径来得到文件名
	 */
	public String getFileName(String pathandname) {

		// For example "/data/u/a.txt" gives "a.txt"; a path with no '/' gives null.
		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			return pathandname.substring(start + 1);
		} else {
			return null;
		}
	}

	// 重写接口方法
	@Override
	public void onListNeedChanged() {
		// Called by the adapter through PkgAdapterCallback; RESULT_OK tells the calling screen
		// that its list should be refreshed.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_imj_pkg_add_doc;
	}
}
