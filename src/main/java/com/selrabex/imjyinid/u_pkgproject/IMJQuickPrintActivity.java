/*
 * Lets the user pick a quick-print template category and print a template from it. onCreate
 * restores the last category name and seeds a root tree node. getSecondLevel then fetches the
 * child categories, chooses the current one and messages the main-thread handler, which builds the
 * tree and calls loadData to fetch that category's templates into listCloudLabels. The handler
 * also receives template clicks as BeanModel messages and passes them to doQuickPrint, which
 * downloads the template and opens a print preview. The chosen category name is saved again in
 * onStop.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjprintpresent.IMJPrintHelper;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.BeanModel;
import com.selrabex.imjyinid.bean.BeanTreeNode;
import com.selrabex.imjyinid.cloud.IMJCloudModelDetailsShowActivity;
import com.selrabex.imjyinid.cloud.ListView_CommonShare_Adapter;
import com.selrabex.imjyinid.cloud.TreeListView_CommonFile_Adapter;
import com.selrabex.imjyinid.imjwidget.IMJComboBox;
import com.selrabex.imjyinid.imjwidget.IMJEditTextView;
import com.selrabex.imjyinid.imjwidget.IMJListView;
import com.selrabex.imjyinid.net.AsyncDnldUtil;
import com.selrabex.imjyinid.net.IMJAsyncHttpResponseHandler;
import com.selrabex.imjyinid.net.IMJHttpArgs;
import com.selrabex.imjyinid.ui.IMJBaseActivityWithHttpClient;
import com.selrabex.imjyinid.widget.CTreeListViewAdapter;
import com.selrabex.imjyinid.widget.CTreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMJQuickPrintActivity extends IMJBaseActivityWithHttpClient implements View.OnClickListener, IMJListView.ILoadListener {

    /**
     * Template list adapter, built over listCloudLabels and the handler, so changes to that list
     * must be followed by a notify on the main thread.
     */
    private ListView_CommonShare_Adapter adapterCloud;
    /**
     * Built in setAdapter each time a REFRESH_TREE message arrives, so it stays null until the
     * first category response is parsed.
     */
    private TreeListView_CommonFile_Adapter<BeanTreeNode> adapterTree;

    /**
     * Passed to the tree adapter when it is built, and flipped by the check switch button.
     */
    private boolean isHide = true; // 激活或者失效

    private TextView mTextView;

    private IMJComboBox kmc_search;

    private IMJEditTextView tv_search;

    private TextView tv_statics;

    private LinearLayout ll_common;
    private ListView treeLv;

    private LinearLayout ll_searchedit;
    private IMJListView lv_labels;
    /**
     * Filled only by getThirdLevel; its size is shown as the template count in tv_statics.
     */
    private List<BeanModel> listCloudLabels;

    /**
     * Id of the current category node, used to expand or collapse that node when the tree is
     * built.
     */
    private int m_curCategoryId;
    /**
     * Current category in "key_name" form; it is sent as categoryName to /model/listModel and
     * persisted under QUICKPRINTPRJ.
     */
    private String m_curPrj;
    /**
     * Last value returned by /model/timestamp.
     */
    private String m_timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("快捷打印", true);
        mTextView = findViewById(R.id.text);
        ll_searchedit = findViewById(R.id.ll_searchedit);
        tv_search = findViewById(R.id.tv_search);
        kmc_search = findViewById(R.id.kc_select);
        tv_statics = findViewById(R.id.tv_statics);

        ll_common = findViewById(R.id.ll_common);
        treeLv = (ListView) findViewById(R.id.treelist);
        lv_labels = (IMJListView) findViewById(R.id.lv_labels);
        lv_labels.setOnILoadListener(this);

        listCloudLabels = new ArrayList<BeanModel>();
        adapterCloud = new ListView_CommonShare_Adapter(listCloudLabels, this, 1, handler);
        lv_labels.setAdapter(adapterCloud);

        // An empty default lets getSecondLevel fall back to the first child category.
        m_curPrj = IMJIni.getInstance().getString("QUICKPRINTPRJ", "");
        buildTree();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving here keeps the last clicked category for the next onCreate.
        IMJIni.getInstance().setStr("QUICKPRINTPRJ", m_curPrj).commit();
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_switch_btn: {     // 切换复选框

                // adapterTree is assigned only in setAdapter, so this toggle depends on the
                // category response having arrived.
                isHide = !isHide;
                adapterTree.updateView(isHide);
                break;
            }
        }
    }


    /**
     * Flat node list handed to the tree adapter; each node carries its own id and its parent id.
     */
    private List<BeanTreeNode> dataTree = new ArrayList<BeanTreeNode>();
    private int newID = 0;

    private void buildTree() {
        // Clearing first makes a rebuild start from the single root node rather than appending to
        // an old tree.
        dataTree.clear();
        newID = 0;

        String strCategory = "517";
        // The root uses the category id as its node id with parent 0, so response children whose
        // parent tid equals that id attach under it.
        dataTree.add(new BeanTreeNode(Integer.valueOf(strCategory), 0, "快捷打印", "快捷"));

        getSecondLevel(strCategory);

    }


    private void getSecondLevel(final String group) {

        IMJHttpArgs kmArgs = new IMJHttpArgs();
        String url = IMJConfig.HttpServer + "/model/listType";
        kmArgs.put("zone", IMJConfig.zone);
        kmArgs.put("category", group);

        m_kmhttpClient.requestByPost(this, IMJConfig.zone, url, kmArgs, response -> {
            try {
                // A parse failure is only logged, and REFRESH_TREE is then not sent, leaving the
                // tree unbuilt.
                JSONArray jsonArray = new JSONArray(response);

                // The size is taken before the loop, so only nodes present at request time are
                // matched as parents; children added here are not scanned again.
                int count = dataTree.size();
                String firstPrj = null;
                int firstId = 0;
                boolean matched = false;
                for (int i = 0; i < count; i++) {
                    BeanTreeNode bnode = dataTree.get(i);
                    String parentKey = bnode.getKey();
                    int parentID = bnode.getId();

                    for (int p = 0; p < jsonArray.length(); p++) {
                        JSONObject item = jsonArray.getJSONObject(p);
                        int tid = item.getInt("tid");

                        // Only response entries whose tid equals an existing node id contribute
                        // children, and each child gets that node as its parent.
                        if (tid == parentID) {
                            JSONArray array2 = item.getJSONArray("child");
                            for (int t = 0; t < array2.length(); t++) {
                                JSONObject item2 = array2.getJSONObject(t);
                                int childid = item2.getInt("tid");
                                String name = item2.getString("name");

                                BeanTreeNode node = new BeanTreeNode(childid, parentID, name, "");
                                dataTree.add(node);
                                if (firstPrj == null) {
                                    firstPrj = "快捷_" + name;
                                    firstId = childid;
                                }

                                // With nothing saved, the first child becomes the current
                                // category. Otherwise the saved name selects its id. If the saved
                                // name matches no child, the first child is used instead.
                                if (IMJString.isEmpty(m_curPrj)) {
                                    m_curPrj = "快捷_" + name;
                                    m_curCategoryId = childid;
                                } else {
                                    if (m_curPrj.equals("快捷_" + name)) {
                                        m_curCategoryId = childid;
                                        matched = true;
                                    }
                                }

                            }
                        }
                    }
                }
                // Example: a saved "快捷_B" with children A (id 5) and B (id 6) gives firstPrj
                // "快捷_A" and firstId 5, then B matches, so the id becomes 6 and this block is
                // skipped. A saved "快捷_Z" matches nothing and resets to "快捷_A" and 5. With no
                // children at all, the saved values stay as they were.
                if (!matched && firstPrj != null) {
                    m_curPrj = firstPrj;
                    m_curCategoryId = firstId;
                }
                // The tree is built through the handler so that the adapter is created on the main
                // thread.
                handler.sendEmptyMessage(REFRESH_TREE);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        });

    }

    /**
     * Main-thread dispatcher for list refreshes, tree rebuilds and template clicks; each arrow
     * case runs alone, with no fall-through.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_ADAPTER_1 -> {
                    adapterCloud.notifyDataSetChanged();
                    tv_statics.setText("共" + listCloudLabels.size() + "个模板");
                }
                // The tree is rebuilt before loading because loadData reads m_curPrj, which
                // getSecondLevel has just settled.
                case REFRESH_TREE -> {
                    IMJQuickPrintActivity.this.setAdapter();

                    loadData();
                }
                case ACTION_CLOUDIMG_CLICK -> {
                    Intent intent = new Intent(IMJQuickPrintActivity.this, IMJCloudModelDetailsShowActivity.class);
                    // msg.obj must be a BeanModel for this cast to succeed.
                    BeanModel data = (BeanModel) msg.obj;
                    doQuickPrint(data.getModelId(), data.getLabelUrl());
                }
                // Same refresh as REFRESH_ADAPTER_1.
                case REFRESH_ADAPTER_2 -> {
                    adapterCloud.notifyDataSetChanged();
                    tv_statics.setText("共" + listCloudLabels.size() + "个模板");


                }

            }
        }
    };



    private void setAdapter() {

        try {
            // Only the reflection exceptions caught below are handled here, and they are only
            // logged.
            adapterTree = new TreeListView_CommonFile_Adapter<BeanTreeNode>(treeLv, this,
                    dataTree, 10, isHide);

            adapterTree.setOnTreeNodeClickListener(new CTreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(CTreeNode node, int position) {
                    // Only leaf nodes change the current category; clicks on branch nodes do
                    // nothing here.
                    if (node.isLeaf()) {

                        // 加载所选分类下的模板
                        m_curPrj = node.getName();
                        CTreeNode parent = node.getParent();
                        if (parent != null) {
                            // Prefixing the parent's key gives the "key_name" form that
                            // getSecondLevel stores and matches, so the saved value is found again
                            // after a restart.
                            m_curPrj = parent.getKey() + "_" + m_curPrj;
                        }

                        loadData();

                    }
                }

                @Override
                public void onCheckChange(CTreeNode node, int position, List<CTreeNode> selects) {
                    StringBuilder buf = new StringBuilder();

                    for (CTreeNode node1 : selects) {
                        // The id is reduced and then restored, so the toast shows the node id
                        // itself; a node "X" with id 7 adds "X---7;".
                        int index = node1.getId() - 1;

                        buf.append(node1.getName());
                        buf.append("---");
                        buf.append(index + 1);
                        buf.append(";");
                    }
                    Toast.makeText(getApplicationContext(), buf.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }

        treeLv.setAdapter(adapterTree);

        // Applies the adapter's expand-or-collapse to the node whose id is the current category.
        adapterTree.expandOrCollapseById(m_curCategoryId);
    }

    /**
     * Also called by lv_labels through ILoadListener.
     */
    @Override
    public void loadData() {
        // The 100 ms delay runs on the main looper. getThirdLevel only starts the request, so the
        // notify and loadFinish below run before the response arrives, and the filled list is
        // shown later through REFRESH_ADAPTER_1.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            getThirdLevel(m_curPrj);
            adapterCloud.notifyDataSetChanged();
            lv_labels.loadFinish();
        }, 100);
    }

    public void getThirdLevel(String categoryName) {

        IMJHttpArgs kmArgs = new IMJHttpArgs();
        kmArgs.put("zone", IMJConfig.zone);
        kmArgs.put("categoryName", categoryName);

        String url = IMJConfig.HttpServer + "/model/listModel";
        m_kmhttpClient.requestByPost(this, IMJConfig.zone, url, kmArgs, new IMJAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

                try {
                    // The old list is cleared only once a response arrives; if parsing fails
                    // midway, the list keeps the entries added so far and no refresh message is
                    // sent.
                    listCloudLabels.clear();

                    JSONArray jsonArray = new JSONArray(content);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        String id = item.getString("id");
                        BeanModel d = new BeanModel();
                        d.setmodelId(id);
                        d.setZone(IMJConfig.zone);

                        // 添加其他属性
                        d.setLabelimgUrl(item.getString("img"));  // 设计作品图
                        d.setLabelUrl(item.getString("url"));
                        // A non-empty preview image replaces the img value set above.
                        String strImgUrl = item.getString("preview");
                        if (!IMJString.isEmpty(strImgUrl)) {
                            d.setLabelimgUrl(strImgUrl);
                        }
                        d.setLabelName(item.getString("name"));
                        d.setLabelsize(item.getString("size"));

                        d.setDescription(item.getString("description"));
                        // Every fetched template gets mark "1" and price "0".
                        d.setMark("1");
                        d.setPrice("0");
                        listCloudLabels.add(d);
                    }

                    handler.sendEmptyMessage(REFRESH_ADAPTER_1);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });

    }


    public void getTimeStamp() {

        IMJHttpArgs kmArgs = new IMJHttpArgs();
        kmArgs.put("zone", IMJConfig.zone);

        // The current time in milliseconds makes each request URL distinct.
        String url = IMJConfig.HttpServer + "/model/timestamp?rnd=" + System.currentTimeMillis();
        m_kmhttpClient.requestByPost(this, IMJConfig.zone, url, kmArgs, new IMJAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                m_timestamp = content;
                IMJToast.show("最新时间戳=" + m_timestamp);

            }
        });

    }

    /**
     * Message codes for the handler: REFRESH_ADAPTER_1 follows a template fetch, and REFRESH_TREE
     * follows the category fetch.
     */
    private final static int REFRESH_ADAPTER_1 = 1;
    private final static int REFRESH_ADAPTER_2 = 99;
    private final static int REFRESH_TREE = 2;
    private final static int ACTION_CLOUDIMG_CLICK = 98;

    /*
        下载模板，只用于快捷打印
    */
    private void doQuickPrint(String modelId, String downurl) {
        String encid = ((AppIMJEditor) getApplication()).getEncryptUserId();
        // The download is saved in the temp path, named after the model id with an .xlsd
        // extension.
        final String fileName = modelId + ".xlsd";

        // The download starts on a separate thread, and both outcomes post back to the main looper
        // for toasts and printing.
        new Thread() {
            public void run() {
                AsyncDnldUtil.get().downloadFile(downurl, IMJConfig.getTempPath(), fileName, new AsyncDnldUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(final File file) {
                        new Handler(getMainLooper()).post(() -> {
                            IMJToast.show(getString(R.string.DownloadFinish));

                            //快捷打印
                            IMJPrintHelper kmPrinterHelper = new IMJPrintHelper(IMJQuickPrintActivity.this);
                            // Print data as XML with a print type, a code and three text lines,
                            // passed to the preview together with the downloaded template path.
                            String strData = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print><PrintType>1001</PrintType>" +
                                    "<Code>123456780</Code><Text>测试数据1ZZZZZ公司，厦门Z</Text><Text>示例测试YYYYY，公司，上海</Text>" +
                                    "<Text>示例测试YYYYY，公司，杭州</Text></Print></Data>";

                            kmPrinterHelper.LabelPrintWithPreview(strData, file.getPath(), true);
                        });
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        new Handler(getMainLooper()).post(() -> IMJToast.show("下载失败 请稍后重试!!!"));
                    }

                    @Override
                    public void onDownloading(int progress) {

                    }
                });
            }

        }.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kmquick_print;
    }
}
