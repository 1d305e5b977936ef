/*
 * Shows a cloud model library with three zones (a brand tree, a shared tree and the user's
 * favourites), switched through a tab indicator. On each start the server timestamp is compared
 * with the stored one, stale cached model responses are cleared, and loadCategory reloads the
 * current zone. For the tree zones, getFirstLevel fills the top-level nodes and getSecondLevel
 * appends their children and picks the selected node. The main-thread handler then rebuilds the
 * tree adapter, and loadData fetches that category's models through getThirdLevel, while searches
 * replace the same model list. Zone, category, timestamp and search fields persist in IMJIni so a
 * later launch restores them, and a static list of purchased model ids is kept in step with the
 * adapters through handler messages.
 */
package com.selrabex.imjyinid.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.common.Cjson;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.bean.BeanTreeNode;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.imjwidget.IMJListView;
import com.selrabex.imjyinid.imjwidget.ImageNumView;
import com.selrabex.imjyinid.imjwidget.KeyboardUtils;
import com.selrabex.imjyinid.net.AsyncHttpCallback;
import com.selrabex.imjyinid.net.AsyncHttpUtil;
import com.selrabex.imjyinid.net.IMJAsyncHttpClient;
import com.selrabex.imjyinid.net.IMJAsyncHttpResponseHandler;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.personal.login.LoginRegisterActivity;
import com.selrabex.imjyinid.ui.IMJBaseActivityWithHttpClient;
import com.selrabex.imjyinid.widget.CTreeListViewAdapter;
import com.selrabex.imjyinid.widget.CTreeNode;
import com.selrabex.imjyinid.widget.ScaleTransitionPagerTitleView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the pull-up load listener of the model
 * list, which calls loadData.
 */
public class IMJCloudFileActivity extends IMJBaseActivityWithHttpClient implements View.OnClickListener, IMJListView.ILoadListener {

    public static final int MSG_DEL_PURCHASE = 12;// 删除已购买的
    /**
     * Static, so the selected zone outlives one instance of this activity within the process; it
     * is also saved under CLOUD_ZONE and read back in onCreate. Values are 0 for brand, 1 for
     * shared and 2 for favourites.
     */
    static private int m_zone = 0;
    private String m_userid, m_timestamp;
    /**
     * Set in onCreate to 1 when the user's company id equals the literal checked there, else 0. It
     * decides whether the bottom tools show in zone 0 and which tool mode the cloud adapter gets.
     */
    private int m_usertype;
    private final int TEXT_COLLECTION = R.string.text_collection;
    private final int TEXT_CLOUD_TEMPLATE = R.string.Cloud_label;
    /**
     * Tab titles in display order; only two tabs exist, brand and collection.
     */
    private final Integer[] tabTitle = {TEXT_CLOUD_TEMPLATE, TEXT_COLLECTION};
    /**
     * Maps a tab position to a zone: tab 0 gives zone 0 and tab 1 gives zone 2 (favourites).
     * initTab reads it in reverse to find the tab for a stored zone.
     */
    private final Integer[] tabIndex = {0, 2, 1};

    /**
     * Has the form parentKey_childName, built by a tree click or by getSecondLevel, and is sent as
     * categoryName to the model list request.
     */
    private String m_category = "";// 当前选中分类名(或者品牌名)
    /**
     * Id of the tree node expanded by loadData, set by a leaf click or chosen in getSecondLevel.
     */
    private int m_curndid = 0;// 当前选中节点 ID
    private LinearLayout ll_bottomtools, ll_searchedit, ll_person, ll_common;
    public static final int MSG_ADD_PURCHASE = 11;// 已购买的
    public static final int MSG_PERSON_REFRESH = 0;// 刷新个人馆
    public static final int MSG_COMMON_REFRESH = 1;
    public static final int MSG_SEARCH_REFRESH = 99;// 搜索结果
    public static final int MSG_AFTER_LOADTREE = 2;// 已载入分类树, 要开始加载品牌了
    public static final int MSG_DETAIL = 98;
    /**
     * Static and shared with the adapters: ids of purchased models, used to flag loaded items and
     * to drive the number on iv_mall. It is only changed here through MSG_ADD_PURCHASE and
     * MSG_DEL_PURCHASE.
     */
    public static List<String> listPurchasedLabels = new ArrayList<>();
    ImageView iv_common;
    ImageNumView iv_mall;
    ImageView iv_person;
    ImageView iv_share;
    private ListView treeLv;
    private ListView lv_person;
    private IMJListView lv_labels;// 底部的标签列表
    private TreeListView_CommonFile_Adapter<BeanTreeNode> adapterTree;
    private ListView_FavouriteFile_Adapter adapterFavourite;
    private ListView_CommonShare_Adapter adapterCloud;
    private TextView tv_statics;
    private EditText tv_search;
    private IMJComboBox kmc_search;
    private List<BeanModel> listFavouriteLabels;// 当前个人资源
    private List<BeanModel> listCloudLabels;// 当前的品牌资源
    /**
     * Flat list of tree nodes: first-level nodes carry parent id 0 and second-level ones carry
     * their parent's id. Because ids are handed out from 1 in insertion order, the node with id n
     * sits at index n - 1.
     */
    private List<BeanTreeNode> dataTree = new ArrayList<>();// 左侧树形列表的数据
    /**
     * Bound to the main looper so every adapter refresh, tree rebuild and activity start runs on
     * the UI thread. Both list adapters are handed this handler, so they can post purchase and
     * detail messages too.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PERSON_REFRESH:
                    adapterFavourite.notifyDataSetChanged();
                    break;
                case MSG_COMMON_REFRESH:
                case MSG_SEARCH_REFRESH:
                    adapterCloud.notifyDataSetChanged();
                    // The count shown is the size of the list just loaded, so an empty search
                    // result reads as 0.
                    tv_statics.setText(MessageFormat.format(getString(R.string.totalLabelNum), listCloudLabels.size()));
                    break;
                case MSG_AFTER_LOADTREE:
                    // The tree adapter is rebuilt only once both tree levels are in dataTree, so
                    // the new adapter sees the full tree before loadData expands m_curndid.
                    setAdapter();
                    loadData();
                    break;
                case MSG_ADD_PURCHASE: {
                    String modelId = (String) msg.obj;
                    // Skips duplicates, so adding the same id twice leaves the badge count
                    // unchanged.
                    if (!listPurchasedLabels.contains(modelId)) {
                        listPurchasedLabels.add(modelId);
                        iv_mall.setNum(listPurchasedLabels.size());
                    }
                    break;
                }
                case MSG_DEL_PURCHASE: {
                    String modelId = (String) msg.obj;
                    // Removing by index removes the element; an unknown id gives -1 and is
                    // ignored.
                    int index = listPurchasedLabels.indexOf(modelId);
                    if (index >= 0) {
                        listPurchasedLabels.remove(index);
                        iv_mall.setNum(listPurchasedLabels.size());
                    }
                    break;
                }
                case MSG_DETAIL: {
                    // Opens the details screen with the model's id and its zone string, which the
                    // loaders set per model.
                    Intent intent = new Intent(IMJCloudFileActivity.this, IMJCloudModelDetailsShowActivity.class);
                    BeanModel model = (BeanModel) msg.obj;
                    intent.putExtra("id", model.getModelId());
                    intent.putExtra("zone", model.getZone());
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Passed to the tree adapter when it is built and flipped by check_switch_btn to change how
     * the tree is drawn.
     */
    private boolean isHide = true;
    /**
     * Next id to hand out to a tree node; reset to 1 before each tree reload, so ids stay in step
     * with dataTree positions.
     */
    private int newID = 0;

    /**
     * 点击三种图标，切换显示部分布局
     *
     * @param zone 0-品牌馆, 1-共享, 2-收藏馆
     */
    private void loadCategory(int zone, boolean bReset) {
        // Tab clicks pass false, so tapping the tab that is already selected does nothing; onStart
        // passes true to force a reload of the same zone.
        if (zone == m_zone && !bReset) {// 已选中的补再处理
            return;
        }
        m_zone = zone;
        // Persisted at once, so a later onCreate restores the same zone.
        IMJIni.getInstance().setInt("CLOUD_ZONE", m_zone).commit();

        switch (m_zone) {
            // 品牌馆
            case 0:
                iv_common.setImageResource(R.drawable.n_topcommonon);
                iv_person.setImageResource(R.drawable.n_topheartoff);
                iv_share.setImageResource(R.drawable.n_topshareoff);
                ll_searchedit.setVisibility(View.VISIBLE);
                ll_common.setVisibility(View.VISIBLE);
                ll_person.setVisibility(View.GONE);
                // m_usertype 为 1 表示 9999 企业用户
                ll_bottomtools.setVisibility(IMJConfig.bNEWVERSION && 1 == m_usertype ? View.VISIBLE : View.GONE);
                // Numbering restarts and the old nodes are dropped before the request, so the new
                // tree starts again at id 1 and does not mix with the previous zone's tree.
                newID = 1;
                dataTree.clear();
                getFirstLevel(IMJConfig.zone);
                break;
            // 共享模型
            case 1:
                iv_person.setImageResource(R.drawable.n_topheartoff);
                iv_share.setImageResource(R.drawable.n_topshareon);
                iv_common.setImageResource(R.drawable.n_topcommonoff);
                ll_searchedit.setVisibility(View.VISIBLE);
                ll_common.setVisibility(View.VISIBLE);
                ll_person.setVisibility(View.GONE);
                // In the shared zone the bottom tools depend only on the version flag and on
                // having a user id, not on the user type.
                boolean bShow = IMJConfig.bNEWVERSION && !IMJString.isEmpty(m_userid);
                ll_bottomtools.setVisibility(bShow ? View.VISIBLE : View.GONE);
                newID = 1;
                dataTree.clear();
                getFirstLevel("SHARE");
                break;
            // 个人收藏馆
            case 2:
                iv_share.setImageResource(R.drawable.n_topshareoff);
                iv_common.setImageResource(R.drawable.n_topcommonoff);
                iv_person.setImageResource(R.drawable.n_tophearton);
                ll_searchedit.setVisibility(View.GONE);
                ll_common.setVisibility(View.GONE);
                ll_person.setVisibility(View.VISIBLE);
                ll_bottomtools.setVisibility(View.GONE);
                // The favourites zone skips the tree and loads the user's saved models into
                // lv_person.
                loadFavouriteLabels(m_userid);
                ll_bottomtools.setVisibility(View.GONE);
                break;
        }
        // Refreshes the purchased badge whichever zone was chosen.
        iv_mall.setNum(listPurchasedLabels.size());
    }

    /**
     * 加载个人收藏馆
     */
    private void loadFavouriteLabels(String userId) {
        // Cleared before the request, and the view is notified at once and again when the response arrives.
        listFavouriteLabels.clear();
        adapterFavourite.notifyDataSetChanged();
        String url = IMJConfig.urlfavouritelist;
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("userId", userId);
        // A random value is sent with each call, so the request parameters differ every time.
        params.put("r", Math.random());
        m_kmhttpClient.requestByPost(this, IMJAsyncHttpClient.MODELCACHE, url, params, data -> {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    BeanModel bean_favourite = new BeanModel(jsonObject);
                    listFavouriteLabels.add(bean_favourite);
                    // Marks favourites that are already in the shared purchased list so the
                    // adapter can show them as bought.
                    if (listPurchasedLabels.contains(bean_favourite.getModelId()))
                        bean_favourite.setPurchased(1);
                }
                Clog.v("心仪数：= " + listFavouriteLabels.size());
                handler.sendEmptyMessage(MSG_PERSON_REFRESH);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        try {
            // Attaches the favourites adapter again each time, because this method runs both from
            // onCreate and after every tree load.
            lv_person.setAdapter(adapterFavourite);
            // A new tree adapter is built over the current dataTree and the current isHide value;
            // 10 is passed through to the adapter unchanged.
            adapterTree = new TreeListView_CommonFile_Adapter<>(treeLv, this, dataTree, 10, isHide);
            // 设置回调接口
            adapterTree.setOnTreeNodeClickListener(new CTreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(CTreeNode node, int position) {
                    // Only leaves select a category; clicks on first-level nodes are left to the
                    // adapter, which expands and collapses them.
                    if (node.isLeaf()) {
                        m_category = node.getName();
                        CTreeNode parent = node.getParent();
                        if (null != parent) {
                            // Gives the same parentKey_childName form that getSecondLevel matches
                            // against, e.g. key A and leaf b give A_b.
                            m_category = parent.getKey() + "_" + m_category;
                        }
                        m_curndid = node.getId();
                        // Saved so that the next tree load in getSecondLevel reselects this leaf.
                        IMJIni.getInstance().setStr("CLOUD_CATEGORY", m_category).commit();
                        loadData();// 左侧点击事件 发起网络请求
                    }
                }

                @Override
                public void onCheckChange(CTreeNode node, int position, List<CTreeNode> listCheckedNodes) {
                    StringBuilder str = new StringBuilder();
                    String name;
                    for (CTreeNode checkedNode : listCheckedNodes) {
                        // Node ids start at 1 and follow insertion order, so id - 1 is the node's
                        // position in dataTree; the label shows the name with the original id.
                        int ndid = checkedNode.getId() - 1;
                        name = dataTree.get(ndid).getName();
                        str.append(name).append("---").append(ndid + 1).append(";");
                    }
                    Toast.makeText(getApplicationContext(), str.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
        treeLv.setAdapter(adapterTree);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kmcloudfile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_userid = AppIMJEditor.getInst().getEncryptUserId();
        // The literal compared with the company id is the same one named in the comment in
        // loadCategory.
        m_usertype = "9999".equals(AppIMJEditor.getInst().getUserInfo().getCompid()) ? 1 : 0;
        setTitleAndBackHome("", true);

        iv_person = (ImageView) IMJView.setOnclicker(this, R.id.imgbtn1, this);
        iv_common = (ImageView) IMJView.setOnclicker(this, R.id.imgbtn2, this);
        iv_share = (ImageView) IMJView.setOnclicker(this, R.id.imgbtn3, this);
        findViewById(R.id.headerline).setVisibility(View.GONE);
        findViewById(R.id.ll_title).setVisibility(View.GONE);
        findViewById(R.id.ll_images).setVisibility(View.VISIBLE);
        iv_mall = findViewById(R.id.iv_mall);

        ll_searchedit = findViewById(R.id.ll_searchedit);// 带搜索、刷新的包裹区
        tv_search = findViewById(R.id.tv_search);
        kmc_search = findViewById(R.id.kc_select);
        tv_statics = findViewById(R.id.tv_statics);
        IMJView.setOnclicker(this, R.id.iv_search, this);

        ll_person = findViewById(R.id.ll_person);
        lv_person = findViewById(R.id.lv_person);
        listFavouriteLabels = new ArrayList<>();
        adapterFavourite = new ListView_FavouriteFile_Adapter(listFavouriteLabels, this, handler);

        ll_common = findViewById(R.id.ll_common);// 树形左侧 + 瀑布图右侧
        treeLv = findViewById(R.id.treelist);// 树形左侧
        lv_labels = findViewById(R.id.lv_labels);// 瀑布图右侧
        // Pull-up on the model list calls loadData, which reloads the current category.
        lv_labels.setOnILoadListener(this);// 上拉翻面监听
        listCloudLabels = new ArrayList<>();
        // the adapter shows a row's tools (move among them) for its user type 9
        adapterCloud = new ListView_CommonShare_Adapter(listCloudLabels, this, 1 == m_usertype ? 9 : 0, handler);// 品牌馆
        lv_labels.setAdapter(adapterCloud);

        ll_bottomtools = findViewById(R.id.ll_bottomtools);
        IMJView.setOnclicker(this, R.id.check_switch_btn, this);
        IMJView.setOnclicker(this, R.id.btnTypeAdd, this);
        IMJView.setOnclicker(this, R.id.btnTypeRename, this);
        IMJView.setOnclicker(this, R.id.btnTypeRemove, this);
        IMJView.setOnclicker(this, R.id.ivBack, this);
        // 搜索条件
        IMJIni ini = IMJIni.getInstance();
        tv_search.setText(ini.getString("CLOUDFILE_SEARCH_TEXT", ""));
        // Search text and type come back from IMJIni, where doSearch stored them.
        kmc_search.setSelected(ini.getInt("CLOUDFILE_SEARCH_TYPE", 0));

        m_timestamp = ini.getString("CLOUD_MODEL_TIMESTAMP", "");
        // 首次加载目录树
        m_zone = ini.getInt("CLOUD_ZONE", 0);
        m_category = ini.getString("CLOUD_CATEGORY", "");
        // Builds the adapters over the still empty tree, so the list views have adapters before
        // any data arrives.
        setAdapter();
        initTab();
    }

    private void initTab() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator1);
        // For this package name the tab strip is hidden and a plain title is shown instead.
        if (getPackageName().contains("suda")) {
            findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
            magicIndicator.setVisibility(View.GONE);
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
                simplePagerTitleView.setNormalColor(getColor(R.color.text_color_secondary));
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setOnClickListener(view -> {
                    // The collection tab needs a login: without one, the login screen opens and
                    // the tab and zone stay as they were.
                    if (tabTitle[index].equals(TEXT_COLLECTION) && !AppIMJEditor.getInst().isLogin()) {
                        startActivity(new Intent(IMJCloudFileActivity.this, LoginRegisterActivity.class));
                    } else {
                        setTabIndex(magicIndicator, index);
                        loadCategory(tabIndex[index], false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(IMJCloudFileActivity.this, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setColors(Color.parseColor("#000000"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Selects the tab whose zone equals the restored m_zone, e.g. a stored zone 2 selects tab
        // position 1.
        for (int i = 0; i < 3; i++) {
            if (tabIndex[i] == m_zone) {
                setTabIndex(magicIndicator, i);
            }
        }
    }

    /**
     * Drives the indicator through the same callbacks a pager would send (settling, page selected,
     * scrolled with offset 0, then idle) so it jumps to the tab without a ViewPager.
     */
    private void setTabIndex(MagicIndicator magicIndicator, int index) {
        // 2: settling, 0: idle
        magicIndicator.onPageScrollStateChanged(2);
        magicIndicator.onPageSelected(index);
        magicIndicator.onPageScrolled(index, 0, 0);
        magicIndicator.onPageScrollStateChanged(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen also checks the timestamp and reloads
        // the current zone.
        chkTimeStampAndLoadCategory();
    }

    /**
     * Gives the zone string sent when adding a type: the configured brand zone, SHARE, or for
     * favourites the user id.
     */
    private String getZoneName() {
        String zone;
        switch (m_zone) {
            case 0:// 品牌馆
                zone = IMJConfig.zone;
                break;
            case 1:// 共享模板
                zone = "SHARE";
                break;
            default:
                zone = m_userid;
                break;
        }
        return zone;
    }

    /**
     * 获取品牌目录树
     */
    public void getFirstLevel(final String zone) {
        String url = IMJConfig.HttpServer + "/model/listFirst";
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("zone", zone);
        m_kmhttpClient.requestByPost(this, IMJAsyncHttpClient.MODELCACHE, url, params, new IMJAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray jsonArr = new JSONArray(data);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        String name = jsonArr.getString(i);
                        String key;
                        // A top-level entry of the form key#name gives separate key and display
                        // name, e.g. A#Alpha gives key A and name Alpha; a plain Beta is used as
                        // both.
                        if (name.contains("#")) {
                            String[] keyAndName = name.split("#");
                            key = keyAndName[0];
                            name = keyAndName[1];
                        } else {
                            key = name;
                        }

                        // Top-level nodes get parent id 0 and consecutive ids from newID.
                        dataTree.add(new BeanTreeNode(newID++, 0, name, key));
                    }
                    // Children are requested only when the first level has entries; with none, no
                    // node is chosen and no tree rebuild message is sent.
                    if (jsonArr.length() > 0)
                        getSecondLevel(m_category);
                } catch (JSONException e) {
                    Clog.v("获取第一级：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取品牌第二级目录
     */
    private void getSecondLevel(String category) {
        // The zone is worked out from m_zone rather than taken as a parameter, giving the same
        // value that was passed to getFirstLevel.
        final String zone = m_zone == 0 ? IMJConfig.zone : "SHARE";
        IMJHttpArgs params = new IMJHttpArgs();
        String url = IMJConfig.HttpServer + "/model/listSecond";
        params.put("zone", zone);
        m_kmhttpClient.requestByPost(this, IMJAsyncHttpClient.MODELCACHE, url, params, data -> {
            try {
                BeanTreeNode curnode = null;
                String path = "";
                BeanTreeNode lastNode = null;
                int matchLen = 0;
                String variety;// 品牌名

                Cjson cjson = new Cjson(data);
                // The size is taken before the loop, so children appended inside it are never
                // treated as first-level nodes.
                int n1stsize = dataTree.size(), i = 0;
                for (; i < n1stsize; i++) {
                    BeanTreeNode node_first = dataTree.get(i);
                    String first = node_first.getKey();// 品牌名
                    int ndid_first = node_first.getId();
                    // The response is an object keyed by first-level key, each value a JSON array
                    // of second-level names; keys without an entry get no children.
                    if (cjson.has(first)) {
                        variety = cjson.getStr(first);
                        JSONArray jsonArr2 = new JSONArray(variety);
                        for (int j = 0; j < jsonArr2.length(); j++) {
                            String second = jsonArr2.getString(j);// 品类名
                            // A child's id continues the same counter and its parent id is the
                            // first-level node's id.
                            BeanTreeNode node = new BeanTreeNode(newID++, ndid_first, second, "");
                            dataTree.add(node);

                            // Although named lastNode, this keeps the first child added across all
                            // parents, together with its parent's key, as the fallback selection.
                            if (null == lastNode) {
                                lastNode = node;
                                path = first;
                            }
                            variety = first + "_" + second;
                            // The category has the form "first_second", possibly with more after
                            // it. startsWith lets a stored category select the node it begins
                            // with, and the longest match is kept.
                            if (null != category && category.startsWith(variety) && variety.length() >= matchLen) {
                                curnode = node;
                                matchLen = variety.length();
                            }
                        }
                    }
                }
                // When the stored category matches no child, the first child is selected and
                // m_category is rewritten to its parentKey_childName, so getThirdLevel always gets
                // a real category when any child exists.
                if (null == curnode) {
                    if (null != lastNode) {
                        m_category = path + "_" + lastNode.getName();
                    }
                    curnode = lastNode;
                }
                // When no children were loaded at all, m_curndid keeps its previous value.
                if (null != curnode)
                    m_curndid = curnode.getId();

                // Rebuilding the tree and loading the models go through the handler so they run on
                // the main thread after dataTree is complete.
                handler.sendEmptyMessage(MSG_AFTER_LOADTREE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 获取品牌第三级目录的listmodel
     *
     * @param categoryName 分类名（品牌_品类）
     */
    public void getThirdLevel(String categoryName) {
        String url = IMJConfig.HttpServer + "/model/listModel";
        String zone = m_zone == 0 ? IMJConfig.zone : "SHARE";
        IMJHttpArgs params = new IMJHttpArgs();
        params.put("zone", zone);
        params.put("userId", m_userid);
        params.put("categoryName", categoryName);
        m_kmhttpClient.requestByPost(IMJCloudFileActivity.this, IMJAsyncHttpClient.MODELCACHE, url, params, data -> {
            try {
                // The old list is cleared only once the response arrives, so the previous models
                // stay on screen until then.
                listCloudLabels.clear();
                JSONArray jsonArray = new JSONArray(data);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    String id = jsonObject.getString("id");
                    BeanModel m = new BeanModel();
                    m.setmodelId(id);
                    // Each model records its zone string so the detail screen can request it from
                    // the right zone.
                    m.setZone(m_zone == 0 ? IMJConfig.zone : "SHARE");
                    m.setLabelimgUrl(jsonObject.getString("img"));
                    m.setLabelUrl(jsonObject.getString("url"));
                    m.setLabelpreview(jsonObject.getString("preview"));
                    m.setLabelName(jsonObject.getString("name"));
                    m.setLabelsize(jsonObject.getString("size"));
                    m.setDescription(jsonObject.getString("description"));
                    m.setPrice("0");
                    m.setMark("1");
                    listCloudLabels.add(m);

                    // Purchased state comes from the shared static id list, not from the response.
                    if (listPurchasedLabels.contains(id))
                        m.setPurchased(1);
                }

                handler.sendEmptyMessage(MSG_COMMON_REFRESH);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 展开当前节点并加载其模型列表
     */
    @Override
    public void loadData() {
        // Opens the selected node in the tree before the models are requested.
        adapterTree.expandOrCollapseById(m_curndid);
        // The model request is started 100 milliseconds later on the main thread; the notify and
        // loadFinish here only end the pull-up state, and the list is redrawn again when
        // MSG_COMMON_REFRESH arrives.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            getThirdLevel(m_category);
            adapterCloud.notifyDataSetChanged();

            lv_labels.loadFinish();
        }, 100);
    }

    /**
     * 搜索按钮
     */
    private void doSearch() {
        // Hides the keyboard first, then saves the query so onCreate can restore it on the next
        // launch.
        KeyboardUtils.hidekeyboard(this);
        IMJHttpArgs params = new IMJHttpArgs();
        String value = tv_search.getText().toString();
        int type = kmc_search.getSelected();

        IMJIni.getInstance()
                .setInt("CLOUDFILE_SEARCH_TYPE", type)
                .setStr("CLOUDFILE_SEARCH_TEXT", value)
                .commit();

        params.put("zone", m_zone == 0 ? IMJConfig.zone : "SHARE");
        params.put("userId", m_userid);
        params.put("value", value);
        params.put("type", type);
        String url = IMJConfig.HttpServer + "/model/searchOnApp2";

        // This goes through AsyncHttpUtil rather than m_kmhttpClient, so it is not made under the
        // model cache key that a timestamp change clears.
        AsyncHttpUtil.requestByPost(this, url, params, new AsyncHttpCallback() {

            @Override
            public void onResponse(String data) {
                try {
                    Cjson cjson = new Cjson(data);
                    String status = cjson.getStr("status");
                    String content = cjson.getStr("content");

                    // Cleared whatever the status is: a status other than 1 leaves the list empty
                    // and the count shows 0.
                    listCloudLabels.clear();
                    if (status.equals("1")) {
                        JSONArray jsonArray = new JSONArray(content);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            String id = jsonObject.getString("id");
                            BeanModel m = new BeanModel();
                            m.setmodelId(id);
                            // Search results set the zone from the int m_zone, whereas
                            // getThirdLevel sets a zone string.
                            m.setZone(m_zone);
                            m.setLabelimgUrl(jsonObject.getString("previewImg"));
                            m.setLabelName(jsonObject.getString("name"));
                            m.setPrice("0");
                            m.setMark("1");
                            listCloudLabels.add(m);

                            if (listPurchasedLabels.contains(id))
                                m.setPurchased(1);
                        }
                    }
                    handler.sendEmptyMessage(MSG_SEARCH_REFRESH);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTypeAdd:
                // Adding a type passes the zone string, while removing and renaming pass the zone
                // number.
                DialogLabelModelTypeAdd.show(this, getZoneName());
                break;
            case R.id.btnTypeRemove:
                DialogLabelModelTypeRemove.show(this, m_zone);
                break;
            case R.id.btnTypeRename:
                DialogLabelModelTypeRename.show(this, m_zone);
                break;
            // 共享模板改呈现形态
            case R.id.check_switch_btn:
                // Only the tree's look changes; its data and selection stay as they are.
                isHide = !isHide;
                adapterTree.updateView(isHide);
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.iv_search:
                doSearch();
                break;
            default:
                break;
        }
    }

    /**
     * 校验时间戳和zone
     */
    public void chkTimeStampAndLoadCategory() {
        final IMJHttpArgs params = new IMJHttpArgs();
        params.put("zone", IMJConfig.zone);
        String url = IMJConfig.HttpServer + "/model/timestamp";
        m_kmhttpClient.requestByPost(this, null, url, params, new IMJAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // A value that fails to parse stays 0. For example, an empty stored stamp with a
                // server reply of 1700 gives 0 < 1700, so the new stamp is saved and the model
                // cache is cleared.
                long storedStamp = 0;
                long serverStamp = 0;
                try {
                    storedStamp = Long.parseLong(m_timestamp);
                } catch (Exception ignored) {
                }
                try {
                    serverStamp = Long.parseLong(content);
                } catch (Exception ignored) {
                }
                // An equal or older server stamp keeps the cache, so repeat starts reuse cached
                // model responses.
                if (storedStamp < serverStamp) {
                    m_timestamp = content;
                    IMJIni.getInstance().setStr("CLOUD_MODEL_TIMESTAMP", m_timestamp).commit();
                    IMJToast.show("最新时间戳=" + m_timestamp);
                    IMJAsyncHttpClient.clearHttpCache("model");// 清除缓存
                }
                // Reloads even when the zone is unchanged, because bReset is true.
                loadCategory(m_zone, true);
            }

            @Override
            public void onFailure() {
                // A failed timestamp check still reloads the zone, relying on whatever cached data
                // the client holds.
                loadCategory(m_zone, true);
            }
        });
    }

}
