/*
 * Shows label template files stored on the device in two tabs: a shared list kept under a common
 * zone id and a private list kept under the logged-in user's id. It keeps the private list in step
 * with a server. loadLocalFile fills either list from the ModelInfo SQLite table. For the private
 * list, loadPersonFileFromCloud then fetches the server list and flags each entry through mapidx,
 * and SyncUpDown uploads or downloads as the flags require. Network callbacks and worker threads
 * hand UI work back to m_handler on the main looper. The counters numLocal, numCloud, numSync,
 * numDelete and numTotal are shared fields written both by showCurStatus and by the upload and
 * download callbacks.
 */
package com.selrabex.imjyinid.personal.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hzc.widget.picker.file.FilePicker;
import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJMD5;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjdb.IMJSQLite;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.event.EventFileImport;
import com.selrabex.imjyinid.event.EventLabelModelsChanged;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJAsyncHttpClient;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.personal.login.LoginRegisterActivity;
import com.selrabex.imjyinid.setting.CustomDialog;
import com.selrabex.imjyinid.share.DialogFileImport;
import com.selrabex.imjyinid.share.ImportFile;
import com.selrabex.imjyinid.share.ShareUtil;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.selrabex.imjyinid.widget.ScaleTransitionPagerTitleView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that every toolbar view registered with IMJView.setOnclicker in
 * onCreate reaches the single onClick switch. The switch picks its target list from m_page.
 */
public class IMJLocalFileActivity extends IMJTitleActivity implements View.OnClickListener {

    /**
     * Built by creatSwipeMenu. It must be set before setMenuCreator is called in onCreate, or the
     * swipe rows would get no menu.
     */
    public SwipeMenuCreator creator;
    /**
     * Private entries, first in ModelInfo _id order so that positions match the indices stored in
     * mapidx. Entries that exist only on the server are appended after those rows by
     * loadPersonFileFromCloud, and downloaded files by dnldLabelFile.
     */
    public List<BeanModel> listPerson;
    /**
     * Common-zone entries, rebuilt by loadLocalFile(true, ...) and shortened in place by
     * doDeleteLabel on the common page.
     */
    public List<BeanModel> listCommon;
    /**
     * One adapter serves both tabs. showCommonFile and showPersonFile swap its backing list with
     * setFileList instead of creating a new adapter.
     */
    public ListView_LocalFile_Adapter adapterFile;
    public ImageView iv_all;
    private TextView tv_sync;
    public TextView tv_all;
    public Button btn_sync;
    public SwipeMenuListView lv_myfiles_swipe;
    /**
     * Starts as UNDEFINE so that the first showCommonFile or showPersonFile call is not skipped by
     * their "already on this page" check. Its ordinal is saved in onStop and read back through
     * AREAPAGE.values() in onStart, so the saved integer depends on the enum's declaration order.
     */
    private AREAPAGE m_page = AREAPAGE.UNDEFINE;
    /**
     * What-codes switched on by m_handler. They must stay distinct from one another and from
     * IMJLibConfig.MSG_SELECTCHANGE, which the same switch also handles.
     */
    private static final int MSG_SHOWMSG = 1;
    private static final int MSG_REFRESH_ITEM = 2;

    /**
     * 在“公共”界面时刷新“私有”界面
     */
    private static final int MSG_COMMON_NEEDRELOAD = 77;
    private static final int MSG_COMMONREFRESH = 78;
    private static final int MSG_PERSONREFRESH = 79;
    private static final int MSG_TODELETE = 81;
    private static final int MSG_PERSONLOCALLOADED = 91;
    private static final int MSG_PERSONCOULDLOADED = 92;
    private static final int MSG_PERSON_NEEDRELOAD = 99;
    /**
     * Table queried and deleted from through mdb in this class. installCommonLabels writes the
     * same table name as a literal inside its SQL.
     */
    private static final String TABLE_NAME = "ModelInfo";
    /**
     * Status-bar counters. showCurStatus recomputes numTotal, numLocal and numSync from the
     * visible list. numCloud and numDelete are set only by the last cloud check and by
     * setUpldSuccess, so they can trail the list between checks.
     */
    private int numLocal;
    private int numCloud;
    private int numDelete;
    private int numTotal;
    private int numSync;
    /**
     * Local user id, used as the ModelInfo userid column and for the private label folder.
     */
    private String m_userid;
    /**
     * Encrypted id sent as userId in every server request made here.
     */
    private String m_Encryptuserid;
    private TextView tvMsg;
    private LinearLayout ll_cloud;
    private TextView tv_total;
    private TextView tv_local;
    private TextView tv_cloud;
    private TextView tv_delete;
    private TextView tv_select;
    private ImageView iv_show_no_file;
    /**
     * Select-all toggle state flipped by ll_all. It is not reset when the tab changes.
     */
    private boolean bAll;

    private String m_type;
    /**
     * Download target for dnldLabelFile and the folder emptied by ClearLocalLabels.
     */
    private String privatePath;
    private boolean m_islogin;
    /**
     * Taken from IMJSQLite.getMDB in onCreate. When it is null, onStart, loadLocalFile,
     * ClearLocalLabels and RemoveLocalLabel all return before touching the database.
     */
    private SQLiteDatabase mdb;

    /**
     * False until onStart completes one load. Later starts skip reloading unless an import is
     * pending or IMJModelLabelDBExt.g_filelistChanged is set.
     */
    private boolean hasStart;
    /**
     * Set by the delete, import, reorder and clear actions, even when their dialog is cancelled.
     * onStop then posts EventLabelModelsChanged.
     */
    private boolean m_hasChanged;
    /**
     * Filled either by the iv_delete button or by confirmDelete from the swipe menu, then consumed
     * by doDeleteLabel.
     */
    List<BeanModel> m_deletedModels = new ArrayList<>();
    /**
     * m_DeletedCloud counts every server delete response, success or failure. The failure path
     * reloads the private list only once this count reaches m_shouldDeleteCloud, which
     * doDeleteLabel resets to 0.
     */
    int m_shouldDeleteCloud = 0;
    int m_DeletedCloud = 0;
    /**
     * 存储云端模型文件在本地附表的 INDEX ，主键
     */
    Map<String, Integer> mapidx = new HashMap<>();

    /**
     * Index 0 is the common tab and index 1 the private tab. The tab click handler and the
     * setTabIndex calls rely on this order.
     */
    private String[] tabTitle;
    MagicIndicator magicIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Titles must exist before initTab, because the navigator adapter reads tabTitle.length
        // and tabTitle[index].
        tabTitle = new String[] {getString(R.string.common), getString(R.string.t_private)};
        // Registration lasts until onDestroy and lets onEventFileImport receive EventFileImport
        // posts.
        EventBus.getDefault().register(this);
        m_Encryptuserid = AppIMJEditor.getInst().getEncryptUserId(); // 云端上的ID
        m_userid = AppIMJEditor.getInst().getUid();
        m_islogin = AppIMJEditor.getInst().isLogin();
        privatePath = IMJConfig.getLabelPath(m_userid);

        // Logged-out users get no iv_person shortcut. The private tab itself still exists and
        // sends them to the login screen instead.
        if (!AppIMJEditor.getInst().isLogin()) {
            IMJView.setVisibility(this, R.id.iv_person, View.GONE);
        }

        bAll = false;
        this.iv_all = findViewById(R.id.iv_all);
        this.tv_all = findViewById(R.id.tv_all);

        this.iv_show_no_file = (ImageView) findViewById(R.id.iv_show_no_file);
        this.tv_total = findViewById(R.id.tv_total);
        this.tv_local = findViewById(R.id.tv_local);
        this.tv_cloud = findViewById(R.id.tv_cloud);
        this.tv_sync = findViewById(R.id.tv_sync);
        this.tv_delete = findViewById(R.id.tv_delete);
        this.tv_select = findViewById(R.id.tv_select);
        this.ll_cloud = findViewById(R.id.ll_cloud);
        this.tvMsg = findViewById(R.id.tvMsg);

        IMJView.setOnclicker(this, R.id.ll_all, this);
        btn_sync = (Button) findViewById(R.id.btn_sync);
        IMJView.setOnclicker(this, R.id.btn_sync, this);
        IMJView.setOnclicker(this, R.id.btn_localclear, this);
        IMJView.setOnclicker(this, R.id.btn_cloudclear, this);

        IMJView.setOnclicker(this, R.id.iv_delete, this);
        IMJView.setOnclicker(this, R.id.iv_import, this);
        IMJView.setOnclicker(this, R.id.iv_share, this);
        IMJView.setOnclicker(this, R.id.iv_love, this);
        IMJView.setOnclicker(this, R.id.btn_reorder, this);
        IMJView.setOnclicker(this, R.id.ivBack, this);

        listPerson = new ArrayList<BeanModel>();
        listCommon = new ArrayList<>();
        // m_page is still UNDEFINE here, so the adapter starts on listCommon until a show method
        // swaps in the other list.
        adapterFile = new ListView_LocalFile_Adapter(this, m_page == AREAPAGE.PRIVATE ? listPerson : listCommon, m_handler);
        lv_myfiles_swipe = findViewById(R.id.lv_myfiles_swipe);
        // Swipe menu and item listeners are attached only when the layout contains the swipe list.
        if (lv_myfiles_swipe != null) {
            lv_myfiles_swipe.setAdapter(adapterFile);

            creatSwipeMenu();
            lv_myfiles_swipe.setMenuCreator(creator);
            onSwipeMenuClicker(lv_myfiles_swipe);
        }

        setTitleAndBackHome("");
        // The database is fetched after the views are set up but before onStart, which is the
        // first method that queries it.
        mdb = IMJSQLite.getMDB();

        initTab();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the two-tab indicator. Each title view handles its own click, so no ViewPager is
     * involved, and page changes go through showCommonFile or showPersonFile.
     */
    private void initTab() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        // When the package name contains "suda", the tab bar and the favourite button are hidden.
        // The navigator is still built below, so setTabIndex calls keep working.
        if (getPackageName().contains("suda")) {
            magicIndicator.setVisibility(View.GONE);
            findViewById(R.id.iv_love).setVisibility(View.GONE);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitle.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabTitle[index]);
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setNormalColor(IMJLocalFileActivity.this.getColor(R.color.text_color_secondary));
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                // Index 0 always switches to the common list. Index 1 switches only when logged
                // in; otherwise the login screen is opened and m_page stays as it was.
                simplePagerTitleView.setOnClickListener(v -> {
                    if (index == 0) {
                        showCommonFile(false); // 显示“公共”选项
                    } else {
                        if (AppIMJEditor.getInst().isLogin()) {
                            showPersonFile(false); // 显示“私有”选项
                        } else {
                            Intent intent = new Intent(IMJLocalFileActivity.this, LoginRegisterActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(IMJLocalFileActivity.this, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setColors(Color.parseColor("#000000"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    /**
     * Replays the callbacks a pager would send for a completed jump to idx, so the indicator line
     * and title colours move to idx with no pager attached. The zero offset leaves the line
     * resting exactly on that tab.
     */
    private void setTabIndex(MagicIndicator magicIndicator, int idx) {
        // 2：拖动中，0：空闲
        magicIndicator.onPageScrollStateChanged(2);
        magicIndicator.onPageSelected(idx);
        magicIndicator.onPageScrolled(idx, 0, 0);
        magicIndicator.onPageScrollStateChanged(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mdb == null) return;

        IMJIni ini = IMJIni.getInstance();
        // Installing common labels is a one-time step guarded by the ini flag. The flag is set
        // only when installCommonLabels returns true, so an unwritable folder or a missing
        // database makes the install run again at the next start.
        if (!ini.getBool("FILE_COMMON_CHANGED", false)) {
            if (IMJLocalFileActivity.installCommonLabels()) {
                ini.setBool("FILE_COMMON_CHANGED", true).commit();
            }
        }

        // 有导入文件
        if (ImportFile.hasImportFile()) {
            // Imported files go to the user's private zone when logged in, otherwise to the common
            // zone. The list is cleared afterwards so the same files are not imported again at the
            // next start.
            List<String> flist = ImportFile.getFileList();
            for (String file : flist) {
                String uid = m_islogin ? m_userid : IMJConfig.zone;
                importFile(uid, file);
            }

            ImportFile.clearList();
            // Only the list matching the import target is reloaded and shown. The other list keeps
            // whatever it held before.
            if (m_islogin) {
                // 如果已登录
                loadPersonFile(true);
            } else {
                // 如果未登录
                loadCommonFile(true);
            }
        } else if (!hasStart || IMJModelLabelDBExt.g_filelistChanged) {
            // The saved page decides which list is shown; both lists are loaded. For example, a
            // saved ordinal of 1 while logged out gives isPerson false, so the common list is
            // shown and the private list is loaded silently. A silent private load sends no
            // MSG_PERSONLOCALLOADED, so no cloud check runs.
            IMJIni iniConfig = IMJIni.getInstance();
            int iPage = iniConfig.getInt("IMJFILE_CURRENTPAGE", 0);
            AREAPAGE sPage = AREAPAGE.values()[iPage];
            m_type = iniConfig.getString("IMJFILE_CURRENTTYPE", "");
            boolean isPerson = sPage == AREAPAGE.PRIVATE && AppIMJEditor.getInst().isLogin(); // 判断当前是“公共”还是“私有”
            loadCommonFile(!isPerson);
            loadPersonFile(isPerson);
        } else {
            // Nothing changed since the last start, so the lists are left as they are and hasStart
            // is not touched.
            return;
        }
        hasStart = true;
    }

    @Override
    public void onStop() {
        // Saves the page ordinal and the type so that the next onStart can restore the same tab.
        IMJIni.getInstance().setInt("IMJFILE_CURRENTPAGE", m_page.ordinal())
                .setStr("IMJFILE_CURRENTTYPE", m_type).commit();
        if (m_hasChanged) EventBus.getDefault().post(new EventLabelModelsChanged("本地文件"));
        super.onStop();
    }

    /**
     * 外部导入标签的入口函数
     */
    private void importFile(String uid, String path) {
        // The label is saved under a fresh UUID, so importing the same file twice gives two
        // entries. A parse failure (null label) and a failed save (null result) both fall through
        // to the failure log.
        Clog.v("!!外部导入标签模板" + path);
        LabelModel label = LabelXml.loadLabelFromFile(path);

        if (label != null) {
            String name = label.LabelName; // 标签模板名称
            if (IMJModelLabelDBExt.saveLabelModelToFile(label, uid, IMJString.genUUID(), name, 0) != null) {
                return;
            }
        }
        Clog.v("导入文件失败");
    }

    @SuppressLint("SetTextI18n")
    private void showCommonFile(boolean refresh) {
        setTabIndex(magicIndicator, 0);
        if (m_page == AREAPAGE.COMMON && !refresh) return;
        m_page = AREAPAGE.COMMON;

        adapterFile.setFileList(listCommon);
        adapterFile.notifyDataSetChanged();
        // INVISIBLE rather than GONE keeps the cloud counter row's space, so the layout does not
        // jump between tabs.
        ll_cloud.setVisibility(View.INVISIBLE);

        showCurStatus(); // 显示底部的持有状态
    }

    @SuppressLint("SetTextI18n")
    private void showPersonFile(boolean refresh) {
        setTabIndex(magicIndicator, 1);
        if (m_page == AREAPAGE.PRIVATE && !refresh) {
            return;
        }
        m_page = AREAPAGE.PRIVATE;
        adapterFile.setFileList(listPerson);
        adapterFile.notifyDataSetChanged();
        ll_cloud.setVisibility(View.VISIBLE); // 可以删除云端的模板
        showCurStatus(); // 显示底部的持有状态
    }

    @Override
    public void onClick(View v) {
        // Every action below works on the visible tab's list, chosen again on each click from
        // m_page.
        List<BeanModel> refListFile = (m_page == AREAPAGE.PRIVATE) ? listPerson : listCommon;
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.iv_share:
                // Only selected entries are shared. If none are selected, the user gets a toast
                // and nothing is sent.
                int cnt = 0;
                List<String> shareList = new ArrayList<>();
                for (BeanModel dev : refListFile) {
                    if (!dev.selected) {
                        continue;
                    }
                    shareList.add(dev.getFilePath());
                    cnt++;
                }
                if (cnt == 0) {
                    IMJToast.show(getString(R.string.noChooseShareFile));
                    return;
                }
                ShareUtil.shareMultipleFile(this, shareList);
                break;
            case R.id.iv_love:
                if (IMJString.isEmpty(m_Encryptuserid)) {
                    DialogPrompt.Prompt(getString(R.string.noLoginLike));
                    return;
                }
                // Each selected entry is posted as its own favourite request. The toast count is
                // the number of requests started, not the number the server accepted.
                cnt = 0;
                for (BeanModel dev : refListFile) {
                    if (!dev.selected) {
                        continue;
                    }
                    SetLabelAsLove(dev);
                    cnt++;
                }
                if (cnt == 0) {
                    IMJToast.show(getString(R.string.noChooseLike));
                    return;
                }
                IMJToast.show(MessageFormat.format(getString(R.string.likeTip), cnt));
                break;
            case R.id.iv_delete:
                // The delete list is rebuilt from the current selection. DialogPrompt.YesNo is
                // used as a blocking yes/no answer, so doDeleteLabel runs only after the user
                // confirms.
                m_deletedModels.clear();
                for (BeanModel dev : refListFile) {
                    if (!dev.selected) continue;
                    m_deletedModels.add(dev);
                }
                int count = m_deletedModels.size();
                if (count > 0 && DialogPrompt.YesNo(MessageFormat.format(getString(R.string.deleteLabelTip), count))) {
                    doDeleteLabel();
                }
                m_hasChanged = true;
                break;

            case R.id.iv_import:
                new DialogFileImport().show(this, ImportFile.ImportFileTarget.ASLABELFILE, false);
                m_hasChanged = true;
                break;
            case R.id.iv_person:
                showPersonFile(false);
                break;

            case R.id.iv_common:
                showCommonFile(false);
                break;

            case R.id.btn_reorder:
                installCommonLabels();
                loadCommonFile(true);
                m_hasChanged = true;
                break;

            case R.id.ll_all:
                // The toggle applies to every entry of the visible list. It returns instead of
                // breaking so that m_hasChanged is not set for a mere selection change.
                bAll = !bAll;
                if (!bAll) {
                    for (int i = 0; i < refListFile.size(); i++) {
                        refListFile.get(i).selected = false;
                    }
                    iv_all.setImageResource(R.drawable.n_select_off);
                } else {
                    for (int i = 0; i < refListFile.size(); i++) {
                        refListFile.get(i).selected = true;
                    }
                    iv_all.setImageResource(R.drawable.n_select_on);
                }
                adapterFile.notifyDataSetChanged();
                showCurStatus();
                return;

            case R.id.btn_sync:
                SyncUpDown();
                break;

            case R.id.btn_localclear:
                // Confirming runs ClearLocalLabels on a new thread. That method posts its own
                // reload through m_handler once its database and folder work is done.
                CustomDialog.Builder builder1 = new CustomDialog.Builder(this);
                builder1.setMessage(getString(R.string.tip_bkhf));
                builder1.setTitle(getString(R.string.clearLocal));
                builder1.setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                    new Thread(this::ClearLocalLabels).start();
                    dialog.dismiss();
                });

                builder1.setNegativeButton(getString(R.string.button_cancel), (dialog, which) -> dialog.dismiss());
                builder1.create().show();
                m_hasChanged = true;
                break;

            case R.id.btn_cloudclear:
                // Confirming runs ClearCloudFiles on a new thread. Its callback closes this screen
                // when the server reports success.
                CustomDialog.Builder builder2 = new CustomDialog.Builder(this);
                builder2.setMessage(getString(R.string.clearCloudTip));
                builder2.setTitle(getString(R.string.ClearCloud));
                builder2.setPositiveButton(getString(R.string.button_ok), (dialog, which) -> {
                    new Thread(this::ClearCloudFiles).start();
                    dialog.dismiss();
                });

                builder2.setNegativeButton(getString(R.string.button_cancel), (dialog, which) -> dialog.dismiss());
                builder2.create().show();
                m_hasChanged = true;
                break;
        }
    }

    /**
     * On the common page, entries are removed locally only: from the database and from listCommon.
     * On the private page, every id is sent in one server request as a JSON array, for example
     * ["a","b"], and local records are removed only after the server answers with status "1".
     */
    private void doDeleteLabel() {
        int count = m_deletedModels.size();
        if (count == 0) {
            IMJToast.show(getString(R.string.tip_wswjsc));
            return;
        }
        Clog.v("将删除" + count + "个文件");
        if (m_page == AREAPAGE.COMMON) {
            // 公共模板只能删除本地
            for (int i = 0; i < count; i++) {
                BeanModel bm = m_deletedModels.get(i);
                Clog.v("删除本地文件:" + bm.getModelId());
                IMJModelLabelDBExt.deleteLabelInfoByID(bm.getModelId());
                listCommon.remove(bm);
            }
            showCommonFile(true);
        } else {
            // 私有模板可以删除云端
            m_shouldDeleteCloud = 0;
            JSONArray jsA = new JSONArray();
            for (int i = 0; i < count; i++) {
                String id = m_deletedModels.get(i).getModelId();
                jsA.put(id);
            }
            String ids = jsA.toString();
            Clog.v("删除云端文件:" + ids);
            deleteServerFileList(ids, 0, true);
            // The redraw happens at once, before the server answers. Removed entries disappear
            // only when the MSG_PERSON_NEEDRELOAD sent by the response reloads listPerson.
            showPersonFile(true); // 重新刷新
        }
    }

    /**
     * Chooses the warning text from the entry's flag: local-only, cloud-only, or any other flag,
     * which is treated as existing in both places. The entry is queued only after a yes, so a no
     * leaves m_deletedModels empty and doDeleteLabel then shows its "nothing to delete" toast.
     */
    private void confirmDelete(BeanModel dev) {
        String warn = "";
        switch (dev.getFlag()) {
            case BeanModel.FILE_LOCAL_ONLY:
                warn = getString(R.string.DeleteLocally);
                break;
            case BeanModel.FILE_CLOUD_ONLY:
                warn = getString(R.string.DeleteCloud);
                break;
            default:
                warn = getString(R.string.Delete_local_and_cloud);
                break;
        }
        boolean hasDelete = DialogPrompt.YesNo(warn + dev.getLabelName());
        if (hasDelete) m_deletedModels.add(dev);
    }

    /**
     * toCloud true moves a common template into the user's private area and uploads it. False
     * copies a private template back to the common folder and asks the server to drop it. Nothing
     * happens when logged out. Sync is paused around the file and database changes, and resumed in
     * finally so an exception cannot leave it paused.
     */
    private void doShiftLabel(String modelId, BeanModel dev, boolean toCloud) {
        if (!m_islogin) return;
        if (toCloud) {
            String warn = getString(R.string.tip_gytosy);
            boolean hasShift = DialogPrompt.YesNo(warn);
            if (!hasShift) return;
            ThreadSyncData.Pause();
            try {
                String src = dev.getFilePath();
                // Every "/labels" in the path gains the user id in front, for example
                // ".../labels/x.xlsd" becomes ".../<uid>/labels/x.xlsd". The database row is then
                // pointed at the new path before the upload starts.
                String dst = src.replace("/labels", "/" + m_userid + "/labels"); // 将“公共”转移到“私有”
                IMJFile.move(src, dst); // 移动文件
                IMJModelLabelDBSqlite.DBUpdateModelInfo_User(modelId, m_userid, dst);
                upldLabelFile(dst, modelId, dev.labelName);
                m_handler.sendEmptyMessage(MSG_PERSON_NEEDRELOAD);
            } finally {
                ThreadSyncData.Resume();
            }
        } else {
            String warn = getString(R.string.MovePublic);
            boolean hasShift = DialogPrompt.YesNo(warn);
            if (!hasShift) return;
            ThreadSyncData.Pause();
            try {
                String src = dev.getFilePath();
                // Drops the "/<uid>/" segment to get the common path. The file is copied, not
                // moved, and the server delete passes false, so no private record is removed by
                // the server response.
                String dst = src.replace("/" + m_userid + "/", "/");
                IMJFile.copy(src, dst);
                deleteServerFileList(modelId, 0, false);
                IMJModelLabelDBSqlite.DBUpdateModelInfo_User(modelId, IMJConfig.zone, dst);
                m_handler.sendEmptyMessage(MSG_COMMON_NEEDRELOAD);
            } finally {
                ThreadSyncData.Resume();
            }
        }
    }

    /**
     * 明细记录红色愛心图标标志，收藏点击效果
     */
    @SuppressLint("HandlerLeak")
    private void SetLabelAsLove(final BeanModel modelFileInfo) {
        if (IMJString.isEmpty(m_Encryptuserid)) {
            DialogPrompt.Prompt(getString(R.string.noLoginLike));
            return;
        }

        // Without a file path no request is made. The upload carries the label file, a Base64
        // thumbnail, the label name and the size.
        String path = modelFileInfo.getFilePath();
        if (path == null) {
            Clog.v("PATH is null");
            return;
        }
        File fileLabel = new File(path);
        Bitmap bitmap = modelFileInfo.getLabelimg();
        String img = IMJBitmap.bitmapToBase64(bitmap, false);
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_Encryptuserid);
        args.put("token", "");
        args.put("fileName", modelFileInfo.getLabelName());
        args.put("size", modelFileInfo.getLabelsize());
        args.put("img", img);

        AsyncHttpCallback ac = new AsyncHttpCallback() {
            @Override
            public void onResponse(final String respond) {
                // Cjson.chkNetRespond returning null ends the callback silently. The toast, the
                // cache reset and the list refresh are posted to the main looper.
                if (Cjson.chkNetRespond(respond) == null) return;
                Handler handler = new Handler(getMainLooper());
                handler.post(() -> {
                    IMJToast.show(getString(R.string.cessfullyCollected));
                    IMJAsyncHttpClient.resetCacheModel(); // 收藏成功，清空client的缓存
                    m_handler.sendEmptyMessage(MSG_REFRESH_ITEM);
                });
            }
        };

        AsyncHttpUtil.requestByPostFile(this, IMJConfig.urlfavouriteup, fileLabel, "", args, ac);
    }

    /**
     * 加载常用模型。
     */
    private void loadCommonFile(boolean show) {
        // Only decides whether the common list is also redrawn. show=false refreshes data without
        // touching the screen.
        Clog.v("load 公共文件");
        loadLocalFile(true, show); // 加载公共模板
    }

    /**
     * 加载用户模型。
     */
    private void loadPersonFile(boolean show) {
        // With show=true this starts the chain local load, MSG_PERSONLOCALLOADED, cloud check,
        // MSG_PERSONCOULDLOADED, SyncUpDown. With show=false only the local rows are loaded.
        Clog.v("load 私有文件");
        loadLocalFile(false, show); // 加载私有模板
    }

    /**
     * 查询服务器上现有的所有属于该用户模板文件。
     */
    @SuppressLint("HandlerLeak")
    private void loadPersonFileFromCloud() {
        if (!AppIMJEditor.getInst().isLogin()) return;
        Clog.v("私有文件数：= " + listPerson.size() + "----" + mapidx.size());
        Clog.v("检查用户" + AppIMJEditor.getInst().getUid() + "在云端的文件");
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_Encryptuserid);
        args.put("self", 1); // 个人只取自己的，分享过来的不要取！
        args.put("spotId", Ctm.getIccid()); // 设备机号
        // Anything but status "1" ends the callback with every flag and counter unchanged.
        args.put("time", 0);
        AsyncHttpCallback ac = new AsyncHttpCallback() {
            @Override
            public void onResponse(final String respond) {
                if (respond == null) return;
                try {
                    Cjson cjs = new Cjson(respond);
                    if (!cjs.getStr("status").equals("1")) return;
                    String s = cjs.getStr("content");
                    // numCloud is the length of the server array, including entries the server
                    // marks as deleted. numDelete counts every deleted entry, while numSync counts
                    // only deleted entries that still have a local copy.
                    numSync = 0; // 未上传或待上传
                    numDelete = 0;
                    JSONArray arr = new JSONArray(s);
                    numCloud = arr.length();
                    for (int i = 0; i < numCloud; i++) {
                        JSONObject o = arr.getJSONObject(i);
                        BeanModel dev = new BeanModel(o);
                        String modelId = dev.getModelId();
                        if (dev.getFlag() == BeanModel.FILE_CLOUD_DELETED) {
                            // 已经被删除的文件
                            Integer idx = mapidx.get(modelId);
                            if (idx != null) {
                                listPerson.get(idx).setFlag(BeanModel.FILE_CLOUD_DELETED);
                                ++numSync; // 待删除
                            }
                            ++numDelete; // 以被删除
                        } else {
                            Integer idx = mapidx.get(modelId);
                            if (idx != null) {
                                // An index from mapidx that no longer fits listPerson is logged
                                // and skipped, so that entry keeps its local-only flag.
                                if (idx >= listPerson.size()) {
                                    Clog.v("FFF" + modelId + "->" + mapidx.size());
                                    continue;
                                }
                                // idx有效，设置CloudMd5和CloudTime
                                BeanModel localFileInfo = listPerson.get(idx);
                                localFileInfo.setCloudMd5(dev.getCloudMd5());
                                localFileInfo.setCloudTime(dev.getCloudTime());
                                if (localFileInfo.CheckSync()) ++numSync; // 计算并设置同步标志
                            } else {
                                Clog.v("只在云端:" + modelId);
                                // Entries found only on the server are appended on the main
                                // looper, so their flag is CLOUD_ONLY before the posted counting
                                // pass below can see them.
                                dev.setCloudTime(dev.getCloudTime());
                                dev.setFlag(BeanModel.FILE_CLOUD_ONLY); // 仅云端
                                Handler handler = new Handler(getMainLooper());
                                handler.post(() -> {
                                    listPerson.add(dev);
                                    adapterFile.notifyDataSetChanged();
                                });
                                ++numSync; // 待下载
                            }
                        }
                    }

                    // 需要上传的
                    new Handler(getMainLooper()).post(() -> {
                        for (BeanModel file : listPerson) {
                            if (file.getFlag() == BeanModel.FILE_LOCAL_ONLY) ++numSync;
                        }

                        m_handler.sendEmptyMessage(MSG_PERSONCOULDLOADED);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        AsyncHttpUtil.requestByPost(this, IMJConfig.urlfilelist, args, ac);
    }

    @SuppressLint("Range")
    private void loadLocalFile(boolean isCommon, boolean show) {
        if (mdb == null) return;
        List<BeanModel> models = isCommon ? listCommon : listPerson;
        String userId = isCommon ? IMJConfig.zone : m_userid;
        models.clear();
        // mapidx is replaced only for the private list. It maps modelId to list position, for
        // example rows A, B, C give {A:0, B:1, C:2}, which loadPersonFileFromCloud uses to match
        // server entries.
        if (!isCommon) mapidx = new HashMap<>(); // 重置全局主键map

        String selection = "userid=?";
        String[] selectionArgs = {userId};
        Cursor dbCursor = mdb.query(TABLE_NAME, new String[]{"modelId", "labelname", "localMD5", "localPath", "LabelSize", "createdate"},
                selection, selectionArgs, null, null, "_id");
        int idx = 0;
        while (dbCursor.moveToNext()) {
            // Cursor column numbers follow the projection order: 0 modelId, 1 labelname, 2
            // localMD5, 3 localPath, 4 LabelSize, 5 createdate.
            String path = dbCursor.getString(3);
            BeanModel model = new BeanModel();
            model.setmodelId(dbCursor.getString(0));
            model.setLabelName(dbCursor.getString(1));
            model.setLocalMd5(dbCursor.getString(2));
            model.setFilePath(dbCursor.getString(3));
            model.setLabelsize(dbCursor.getString(4));
            model.setFileTime(IMJString.getNormalTime(dbCursor.getLong(5)));
            model.setCloudTime("");
            model.setFlag(BeanModel.FILE_LOCAL_ONLY); // 标志只有本地

            models.add(model);
            Bitmap bitmap = LabelXml.loadPngFromPath(path);

            model.setLabelimg(bitmap);
            if (!isCommon) {
                // 构建全局map，主要用于查找云端传过来的 mapId
                mapidx.put(model.getModelId(), idx);
            }
            ++idx;
        }
        dbCursor.close();

        if (!isCommon) {
            // numTotal becomes the private row count even on silent loads. Both messages go out
            // only with show, and MSG_PERSONLOCALLOADED is what starts the cloud check.
            numTotal = idx;
            if (show) {
                m_handler.sendEmptyMessage(MSG_PERSONREFRESH);
                m_handler.sendEmptyMessage(MSG_PERSONLOCALLOADED);
            }
        } else {
            if (show) m_handler.sendEmptyMessage(MSG_COMMONREFRESH);
        }
    }

    /**
     * 上传标签文件
     */
    @SuppressLint("HandlerLeak")
    private void upldLabelFile(final String fileName, final String modelid, final String labelname) {
        // A missing file is logged and no request is made, so that entry keeps its sync flag.
        File f = new File(fileName);
        if (!f.exists()) {
            Clog.v("待上传的文件：" + fileName + "(" + labelname + ")" + "不存在");
            return;
        }
        String paramName = null;
        try {
            // The file part name joins the encrypted user id, the model id and the URL-encoded
            // label name with "|", so a name "A B" is sent as "A+B". UTF-8 is a charset every Java
            // platform must support, so paramName is set.
            paramName = m_Encryptuserid + "|" + modelid + "|" + URLEncoder.encode(labelname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        IMJHttpArgs args = new IMJHttpArgs();
        args.put("modelid", modelid);
        args.put("labelname", labelname);
        args.put("userid", m_Encryptuserid);
        args.put("spotid", Ctm.getIccid());

        // 应答回调
        AsyncHttpCallback ac = new AsyncHttpCallback() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onResponse(final String respond) {
                // A reply that is not JSON or has no fileId is mapped to "-3". Codes -1 and -3 to
                // -6 are logged, -2 is ignored, and any other value counts as success, which
                // updates the matching entry on the main looper.
                String fileId = null;
                try {
                    JSONObject json = new JSONObject(respond);
                    fileId = json.getString("fileId");
                } catch (JSONException e) {
                    Clog.v("上传应答：" + respond);
                    Clog.v("申请：" + fileName);
                    Clog.v("错误：" + e.getMessage());
                    fileId = "-3";
                }

                switch (fileId) {
                    case "-1":
                        Clog.v("上传文件：" + fileName + "(" + m_Encryptuserid + ":" + modelid + ")" + labelname + "--> 失败" + fileId + "," + respond);
                        break;
                    case "-2":
                        break;
                    case "-3":
                    case "-4":
                    case "-5":
                    case "-6":
                        Clog.v("上传文件：" + fileName + "(" + m_Encryptuserid + ":" + modelid + ")" + labelname + "--> 失败" + fileId + "," + respond);
                        break;
                    default:
                        Handler handler = new Handler(getMainLooper());
                        handler.post(() -> {
                            IMJToast.show("上传成功" + modelid);
                            setUpldSuccess(modelid);
                        });
                }
            }
        };
        AsyncHttpUtil.requestByPostFile(this, IMJConfig.urlfileup, f, paramName, args, ac);
    }

    /**
     * 上传文件成功
     */
    private void setUpldSuccess(String fileid) {
        for (int i = 0; i < listPerson.size(); i++) {
            BeanModel fi = listPerson.get(i);
            if (!fi.getModelId().equals(fileid)) {
                continue;
            }
            int flag = fi.getFlag();
            if (flag == BeanModel.FILE_LOCAL_ONLY) {
                fi.setFlag(BeanModel.FILE_SYNCED);
                ++numCloud;
                --numSync;
                tv_cloud.setText(String.valueOf(numCloud));
                tv_sync.setText(String.valueOf(numSync));
                m_handler.sendEmptyMessage(MSG_REFRESH_ITEM);
            } else if (flag == BeanModel.FILE_LOCAL_NEWER) {
                fi.setFlag(BeanModel.FILE_SYNCED);
                --numSync;
                tv_sync.setText(String.valueOf(numSync));
                m_handler.sendEmptyMessage(MSG_REFRESH_ITEM);
            }
            break;
        }
    }

    /**
     * Download counterpart of setUpldSuccess. CLOUD_ONLY becomes SYNCED and adds one to the local
     * count; CLOUD_NEWER becomes SYNCED and only lowers the sync count. Other flags leave the
     * counters unchanged.
     */
    private void setDnldSuccess(String fileid) {
        for (int i = 0; i < listPerson.size(); i++) {
            BeanModel fi = listPerson.get(i);
            if (!fi.getModelId().equals(fileid)) {
                continue;
            }
            int flag = fi.getFlag();
            if (flag == BeanModel.FILE_CLOUD_ONLY) {
                fi.setFlag(BeanModel.FILE_SYNCED);
                ++numLocal; // 本地数量改变
                --numSync;
                tv_local.setText(String.valueOf(numLocal));
                tv_sync.setText(String.valueOf(numSync));
                m_handler.sendEmptyMessage(MSG_REFRESH_ITEM);
            } else if (flag == BeanModel.FILE_CLOUD_NEWER) {
                fi.setFlag(BeanModel.FILE_SYNCED);
                --numSync;
                tv_sync.setText(String.valueOf(numSync));
                m_handler.sendEmptyMessage(MSG_REFRESH_ITEM);
            }
            break;
        }
    }

    /**
     * 删除后台数据库中的模板文件。
     *
     * @param fileid          需要删除的ID，通常为JSON字符串数组，如：["hpnum","efdqd","eqdscd" ...]
     * @param deleteon        删除标志，0删除服务器
     * @param Deletecloudfile 成功后是否同时删除本地记录
     */
    @SuppressLint("HandlerLeak")
    public void deleteServerFileList(final String fileid, int deleteon, final boolean Deletecloudfile) {
        // The server userId is read from AppIMJEditor at call time, not from the cached
        // m_Encryptuserid field.
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        args.put("fileId", fileid);
        args.put("flag", String.valueOf(deleteon));

        AsyncHttpCallback ac = new AsyncHttpCallback() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onResponse(String respond) {
                // Every response, whatever its content, adds one to m_DeletedCloud and then asks
                // for a private reload and a background sync.
                ++m_DeletedCloud;
                // Stays empty when the reply is not JSON, so a malformed reply takes the
                // failure-toast path.
                String status = "";
                try {
                    JSONObject json = new JSONObject(respond);
                    status = json.getString("status"); // 返回成功"1"，
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!status.equals("1")) {
                    IMJToast.show(getString(R.string.Cloud_del_failed) + status);
                } else {
                    IMJToast.show(getString(R.string.Deleted_cloud));
                    if (Deletecloudfile) {
                        // fileid is parsed as a JSON array only here, when local removal is
                        // requested. The callers that pass a single plain id (doShiftLabel and the
                        // empty-download path) pass false, so their id is never parsed.
                        try {
                            JSONArray jsonArr;
                            jsonArr = new JSONArray(fileid);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                String s = (String) jsonArr.get(i);
                                // 删除本地文件和数据库
                                IMJModelLabelDBExt.deleteLabelInfoPrivateByID(s, m_userid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 刷新列表
                        Message msg = new Message();
                        msg.what = MSG_TODELETE;
                        m_handler.sendMessage(msg);
                    }
                }
                m_handler.sendEmptyMessage(MSG_PERSON_NEEDRELOAD);
                ThreadSyncData.notifySync("标签"); // 触发同步
            }

            @Override
            public void onFailure(String respond, AsyncHttpUtil.HttpResult rcode) {
                ++m_DeletedCloud;
                // 将线程池中全部删除完后再刷新一次
                if (m_DeletedCloud >= m_shouldDeleteCloud)
                    m_handler.sendEmptyMessage(MSG_PERSON_NEEDRELOAD);
                IMJToast.show(getString(R.string.tip_ydscwcg) + respond);
            }
        };

        AsyncHttpUtil.requestByPost(this, IMJConfig.urlfiledel, args, ac);
    }

    /**
     * Removes only the first entry whose model id matches. No match leaves listPerson unchanged.
     */
    private void deleteFromList(String fid) {
        for (int i = 0; i < listPerson.size(); i++) {
            BeanModel f = listPerson.get(i);
            if (f.getModelId().equals(fid)) {
                listPerson.remove(i);
                break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void dnldLabelFile(final String fileid) {
        // The file is saved into privatePath as "<fileid>.xlsd", replacing any earlier download of
        // the same id. Progress text goes to tvMsg through MSG_SHOWMSG.
        String url = IMJConfig.urlfiledown + "?userId=" + m_Encryptuserid + "&fileId=" + fileid;
        String filename = fileid + ".xlsd";
        Clog.v("下载:" + filename);
        Message msg = new Message();
        msg.what = MSG_SHOWMSG;
        msg.obj = getString(R.string.starDownload) + fileid;
        m_handler.sendMessage(msg);

        AsyncDnldUtil.get().downloadFile(url, privatePath, filename, new AsyncDnldUtil.OnDownloadListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onDownloadSuccess(final File file) {
                String filePath = file.getAbsolutePath();
                Clog.v("下载成功!" + filePath + "-->" + file.length());
                Message msg = new Message();
                msg.what = MSG_SHOWMSG;
                msg.obj = getString(R.string.downloadSuccess) + fileid + "-->" + file.length();
                m_handler.sendMessage(msg);

                Handler mHandler = new Handler(getMainLooper());
                mHandler.post(() -> {
                    // A zero-length download is treated as a broken server copy. The server is
                    // asked to delete that id, and no local record is written.
                    if (file.length() == 0) {
                        Clog.v("文件为空因此要删除该文件");
                        deleteServerFileList(fileid, 0, false);
                        return;
                    }

                    boolean newlyGet = true;

                    // 保存到本地数据库
                    IMJModelLabelDBSqlite.DBSaveModelFileInfo(m_userid, filePath, 5);
                    BeanModel local = IMJModelLabelDBSqlite.getModelFileInfoById(fileid, m_userid);
                    if (local == null) {
                        Clog.v("标签" + fileid + "获取信息有误!" + filePath);
                        return;
                    }

                    try {
                        Bitmap bmp = LabelXml.loadPngFromPath(filePath);
                        local.setLabelimg(bmp);
                    } catch (Exception e) {
                    }

                    // 从云端下载到本地，然后要执行下列判断，加入列表，否则只是覆盖下载而已。
                    for (int i = 0; i < listPerson.size(); i++) {
                        BeanModel FI = listPerson.get(i);
                        if (fileid.equals(FI.getModelId())) {
                            FI.setLabelimg(local.getLabelimg());
                            newlyGet = false;
                            break;
                        }
                    }
                    // Only a model with no list entry is appended here, with the local and sync
                    // counters adjusted directly.
                    if (newlyGet) {
                        Clog.v("新增本地!" + fileid);
                        ++numLocal; // 本地数量改变
                        --numSync;
                        listPerson.add(local);
                        tv_local.setText(String.valueOf(numLocal));
                        tv_sync.setText(String.valueOf(numSync));
                    }

                    adapterFile.notifyDataSetChanged();
                    setDnldSuccess(fileid); // 调整界面的维护数量
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Clog.v("下载失败：" + e.getMessage());
                Message msg = new Message();
                msg.what = MSG_SHOWMSG;
                msg.obj = getString(R.string.Download_failed) + fileid + e.getMessage();
                m_handler.sendMessage(msg);
            }
        });
    }


    /**
     * Bound to the main looper, so network callbacks and worker threads can send it messages and
     * all view updates still run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler m_handler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextIa18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOWMSG:
                    tvMsg.setText(msg.obj.toString());
                    break;
                case MSG_COMMONREFRESH:
                    showCommonFile(true);
                    break;
                // Both reload codes reload both lists. NEEDRELOAD shows the private list and
                // re-runs the cloud check and sync chain; COMMON_NEEDRELOAD shows the common list
                // and loads the private one silently.
                case MSG_PERSON_NEEDRELOAD:
                    loadPersonFile(true);
                    loadCommonFile(false);
                    break;
                case MSG_COMMON_NEEDRELOAD:
                    loadPersonFile(false);
                    loadCommonFile(true);
                    break;
                case MSG_PERSONREFRESH:
                    showPersonFile(true);
                    break;
                case MSG_REFRESH_ITEM:
                    adapterFile.notifyDataSetChanged();
                    showCurStatus();
                    break;
                // Code 3001 only refreshes the status bar.
                case IMJLibConfig.MSG_SELECTCHANGE:
                    showCurStatus();
                    break;
                case MSG_TODELETE:
                    deleteFromList((String) msg.obj);
                    break;
                // Refreshes the counters from the local load, then starts the server query. Its
                // callback sends MSG_PERSONCOULDLOADED.
                case MSG_PERSONLOCALLOADED:
                    tv_total.setText(getString(R.string.txtsum) + " " + numTotal);
                    tv_local.setText(String.valueOf(numLocal));
                    adapterFile.notifyDataSetChanged();
                    loadPersonFileFromCloud(); // 检查云端
                    break;
                case MSG_PERSONCOULDLOADED:
                    adapterFile.notifyDataSetChanged();
                    showCurStatus();
                    // SyncUpDown runs off the UI thread. Each upload and download it starts
                    // reports back through its own callback.
                    new Thread(() -> {
                        SyncUpDown(); // 异步方式，立即同步标签数据
                    }).start();
                    break;
            }
        }
    };


    /**
     * Asks the server to reset every file of this user. On status "1" the empty-list icon is shown
     * and the screen closes on the main looper; any other status, including an unparsable reply,
     * only shows a failure toast.
     */
    public void ClearCloudFiles() {
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_Encryptuserid);
        AsyncHttpCallback ac = new AsyncHttpCallback() {
            @Override
            public void onResponse(String respond) {
                String status = "";
                try {
                    JSONObject json = new JSONObject(respond);
                    status = json.getString("status"); // 返回成功"1"，
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("1")) {
                    IMJToast.show(getString(R.string.deleteSuccess));
                    Handler handler = new Handler(getMainLooper());
                    handler.post(() -> {
                        iv_show_no_file.setVisibility(View.VISIBLE);
                        finish();
                    });
                } else {
                    IMJToast.show(getString(R.string.delete_fail));
                }
            }
        };

        AsyncHttpUtil.requestByPost(this, IMJConfig.urlfilereset, args, ac);
    }

    /**
     * Runs on a worker thread. It deletes rows with a null modelId for any user, then every row of
     * the current user, then empties the private folder. Common-zone rows and files are kept. The
     * reload is sent through m_handler so the list is rebuilt on the UI thread.
     */
    private void ClearLocalLabels() {
        if (mdb == null) return;
        int n = mdb.delete(TABLE_NAME, "modelId is null", null);
        Clog.v("删除" + n + "条空记录");
        n = mdb.delete(TABLE_NAME, "userid=?", new String[]{m_userid});
        Clog.v("删除" + n + "条用户" + m_Encryptuserid + "的记录");
        IMJFile.clearDir(privatePath);
        m_handler.sendEmptyMessage(MSG_PERSON_NEEDRELOAD);
    }

    /**
     * Deletes database rows with this model id whatever their user. Label files on disk and the
     * in-memory lists are left as they are.
     */
    public void RemoveLocalLabel(String fid) {
        if (mdb == null) return;
        mdb.delete(TABLE_NAME, "modelId=?", new String[]{fid});
    }



    /**
     * 创建swipe滑动genc
     */
    private void creatSwipeMenu() {
        // Items are added in the order info, favourite, delete, migrate. The favourite item
        // appears only when the package name contains "yinid", so a row has either four or three
        // items, and onSwipeMenuClicker maps the indices to match.
        creator = menu -> {
            Context ctx = getApplicationContext();

            SwipeMenuItem infoItem = new SwipeMenuItem(ctx);
            infoItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
            infoItem.setWidth(UnitConvert.dp2px(90));
            infoItem.setTitle(getString(R.string.label_Info));
            infoItem.setTitleColor(Color.WHITE);
            infoItem.setTitleSize(14);
            infoItem.setIcon(R.drawable.search);
            menu.addMenuItem(infoItem);

            // 根据包名决定是否显示
            if (getPackageName().contains("yinid")) {
                SwipeMenuItem likeItem = new SwipeMenuItem(ctx);
                likeItem.setBackground(new ColorDrawable(Color.rgb(0x19, 0xC9, 0xCE)));
                likeItem.setWidth(UnitConvert.dp2px(90));
                likeItem.setTitle(getString(R.string.like));
                likeItem.setTitleColor(Color.WHITE);
                likeItem.setTitleSize(14);
                likeItem.setIcon(R.drawable.n_favorite);
                menu.addMenuItem(likeItem);
            }

            SwipeMenuItem deleteItem = new SwipeMenuItem(ctx);
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(UnitConvert.dp2px(90));
            deleteItem.setTitle(getString(R.string.delete));
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitleSize(14);
            deleteItem.setIcon(R.drawable.n_delete);
            menu.addMenuItem(deleteItem);

            SwipeMenuItem transItem = new SwipeMenuItem(ctx);
            transItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0x5F, 0x25)));
            transItem.setWidth(UnitConvert.dp2px(90));
            transItem.setTitle(getString(R.string.Migration));
            transItem.setTitleColor(Color.WHITE);
            transItem.setTitleSize(14);
            transItem.setIcon(R.drawable.n_recover);
            menu.addMenuItem(transItem);
        };
    }

    private void onSwipeMenuClicker(SwipeMenuListView swipeListView) {
        // step 2. listener item click event
        swipeListView.setOnMenuItemClickListener((position, menu, index) -> {
            Clog.v("侧滑！Click");
            BeanModel dev;
            if (m_page == AREAPAGE.PRIVATE) {
                // position indexes the visible tab's list, which is the same list the adapter is
                // bound to.
                dev = listPerson.get(position);
            } else {
                dev = listCommon.get(position);
            }
            String modelId = dev.getModelId();
            // Without the favourite item, clicked indices shift up by one from 1 onward: index 1
            // (delete) becomes action 2 and index 2 (migrate) becomes action 3, while index 0
            // stays info.
            int action = (index >= 1 && !getPackageName().contains("yinid")) ? index + 1 : index;
            switch (action) {
                case 0: // 信息
                    DialogModelInfoShow.show(dev);
                    break;
                case 1: // 收藏
                    SetLabelAsLove(dev);
                    // Reloads the private list, showing it only when the private page is visible.
                    // The favourite request itself finishes later in its own callback.
                    loadPersonFile(m_page == AREAPAGE.PRIVATE);
                    break;
                case 2: // 删除
                    m_deletedModels.clear();
                    // The list is cleared first so that only this row can be deleted. A declined
                    // confirmation leaves it empty.
                    confirmDelete(dev);
                    doDeleteLabel();
                    break;
                case 3: // 转移
                    doShiftLabel(modelId, dev, m_page != AREAPAGE.PRIVATE); // 当前的公共模板->移到私有，当前的私有模板->移到公共
                    break;
            }
            return false;
        });
        // 长按事件监听
        swipeListView.setOnItemLongClickListener((adapterView, view, position, l) -> {
            if (position >= listPerson.size()) {
            }
            return false;
        });
    }

    @SuppressLint("SetTextI18n")
    private void showCurStatus() {
        List<BeanModel> models = (m_page == AREAPAGE.PRIVATE) ? listPerson : listCommon;
        numTotal = models.size();
        int numSelect = 0;
        numLocal = 0;
        numSync = 0;

        for (BeanModel dev : models) {
            if (dev.selected) {
                numSelect++;
            }
            int flag = dev.getFlag();
            if (flag != BeanModel.FILE_SYNCED) numSync++;
            if (flag != BeanModel.FILE_CLOUD_ONLY) numLocal++; // 本地的
        }

        tv_select.setText(getString(R.string.txtselected) + " " + numSelect);
        tv_total.setText(getString(R.string.txtsum) + " " + numTotal);
        tv_local.setText(String.valueOf(numLocal));
        tv_cloud.setText(String.valueOf(numCloud));
        tv_delete.setText(String.valueOf(numDelete));
        tv_sync.setText(String.valueOf(numSync));
    }

    /**
     * Ordinals are saved to the ini in onStop and turned back into values in onStart. Adding or
     * reordering constants changes what a saved number means.
     */
    private enum AREAPAGE {
        COMMON,
        PRIVATE,
        UNDEFINE,
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A successful scan is expected to return its text under "result", which is handed to
            // ImportFile.DownLoading as a URL. A null bundle or a null result is ignored.
            case IMJLibConfig.VV_IMPORTFILE_SCANCODE: // 扫码
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) return;

                    String url = bundle.getString("result");
                    if (url != null) ImportFile.DownLoading(this, null, true, url);
                }
                break;
            case 101:
                break;
            default:
                // Request codes other than the scan code and 101 are passed to FilePicker to
                // handle its own results.
                FilePicker.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * 检查是否要上传或下载
     *
     * 本地新增或有修改的文件上传到云端，仅在云端或云端有更新的文件下载到本地。
     */
    private void SyncUpDown() {
        // Three passes over listPerson: upload every LOCAL_ONLY or LOCAL_NEWER entry, download
        // every CLOUD_ONLY or CLOUD_NEWER entry, then only log how many are CLOUD_DELETED. The
        // method returns once the requests are started, and the flags change later in their
        // callbacks. It is called from btn_sync and from a worker thread after each cloud check.
        Clog.v("检查是否要上传或下载");
        if (!AppIMJEditor.getInst().isLogin()) return;
        int n = 0;
        for (BeanModel dev : listPerson) {
            if (dev.getFlag() != BeanModel.FILE_LOCAL_ONLY && dev.getFlag() != BeanModel.FILE_LOCAL_NEWER) {
                continue;
            }
            upldLabelFile(dev.getFilePath(), dev.getModelId(), dev.getLabelName());
            ++n;
        }
        Clog.v(n == 0 ? "无文件需上传！！" : "需上传文件数=" + n);

        n = 0;
        for (BeanModel dev : listPerson) {
            if (dev.getFlag() != BeanModel.FILE_CLOUD_ONLY && dev.getFlag() != BeanModel.FILE_CLOUD_NEWER) {
                continue;
            }
            dnldLabelFile(dev.getModelId());
            ++n;
        }
        Clog.v(n == 0 ? "无文件需下载！！" : "需下载文件数=" + n);

        n = 0;
        for (BeanModel f : listPerson) {
            if (f.getFlag() == BeanModel.FILE_CLOUD_DELETED) {
                Clog.v("需删除文件" + f.getModelId());
                n++;
            }
        }
        Clog.v(n == 0 ? "无文件需删除！！" : "需删除文件数=" + n);
    }


    /**
     * Static, so both onStart and the reorder button can call it. Returns false when the common
     * folder is not writable or no database is open. Otherwise it returns true, even when the
     * folder holds no label files.
     */
    public static boolean installCommonLabels() {
        String sPath = IMJConfig.getLabelPath("");
        File dPath = new File(sPath);
        if (!dPath.canWrite()) return false;

        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Each of these folders under the external storage root, unless it is the common folder
        // itself, gives up its label files to the common folder. A folder with no listable files
        // is deleted instead.
        String[] appNames = {"/KMUserApp", "/KMPrintApp", "/KMRfidApp"};
        for (String appName : appNames) {
            String pathOld = rootPath + appName;
            if (pathOld.equals(sPath)) continue;
            File fOld = new File(pathOld);
            if (!fOld.exists()) continue;
            File[] oldLabels = fOld.listFiles();
            if (oldLabels == null || oldLabels.length == 0) {
                fOld.delete();
                continue;
            }
            for (File f : oldLabels) {
                String fn = f.getName();
                String ext = IMJFile.getFileExt(fn);
                // Only .xlsd, .png, .xml and image files with the library's label image extension
                // are moved. A ".png" is renamed to use that extension, for example "a.png"
                // becomes "a" plus IMJLibConfig.labelimgext.
                if (!ext.equals(".xlsd") && !ext.equals(".png") && !ext.equals(".xml") && !ext.equals(IMJLibConfig.labelimgext))
                    continue;
                if (ext.equalsIgnoreCase(".png")) fn = IMJFile.getFileNameWithoutExt(fn) + IMJLibConfig.labelimgext;
                String dstFname = sPath + IMJFile.makeFilePath(sPath, fn);
                IMJFile.move(f, new File(dstFname));
            }
        }

        SQLiteDatabase db = IMJSQLite.getMDB();
        if (db == null) return false;
        // Common rows are wiped before the rescan, so the database is rebuilt from what is in the
        // folder now.
        db.execSQL("delete from ModelInfo where userid='' or userid='common'");

        File[] files = dPath.listFiles();
        if (files != null && files.length > 0) {
            Clog.v("共找到" + files.length + "个公共文件");
            // i counts every file in the listing, including skipped ones, so the number in the log
            // is the file's position in the folder.
            int i = 0;
            for (File f : files) {
                i++;
                String fPath = f.getAbsolutePath();
                String fName = IMJFile.getFileName(String.valueOf(f));
                if (fName == null) continue;
                // Only .xlsd and .xml files are parsed. Files that fail to parse are logged and
                // skipped.
                if (!fName.endsWith(".xlsd") && !fName.endsWith(".xml")) continue;
                String md5 = IMJMD5.getFileMD5(f);
                LabelModel labelModel = LabelXml.loadLabelFromFile(fPath);
                if (labelModel == null) {
                    Clog.v("文件" + fPath + "格式错误");
                    continue;
                }
                BeanModel model = new BeanModel();
                String labelname = labelModel.LabelName;
                String size = labelModel.getLabelSpec(); // LabelSpec
                int PDirect = labelModel.printerInfo.PrintDirect;
                int density = labelModel.xPrintDensity;

                model.setFileName(labelname + ".xlsd");
                model.setFileTime(String.valueOf(f.lastModified()));
                model.setFilePath(fPath);
                model.setLocalMd5(md5);
                model.setFlag(BeanModel.FILE_CLOUD_DELETED); // 默认云端标志为被删除，不存在。
                model.setCloudTime("");

                // modelid不为空且库中不存在时才入库
                if (!IMJString.isEmpty(labelModel.ModelId) && IMJModelLabelDBSqlite.getModelFileInfoById(labelModel.ModelId, null) == null) {
                    IMJModelLabelDBSqlite.DBSaveModelInfo(IMJConfig.zone, labelModel.ModelId, labelModel.LabelName, size, PDirect, density, fPath, md5, labelModel.Description, 0);
                    IMJModelLabelDBSqlite.getModelFileInfoById(labelModel.ModelId, null);
                    Clog.v("标签入库[" + i + "]" + labelModel.ModelId);
                } else {
                    Clog.v("已在库：" + labelModel.ModelId);
                }
            }
            Clog.v("重整完成");
        }
        return true;
    }

    @Subscribe
    public void onEventFileImport(EventFileImport e) {
        if (e == null) return;
        e.getFName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_file;
    }
}
