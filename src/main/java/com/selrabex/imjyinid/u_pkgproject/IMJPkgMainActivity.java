/*
 * Screen that lists the user's packaging projects and acts on them through a set of POST requests
 * to a remote server. Startup loads the user's groups, fills the group combo box and then asks for
 * the project list of the chosen group; answers arrive on callbacks and are handed to
 * `m_selfHandler`, which rewrites the list and the "current package" header on the main thread.
 * Swipe menus, a bottom dialog and the header buttons open detail, version or new-project screens,
 * or send copy, pack, query-and-download and delete requests. The current package survives
 * restarts as one comma-joined string in `IMJIni` under `SAVED_CURPKGINFO`.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.listutil.WaveSwipeRefreshLayout;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonArray;
import com.selrabex.imjyinid.net.AsyncHttpCallbackJsonObject;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.net.IMJNetUtil;
import com.selrabex.imjyinid.net.OkHttpUtil;
import com.selrabex.imjyinid.personal.bean.BeanUserGroup;
import com.selrabex.imjyinid.setting.BottomAnimDialog;
import com.selrabex.imjyinid.setting.CustomDialog;
import com.selrabex.imjyinid.u_pkgproject.adapter.IMJPkgAdapter;
import com.selrabex.imjyinid.u_pkgproject.bean.BeanPkgProject;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own clicks, it gets row menu requests from the adapter through `showDlgMenu` and
 * pull-to-refresh events through `onRefresh`.
 */
public class IMJPkgMainActivity extends IMJTitleActivity implements View.OnClickListener,
        IMJPkgAdapterCallback, WaveSwipeRefreshLayout.OnRefreshListener {


    /**
     * Shown in place of the list when there is nothing to show; its visibility is always set
     * opposite to `ll_listview`.
     */
    private ImageView iv_noproject;

    /**
     * The user group picker; its text is read as the group name each time `refreshPkgList` runs.
     */
    private IMJComboBox kcusergroup;

    /**
     * Header of the current package, filled only from the saved `SAVED_CURPKGINFO` string when
     * `MSG_REFRESHPKG` is handled.
     */
    private TextView tv_version,tv_updtime,tv_curpkgname;
    /**
     * Built once by `creatSwipeMenu` and must exist before `lv_pkg.setMenuCreator` is called.
     */
    private SwipeMenuCreator creator;
    //整个项目对象
    private List<BeanPkgProject> listPkg;
    private SwipeMenuListView lv_pkg;//项目列表
    private IMJPkgAdapter adapterPkg;//项目适配器

    /**
     * Id of the current package, taken from the first field of the saved string and sent with the
     * header's go button.
     */
    private String m_curpkgid;
    /**
     * Group name sent with every list request; it starts as the global group and is later replaced
     * by the combo box text.
     */
    private String m_usergroup;
    /**
     * Encrypted user id read once in `onCreate`, before `initView`, because the group request made
     * during `initView` needs it.
     */
    private String m_userencid;

    // 下拉刷新布局
    private WaveSwipeRefreshLayout ll_listview;

    /**
     * Holds only the last delete reply status, written on the OkHttp callback thread.
     */
    private String status;


    /**
     * Always begins with a local "全局" entry, so it holds at least one group once
     * `loadAndSetGroupInfo` has run.
     */
    private List<BeanUserGroup> listGroup = new ArrayList<>();

    /**
     * Message codes for `m_selfHandler`: a new project list in `obj`, an empty result, a reloaded
     * group list, and a reread of the saved current package.
     */
    private static final int MSG_REFRESHLIST = 111;
    private static final int MSG_NOPACKAGE = 112;
    private static final int MSG_RESHOW_GROUPLIST = 113;
    private static final int MSG_REFRESHPKG = 114;
    /**
     * The handler is created on the main thread with the activity, so network callbacks post here
     * to change views.
     */
    private Handler m_selfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESHLIST:
                    // The list the answer brought replaces the shown one here, on the UI thread.
                    listPkg.clear();
                    listPkg.addAll((List<BeanPkgProject>) msg.obj);
                    if (listGroup.size() > 0) {
                        iv_noproject.setVisibility(View.GONE);
                        ll_listview.setVisibility(View.VISIBLE);
                        adapterPkg.notifyDataSetChanged();
                    } else {
                        iv_noproject.setVisibility(View.VISIBLE);
                        ll_listview.setVisibility(View.GONE);
                    }
                    break;
                // Shows the empty-state image and hides the list without touching `listPkg`.
                case MSG_NOPACKAGE:
                    iv_noproject.setVisibility(View.VISIBLE);
                    ll_listview.setVisibility(View.GONE);
                    break;
                // Rebuilds the combo box from the group names, selects the first one and clicks
                // refresh, which requests the project list for `m_usergroup`; the busy overlay is
                // hidden in every case.
                case MSG_RESHOW_GROUPLIST:
                    List<String> dataShow = new ArrayList<>();
                    for (int ni = 0; ni < listGroup.size(); ni++) {
                        String groupname = listGroup.get(ni).gname;
                        dataShow.add(groupname);
                    }
                    if (dataShow.size() > 0) {
                        kcusergroup.setData(dataShow);
                        kcusergroup.setSelected(0);
                        iv_refresh.performClick();
                    }
                    ll_busing.setVisibility(View.GONE);
                    break;
                // Reads the string written by `submenu_setCurrentPkgAndDnld` in the form
                // id,name,version,time; strings with fewer than four fields are ignored.
                case MSG_REFRESHPKG:
                    String cur = IMJIni.getInstance().getString("SAVED_CURPKGINFO");
                    if (cur!=null) {
                        // The limit -1 keeps trailing empty fields, so an empty time still counts
                        // as a field.
                        String[] curinfo = cur.split(",", -1);
                        if (curinfo.length>=4) {
                            m_curpkgid=curinfo[0];
                            // The name is cut out of the whole string by its position, so a name
                            // containing commas survives: for "p1,My,Pkg,2.0,t1" (length 16) the
                            // start is 2+1=3 and the end is 16-3-2-2=9, giving "My,Pkg".
                            tv_curpkgname.setText(cur.substring(curinfo[0].length() + 1, cur.length() - curinfo[curinfo.length - 2].length() - curinfo[curinfo.length - 1].length() - 2));
                            tv_version.setText(curinfo[curinfo.length - 2]);
                            tv_updtime.setText(curinfo[curinfo.length - 1]);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Base address for the version, packing, download and group endpoints; project list, copy and
     * delete use `IMJConfig.HttpServer` instead.
     */
    private static final String http = "http://pkgserver.example/prod-api";

    /**
     * 重写 - Activity的方法 -- OnCreate
     *
     * @param savedInstanceState 状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleAndBackHome(R.string.pkg_manager);
        // Read before `initView`, whose group loading sends this id to the server.
        m_userencid = AppIMJEditor.getInst().getEncryptUserId();
        initView();

        // Must run after `initView`, since it animates `iv_busing` that `initView` looks up.
        setAnimator();
    }

    /**
     * 重写 - Activity的方法 -- OnRestart
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the detail or version screens reloads the list, so edits made there
        // show up.
        getPackageListByUserGroup(m_userencid, m_usergroup);
    }

    /**
     * 获取布局文件id
     *
     * @return layout id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_imj_pkg_main;
    }


    //initview
    public void initView() {
        tv_curpkgname=(TextView) findViewById(R.id.tv_curpkgname);
        tv_updtime = (TextView) findViewById(R.id.tv_updtime);
        tv_version = (TextView) findViewById(R.id.tv_version);

        IMJView.setOnclicker(this, R.id.iv_go, this);

        kcusergroup = (IMJComboBox) findViewById(R.id.kcusergroup);
        // Picking a group from the combo box schedules a list reload with the new group text.
        kcusergroup.setListViewOnClickListener(v -> refreshPkgList());

        IMJView.setOnclicker(this, R.id.iv_go, this);
        IMJView.setOnclicker(this, R.id.iv_new, this);
        // Kept because the group-list handler clicks it to start the first list request.
        iv_refresh = (ImageView) IMJView.setOnclicker(this, R.id.iv_refresh, this);
        iv_noproject = (ImageView) findViewById(R.id.iv_noproject);

        ll_listview = (WaveSwipeRefreshLayout) findViewById(R.id.ll_listview);
        ll_listview.setColorSchemeColors(Color.WHITE, Color.WHITE);
        ll_listview.setOnRefreshListener(this);// 刷新监听。
        ll_listview.setWaveColor(Color.argb(100, 255, 0, 0));
        lv_pkg = (SwipeMenuListView) findViewById(R.id.lv_project);

        ll_busing = (LinearLayout) findViewById(R.id.ll_busing);
        iv_busing = (ImageView) findViewById(R.id.iv_busing);

        // Created before the adapter; the adapter and the handler share this same list object,
        // which is why the handler clears and refills it rather than replacing it.
        listPkg = new ArrayList<>();

        adapterPkg = new IMJPkgAdapter(listPkg, getApplication(), this);

        lv_pkg.setAdapter(adapterPkg);

        // The creator is built before it is handed to the list below.
        creatSwipeMenu();
        lv_pkg.setOnItemClickListener((parent, view, position, id) -> {
            ll_listview.setWaveColor(new Random().nextInt(0xFFFFFF) + 2131099736);
        });
        lv_pkg.setMenuCreator(creator);
        // Registers the swipe menu, swipe, menu state and long-click listeners.
        onClickListener(lv_pkg);

        // Must come after the combo box and `iv_refresh` are set, as its result handler uses both.
        loadAndSetGroupInfo();

        // Fills the header from the package saved in an earlier session.
        m_selfHandler.sendEmptyMessage(MSG_REFRESHPKG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh:
                getPackageListByUserGroup(m_userencid, m_usergroup);
                break;
            case R.id.iv_new:
                Intent imjPkgNew = new Intent(this, IMJPkgMainDetailActivity.class);
                imjPkgNew.putExtra("isNew", "true");
                startActivity(imjPkgNew);
                break;
            case R.id.iv_go:
                // The go button does nothing until a current package has been chosen and its name
                // shown.
                String curPkg = tv_curpkgname.getText().toString();
                if (!IMJString.isEmpty(curPkg)) {
                    Intent imjPkgEdit = new Intent(this, IMJPkgMainDetailActivity.class);
                    imjPkgEdit.putExtra("isNew", false);
                    imjPkgEdit.putExtra("pkgId", m_curpkgid);
                    imjPkgEdit.putExtra("pkgName", tv_curpkgname.getText());
                    imjPkgEdit.putExtra("pkgVersion", tv_version.getText());
                    startActivity(imjPkgEdit);
                }
                break;
            default:
                break;
        }

    }

    // 获取用户关联的工程的列表；
    public void getPackageListByUserGroup(final String userid, final String usergroup) {
        // On success the rows are parsed into new beans and sent as one list to `MSG_REFRESHLIST`;
        // every row must have id, mark, name, printers, addTime and version, otherwise a
        // `JSONException` drops the whole answer and the shown list stays as it was.
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", userid);
        args.put("userGroup", usergroup);
        String url = IMJConfig.HttpServer + "/pkgproject/list";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallbackJsonArray() {
            @Override
            public void onJSONArrResponse(JSONArray jsonArray) {
                try {
                    List<BeanPkgProject> list = new ArrayList<>();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        BeanPkgProject beanPkgProject = new BeanPkgProject();
                        beanPkgProject.projectid = jsonObject.getString("id");
                        beanPkgProject.mark = jsonObject.getString("mark");
                        beanPkgProject.name = jsonObject.getString("name");
                        beanPkgProject.printers = jsonObject.getString("printers");
                        beanPkgProject.addTime = jsonObject.getString("addTime");
                        beanPkgProject.version = jsonObject.getString("version");
                        // The server rows carry no user, so each bean gets the id this request was
                        // made for.
                        beanPkgProject.userid = userid;
                        list.add(beanPkgProject);
                    }
                    m_selfHandler.obtainMessage(MSG_REFRESHLIST, list).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage, AsyncHttpUtil.HttpResult retcode) {
                super.onFailure(errorMessage, retcode);
                // A failed request posts an empty list, which clears the shown projects.
                m_selfHandler.obtainMessage(MSG_REFRESHLIST, new ArrayList<BeanPkgProject>()).sendToTarget();
            }
        });
    }

    /**
     * 创建滑动菜单项
     */
    private void creatSwipeMenu() {
        // Two menu items are added in order, so the edit item is index 0 and the version-list item
        // is index 1 in the click listener.
        creator = menu -> {
            // 创建菜单项
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            // 设置背景
            openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                    0xCE)));
            // 设置宽度
            openItem.setWidth(UnitConvert.dp2px(80));
            // 设置标题
            openItem.setTitle("编辑");
            // 设置标题大小
            openItem.setTitleSize(14);
            // 设置标题颜色
            openItem.setTitleColor(Color.WHITE);
            // 将创建好的对应添加到ListView每项菜单
            menu.addMenuItem(openItem);

            // 创建菜单项
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // 设置背景
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            // 设置宽度
            deleteItem.setWidth(UnitConvert.dp2px(80));
            // 设置文字
            deleteItem.setTitle("进入版本列表");
            // 设置文字大小
            deleteItem.setTitleSize(14);
            // 设置文字颜色
            deleteItem.setTitleColor(Color.WHITE);
            // 将菜单项添加到ListView每项下的菜单
            menu.addMenuItem(deleteItem);

        };
    }

    /**
     * 滑动监听事件
     */
    private void onClickListener(SwipeMenuListView listView) {
        // 编辑和进入版本列表
        listView.setOnMenuItemClickListener((position, menu, index) -> {
            // `position` is the row index in `listPkg`, which the adapter shows in the same order.
            switch (index) {
                // 编辑,点击进入编辑
                case 0:
                    BeanPkgProject bean = listPkg.get(position);
                    Intent intent = new Intent(this, IMJPkgMainDetailActivity.class);
                    intent.putExtra("isNew", false);//编辑
                    intent.putExtra("pkgId", bean.projectid);//项目id
                    intent.putExtra("pkgName", bean.name);//项目大包名名
                    intent.putExtra("pkgVersion", bean.version);
                    intent.putExtra("printers", bean.printers);//打印机id
                    intent.putExtra("mark", bean.mark);//大包的描述
                    startActivity(intent);
                    break;
                // 进入版本列表：编辑该行的版本
                case 1:
                    // Opens the version editor with the row's project id, version and mark.
                    BeanPkgProject row = listPkg.get(position);
                    Intent version = new Intent(this, IMJPkgVersionEditActivity.class);
                    version.putExtra("edit_version_pid", row.projectid);
                    version.putExtra("version_name", row.version);
                    version.putExtra("version_mark", row.mark);
                    startActivity(version);
                    break;
            }
            return false;
        });

        // 菜单滑动监听事件
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // 菜单状态监听事件
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        // item长按事件
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning false leaves the long press to other handlers, so the normal click may
            // still follow.
            Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
            return false;
        });
    }

    @Override
    public void showDlgMenu(final String pkgid,
                            final String pkgname,
                            final String mark,
                            final String printers,
                            final String versionNum,
                            final String updtime) {
        // Each entry's position is the `which` value handled in the switch below, so order changes
        // must be made in both places.
        final String[] item = {
                "下载对接包并设为当前",
                "生成项目的对接包",
                "编辑项目",
                "复制项目",
                "删除项目",
                "新增项目版本",
                "取消"
        };

        BottomAnimDialog dialog = new BottomAnimDialog(this, item);
        // Every choice, cancel included, ends by closing the dialog after its case runs.
        dialog.setClickListener(which -> {

            switch (which) {
                case 0:
                    submenu_setCurrentPkgAndDnld(pkgid, pkgname, versionNum, updtime);
                    break;
                case 1:
                    submenu_startBuildPkgInstance(pkgid, versionNum);
                    break;
                case 2:
                    Intent intent = new Intent(this, IMJPkgMainDetailActivity.class);
                    intent.putExtra("isNew", false);//编辑
                    intent.putExtra("pkgId", pkgid);//项目id
                    intent.putExtra("pkgName", pkgname);//项目大包名名
                    intent.putExtra("pkgVersion", versionNum);
                    intent.putExtra("printers", printers);//打印机id
                    intent.putExtra("mark", mark);//大包的描述
                    startActivity(intent);
                    break;
                case 3:
                    copyPackage(pkgid, pkgname, mark, printers, versionNum);
                    break;
                case 4:
                    // Deletion only starts from the confirm button; the request then runs on its
                    // own thread.
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("删除项目后 不可恢复 是否要进行删除此项目");
                    builder.setTitle("您正在进行删除项目的操作");
                    builder.setPositiveButton("确定", (dlgConfirmer, which1) -> {
                        dlgConfirmer.dismiss();
                        deleteEditProject(pkgid, versionNum);
                    });
                    builder.setNegativeButton("取消", (dialog12, which12) -> dialog12.dismiss());
                    builder.create().show();
                    break;
                case 5:
                    Intent imjPkgNew = new Intent(this, IMJPkgVersionNewActivity.class);
                    imjPkgNew.putExtra("pid", pkgid);
                    startActivity(imjPkgNew);
                    break;
                case 6://取消，下面统一关闭对话框。
                    break;
            }
            dialog.dismiss();
        });
        dialog.show();


    }


    /**
     * Assigned in `initView` from the return value of `IMJView.setOnclicker`.
     */
    private ImageView iv_refresh;

    /**
     * Busy overlay with a spinning image, shown while a copy request runs and hidden once the
     * group list is shown.
     */
    private LinearLayout ll_busing;
    private ImageView iv_busing;

    /**
     * Posts to the main looper, so it can be called from any thread.
     */
    public void mt_starDoing() {
        new Handler(this.getMainLooper()).post(() -> ll_busing.setVisibility(View.VISIBLE));

    }

    /**
     * Posts to the main looper like `mt_starDoing`, so background callbacks can use it too.
     */
    public void mt_stopDoing() {
        new Handler(this.getMainLooper()).post(() -> ll_busing.setVisibility(View.GONE));

    }

    private void setAnimator() {
        // One full turn of the busy image in 1000 ms at even speed; each end starts a new
        // animator, which gives a continuous spin.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_busing, "rotation", 0f, 360f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The restart stops once the activity is destroyed, so the chain of animators ends
                // with the screen.
                if (!isDestroyed()) {
                    setAnimator();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * 复制大包
     *
     * @param id         大包的id
     * @param pkgName    大包的名称
     * @param mark       大包描述
     * @param printers   打印机列表
     * @param versionNum 版本
     */
    public void copyPackage(final String id, final String pkgName, final String mark, final String printers, final String versionNum) {
        // The copy keeps the source's name, mark, printers and version and adds the current user
        // id.
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_userencid);
        args.put("id", id);
        args.put("projectName", pkgName);
        args.put("mark", mark);
        args.put("printers", printers);
        args.put("versionNum", versionNum);
        // Shows the overlay before the request; each status branch below hides it.
        mt_starDoing();
        String url = IMJConfig.HttpServer + "/pkgproject/copy";
        AsyncHttpUtil.requestByPost(this, url, args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Status "1" means the copy worked, and the list is reloaded after the
                    // one-second delay of `refreshPkgList`.
                    if (status.equals("1")) {
                        mt_stopDoing();
                        IMJToast.show("复制项目成功！！");
                        refreshPkgList();
                    } else {
                        mt_stopDoing();
                        IMJToast.show("复制项目失败！！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 标记某个版本进行打包
     *
     * @param pid     大包的id
     * @param version 版本
     */
    public void submenu_startBuildPkgInstance(final String pid, final String version) {
        // Asks the server to pack the given version of the project.
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("pid", pid);
        args.put("version", version);
        args.put("userId", m_userencid);

        AsyncHttpUtil.requestByPost(this, http + "/version/pack", args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String staus = jsonObject.getString("status");
                    // Status "1" means it was queued, "2" means a package is already being built
                    // and "0" means it failed; any other status shows nothing.
                    if (staus.equals("1")) {
                        IMJToast.show("标记成功 正在打包 请稍后。。。");
                    } else if (staus.equals("2")) {
                        IMJToast.show("正在生成对接包！！！");
                    } else if (staus.equals("0")) {
                        IMJToast.show("标记失败 请重试！！！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 将此工程设为当前工程，并查询其对接包状态，可下载时下载到本地。
     * 状态：0 暂无对接包，1 可下载，2 处于打包队列，3 打包中，-4 打包异常
     *
     * @param pid
     * @param pkgname
     * @param version
     * @param uptime
     */
    public void submenu_setCurrentPkgAndDnld(final String pid, final String pkgname, final String version, final String uptime) {
        // The user id is read again from `AppIMJEditor` here rather than from `m_userencid`.
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", AppIMJEditor.getInst().getEncryptUserId());
        args.put("pid", pid);
        args.put("version", version);

        // Saved in the form the `MSG_REFRESHPKG` handler parses, with the version and time as the
        // last two fields.
        String currpkg = pid + "," + pkgname + "," + version + "," + uptime;

        // The package becomes current and is saved before the server is asked, so it stays current
        // even if there is no package to download.
        IMJIni.getInstance().setStr("SAVED_CURPKGINFO", currpkg).commit();
        // Updates the header at once from the string just saved.
        m_selfHandler.sendEmptyMessage(MSG_REFRESHPKG);

        // Status "0" means no package, "1" ready to download, "2" queued, "3" being packed and
        // "-4" failed; for "2" and "3" the reply also carries an `index`.
        AsyncHttpUtil.requestByPost(this, http + "/version/QueryPack", args, new AsyncHttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("0")) {
                        IMJToast.show("暂无对接包生成！！！");
                    } else if (status.equals("1")) {
                        IMJToast.show("正在下载对接包， 请稍后！！！");
                        // The download URL carries the project id, version and user id as query
                        // parameters, and the file is always saved as TestPack.zip.
                        downPack(http + "/version/downPackZip?pid=" + pid + "&version=" + version + "&userId=" + m_userencid, "TestPack.zip");
                    } else if (status.equals("2")) {
                        // The wait estimate is three minutes per queue place: a place of 4 shows
                        // 12 minutes.
                        int index = jsonObject.getInt("index");
                        IMJToast.show("处于打包队列第" + String.valueOf(index) + "个,预计" + String.valueOf(index * 3) + "分钟后开始打包！！");
                    } else if (status.equals("3")) {
                        int index = jsonObject.getInt("index");
                        IMJToast.show("正在打包 已耗时" + String.valueOf(index) + "秒！！");
                    } else if (status.equals("-4")) {
                        IMJToast.show("打包异常 请检查模板文档！！！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void downPack(final String downurl, final String fineanme) {
        // The download is started from a new worker thread.
        new Thread() {
            @Override
            public void run() {
                // The file goes into the data folder of the current user's uid.
                AsyncDnldUtil.get().downloadFile(downurl, IMJConfig.getDataPath(AppIMJEditor.getInst().getUid()), fineanme,
                        new AsyncDnldUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                // Listener calls may come from a background thread, so the toast
                                // is posted to the main looper.
                                new Handler(IMJPkgMainActivity.this.getMainLooper()).post(() -> {
                                    Toast.makeText(IMJPkgMainActivity.this, getString(R.string.DownloadFinish), Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void onDownloading(int progress) {

                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                new Handler(IMJPkgMainActivity.this.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(IMJPkgMainActivity.this, "下载失败 请稍后重试!!!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
            }
        }.start();
    }

    public void deleteEditProject(final String projectid, final String versionNum) {
        // Sends the project id and version with the user id; a network failure is only logged.
        new Thread(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("userId", m_userencid);
            map.put("pid", projectid);
            map.put("version", versionNum);
            String url = IMJConfig.HttpServer + "/pkg/delete";
            OkHttpUtil.post(url, map, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e("login error", "onFailure: ", e);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // The reply status is written to the `status` field, which the check below
                        // reads.
                        status = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On "1" the list is reloaded; `refreshPkgList` posts its work to the main
                    // looper.
                    if ("1".equals(status)) {
                        IMJToast.show(getString(R.string.deleteSuccess));
                        refreshPkgList();
                    } else {
                        IMJToast.show(getString(R.string.delete_fail));
                    }
                }
            });
        }).start();
    }


    @Override
    public void onRefresh() {
        refreshPkgList();
    }

    // 可能从后台线程调用，延时任务投递到主线程
    private void refreshPkgList() {
        // Waits one second before the request, then reads the group from the combo box so the
        // currently shown group is used.
        new Handler(getMainLooper()).postDelayed(() -> {
            m_usergroup = kcusergroup.getText();
            getPackageListByUserGroup(m_userencid, m_usergroup);
            // Stops the pull-to-refresh animation as soon as the request has been sent, without
            // waiting for the answer.
            ll_listview.setRefreshing(false);
        }, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            // Turns on the refresh animation by hand, since no pull gesture started it.
            ll_listview.setRefreshing(true);
            refreshPkgList();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // with Server
    private void loadAndSetGroupInfo() {
        // Clearing first and re-adding the global entry keeps it at index 0, the entry the handler
        // selects after the server groups are appended.
        listGroup.clear();
        BeanUserGroup beanUserGroupAll = new BeanUserGroup();
        beanUserGroupAll.gid = "全局";
        beanUserGroupAll.gname = "全局";
        listGroup.add(beanUserGroupAll);
        kcusergroup.setSelected(0);
        m_usergroup = beanUserGroupAll.gname;
        // Without a network, no group or project request is made.
        if (!IMJNetUtil.isNetConnected(this)) return;
        // A user who is not logged in gets no group request, only a list reload for the global
        // group.
        if(!AppIMJEditor.getInst().isLogin()) {
            refreshPkgList();
            return;
        }
        IMJHttpArgs args = new IMJHttpArgs();
        args.put("userId", m_userencid);
        String urlGetListGroup =http+ "/user/grouplistbyuser";
        AsyncHttpUtil.requestByPost(this, urlGetListGroup, args, new AsyncHttpCallbackJsonObject() {
            @Override
            public void onJsonResponse(Cjson json) {
                // A reply with no `data` array adds nothing, but the handler still runs and shows
                // at least the global entry.
                JSONArray jsonArray = json.getArray("data");
                if (jsonArray != null) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        try {
                            Cjson cjson = new Cjson (jsonArray.getJSONObject(index));
                            BeanUserGroup bean = new BeanUserGroup();
                            bean.gid = cjson.getStr("groupid");
                            bean.gname = cjson.getStr("groupname");
                            bean.gowner = cjson.getStr("groupowner");
                            bean.status = cjson.getInt("status");
                            // An entry that fails to parse is skipped, so one bad group does not
                            // drop the others.
                            listGroup.add(bean);
                        } catch (JSONException e) {
                            // 跳过解析失败的分组
                        }
                    }
                }
                // The handler fills the combo box and starts the first project list request on the
                // main thread.
                m_selfHandler.sendEmptyMessage(MSG_RESHOW_GROUPLIST);
            }
        });
    }
}
