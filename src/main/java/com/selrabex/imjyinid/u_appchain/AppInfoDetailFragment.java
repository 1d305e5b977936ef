/*
 * Shows and edits the current app's details (id, name, description, times, item count) and moves a
 * whole app into and out of one binary file. Every button click goes through one listener. Save
 * copies the edited fields back and pushes them to the cloud. Export writes the app, the shared
 * item table and the app's local .db file into a temp file, which is then handed to the export
 * dialog. Import is started from a file dialog, but the parsing happens in onResume: it takes the
 * pending file from ImportFile and reads it on a worker thread in the same field order exportApp
 * writes. EventBus registration runs from onResume to onPause, and during that time app-change
 * events reload or redraw the panel.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.dialog.DialogEditText;
import com.selrabex.imjyinid.event.EventChangeAppchain;
import com.selrabex.imjyinid.share.DialogFileExport;
import com.selrabex.imjyinid.share.DialogFileImport;
import com.selrabex.imjyinid.share.ImportFile;
import com.selrabex.imjyinid.u_appchain.bean.AppChainGlobal;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppInfoTable;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItem;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppItemTable;
import com.selrabex.imjyinid.u_appchain.bean.BeanAppTemplate;
import com.selrabex.imjyinid.u_appchain.data.UserAppDataMngActivity;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppInfoDetailFragment extends Fragment {
    /**
     * Current app, taken from BeanAppTemplate in onCreate; it may be null, and refreshAppInfo and
     * exportApp check for that.
     */
    private BeanAppTemplate m_project;
    View rootView;
    TextView ed_projectname;
    TextView ed_projectdesp;
    String projectid;
    String groupid;
    /**
     * One listener for every clickable id wired in onCreateView, dispatched by view id.
     */
    View.OnClickListener onClicker=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    // The edited text is copied into the bean before saving, so the cloud copy
                    // gets what the fields show rather than what was loaded.
                    m_project.appname=ed_projectname.getText().toString();
                    m_project.appdesp=ed_projectdesp.getText().toString();
                    m_project.saveToCloud();
                    break;
                case R.id.btn_delete:
                    // Deletes only after the user confirms, then returns to the parent project
                    // screen.
                    if (DialogPrompt.YesNo("删除应用吗？")) {
                        BeanAppInfoTable.delItem(m_project);
                        AppBaseActivity.upProjectActivity(getActivity());
                    }
                    break;
                case R.id.btn_cancel:
                    AppBaseActivity.upProjectActivity(getActivity());
                    break;
                case R.id.toprojectdesp:
                    DialogEditText.doEdit(getActivity(), "描述", 4, ed_projectdesp);
                    break;
                case R.id.toprojectname:
                    DialogEditText.doEdit(getActivity(), "名称", ed_projectname);
                    break;
                case R.id.btn_export:
                    // The temp name ends in .dtt. On IOException (no current app, or the file
                    // cannot be created) only a toast is shown and the export dialog is not
                    // opened.
                    String tmpfile= IMJConfig.genTempFile(".dtt");
                    try {
                        exportApp(tmpfile);
                        List<String> frmFiles=new ArrayList<>();
                        frmFiles.add(tmpfile);
                        DialogFileExport dfe=new DialogFileExport();
                        dfe.show(getActivity(),frmFiles);
                    } catch (IOException e) {
                        IMJToast.show("导出到"+tmpfile+"未成功");
                    }
                    break;
                case R.id.btn_import:
                    // This only lets the user pick a file; the import itself runs in onResume once
                    // ImportFile reports a pending file.
                    DialogFileImport dfi=new DialogFileImport();
                    dfi.show(getActivity(), ImportFile.ImportFileTarget.ASAPPFILE,true);
                    break;
                case R.id.toappdbmng:
                    Intent it=new Intent();
                    it.setClass(getContext(), UserAppDataMngActivity.class);
                    // The data manager gets the app id under the "appid" extra.
                    it.putExtra("appid",m_project.appid);
                    startActivity(it);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_project= BeanAppTemplate.getCurrentProject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views must exist before refreshAppInfo runs, because it writes into rootView.
        rootView = inflater.inflate(R.layout.appchain_appinfo_detail, container, false);
        ed_projectname= rootView.findViewById(R.id.ed_projectname);
        ed_projectdesp= rootView.findViewById(R.id.ed_projectdesp);
        IMJView.setOnclicker(rootView,R.id.btn_cancel,onClicker);
        IMJView.setOnclicker(rootView,R.id.btn_save,onClicker);
        IMJView.setOnclicker(rootView,R.id.btn_delete,onClicker);
        IMJView.setOnclicker(rootView,R.id.btn_export,onClicker);
        IMJView.setOnclicker(rootView,R.id.btn_import,onClicker);
        IMJView.setOnclicker(rootView,R.id.toprojectdesp,onClicker);
        IMJView.setOnclicker(rootView,R.id.toprojectname,onClicker);
        IMJView.setOnclicker(rootView,R.id.toappdbmng,onClicker);

        refreshAppInfo();
        return rootView;
    }
    private void refreshAppInfo()
    {
        // With no app yet, it shows projectid and a "not fetched yet" notice, and the other fields
        // keep their layout defaults.
        if (this.m_project==null) {
            IMJView.setText(rootView,R.id.ed_projectid,projectid);
            IMJView.setText(rootView,R.id.ed_projectname,"数据尚未获取");
        }else{
            IMJView.setText(rootView,R.id.ed_projectid,this.m_project.appid);
            IMJView.setText(rootView,R.id.ed_projectname,this.m_project.appname);
            IMJView.setText(rootView,R.id.ed_projectdesp,this.m_project.appdesp);

            IMJView.setText(rootView,R.id.ed_updtime, IMJString.getStrmTime(this.m_project.updateTime));
            IMJView.setText(rootView,R.id.ed_createtime, IMJString.getStrmTime(this.m_project.createTime));
            IMJView.setText(rootView,R.id.ed_itemnum, String.valueOf(this.m_project.itemnum));

            // getActivity is null when the fragment is detached, and in that case the title is
            // left unchanged.
            IMJTitleActivity atvt=(IMJTitleActivity)getActivity();
            if (atvt!=null) {
                atvt.setTitle("应用:" + m_project.appname);
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();

        // The pending file is taken and the list cleared before importing, so a later resume does
        // not import the same file again.
        if (ImportFile.hasImportFile()){
            String frmfile=ImportFile.getImportFile();
            ImportFile.clearList();
            Clog.v("!!导入应用"+frmfile);
            importApp(frmfile);
        }

        // This is paired with unregister in onPause; EventBus rejects registering the same
        // subscriber twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);//订阅事件通知
    }
    @Override
    public void onPause(){
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Writes in this order: int marker 991010, appid, appname, appdesp, item count, then for each
     * item itemid, name, desp, originData, compacted others and a constant "1", then the db file
     * length as a long, its raw bytes and the UTF string "END". doImportAppInThread reads the same
     * order, so both must change together.
     */
    private void exportApp(String toFile) throws IOException {
        if (m_project==null){
            DialogPrompt.Prompt("无当前应用"+toFile);
            throw new IOException("无当前应用"+toFile);
        }
        File fout=new File(toFile);
        // createNewFile returns false if the file already exists, so an existing temp name aborts
        // the export.
        if (!fout.createNewFile()){
            DialogPrompt.Prompt("无法创建临时文件"+toFile);
            throw new IOException("无法创建临时文件"+toFile);
        }
        FileOutputStream fos=new FileOutputStream(fout);
        BufferedOutputStream bos=new BufferedOutputStream(fos);
        DataOutputStream dos=new DataOutputStream(bos);
        try {
        dos.writeInt(991010);
        writeString(dos,m_project.appid);
        writeString(dos,m_project.appname);
        writeString(dos,m_project.appdesp);
        // The exported items come from the shared BeanAppItemTable.ITEMS list as it stands; no
        // appid filter is applied here.
        List<BeanAppItem> items= BeanAppItemTable.ITEMS;

        int cnt=items.size();//导出资源数目
        dos.writeInt(cnt);
        for (BeanAppItem item:items){
            String itemothers=item.compactOthers();

            writeString(dos,item.itemid);
            writeString(dos,item.name);
            writeString(dos,item.desp);
            writeString(dos,item.originData);
            writeString(dos,itemothers);
            writeString(dos,"1");
        }
        // The db path is the data directory plus appid plus ".db", the same rule that import uses.
        String dbfile=IMJConfig.getDataPath("")+m_project.appid+".db";
        File fdb=new File(dbfile);

        // File.length returns 0 for a missing file, so a missing database is exported as length 0
        // followed by no bytes.
        long ldb=fdb.length();

        dos.writeLong(ldb);//导出数据库文件长度
        Clog.v("ldb="+ldb);
        byte[] bfdb=new byte[1024];
        // Errors while reading the database are printed and do not abort the export; the "END"
        // trailer is still written.
        try (BufferedInputStream bfi = new BufferedInputStream(new FileInputStream(fdb))) {
            int len = 0;
            while ((len = bfi.read(bfdb, 0, bfdb.length)) > 0) {
                dos.write(bfdb, 0, len);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        dos.writeUTF("END");
        } finally {
        // Closing the DataOutputStream flushes and closes the buffered and file streams beneath
        // it.
        dos.close();
        }

    }
    /**
     * Null or empty becomes a lone int 0. Otherwise an int length is written, then writeUTF's own
     * length-prefixed modified UTF-8. readString uses the int only as a presence flag; for
     * example, "ab" writes 2, then the writeUTF bytes. writeUTF throws UTFDataFormatException
     * above 65535 encoded bytes.
     */
    private void writeString(DataOutputStream dos,String str)throws IOException
    {
        if (!IMJString.isEmpty(str)) {
            dos.writeInt(str.length());
            dos.writeUTF(str);
        }else{
            dos.writeInt(0);
        }
    }
    /**
     * Zero or a negative flag returns "" without reading further, so null and "" both come back as
     * "".
     */
    private String readString(DataInputStream dis)throws IOException
    {
        int n=dis.readInt();
        if (n<=0) return "";
        return dis.readUTF();
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks, and requires the base plus a
     * separator as prefix. With base /data/a it accepts /data/a/x.db and rejects /data/ab.db and
     * /data/a/../b.db.
     */
    private static boolean isInsideDir(String base, File f) throws IOException
    {
        String b=new File(base).getCanonicalPath();
        String p=f.getCanonicalPath();
        return p.startsWith(b.endsWith(File.separator)?b:b+File.separator);
    }

    private void importApp(final String frmFile)
    {
        // The parse and the cloud saves run on a new thread; nothing joins it or waits for its
        // result.
        Thread thd=new Thread(new Runnable() {
            @Override
            public void run() {
                doImportAppInThread(frmFile);
            }
        });
        thd.start();
    }

    private void doImportAppInThread(String frmFile)
    {
        // Set once the app is added to the list, so the catch block knows whether to remove it.
        BeanAppTemplate added=null;
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(frmFile)))){
            int magic=dis.readInt();
            Clog.v("magic="+magic);
            // A wrong marker stops the import before anything is created.
            if (magic!=991010){
                DialogPrompt.Prompt("文件格式错误"+frmFile);
                return;
            }
            BeanAppTemplate app = new BeanAppTemplate();
            app.appchainid= AppChainGlobal.g_appchainid;
            app.appid=readString(dis);//应用ID
            app.appname=readString(dis);
            app.appdesp=readString(dis);
            String dataPath=IMJConfig.getDataPath("");
            // The app id from the file becomes part of the db path. An id whose path resolves
            // outside the data directory, such as one containing "..", is rejected like a bad
            // marker.
            if (!isInsideDir(dataPath,new File(dataPath+app.appid+".db"))){
                DialogPrompt.Prompt("文件格式错误"+frmFile);
                return;
            }
            BeanAppTemplate old=BeanAppInfoTable.getAppTemplateInfo(app.appid);
            // The lookup gives a placeholder (id "999999") for an id not in the list, so only the
            // same id means it is already in use. "覆盖" removes the existing app first. "新增"
            // re-ids the import as a new app with "999999". Any other answer aborts before
            // anything is saved.
            if (app.appid.equals(old.appid)){
                int ret=DialogPrompt.YesNoRetry("已有一个编号为"+app.appid+"的应用","覆盖","取消","新增");
                if (ret==DialogInterface.BUTTON_POSITIVE){
                    old.removeFromCloudSync(getContext());
                    Clog.v("已删除原应用");
                }else if (ret==DialogInterface.BUTTON_NEUTRAL){
                    app.appid="999999";
                    app.isNew=true;//新建的app
                }else  return;
            }

            // From here on, any exception makes the catch block remove this app from the in-memory
            // list.
            added=app;
            BeanAppInfoTable.addItem(app);//加入列表
            app.saveToCloudSync(getContext());//保存到云数据库

            Clog.v("已保存应用"+app.appid);

            int itemnum=dis.readInt();
            Clog.v("包含资源数"+itemnum);
            // Each item is bound to app.appid, which may have been changed to "999999" above. The
            // sixth string matches the constant "1" the export writes and is read only to stay
            // aligned.
            for (int i=0;i<itemnum;i++){
                BeanAppItem actp=new BeanAppItem();
                actp.appid=app.appid;
                actp.itemid=readString(dis);//资源ID
                actp.name=readString(dis);
                actp.desp=readString(dis);
                actp.originData=readString(dis);
                actp.others=readString(dis);
                readString(dis);

                actp.exPlainOthers();
                actp.saveToCloudSync(getContext());

                Clog.v("已保存资源:"+app.appid+"->"+actp.itemid);
            }

            // The db length precedes the raw bytes, as exportApp writes them.
            long ldb=dis.readLong();
            String dbfile=IMJConfig.getDataPath("")+app.appid+".db";

            Clog.v("ldb="+ldb+"->"+dbfile);

            File fdb=new File(dbfile);
            // Any existing db for this id is replaced. Delete or create failures are only logged,
            // and FileOutputStream still opens the path afterwards.
            if (fdb.exists()){
                if (!fdb.delete()){
                    Clog.v("数据库"+dbfile+"无法删除");
                }
            }
            if (!fdb.createNewFile()){
                Clog.v("数据库"+dbfile+"无法创建");
            }
            BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(fdb));
            try {

            byte[] buf=new byte[1024];
            // Copies exactly ldb bytes in chunks of at most 1024. read may return fewer bytes, so
            // ldb drops by len each pass; for example, 2500 is read as up to 1024, 1024, then 452.
            while(ldb>0){
                int ll=(int)Math.min(ldb,buf.length);

                int len=dis.read(buf,0,ll);
                bos.write(buf,0,len);
                ldb-=len;
            }
            // The trailer is read and logged but not compared with "END".
            String end=dis.readUTF();
            Clog.v("end="+end);
            } finally {
            bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a short file to a cloud error, ends here with a prompt naming the
            // file.
            if (added!=null) BeanAppInfoTable.delItem(added);
            DialogPrompt.Prompt("导入失败"+frmFile);
        }
    }
    /**
     * Runs on the posting thread, the EventBus default. With no project yet, it looks one up by
     * projectid in ITEM_MAP. An unloaded project is loaded from the cloud instead of being
     * redrawn; otherwise the panel is refreshed.
     */
    @Subscribe
    public void onEventAppChange(EventChangeAppchain event){
        if (event!=null) {
            Clog.v("Detail ###Change App");
            if (m_project==null){
                m_project= BeanAppInfoTable.ITEM_MAP.get(projectid);
            }
            if (m_project!=null&&!m_project.isLoaded) {
                m_project.loadFromCloud();
            }else{
                refreshAppInfo();
            }
        }
    }
}
