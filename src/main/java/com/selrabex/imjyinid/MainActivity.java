/*
 * Home screen of a label-printing app: it shows saved label models from the local database in a
 * horizontal, snapping list and treats the item covering the most width as the current label.
 * onCreate wires the views, storage, print helper, a broadcast receiver and EventBus, then
 * loadModelList fills mModelSet and posts MSG_LABELS_READY so the handler pushes the list into the
 * adapter and scrolls to the remembered item. mitemPosition is the shared cursor: scroll
 * callbacks, arrow buttons and movToPosition write it, while print, delete, detail, favourite and
 * direction actions read it, and it is persisted as LASTLABELPOS. Printer connection, status,
 * progress and response broadcasts are decoded into enums and shown in the bottom printer bar.
 */
package com.selrabex.imjyinid;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hzc.widget.picker.file.FilePicker;
import com.hzc.widget.picker.file.FilePickerUiParams;
import com.selrabex.imjlib.IMJLibConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJTask;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.common.OnApplicationBkg;
import com.selrabex.imjlib.dialog.DialogPrompt;
import com.selrabex.imjlib.dialog.SingleClickListener;
import com.selrabex.imjlib.imjcommon.bluetooth.SyncPrinter;
import com.selrabex.imjlib.imjcommon.device.PrinterDevice;
import com.selrabex.imjlib.imjcommon.helper.AdapterStatus;
import com.selrabex.imjlib.imjcommon.helper.PrintProgress;
import com.selrabex.imjlib.imjcommon.helper.PrinterConnStatus;
import com.selrabex.imjlib.imjcommon.helper.PrinterRespond;
import com.selrabex.imjlib.imjcommon.helper.PrinterStatus;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.utils.Utils;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjcommon.view.StatusBarUtils;
import com.selrabex.imjlib.imjpermission.EventPermissionBluetoothChange;
import com.selrabex.imjlib.imjpermission.EventPermissionStorageChange;
import com.selrabex.imjlib.imjpermission.IMJPermissionBase;
import com.selrabex.imjlib.imjpermission.IMJPermissionCamera;
import com.selrabex.imjlib.imjpermission.IMJPermissionCameraCallBack;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorage;
import com.selrabex.imjlib.imjpermission.IMJPermissionStorageCallBack;
import com.selrabex.imjlib.imjprintsdk.cpcl.PrtPage;
import com.selrabex.imjlib.imjprintsdk.entity.LabelModel;
import com.selrabex.imjlib.imjprintsdk.entity.LabelXml;
import com.selrabex.imjlib.imjprintutils.IMJPrintFonts;
import com.selrabex.imjlib.scan.view.MipcaActivityCapture;
import com.selrabex.imjlib.texmath.core.AjLatexMath;
import com.selrabex.imjyinid.adapter.MainLabelItemAdapter;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.bean.FirstModelSet;
import com.selrabex.imjyinid.bean.HomeBannerEntity;
import com.selrabex.imjyinid.cloud.IMJCloudFileActivity;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.core.IMJEnviroment;
import com.selrabex.imjyinid.database.IMJModelLabelDBExt;
import com.selrabex.imjyinid.database.IMJModelLabelDBSqlite;
import com.selrabex.imjyinid.dialog.DialogMainSetting;
import com.selrabex.imjyinid.dialog.DialogModelDetailShow;
import com.selrabex.imjyinid.dialog.DialogNewModel;
import com.selrabex.imjyinid.dialog.DialogSelectWithWheel;
import com.selrabex.imjyinid.event.EventFileImport;
import com.selrabex.imjyinid.event.EventLabelModelsChanged;
import com.selrabex.imjyinid.event.EventReloadHomeActivity;
import com.selrabex.imjyinid.imjwidget.ImageNumView;
import com.selrabex.imjyinid.mainbanner.MainBannerUtils;
import com.selrabex.imjyinid.more.DialogMainMoreFunction;
import com.selrabex.imjyinid.personal.IMJPersonalActivity;
import com.selrabex.imjyinid.personal.file.IMJLocalFileActivity;
import com.selrabex.imjyinid.print.DialogPrintProgress;
import com.selrabex.imjyinid.print.DialogPrinterSetting;
import com.selrabex.imjyinid.print.IMJEditorPrintHelper;
import com.selrabex.imjyinid.print.PrintDpiChecker;
import com.selrabex.imjyinid.print.ThreadAutoMonitorPrinter;
import com.selrabex.imjyinid.share.ImportFile;
import com.selrabex.imjyinid.syncdata.ThreadSyncData;
import com.selrabex.imjyinid.u_appchain.AppBaseActivity;
import com.selrabex.imjyinid.u_appchain.AppInfoDetailActivity;
import com.selrabex.imjyinid.u_appchain.AppSearchActivity;
import com.selrabex.imjyinid.u_mall.Activity_Mall;
import com.selrabex.imjyinid.ui.IMJBaseMainActivity;
import com.selrabex.imjyinid.ui.IMJBrowserActivity;
import com.selrabex.imjyinid.ui.IMJEditorPrintPreviewActivity;
import com.selrabex.imjyinid.ui.IMJEditorPrintReviewActivity;
import com.selrabex.imjyinid.ui.LabelEditActivity;
import com.selrabex.imjyinid.version.VersionCheck;
import com.selrabex.imjyinid.widget.BannerPageSnapHelper;
import com.selrabex.imjyinid.widget.ScrollLinearLayoutManager;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends IMJBaseMainActivity {
    private static final String Tag = "MAIN";
    /**
     * Static counter of receiver registrations, shared by every instance of this activity:
     * registerBroadcastReceiver adds one and unregisterBroadcastReceiver takes one away only when
     * it really had a receiver to release.
     */
    private static int ccReg;
    /**
     * Static slot holding the receiver most recently built by registerBroadcastReceiver;
     * mOwnReceiver is the per-instance handle that is actually registered and later unregistered.
     */
    static BroadcastReceiver printerBroadcastReceiver;
    /**
     * Snapshot of the labels for the current print job, rebuilt by loadPrintLabels on each
     * executePrint and read later by the generatePage callback as pages are produced.
     */
    private List<BeanModel> prtLabels;
    private RecyclerView horz_label_recyclerview;
    private MainLabelItemAdapter labelAdapter;
    private ImageNumView iv_arrow_left;
    private ImageNumView iv_arrow_right;
    private ImageView iv_direction, iv_description;
    private TextView tv_title;
    private RelativeLayout ll_title;
    /**
     * Set by EventReloadHomeActivity; onResume consumes it and restarts the activity instead of
     * refreshing it.
     */
    private boolean needReload;
    private BroadcastReceiver mOwnReceiver;
    private static final int REQUEST_EXTSTORAGEPERMISSION = 1024;

    /**
     * Handler created when the activity is constructed, so its messages run on the UI thread; it
     * is the single place where the label list and banner data are pushed into views after they
     * have been loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Once the list is replaced, a model id kept in g_modelId takes priority over the
                // saved position; for example, if that id sits at index 4, the list moves to 4 and
                // the early return skips the saved-position fallback.
                case IMJLibConfig.MSG_LABELS_READY: {
                    labelAdapter.setNewData(mModelSet.getList());
                    if (!IMJString.isEmpty(IMJEditorGlobal.g_modelId)) {
                        int pos = mModelSet.getPosById(IMJEditorGlobal.g_modelId);
                        if (pos >= 0) {
                            MainActivity.this.movToPosition(pos, false);
                            return;
                        }
                    }
                    //最后记录的位置
                    MainActivity.this.movToPosition(mitemPosition, false);
                }
                break;
                case IMJLibConfig.MSG_BANNER_READY: {
                    // g_listBanner stays null until MainBannerUtils has loaded banners, so this
                    // message does nothing until then.
                    if (MainBannerUtils.g_listBanner != null) {
                        mBanner.update(MainBannerUtils.g_listBanner);
                    }
                }
                break;
                case IMJLibConfig.MSG_BANNER_NEEDUPDATE: {
                    // Sent after storage permission is granted; the reload reports back through
                    // this same handler with MSG_BANNER_READY.
                    MainBannerUtils.loadBanners(MainActivity.this, handler);
                }
                break;
            }
        }
    };


    /**
     * 是否为多选模式
     */
    private boolean bonMultiSelect = false;

    /**
     * 标签设计集合
     */
    final FirstModelSet mModelSet = new FirstModelSet();
    /**
     * 记录有效位置
     */
    private int mitemPosition = 0;
    /**
     * Updated on every onScrolled from the sign of dx; when scrolling stops it decides whether the
     * "end" or the "start" toast applies.
     */
    boolean isSlidingToRight = false;

    /**
     * Shared click listener for most buttons on the screen; ids not listed in onSingleClick reach
     * onFastClick through the default branch, which is where the arrow, copy and density buttons
     * are handled.
     */
    SingleClickListener myClicker = new SingleClickListener() {
        @Override
        protected void onSingleClick(View view) {
            Clog.d(Tag, "onSingleClick");
            switch (view.getId()) {
                case R.id.iv_cloud: {

                    // The cloud file screen opens only from the permission callback, so nothing
                    // happens until storage access is reported as available.
                    IMJPermissionStorage.check(MainActivity.this, new IMJPermissionStorageCallBack() {
                        @Override
                        public void hasPermission(boolean justnow) {
                            Intent tem = new Intent(MainActivity.this, IMJCloudFileActivity.class);
                            MainActivity.this.startActivity(tem);
                        }
                    });
                    break;
                }
                case R.id.iv_mall: {//商城
                    // Mall and developer screens are reachable only when IMJConfig.bNEWVERSION is
                    // set; otherwise the tap is ignored.
                    if (IMJConfig.bNEWVERSION) {
                        Intent tem = new Intent(MainActivity.this, Activity_Mall.class);
                        MainActivity.this.startActivity(tem);
                    }
                    break;
                }
                case R.id.iv_chain: {//开发者
                    if (IMJConfig.bNEWVERSION) {
                        gotoAppChain();
                    }
                    break;
                }
                case R.id.iv_local: {//本地
                    doLocalFile();
                    break;
                }
                case R.id.fprintdirect:
                case R.id.iv_direction: {//打印方向
                    // Each tap adds 90 degrees to the current label's rotation; see
                    // changePrintDirection for how the value is stored.
                    changePrintDirection(90);
                    break;
                }
                case R.id.iv_trash: {//删除
                    doDelete();
                    break;
                }

                // Tapping the background leaves multi-select mode and drops every selection.
                case R.id.mainlayout: {
                    leaveSelection();
                    break;
                }
                case R.id.iv_setting: {
                    Dialog dialog = new DialogMainSetting(MainActivity.this);
                    dialog.create();
                    dialog.show();
                    break;
                }
                case R.id.iv_description: {
                    BeanModel bean = mModelSet.getModelByPos(mitemPosition);
                    if (bean != null) {
                        // Toggles the favourite flag held in description: an empty value becomes
                        // "1" and any non-empty value becomes empty. showCurrentItem(false)
                        // redraws the heart icon without reloading the label's density.
                        bean.updateDescription(IMJString.isEmpty(bean.description) ? "1" : "");
                        handler.sendEmptyMessage(0);
                        showCurrentItem(false);
                    }
                    break;
                }
                case R.id.iv_more: {
                    IMJPermissionStorage.check(MainActivity.this, new IMJPermissionStorageCallBack() {
                        @Override
                        public void hasPermission(boolean justnow) {
                            new DialogMainMoreFunction().Show(MainActivity.this, mModelSet);
                        }
                    });
                    break;
                }
                case R.id.iv_scan: {
                    doScan();
                    break;
                }
                case R.id.tv_title:
                case R.id.iv_label_info: {
                    showCurrentDetalAndSet();
                    break;
                }
                case R.id.iv_newer: {
                    Dialog dialog = new DialogNewModel(MainActivity.this);
                    dialog.create();
                    dialog.show();
                    break;
                }
                case R.id.iv_person: {
                    IMJPermissionStorage.check(MainActivity.this, new IMJPermissionStorageCallBack() {
                        @Override
                        public void hasPermission(boolean justnow) {
                            Intent tem = new Intent(MainActivity.this, IMJPersonalActivity.class);
                            MainActivity.this.startActivity(tem);
                        }
                    });
                    break;
                }
                case R.id.iv_printerstatus://5.链接打印机
                case R.id.rr_connect: {
                    DialogPrinterSetting.show(MainActivity.this);
                    break;
                }
                case R.id.iv_printer://6.打印
                case R.id.rr_printing: {
                    // Printing needs at least one ticked label in multi-select mode, or otherwise
                    // a non-negative current position; each failed check shows a toast and stops.
                    if (bonMultiSelect) {
                        if (mModelSet.getSelectNum() == 0) {
                            IMJToast.show("未选中任意标签");
                            break;
                        }
                    } else {
                        if (mitemPosition < 0) {
                            IMJToast.show("无当前标签，不能打印");
                            break;
                        }
                    }
                    executePrint();
                    break;
                }
                case R.id.tv_number: {
                    // The copy count stays locked while a print job is running so the job's copy
                    // total is not changed under it.
                    if (DialogPrintProgress.WorkingOn()) {
                        break;
                    }
                    // The wheel opens at the current copy count; the chosen value is stored in the
                    // print helper and echoed in the copy field.
                    DialogSelectWithWheel dlg = new DialogSelectWithWheel(MainActivity.this, "选择打印份数", IMJEditorPrintHelper.getInstance().getNumCopy());
                    dlg.setClickListener(selected -> {
                        IMJEditorPrintHelper.getInstance().setNumCopy(selected);
                        MainActivity.this.tv_copy.setText(String.valueOf(selected));
                    });
                    dlg.show();
                    break;
                }
                default: {
                    onFastClick(view);
                    break;
                }
            }

        }

        @Override
        protected void onFastClick(View view) {
            Clog.v("快速点击：");
            switch (view.getId()) {
                case R.id.iv_arrow_right: {
                    // The arrows jump ten items at a time; the target goes through
                    // mModelSet.checkPos inside movToPosition, whose result becomes the new
                    // position even when the raw target, such as 105 in a 100-item list, is out of
                    // range.
                    movToPosition(mitemPosition + 10, true);
                    break;
                }
                case R.id.iv_arrow_left: {
                    movToPosition(mitemPosition - 10, true);
                    break;
                }
                case R.id.iv_number_plus: {
                    if (DialogPrintProgress.WorkingOn()) {
                        break;
                    }
                    // The displayed count is read back from the helper after the change instead of
                    // being computed here, so whatever the helper stores is what the user sees.
                    IMJEditorPrintHelper.getInstance().incCopy();
                    tv_copy.setText(String.valueOf(IMJEditorPrintHelper.getInstance().getNumCopy()));
                    break;
                }
                case R.id.iv_number_reduce: {
                    if (DialogPrintProgress.WorkingOn()) {
                        break;
                    }
                    IMJEditorPrintHelper.getInstance().decCopy();
                    tv_copy.setText(String.valueOf(IMJEditorPrintHelper.getInstance().getNumCopy()));

                    break;
                }
                case R.id.iv_densityinc: {

                    if (DialogPrintProgress.WorkingOn()) {
                        break;
                    }
                    // After a density change, redrawPrinterStatus refreshes the density name and
                    // copy count along with the connection icons.
                    IMJEditorPrintHelper.getInstance().incDensity();
                    redrawPrinterStatus();
                    break;
                }
                case R.id.iv_densitydec: {
                    if (DialogPrintProgress.WorkingOn()) {
                        break;
                    }
                    IMJEditorPrintHelper.getInstance().decDensity();
                    redrawPrinterStatus();

                    break;
                }
            }

        }
    };

    /**
     * 底部打印
     */
    private TextView tv_printer, tv_status, tv_copy, tv_density;
    private ImageView iv_battery, iv_bluetooth, iv_printer, iv_printerstatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: printer_init must bind the printer views before loadModelList,
        // because the labels-ready message leads to showCurrentItem and redrawPrinterStatus, which
        // use them. The message itself is handled only after onCreate returns, by which point
        // lableListViewInit has created the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //初始化状态栏
        StatusBarUtils.with(this).init();
        //设置主页沉浸式状态栏
        StatusBarUtils.setMainImmersiveBar(this, R.layout.activity_main);

        initView();             //界面初始化
        initData();             //数据初始化
        EventBus.getDefault().register(this);

        Clog.v("开始主页");

        AjLatexMath.init(this);     //设置数学公式，备用

        // Prepares the shared print-progress dialog at start-up; later code reaches it through
        // DialogPrintProgress.getInstance and WorkingOn.
        DialogPrintProgress.show(this, false);       //初始化打印进度显示类

        printer_init();             //打印控件初始化

        bannerInit();                  //广告

        // The saved position is restored before loadModelList so the labels-ready handler scrolls
        // to it when no g_modelId match exists.
        mitemPosition = IMJIni.getInstance().getInt("LASTLABELPOS", 0);

        IMJEditorGlobal.loadConfig();

        loadModelList();

        lableListViewInit();            //标签列表初始化
        //版本更新提示
        ll_title.postDelayed(new Runnable() {
            @Override
            public void run() {
                //检查更新
                VersionCheck.isNewVersion(MainActivity.this, true);
            }
        }, 2000);


    }

    /**
     * Sets up logging, cache, fonts, storage paths, the print helper, the broadcast receiver and
     * the printer monitor thread; it runs from onCreate after initView, so the log view already
     * exists.
     */
    private void  initData(){
        Clog.init("", (TextView) findViewById(R.id.txtLog));
        Clog.v("首页开始:" + (IMJConfig.bNEWVERSION ? "高级版本" : "普通版本"));
        //初始化缓存目录
        Ctm.init(this);
        //显示更新的内容
        if (IMJEnviroment.firstRunForTheVersion(this)) {
            // The update marker file is written only on the first run of a new version, before
            // showVersionHis runs.
            IMJFile.create(IMJConfig.getHomePath() + "/update.txt");
        }
        VersionCheck.showVersionHis(this, true);
        //-- 初始化字体目录
        IMJPrintFonts.init(this, IMJConfig.getFontPath());
        //-- 释放数据库
        IMJModelLabelDBSqlite.DBRelease();
        //-- 初始化存储目录
        if (IMJPermissionBase.hasStoragePerm(this)) {
            IMJEnviroment.setupStorageEnvironment(this);
        } else {
            // Without storage permission only the content path is pointed at the external storage
            // root; the full setup waits for the permission broadcast or event, which calls
            // setupStorageEnvironment.
            IMJConfig.setContentPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        //-- 打印助手初始化
        IMJEditorPrintHelper.getInstance().setControlActivity(this);
        IMJEditorPrintHelper.getInstance().initServer(this);
        //-- 注册蓝牙广播消息
        registerBroadcastReceiver();
        //-- 前后台切换时通知打印机监控线程
        ((IMJApplication) getApplication()).setOnApplicationBkg(new OnApplicationBkg() {
            @Override
            public void onFront() {
                ThreadAutoMonitorPrinter.goForeground();
            }

            @Override
            public void onBackground() {
                ThreadAutoMonitorPrinter.goBackground();
            }
        });
        ThreadAutoMonitorPrinter.startThread();

    }

    /**
     * Binds the top two button rows to myClicker, shows or hides the log panel from
     * IMJConfig.bLOGVISIBLE, and sets the title bar's top margin from the screen height.
     */
    private void initView() {
        TextView tvAppName = findViewById(R.id.tvAppName);
        tvAppName.setText(Utils.changeTextFromProject(MainActivity.this,R.string.app_name));
        IMJView.setOnclicker(this, R.id.mainlayout, myClicker);

        ll_title = (RelativeLayout) findViewById(R.id.ll_title);

        /**
         * 第一排按钮
         */
        IMJView.setOnclicker(this, R.id.iv_chain, myClicker);
        IMJView.setOnclicker(this, R.id.iv_mall, myClicker);

        tv_title = (TextView) IMJView.setOnclicker(this, R.id.tv_title, myClicker);

        iv_description = (ImageView) IMJView.setOnclicker(this, R.id.iv_description, myClicker);

        IMJView.setOnclicker(this, R.id.iv_more, myClicker);
        IMJView.setOnclicker(this, R.id.iv_setting, myClicker);
        iv_direction = (ImageView) IMJView.setOnclicker(this, R.id.iv_direction, myClicker);

        /**
         * 第二排按钮
         */
        IMJView.setOnclicker(this, R.id.iv_label_info, myClicker);

        IMJView.setOnclicker(this, R.id.iv_cloud, myClicker);
        IMJView.setOnclicker(this, R.id.iv_newer, myClicker);
        IMJView.setOnclicker(this, R.id.iv_person, myClicker);

        IMJView.setOnclicker(this, R.id.iv_scan, myClicker);
        IMJView.setOnclicker(this, R.id.iv_local, myClicker);
        IMJView.setOnclicker(this, R.id.iv_trash, myClicker);

        findViewById(R.id.ll_log).setVisibility(IMJConfig.bLOGVISIBLE ? View.VISIBLE : View.GONE);

        //屏幕高度大于1920时加大标题栏上边距
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_title.getLayoutParams();
        Clog.v("原TopMargin=" + layoutParams.topMargin);

        // Screens up to 1920 px tall get a 30 dp top margin and taller ones get 40 dp; a 2400 px
        // tall screen, for example, gets 40 dp.
        if (UnitConvert.mScreenHeight <= 1920)
            layoutParams.setMargins(0, UnitConvert.dp2px(30f), 0, 0);
        else
            layoutParams.setMargins(0, UnitConvert.dp2px(40f), 0, 0);

        ll_title.setLayoutParams(layoutParams);
    }

    /**
     * Always passes true, so any call sends the whole task to the back even when this activity is
     * not the task root.
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(true);
    }

    /**
     * 将列表第N位移至中间
     *
     * @param position 设置项的位置
     */
    private void movToPosition(int position, boolean bForce) {
        // The position is clamped first and then used for both scroll calls, the header refresh
        // and the saved value, so all of them agree.
        mitemPosition = mModelSet.checkPos(position);
        horz_label_recyclerview.scrollToPosition(mitemPosition);

        RecyclerView.LayoutManager layoutManager = horz_label_recyclerview.getLayoutManager();

        if (layoutManager != null) {
            layoutManager.scrollToPosition(mitemPosition);
        }
        showCurrentItem(bForce);
        // The position is committed on every move, not only in onPause, so it is already saved
        // before the activity is left.
        IMJIni.getInstance().setInt("LASTLABELPOS", mitemPosition).commit();
    }

    /*
    标签列表初始化，包含列表适配器和监听
     */
    private void lableListViewInit() {

        horz_label_recyclerview = (RecyclerView) findViewById(R.id.recycler_view);

        iv_arrow_right = (ImageNumView) findViewById(R.id.iv_arrow_right);
        iv_arrow_left = (ImageNumView) findViewById(R.id.iv_arrow_left);

        iv_arrow_right.setOnClickListener(myClicker);
        iv_arrow_left.setOnClickListener(myClicker);
        //长按列表开头/结尾
        iv_arrow_right.setOnLongClickListener(onLongClickListener);
        iv_arrow_left.setOnLongClickListener(onLongClickListener);

        // 构建适配器
        labelAdapter = new MainLabelItemAdapter();
        // 绑定视图
        labelAdapter.bindToRecyclerView(horz_label_recyclerview);

        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horz_label_recyclerview.setAdapter(labelAdapter);
        horz_label_recyclerview.setLayoutManager(layoutManager);

        BannerPageSnapHelper snapHelper = new BannerPageSnapHelper();
        snapHelper.setInfinite(false);
        snapHelper.attachToRecyclerView(horz_label_recyclerview);

        // In multi-select mode a tap toggles that item's selection and resends the list to the
        // adapter; otherwise it opens the item through doEditItem.
        labelAdapter.setOnItemClickListener((adapter, view, pos) -> {
            if (bonMultiSelect) {
                mModelSet.chgSelection(pos);
                labelAdapter.setNewData(mModelSet.getList());
            } else {
                BeanModel bean = mModelSet.getModelByPos(pos);
                if (bean != null) {
                    doEditItem(bean);
                }
            }
        });
        // A long press enters multi-select mode if needed and toggles the pressed item; returning
        // true consumes the press so no click follows it.
        labelAdapter.setOnItemLongClickListener((adapter, view, pos) -> {
            if (!bonMultiSelect) {
                enterSelection();
            }
            mModelSet.chgSelection(pos);
            labelAdapter.setNewData(mModelSet.getList());
            labelAdapter.notifyDataSetChanged();
            return true;
        });

        horz_label_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Horizontal dx is positive while moving toward higher positions, so this records
                // the direction of the latest scroll step.
                isSlidingToRight = dx > 0;
                // 获取第一个可见view的位置
                LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearManager == null) {
                    return;
                } else {
                    int firstItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();
                    int endItemPosition = linearManager.findLastCompletelyVisibleItemPosition();
                    int totalCount = linearManager.getItemCount();
                    // During a scroll the current item is recomputed only when the first or last
                    // item is fully visible, so the start or end toast can appear at the list
                    // edges; mid-list positions are settled when the scroll goes idle.
                    if (firstItemPosition == 0) {
                        getRecyclerViewLastPosition(linearManager);
                        if (!isSlidingToRight && mitemPosition == 0) {
                            IMJToast.show(getString(R.string.Sliding_start));
                        }
                        showCurrentItem(true);
                    } else {
                        if (endItemPosition == (totalCount - 1)) {
                            getRecyclerViewLastPosition(linearManager);
                            if (isSlidingToRight && mitemPosition == (totalCount - 1)) {
                                IMJToast.show(getString(R.string.Sliding_end));
                            }
                            showCurrentItem(true);
                        }
                    }

                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm == null) {
                    return;
                } else {
                    // When scrolling stops, the most visible item becomes current, a boundary
                    // toast shows if the list is at its end in the scroll direction, and
                    // showCurrentItem(true) also loads that label's density.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        getRecyclerViewLastPosition(lm);
                        int totalCount = lm.getItemCount();
                        Clog.v("LASTV=" + mitemPosition + ":" + totalCount + ":" + isSlidingToRight);
                        if (isSlidingToRight) {
                            if (mitemPosition == totalCount - 1) {
                                IMJToast.show(getString(R.string.Sliding_bottom));
                            }
                        } else {
                            if (mitemPosition == 0) {
                                IMJToast.show(getString(R.string.Sliding_start));
                            }
                        }
                        showCurrentItem(true);
                    }
                }
            }
        });
    }

    /**
     * Long-press handler shared by the printer icons and the list arrows. The arrows only scroll
     * the list, leaving the scroll listener to pick up the new current item, and returning true
     * marks the press as handled.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.iv_printer: {//6.长按打印
                    DialogPrinterSetting.show(MainActivity.this);
                    return true;
                }
                case R.id.iv_printerstatus: {//长按：桌面上悬浮显示打印机状态
                    // Long-pressing the status icon shows the printer status in a floating view.
                    checkAndCreateFloatingView();
                    return true;
                }
                case R.id.iv_arrow_right: {
                    horz_label_recyclerview.scrollToPosition(mModelSet.lastpos());
                    return true;
                }
                case R.id.iv_arrow_left: {
                    horz_label_recyclerview.scrollToPosition(0);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * 当前标签比例与方向设置
     *
     * @param bForce true为强制刷新当前数据
     */
    private void showCurrentItem(boolean bForce) {
        BeanModel v = mModelSet.getModelByPos(mitemPosition);
        if (v == null) {
            tv_title.setText(R.string.noLabel);
            iv_arrow_right.setVisibility(View.INVISIBLE);
            iv_arrow_left.setVisibility(View.INVISIBLE);
            return;
        }

        if (tv_title != null) {
            tv_title.setText(mitemPosition + ":" + IMJString.getShortStr(v.labelName, 10) + "(" + v.labelSize + ")");
        }
        if (iv_description != null) {
            if (IMJString.isEmpty(v.description)) {
                iv_description.setImageResource(R.drawable.n_lovenormal);
            } else {
                iv_description.setImageResource(R.drawable.n_lovered);
            }
        }

        iv_arrow_right.setVisibility(mitemPosition < mModelSet.getList().size() - 1 ? View.VISIBLE : View.INVISIBLE);
        iv_arrow_left.setVisibility(mitemPosition > 0 ? View.VISIBLE : View.INVISIBLE);

        refreshLabelAttrForG(v.labelRotation);
        // Only a forced refresh copies the label's own printParams into the helper as density; a
        // plain refresh, as after toggling the favourite, keeps the density the user set.
        if (bForce) {
            IMJEditorPrintHelper.getInstance().setDensity(v.printParams);
        }
        redrawPrinterStatus();

    }

    /**
     * 按模板类型打开所点击的项：
     * * 2 打印记录查看
     * * 3 应用详情
     * * 其他 打开编辑界面
     *
     * @param item 选择的某项
     */
    private void doEditItem(BeanModel item) {
        Intent intent = new Intent();
        switch (IMJEditorGlobal.g_modelType) {
            case 3: {
                intent.putExtra("from", "GridViewLocalAdapter");
                intent.putExtra("projectid", item.modelid);
                intent.setClass(this, AppInfoDetailActivity.class);
                startActivity(intent);
                break;
            }
            case 2: {
                intent.putExtra("from", "GridViewLocalAdapter");
                // For this list type the label's rotation field is sent as the print record id.
                intent.putExtra("printid", item.labelRotation);
                intent.setClass(this, IMJEditorPrintReviewActivity.class);
                startActivity(intent);
                break;
            }
            default: {
                // Opening the editor first stamps the label's time in the database.
                IMJModelLabelDBSqlite.DBUpdateLabelTime(item.modelid);
                intent.putExtra("from", "MainActivity");
                intent.putExtra("action", "edit");
                intent.putExtra("lid", item.modelid);
                intent.putExtra("lname", item.labelName);
                intent.putExtra("xpath", item.localPath);
                intent.setClass(this, LabelEditActivity.class);
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * 获取滚动完成后，显示面积最大的项的位置
     *
     * @param l 布局管理器
     */
    private void getRecyclerViewLastPosition(LinearLayoutManager l) {
        //当前RecyclerView显示的第一项
        int firstPostion = l.findFirstVisibleItemPosition();
        //当前RecyclerView显示的最后一项
        int lastPostion = l.findLastVisibleItemPosition();
        OrientationHelper orientationHelper = OrientationHelper.createOrientationHelper(l, LinearLayoutManager.HORIZONTAL);
        int maxsize = 0;
        int itemcount = mModelSet.getList().size();
        int begin = orientationHelper.getStartAfterPadding();
        int end = orientationHelper.getEndAfterPadding();
        // With an item count of 0, the loop condition 0 != 0 is false at once, so the step is
        // never used; for any positive count it moves forward by one.
        int iStep = (itemcount > 0) ? 1 : -1;
        StringBuilder sb = new StringBuilder();
        // Children are indexed from 0 up to the item count, but only attached children exist;
        // getChildAt returns null past the child count and those indexes are skipped.
        for (int i = 0; i != itemcount; i += iStep) {
            //拿到当前view
            View childAt = horz_label_recyclerview.getChildAt(i);
            if (childAt == null) {
                continue;
            }
            int childStart = orientationHelper.getDecoratedStart(childAt);
            int childEnd = orientationHelper.getDecoratedEnd(childAt);

            // A child counts only if it overlaps the padded area, and only its clipped part is
            // measured.
            if (childStart < end && childEnd > begin) {
                //求出可见部分大小
                int midbegin = Math.max(childStart, begin);
                int midend = Math.min(childEnd, end);
                int tem = midend - midbegin;
                sb.append(",");
                sb.append(tem);
                //查看谁最大
                if (tem > maxsize) {
                    // Child indexes are offset by the first visible adapter position to turn them
                    // into list positions.
                    this.mitemPosition = i + firstPostion;
                    maxsize = tem;
                }
            }

        }
        Clog.v("滑动:" + firstPostion + "," + lastPostion + "," + this.mitemPosition + "/" + (mModelSet.getList().size() - 1) + sb);
    }

    /**
     * 广告设置
     */
    private Banner mBanner;

    /**
     * Configures the banner with no indicator, a zoom-out slide, empty titles, the configured
     * delay and autoplay, then starts loading; loaded data arrives through the handler's
     * MSG_BANNER_READY.
     */
    private void bannerInit() {
        List<String> temp = new ArrayList<>();
        MainBannerUtils.MyImageLoader mMyImageLoader = new MainBannerUtils.MyImageLoader();
        mBanner = (Banner) findViewById(R.id.banner);
        //设置banner样式：无指示器
        mBanner.setBannerStyle(0)
                .setImageLoader(mMyImageLoader)
                .setBannerAnimation(Transformer.ZoomOutSlide)
                .setBannerTitles(temp)
                //设置轮播时间
                .setDelayTime(IMJConfig.Banner_DelayTime)
                //设置是否为自动轮播
                .isAutoPlay(true)
                //设置指示器位置：靠右
                .setIndicatorGravity(7)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // Click positions index straight into g_listBanner; clicks before any
                        // banner list exists are ignored.
                        if (MainBannerUtils.g_listBanner == null) {
                            return;
                        }
                        HomeBannerEntity tem = MainBannerUtils.g_listBanner.get(position);
                        String sId = tem.getImgId();
                        String sUrl = tem.getRefUrl();
                        String sName = tem.getTitle();
                        // Only banners with a non-empty reference url open the browser; others
                        // ignore the click.
                        if (!IMJString.isEmpty(sUrl)) {
                            Intent intent = new Intent(MainActivity.this, IMJBrowserActivity.class);
                            intent.putExtra("id", sId);
                            intent.putExtra("title", sName);
                            intent.putExtra("url", sUrl);
                            intent.putExtra("save", true);
                            MainActivity.this.startActivity(intent);
                        }
                    }
                });
        //加载广告
        MainBannerUtils.loadBanners(this, handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Saves the current position again whenever the screen is left.
        IMJIni.getInstance().setInt("LASTLABELPOS", mitemPosition).commit();
        Clog.V(Tag, "onPause_MainActivity");
    }

    private boolean bOnResume = false;


    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        // A pending reload restarts the activity and returns at once, skipping the rest of the
        // resume work.
        if (needReload) {
            needReload = false;
            reload(this);
            return;
        }
        // Makes the next onSetConnStatus repeat its connected-state work, such as the battery
        // query, even if the printer never disconnected; redrawPrinterStatus at the end of this
        // method makes that call and clears the flag.
        bOnResume = true;
        Clog.v("onResume_MainActivity:" + mitemPosition);
        //activity竖屏设置
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // The home screen is held in portrait mode.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        IMJEditorPrintHelper.getInstance().setPrintHandler(this, null);

        redrawPrinterStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-entering the activity while storage permission exists but no database is open sets up
        // storage and reloads banners; the label list is reloaded in every case.
        super.onNewIntent(intent);
        Clog.v("onNewIntent");
        if (IMJPermissionBase.hasStoragePerm(this)) {
            if (IMJModelLabelDBSqlite.getDB() == null) {
                //-- 数据库未打开时重新初始化存储环境
                IMJEnviroment.setupStorageEnvironment(this);
                bannerInit();
            }
        }
        loadModelList();     //设置列表中内容
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Called on every stop; the print helper's finish runs each time the screen stops being
        // visible, not only on destroy.
        IMJEditorPrintHelper.getInstance().finish();
        Clog.V(Tag, "onStop_MainActivity：" + mitemPosition);
    }

    @Override
    protected void onDestroy() {

        Clog.v("onDestroy_MainActivity");
        // Copy count and density are saved only here, so they persist across launches only when
        // the activity is destroyed normally.
        printer_save();
        ThreadSyncData.stopThread();
        ThreadAutoMonitorPrinter.stopThread();
        // Receiver and EventBus are released before super.onDestroy to pair with their
        // registration in initData and onCreate.
        unregisterBroadcastReceiver();      //取消广播管理
        EventBus.getDefault().unregister(this);     //取消消息列
        super.onDestroy();
    }


    /**
     * --------------------------------  主页的初始化以及界面更新 ---------------------------------------
     */

    public void loadModelList() {
        Clog.V(Tag, "**装入模板列表");
        mModelSet.clear();
        List<String> ownlist = new ArrayList<>();
        ownlist.add(IMJConfig.zone);
        ownlist.add("");
        if (AppIMJEditor.getInst().isLogin()) {
            ownlist.add(AppIMJEditor.getInst().getUid());
        }
        //装入分类列表
        for (BeanModel tem : IMJModelLabelDBSqlite.getLabelList(0, ownlist, IMJEditorGlobal.gl_main_where, IMJEditorGlobal.gl_main_key, IMJEditorGlobal.gl_main_order)) {
            if (tem.satisfy(IMJEditorGlobal.gl_main_where)) {
                mModelSet.add(tem);
            }
        }
        Clog.V(Tag, "**装入模板完成：" + mModelSet.getList().size());
        handler.sendEmptyMessage(IMJLibConfig.MSG_LABELS_READY);
    }

    /**
     * 标签详细信息
     */
    private void showCurrentDetalAndSet() {
        // Opens the detail dialog for the current label, or shows a toast when there is none.
        BeanModel item = mModelSet.getModelByPos(mitemPosition);
        if (item != null) {
            final DialogModelDetailShow dlg = new DialogModelDetailShow(this, item);
            dlg.create();
            dlg.show();
        } else {
            IMJToast.show("当前无标签");
        }
    }


    /**
     * 删除标签
     */
    private void doDelete() {
        IMJPermissionStorage.check(MainActivity.this, new IMJPermissionStorageCallBack() {
            @Override
            public void hasPermission(boolean justnow) {
                deleteLabels();
            }
        });
    }

    /**
     * Local files, app-chain screens and scanning each go through their permission check first and
     * open only from its callback.
     */
    private void doLocalFile() {
        IMJPermissionStorage.check(MainActivity.this, new IMJPermissionStorageCallBack() {
            @Override
            public void hasPermission(boolean justnow) {
                Intent tem = new Intent(MainActivity.this, IMJLocalFileActivity.class);
                MainActivity.this.startActivity(tem);
            }
        });
    }

    private void gotoAppChain() {
        IMJPermissionStorage.check(this, new IMJPermissionStorageCallBack() {
            @Override
            public void hasPermission(boolean justnow) {
                AppBaseActivity.DispatchAppChainActivity(MainActivity.this);
            }
        });
    }

    private void doScan() {
        IMJPermissionCamera.check(this, new IMJPermissionCameraCallBack() {
            @Override
            public void hasPermission(boolean justnow) {
                //扫描标签
                Intent intent = new Intent();
                intent.putExtra("from", "MainActivity");
                intent.putExtra("action", "edit");
                intent.setClass(MainActivity.this, MipcaActivityCapture.class);
                MainActivity.this.startActivityForResult(intent, IMJLibConfig.VV_SCANCODE);
            }
        });
    }

    /**
     * Deletes either every ticked label in multi-select mode or only the current one, after a
     * yes/no prompt whose result is read straight away. In both cases the list is rebuilt from the
     * database afterwards rather than edited in place.
     */
    private void deleteLabels() {
        if (bonMultiSelect) {
            int itemcount = mModelSet.getSelectNum();
            if (itemcount == 0) {
                IMJToast.show("未选任意标签刪除");
                return;
            }
            if (!DialogPrompt.YesNo("要删除" + itemcount + "个标签，不可恢复哟\n确定要删除吗？")) {
                return;
            }
            IMJToast.show("删除");
            //-- 删除需要相反操作，确保前面的位置不变动
            for (int i = mModelSet.lastpos(); i >= 0; i--) {
                BeanModel item = mModelSet.getList().get(i);
                if (item.selected) {
                    // The list itself is not altered inside the loop; each selected label loses
                    // its database record and its server file list.
                    IMJModelLabelDBExt.deleteLabelInfoByID(item.modelid);
                    IMJModelLabelDBExt.deleteServerFileList(item.modelid, item.labelName);
                }
            }
        } else {

            BeanModel item = mModelSet.getModelByPos(mitemPosition);
            if (item == null) {
                IMJToast.show("无当前标签，删除不成功");
                return;
            }
            // Single-label deletion uses the fixed warning string, while multi-select builds a
            // prompt that includes the count.
            if (!DialogPrompt.YesNo(getString(R.string.deleteTip1))) {
                return;
            }

            IMJModelLabelDBExt.deleteLabelInfoByID(item.modelid);
            IMJModelLabelDBExt.deleteServerFileList(item.modelid, item.labelName);
        }
        loadModelList();
    }

    /**
     * Binds the bottom printer bar's views and listeners, then restores the saved copy count
     * (default 1) and density (default 5) into the print helper before the first redraw.
     */
    private void printer_init() {
        // 根据控件找打印控制模块  显示字符操作
        tv_copy = (TextView) findViewById(R.id.tv_number);
        tv_density = (TextView) findViewById(R.id.tv_density);

        iv_printer = (ImageView) findViewById(R.id.iv_printer);
        iv_printerstatus = (ImageView) findViewById(R.id.iv_printerstatus);
        tv_printer = (TextView) findViewById(R.id.tv_printer);
        tv_status = (TextView) findViewById(R.id.tv_status);

        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        iv_bluetooth = (ImageView) findViewById(R.id.iv_bluetooth);

        IMJView.setOnclicker(this, R.id.iv_number_plus, myClicker);
        IMJView.setOnclicker(this, R.id.iv_number_reduce, myClicker);
        IMJView.setOnclicker(this, R.id.tv_number, myClicker);

        IMJView.setOnclicker(this, R.id.iv_densitydec, myClicker);
        IMJView.setOnclicker(this, R.id.iv_densityinc, myClicker);
        IMJView.setOnclicker(this, R.id.iv_printer, myClicker);//6.点击打印

        IMJView.setOnclicker(this, R.id.rr_connect, myClicker);//5.点击链接打印机
        IMJView.setOnclicker(this, R.id.iv_printerstatus, myClicker);//5.点击链接打印机

        IMJView.setOnclicker(this, R.id.rr_printing, myClicker); //打印的位置
        // Long-pressing the printer icon opens printer settings, and long-pressing the status icon
        // opens the floating status view.
        IMJView.ViewSetOnLongclicker(this, R.id.iv_printer, onLongClickListener);
        IMJView.ViewSetOnLongclicker(this, R.id.iv_printerstatus, onLongClickListener);//悬浮窗显示打印机状态

        if (tv_printer != null) {
            // The printer name scrolls as a marquee so long names stay readable.
            IMJView.setTextViewMarquee(tv_printer, -1);
        }

        IMJIni ini = IMJIni.getInstance();
        IMJEditorPrintHelper prt = IMJEditorPrintHelper.getInstance();
        prt.setNumCopy(ini.getInt("G_COPYNUM", 1));
        prt.setDensity(ini.getInt("G_DENSITY", 5));
        redrawPrinterStatus();

    }

    /**
     * Writes back the two settings that printer_init reads, under the same keys.
     */
    private void printer_save() {
        IMJIni ini = IMJIni.getInstance();
        IMJEditorPrintHelper prt = IMJEditorPrintHelper.getInstance();
        ini.setInt("G_COPYNUM", prt.getNumCopy());
        ini.setInt("G_DENSITY", prt.getDensity());
        ini.commit();
    }

    /**
     * Runs in order: an already-running job only reshows its dialog; the labels to print are
     * gathered; any label that cannot be loaded aborts; a label with data or a serial sends the
     * user to the preview screen; otherwise the DPI check runs and its callback starts the real
     * print.
     */
    private void executePrint() {
        if (DialogPrintProgress.WorkingOn()) {
            Clog.v("已在打印中.再次点击，显示弹窗");
            DialogPrintProgress.getInstance().ShowDlg();
            return;
        }

        final int numLabel = loadPrintLabels();
        if (numLabel == 0) {
            IMJToast.show("没有标签需打印");
            return;
        }
        final int numCopy = IMJEditorPrintHelper.getInstance().getNumCopy();

        //  检查是否有空标签，有数据或序列号的标签转入打印预览
        for (int i = 0; i < prtLabels.size(); i++) {
            BeanModel item = prtLabels.get(i);
            if (item == null) {
                IMJToast.show("有空标签，无法打印");
                return;
            }
            LabelModel plabel = IMJModelLabelDBExt.loadLabelFromDB(item.modelid, item.localPath, false);
            if (plabel == null) {
                IMJToast.show("有空标签，无法打印");
                return;
            }
            if (plabel.hasData() || plabel.hasSerial()) {
                Clog.v("Click-->Preview");
                // 转入打印预览界面
                IMJEditorGlobal.setLabel(plabel);
                Intent intent = new Intent();
                intent.setClass(this, IMJEditorPrintPreviewActivity.class);
                startActivity(intent);
                return;
            }
        }
        // The first label becomes the global label before the DPI check; a modified label returned
        // by that check is matched against the first print item by ModelId in performActualPrint.
        if (!prtLabels.isEmpty()) {
            BeanModel item = prtLabels.get(0);
            LabelModel plabel = IMJModelLabelDBExt.loadLabelFromDB(item.modelid, item.localPath, false);
            if (plabel != null) {
                IMJEditorGlobal.setLabel(plabel);
            }
        }

        // 打印前检查标签DPI
        PrintDpiChecker.checkAndPrint(this, new PrintDpiChecker.PrintCallback() {
            @Override
            public void onPrint(LabelModel modifiedLabel) {
                performActualPrint(modifiedLabel, numLabel, numCopy);
            }
        });
    }

    /**
     * 执行实际打印操作（在DPI检测完成后调用）
     *
     * @param modifiedLabel 可能被修改了DPI的标签，为null表示使用原标签
     * @param numLabel      选中的标签数量
     * @param numCopy       打印份数
     */
    private void performActualPrint(final LabelModel modifiedLabel, final int numLabel, final int numCopy) {
        final DialogPrintProgress valog = DialogPrintProgress.getInstance();
        valog.Init(this, false);
        // 开启打印线程
        valog.redrawInfow();
        IMJTask.startClock();
        Clog.v("执行打印" + IMJTask.stepTask());
        // numlabel = 1，表示打印当前标签，份数按页生成，每页打印一次
        final int numpage;
        final int numprint;
        if (numLabel == 1) {
            numprint = 1;
            numpage = numCopy;
        } else {
            numprint = numCopy;
            numpage = IMJEditorPrintHelper.getInstance().getNumPage();
        }
        final int totalpage = numLabel * numpage; // 所有的标签
        valog.startPrintProcess(true, 0, totalpage, numprint, // 得到现在总的页码量
                new DialogPrintProgress.GeneratePageCallBack() {
                    @Override
                    public void initGenerate() {
                    }

                    @Override
                    public void finishGenerate(int pageidx) {
                    }

                    @Override
                    public PrtPage generatePage(int pageidx) {
                        // Pages are grouped by label: with numpage 2, page indexes 0-1 use label
                        // 0, 2-3 use label 1 and 4-5 use label 2.
                        int idx = pageidx / numpage;
                        BeanModel item = prtLabels.get(idx);
                        if (item == null) {
                            return null;
                        }

                        LabelModel plabel;
                        // 如果是第一个标签且有修改过的DPI标签，使用修改后的标签
                        if (idx == 0 && modifiedLabel != null && modifiedLabel.ModelId.equals(item.modelid)) {
                            plabel = LabelXml.cloneLabel(modifiedLabel);
                            plabel.dataTable = modifiedLabel.dataTable; // 复制数据
                            Clog.v("使用已修改DPI的标签: " + modifiedLabel.PageDpi);
                        } else {
                            plabel = IMJModelLabelDBExt.loadLabelFromDB(item.modelid, item.localPath, true);
                        }

                        if (plabel == null) {
                            return null;
                        }

                        // A null page returned from here, like the returns above, is passed back
                        // to the progress dialog as is.
                        PrtPage ptable = IMJModelLabelDBExt.buildLabelPrintBmpForRecordIdxNeedCopy(plabel, -1);
                        // Printer parameters are taken from the label of page 0 only, once per
                        // job.
                        if (pageidx == 0) {
                            IMJEditorPrintHelper.getInstance().setPrintParam(plabel, true);
                        }
                        return ptable;
                    }
                });
    }


    /**
     * 加载打印标签
     *
     * @return 返回标签数
     */
    private int loadPrintLabels() {
        ArrayList<BeanModel> list = new ArrayList<>();
        // prtLabels and list are the same object, so what getSelect adds is already in prtLabels.
        prtLabels = list;
        if (!mModelSet.getSelect(list)) {
            BeanModel item = mModelSet.getModelByPos(mitemPosition);
            if (item != null) {
                prtLabels.add(item);
            }
        }
        return prtLabels.size();
    }


    /**
     * 注册广播消息
     */
    private void registerBroadcastReceiver() {

        if (mOwnReceiver != null) {
            return;
        }
        Clog.v("广播消息注册");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrabex.imjyinid.BLUEPRINTER_SETTING");

        filter.addAction("com.selrabex.imjyinid.adapter.status");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.connection");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.status");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.respond");
        filter.addAction("com.selrabex.imjlib.imjhelper.printer.progress");


        filter.addAction("com.selrabex.imjyinid.labelschange");
        filter.addAction("com.selrabex.imjlib.permitstorage");
        filter.addAction("com.selrabex.imjlib.permitbluetooth");
        filter.addAction("com.selrabex.imjyinid.version");
        filter.addAction("com.selrabex.imjyinid.asset");


        printerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Clog.V(Tag, "接收广播:" + action);
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "com.selrabex.imjyinid.adapter.status": {  //蓝牙状态改变
                        Clog.V(Tag, "蓝牙适配器改变了！");
                        int value = intent.getIntExtra("value", 0);
                        onAdapterStatus(value);
                        break;
                    }

                    case "com.selrabex.imjlib.imjhelper.printer.connection": {  //连接状态
                        PrinterDevice dev = intent.getParcelableExtra("dev");
                        int ivalue = intent.getIntExtra("value", 0);
                        // A missing value reads as 0, the first constant; values outside the enum,
                        // such as 7 for a five-constant enum, are dropped instead of throwing.
                        if (ivalue < 0 || ivalue >= PrinterConnStatus.values().length) {
                            break;
                        }
                        PrinterConnStatus value = PrinterConnStatus.values()[ivalue];
                        onSetConnStatus(dev, value);
                        break;
                    }
                    case "com.selrabex.imjlib.imjhelper.printer.progress": { //进度
                        PrinterDevice dev = intent.getParcelableExtra("dev");
                        int ivalue = intent.getIntExtra("value", 0);
                        if (ivalue < 0 || ivalue >= PrintProgress.values().length) {
                            break;
                        }
                        PrintProgress value = PrintProgress.values()[ivalue];

                        String obj = intent.getStringExtra("obj");
                        onSetProgress(value, obj);
                        break;
                    }
                    case "com.selrabex.imjlib.imjhelper.printer.respond": {  //打印机数据包回应
                        PrinterDevice dev = intent.getParcelableExtra("dev");
                        int ivalue = intent.getIntExtra("value", 0);
                        if (ivalue < 0 || ivalue >= PrinterRespond.values().length) {
                            break;
                        }
                        PrinterRespond value = PrinterRespond.values()[ivalue];
                        String obj = intent.getStringExtra("obj");
                        onSetRespond(value, obj);
                        break;
                    }
                    case "com.selrabex.imjlib.imjhelper.printer.status": { //打印机状态
                        PrinterDevice dev = intent.getParcelableExtra("dev");
                        int ivalue = intent.getIntExtra("value", 0);
                        if (ivalue < 0 || ivalue >= PrinterStatus.values().length) {
                            break;
                        }
                        PrinterStatus value = PrinterStatus.values()[ivalue];
                        String obj = intent.getStringExtra("obj");
                        onSetStatus(value, obj);
                        break;
                    }
                    // When storage permission arrives, storage is set up, the helper is rebound,
                    // the sync thread is woken, a label-change event is posted (its subscriber
                    // reloads the list) and banners are reloaded.
                    case "com.selrabex.imjlib.permitstorage": {
                        Clog.v("***存储权限改变了");
                        IMJEnviroment.setupStorageEnvironment(MainActivity.this);
                        IMJEditorPrintHelper.getInstance().setControlActivity(MainActivity.this);
                        ThreadSyncData.notifySync("标签");    //唤醒同步线程
                        EventBus.getDefault().post(new EventLabelModelsChanged("本地文件"));
                        handler.sendEmptyMessage(IMJLibConfig.MSG_BANNER_NEEDUPDATE);
                        break;
                    }
                    case "com.selrabex.imjyinid.BLUEPRINTER_SETTING": {
                        // Printer settings open over whichever activity is current, not
                        // necessarily this one.
                        Activity act = IMJApplication.getCurrentActivity();
                        DialogPrinterSetting.show(act);
                        break;
                    }
                    case "com.selrabex.imjyinid.labelschange": {
                        loadModelList();
                        break;
                    }
                    case "com.selrabex.imjyinid.asset": {
                        String sType = intent.getStringExtra("assetType");
                        // The asset type from the broadcast is handed to MainBannerUtils together
                        // with the handler, so any banner result returns as a handler message.
                        MainBannerUtils.assetCheckAndLoad(MainActivity.this, handler, sType);
                        break;
                    }
                }
            }
        };
        mOwnReceiver = printerBroadcastReceiver;
        MainActivity.this.registerReceiver(mOwnReceiver, filter);
        ccReg++;
    }

    /**
     * IllegalArgumentException, thrown when the receiver is not registered, is only logged; the
     * field is cleared either way, so further calls do nothing.
     */
    private void unregisterBroadcastReceiver() {
        if (mOwnReceiver != null) {
            Clog.v("MAINUNREG!!");
            try {
                MainActivity.this.unregisterReceiver(mOwnReceiver);
            } catch (IllegalArgumentException e) {
                Clog.e(e);
            }
            mOwnReceiver = null;
            ccReg--;
        }
    }

    private void onAdapterStatus(int val) {
        // Out-of-range codes are ignored; only the enabled and disabled states change the
        // Bluetooth icon, while the transitional states just show a toast.
        if (val < 0 || val >= AdapterStatus.values().length) {
            return;
        }
        AdapterStatus status = AdapterStatus.values()[val];
        switch (status) {
            case AdapterEnabling: {//蓝牙正在打开中
                IMJToast.show("--UU蓝牙正在打开中");
                break;
            }
            case AdapterEnabled: {//蓝牙被打开
                IMJToast.show("蓝牙被打开了");
                iv_bluetooth.setImageResource(R.drawable.n_bluetooth);
                break;
            }
            case AdapterDisabling: {//蓝牙正在关闭
                IMJToast.show("--蓝牙正在关闭中");
                break;
            }
            case AdapterDisabled: { //蓝牙被关闭
                IMJToast.show("--蓝牙被关闭");
                iv_bluetooth.setImageResource(R.drawable.n_bluetoothoff);
                break;
            }
        }

    }

    /**
     * Last connection state seen; onSetConnStatus compares against it so the disconnect toast and
     * the reconnect toast appear only on a change.
     */
    private PrinterConnStatus m_lastconnstatus = PrinterConnStatus.Disconnected;

    /**
     * Redraws the printer name, icon, text colour and battery icon for a connection state.
     * Disconnected shows a "no printer" or "off" icon depending on whether a name is known; both
     * connected states show an animated icon while a job runs and a static one otherwise. States
     * not listed only refresh the name, and every call clears bOnResume.
     */
    public void onSetConnStatus(PrinterDevice dev, PrinterConnStatus value) {
        Clog.V(Tag, "报告：" + value.toString());
        String name = IMJEditorPrintHelper.getPrintProc().getPrinterName();
        if (tv_printer != null) {
            if (IMJString.isEmpty(name)) {
                tv_printer.setText(R.string.noprinter);
            } else {
                tv_printer.setText(name);
            }
        }
        switch (value) {
            case Disconnected: { //断开连接
                if (IMJString.isEmpty(name)) {
                    iv_printer.setImageResource(R.drawable.n_printer_no);
                } else {
                    iv_printer.setImageResource(R.drawable.n_printer_off);
                }
                tv_printer.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
                if (iv_battery != null) {
                    iv_battery.setImageResource(R.drawable.n_battery_max);
                }
                // Only the switch into Disconnected shows the toast and wakes the monitor thread;
                // repeated disconnect reports stay silent.
                if (m_lastconnstatus != value) {
                    IMJToast.show(R.string.printerdisconnected);
                    ThreadAutoMonitorPrinter.notifyThread();
                }
                m_lastconnstatus = value;
                break;
            }
            case Connected:
            case Connected2: {//设置连接完成后的监听
                // Connection work runs after a resume or on a move from Disconnected. Disconnected
                // to Connected shows the success toast, reopens the print dialog if a job is
                // running and checks the battery; Connected reported again without a resume skips
                // straight to the icon update.
                if (bOnResume || m_lastconnstatus == PrinterConnStatus.Disconnected) {
                    if (m_lastconnstatus == PrinterConnStatus.Disconnected) {
                        // 连接成功
                        IMJToast.show(R.string.printerconnectsuccess);
                        if (DialogPrintProgress.WorkingOn()) {
                            DialogPrintProgress.getInstance().ShowDlg();
                        }
                    }
                    // The battery is queried only when PRINTER_CHKBATTERY is enabled; the reply
                    // comes back as a BATTERY respond broadcast.
                    if (IMJIni.getInstance().getBool("PRINTER_CHKBATTERY", false)) {
                        SyncPrinter sp = IMJEditorPrintHelper.getPrintProc().m_printer;
                        if (sp != null) {
                            sp.QueryBattery();
                        }
                    } else {
                        if (iv_battery != null) {
                            iv_battery.setImageResource(R.drawable.n_battery_max);
                        }
                    }
                }
                m_lastconnstatus = value;
                if (DialogPrintProgress.WorkingOn()) {
                    RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    Glide.with(this).load(R.drawable.n_printer_gif).apply(options).into(iv_printer);
                } else {
                    iv_printer.setImageResource(R.drawable.n_printer_on);
                }
                tv_printer.setTextColor(ContextCompat.getColor(this, R.color.colorHeader));
            }
            break;
        }
        bOnResume = false;
    }

    /**
     * Reflects print progress in the printer bar: refresh redraws everything, page success shows
     * the copies left, page failure shows the alarm, start shows the animated icon, and cancel or
     * finish resets the copy count to 1.
     */
    public void onSetProgress(PrintProgress value, Object bitmap) {
        Clog.V(Tag, "进度:" + value.toString() + ":" + String.valueOf(bitmap));
        switch (value) {
            case PrintProgressRefresh: {
                redrawPrinterStatus();
                break;
            }
            case PrintPageSuccess: {//打印成功
                int num = DialogPrintProgress.getInstance().getRemainCopyNum();
                tv_copy.setText(String.valueOf(num));
                // When one copy or fewer remain, the animated icon is replaced by the static
                // connected one.
                if (num <= 1) {
                    iv_printer.setImageResource(R.drawable.n_printer_on);
                }
                break;
            }
            case PrintPageFail: {//页面打印失败
                iv_printerstatus.setVisibility(View.VISIBLE);
                iv_printer.setImageResource(R.drawable.n_printer_alarm);
                setBtnPrinterIcon();
                break;
            }
            case PrintStart: { //开始打印
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(this).load(R.drawable.n_printer_gif).apply(options).into(iv_printer);
                break;
            }
            case PrintCancel:
            case PrintFinish: {//取消/完成
                IMJEditorPrintHelper.getInstance().setNumCopy(1);
                tv_copy.setText(String.valueOf(1));
                setBtnPrinterIcon();
                break;
            }
        }
    }

    /**
     * 设置按钮打印图标
     */
    private void setBtnPrinterIcon() {
        if (!IMJEditorPrintHelper.getInstance().isConnected()) {
            if (IMJString.isEmpty(IMJEditorPrintHelper.getPrintProc().getPrinterName())) {
                iv_printer.setImageResource(R.drawable.n_printer_no);
            } else {
                iv_printer.setImageResource(R.drawable.n_printer_off);
            }
            tv_printer.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
        } else {
            iv_printer.setImageResource(R.drawable.n_printer_on);
        }
    }

    /**
     * Shows the status text, and hides the warning icon only while the printer is ready or
     * printing; any other status shows it and resets the printer icon.
     */
    public void onSetStatus(PrinterStatus value, Object obj) {
        if (value == null) {
            return;
        }
        if (tv_status != null) {
            tv_status.setText(value.getStatusText());
        }

        if (value == PrinterStatus.P_IsReady || value == PrinterStatus.P_IsPrinting) {
            iv_printerstatus.setVisibility(View.GONE);
        } else {
            iv_printerstatus.setVisibility(View.VISIBLE);
            setBtnPrinterIcon();
        }

    }

    /**
     * Handles printer replies: NAME shows the name, or a placeholder when null, and BATTERY parses
     * the level text into an int.
     */
    public void onSetRespond(PrinterRespond respond, Object value) {
        if (respond == null) {
            return;
        }
        switch (respond) {
            case NAME: {
                Object temobj = value == null ? "未选打印机" : value;
                tv_printer.setText(temobj.toString());
                break;
            }
            case BATTERY: {
                int level = IMJString.parseStringToInt((String) value);
                if (iv_battery == null) {
                    break;
                }
                switch (level) {
                    case 1:
                    case 2:
                        iv_battery.setImageResource(R.drawable.n_battery_max);
                        break;
                    case 3:
                    case 4:
                        iv_battery.setImageResource(R.drawable.n_battery_max);
                        break;
                    case 5:
                        iv_battery.setImageResource(R.drawable.n_battery_max);
                        break;
                    case 6:
                    case 7:
                        iv_battery.setImageResource(R.drawable.n_battery_max);
                        break;
                    default:
                        iv_battery.setImageResource(R.drawable.n_battery_max);
                        break;
                }
                break;
            }
        }

    }

    /**
     * Dispatches activity results: 3001 reloads the list on success, a scan result goes to
     * AppSearchActivity.doProcessScanCode, and file-picker results go to FilePicker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Clog.v("OnActivityResult:" + requestCode);
        switch (requestCode) {
            case 3001: {
                if (resultCode == RESULT_OK) {
                    loadModelList();
                }
                break;
            }
            case IMJLibConfig.VV_SCANCODE: {
                // The main activity is registered again whatever the scan result was.
                IMJApplication.setMain(this);
                if (resultCode == RESULT_OK) {
                    if (data == null) break;//data 可能为空
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        break;
                    }
                    String code = bundle.getString("result");
                    if (code != null) {
                        Clog.v("SCAN = " + code);
                        try {
                            // These conversions only write to standard output; the code passed on
                            // below is the original string.
                            String a = new String(code.getBytes("UTF-8"), "UTF-8");
                            System.out.println("这是转了UTF-8的" + a);
                            System.out.println("是为:" + (a == code));
                            String b = new String(code.getBytes("ISO-8859-1"), "GB2312");
                            System.out.println("这是转了GB2312的" + b);

                        } catch (UnsupportedEncodingException e) {
                            //do nothing
                        }
                        //处理扫描结果
                        AppSearchActivity.doProcessScanCode(this, code);
                    }
                }
                break;
            }
            //file picker
            case IMJLibConfig.VV_LOADFILE: {
                // This case has no break, so the result also reaches super.onActivityResult
                // through the default branch.
                FilePicker.onActivityResult(this, requestCode, resultCode, data);
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Switches the adapter into selection display; existing selections are kept until
     * leaveSelection.
     */
    private void enterSelection() {
        bonMultiSelect = true;
        labelAdapter.changeMultiSelect(bonMultiSelect);
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing outside multi-select mode; otherwise it clears every selection before
     * redrawing.
     */
    private void leaveSelection() {
        if (bonMultiSelect) {
            bonMultiSelect = false;
            mModelSet.clearSelection();
            labelAdapter.changeMultiSelect(bonMultiSelect);
            labelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 改变打印方向
     *
     * @param value 增加的角度
     */
    public void changePrintDirection(int value) {
        BeanModel item = mModelSet.getModelByPos(mitemPosition);
        if (item != null) {
            int val = item.labelRotation;
            val = UnitConvert.rotation2angle(val);
            val += value;
            item.labelRotation = val;
            IMJModelLabelDBSqlite.DBUpdateModelInfo(item.modelid, item.labelRotation, item.printParams);
            refreshLabelAttrForG(val);
            labelAdapter.notifyDataSetChanged();
        } else {
            IMJToast.show("无当前标签，不能改打印方向");
        }
    }

    public void refreshLabelAttrForG(int angle) {
        if (iv_direction != null) {
            switch (UnitConvert.angle2rotation(angle)) {
                case 0:
                    iv_direction.setImageResource(R.drawable.n_movesize_up);
                    break;
                case 1:
                    iv_direction.setImageResource(R.drawable.n_movesize_left);
                    break;
                case 2:
                    iv_direction.setImageResource(R.drawable.n_movesize_down);
                    break;
                case 3:
                    iv_direction.setImageResource(R.drawable.n_movesize_right);
                    break;
            }
            iv_direction.setImageResource(R.drawable.n_home_rotate);
        }
    }

    /**
     * 设置按钮状态
     */
    public void redrawPrinterStatus() {
        PrinterConnStatus value = IMJEditorPrintHelper.getPrintProc().getPrinterConnStatus();
        onSetConnStatus(IMJEditorPrintHelper.getPrintProc().getPrinter(), value);
        if (value == PrinterConnStatus.Connected) {
            onSetStatus(IMJEditorPrintHelper.getPrintProc().getPrinterStatus(), "");
        }

        IMJEditorPrintHelper prt = IMJEditorPrintHelper.getInstance();
        if (tv_density != null) {
            tv_density.setText(prt.getDensityName());
        }

        if (tv_copy != null) {
            tv_copy.setText(String.valueOf(IMJEditorPrintHelper.getInstance().getNumCopy()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to IMJPermissionBase, which resolves the pending check
        // callbacks.
        IMJPermissionBase.onRequestResult(this, requestCode, grantResults);
    }

    /**
     * Runs on the main thread, so the list can be reloaded whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  //ThreadMode：订阅消息的执行线程
    public void onEventReceiveLabelModelsChanged(EventLabelModelsChanged msg) {
        Clog.v("onReceiveMsg: " + msg.toString());
        loadModelList();
    }

    @Subscribe
    public void onEventPermissionBluetoothChange(EventPermissionBluetoothChange event) {

    }

    @Subscribe
    public void onEventPermissionStorageChange(EventPermissionStorageChange event) {
        // storage has just been granted: install the built-in data and labels, then list them
        if (IMJPermissionBase.hasStoragePerm(this)) {
            // No threadMode is set, so EventBus runs this on the posting thread; loadModelList
            // fills the set there and hands the adapter update to the handler.
            IMJEnviroment.setupStorageEnvironment(this);
            loadModelList();
        }
    }

    /**
     * 导入外部标签文件，以文件名作为标签名
     */
    @Subscribe
    public void onEventFileImport(EventFileImport msg) {
        if (msg == null) {
            return;
        }
        if (!ImportFile.hasImportFile()) {
            return;
        }
        String owner;
        if (AppIMJEditor.getInst().isLogin()) {
            owner = AppIMJEditor.getInst().getUid();
        } else {
            owner = IMJConfig.zone;
        }
        String modelname;
        String modelid;
        String lastModelId = "";
        boolean bok = false;
        for (String xfilepath : ImportFile.getFileList()) {
            LabelModel plabel = LabelXml.loadLabelFromFile(xfilepath);
            if (plabel == null) {
                continue;
            }
            //转换成公式
            plabel.eval_edit(null, true, 0);
            modelname = IMJFile.getFileNameWithoutExt(xfilepath);
            modelid = IMJString.genUUID();
            plabel.LabelName = modelname;
            plabel.ModelId = modelid;
            if (IMJModelLabelDBExt.saveLabelModelToFile(plabel, owner, modelid, modelname, 0) == null) {
                continue;
            }
            IMJFile.deleteFile(xfilepath);
            bok = true;
            lastModelId = modelid;
        }
        ImportFile.clearList();
        if (!bok) {
            return;
        }
        // The list is reloaded only if at least one file was saved.
        loadModelList();
        final int pos = mModelSet.getPosById(lastModelId);
        // Posted, not called directly, so it runs after the MSG_LABELS_READY sent by loadModelList
        // and scrolls to the last imported label once the adapter holds the new list.
        handler.post(() -> movToPosition(pos, true));
    }

    /**
     * 重启activity的消息
     */
    @Subscribe
    public void onEventReloadActivity(EventReloadHomeActivity msg) {
        // Only sets a flag; the restart happens at the next onResume.
        needReload = true;
    }


    /**
     * Opens the file picker for a single file and stores its path as the only pending import; the
     * picker's result comes back through onActivityResult under VV_LOADFILE.
     */
    private void loadLocalFile() {
        FilePicker.build(this, IMJLibConfig.VV_LOADFILE)
                .setPickFileType(FilePickerUiParams.PickType.FILE)
                .setSinglePick(new FilePicker.OnSinglePickListener() {
                    @Override
                    public void pick(File path) {
                        IMJToast.show("单选 : " + path.getAbsolutePath());
                        ImportFile.clearList();
                        ImportFile.addList(path.getAbsolutePath());
                    }

                    @Override
                    public void cancel() {
                        IMJToast.show("取消选择了");

                    }
                }).open();
    }

    /**
     * Restarts the activity with its own intent; transitions are suppressed around both finish and
     * start so the swap shows no animation.
     */
    private void reload(Activity act) {
        Intent intent = act.getIntent();
        act.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        act.finish();
        act.overridePendingTransition(0, 0);
        act.startActivity(intent);
    }


}
