/*
 * Manages fonts on two pages: a local page listing installed fonts and files in the font folder,
 * and a server page listing fonts from a remote list that are not already present locally. Two tab
 * buttons swap the pages; loadLocalFonts fills the local page, and LoadServerFontCategory fetches
 * the server list, which createServerFonts turns into a ListView. Both lists use
 * FontSimpleAdapter, which offers delete on local rows and download on server rows and calls back
 * into loadLocalFonts and dnldComplete. When started with from="labelinput", tapping a local font
 * returns its name as the "font" result.
 */
package com.selrabex.imjyinid.font;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintutils.IMJPrintFonts;
import com.selrabex.imjlib.imjprintutils.font.FontInfo;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;
import com.selrabex.imjyinid.setting.LanguageUtils;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontManagerActivity extends IMJTitleActivity {

    ScrollView page_left;
    LinearLayout page_right;
    LinearLayout ll_local;
    LinearLayout ll_frameserver, ll_server;
    LinearLayout ll_progress, ll_failed, ll_doing;
    ListView local_listView;
    /**
     * Static, so its value outlives this activity instance; the local tab passes it to
     * loadLocalFonts, and every full rebuild clears it.
     */
    static boolean refresh = false;
    /**
     * Holds the "from" extra, never null after onCreate; only "labelinput" turns local rows into a
     * picker.
     */
    String fromString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_tset).setVisibility(View.GONE);
        fromString = getIntent().getStringExtra("from");
        if (fromString == null) fromString = "";

        // With no caller tag the title gets the back-home control; otherwise that control is
        // hidden.
        if (IMJString.isEmpty(fromString))
            this.setTitleAndBackHome(this.getString(R.string.font_manage));
        else {
            super.setTitle(this.getString(R.string.font_manage));
            hideBackHome();

        }
        findViewById(R.id.goback).setOnClickListener(v -> finish());

        LinearLayout localBtn = (LinearLayout) findViewById(R.id.localfont);
        TextView tvlocal = (TextView) localBtn.findViewById(R.id.localtitle);
        LinearLayout serverBtn = (LinearLayout) findViewById(R.id.cloudfont);
        TextView tvserver = (TextView) serverBtn.findViewById(R.id.cloudtitle);

        ll_local = (LinearLayout) findViewById(R.id.ll_locallist);

        // The selected tab gets the selected background and dark text, the other one white text on
        // the unselected background.
        localBtn.setOnClickListener(view -> {
            serverBtn.setBackgroundResource(R.color.pagebkgunselected);
            tvserver.setTextColor(Color.WHITE);
            localBtn.setBackgroundResource(R.color.pagebkgselected);
            tvlocal.setTextColor(Color.parseColor("#333333"));
            // Rebuilds only when refresh is set; otherwise this just switches back to the existing
            // local list.
            loadLocalFonts(refresh);
        });
        serverBtn.setOnClickListener(view -> {
            serverBtn.setBackgroundResource(R.color.pagebkgselected);
            tvserver.setTextColor(Color.parseColor("#333333"));
            localBtn.setBackgroundResource(R.color.pagebkgunselected);
            tvlocal.setTextColor(Color.WHITE);
            LoadServerFontCategory();

        });

        // These must be looked up before the loadLocalFonts call below, which toggles page_left
        // and page_right.
        page_left = findViewById(R.id.page_left);
        page_right = findViewById(R.id.page_right);
        ll_frameserver = findViewById(R.id.fontlistcontent);
        ll_server = findViewById(R.id.fontcategorylist);
        ll_progress = findViewById(R.id.ll_progress);
        ll_failed = findViewById(R.id.ll_failed);
        ll_doing = findViewById(R.id.ll_doing);

        loadLocalFonts(false);
    }

    /**
     * Static fields are shared by all instances of this screen, so their contents outlive the
     * activity that filled them.
     */
    static ListView serverListView;
    static List<FontInfo> serverlist;
    List<FontInfo> locallist = new ArrayList<>();

    /**
     * Always switches to the server page first, then skips the request when serverListView is
     * already set.
     */
    void LoadServerFontCategory() {
        page_left.setVisibility(View.GONE);
        page_right.setVisibility(View.VISIBLE);
        if (serverListView != null)
            return;
        // type is 1 when LanguageUtils reports Chinese, otherwise 0.
        String Url = "http://fonts.example/prod-api/fonts/list?type=" + (LanguageUtils.isChinese(this) ? 1 : 0) + "&partnerid=COMMON";
        IMJHttpAsyncUtil httpasyncutil = new IMJHttpAsyncUtil();
        httpasyncutil.asyncRequest(Url, new IMJHttpAsyncUtil.RequestListener() {
            @Override
            public void onProgress(long filesize, long bytecount) {
            }

            @Override
            public void onSuccess(final String respondstr) {
                ll_progress.setVisibility(View.GONE);
                ll_frameserver.setVisibility(View.VISIBLE);

                String str = new String(respondstr);
                try {
                    // Expects a JSON array of objects with string id, name and url; a missing key
                    // throws JSONException, which stops the loop and skips createServerFonts, so
                    // nothing new is drawn.
                    JSONArray jsonarray = new JSONArray(str);
                    int count = jsonarray.length();
                    serverlist = new ArrayList<>();
                    for (int i = 0; i < count; ++i) {
                        JSONObject jsonobj = jsonarray.getJSONObject(i);
                        String id = jsonobj.getString("id");
                        String name = jsonobj.getString("name");
                        String url = jsonobj.getString("url");
                        // A server font is left out when its name matches a local entry ignoring
                        // case, e.g. server "Kai.TTF" against local file "kai.ttf". This relies on
                        // locallist being filled first, which the loadLocalFonts call in onCreate
                        // ensures.
                        boolean bFind = false;
                        for (FontInfo font : locallist) {
                            String fontname = font.get("name");
                            if (fontname != null && fontname.equalsIgnoreCase(name)) {
                                bFind = true;
                                break;
                            }
                        }
                        if (!bFind) {
                            FontInfo fontinfo = new FontInfo();
                            fontinfo.put("name", name);
                            fontinfo.put("id", id);
                            fontinfo.put("url", url);
                            serverlist.add(fontinfo);
                        }
                    }
                    createServerFonts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int failcount, String errormessage) {
                // Shows the failure view and hides the in-progress view; serverlist is left as it
                // was.
                ll_failed.setVisibility(View.VISIBLE);
                ll_doing.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a fresh ListView on each call and replaces whatever ll_server held. Rows carry an
     * "id", so the adapter shows them with a download button. The height is set after addView
     * because a new ListView has no LayoutParams until it has a parent.
     */
    void createServerFonts() {
        //将可用的字体添加到ListView控件当中
        FontSimpleAdapter adapter = new FontSimpleAdapter(
                this,
                serverlist,
                R.layout.listview_fonts,
                new String[]{"name", "id"},
                new int[]{R.id.tvName, R.id.tvId}
        );

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);

        ll_server.removeAllViews();
        ll_server.addView(listView);

        setListViewHeight(adapter, listView);
    }

    /**
     * Always shows the local page, but rebuilds only on the first call or when isreload is true. A
     * rebuild clears refresh, empties ll_local and lists the installed fonts and then the folder
     * files.
     */
    void loadLocalFonts(boolean isreload) {
        page_left.setVisibility(View.VISIBLE);
        page_right.setVisibility(View.GONE);
        if (local_listView != null && !isreload)
            return;
        refresh = false;
        ll_local.removeAllViews();

        locallist = new ArrayList<>();
        for (String item : IMJPrintFonts.installedFonts.keySet()) {
            FontInfo data = new FontInfo();
            data.put("name", item);
            locallist.add(data);
        }
        String path = IMJConfig.getFontPath();
        File folder = new File(path);
        if (folder.exists()) {
            for (File file : folder.listFiles()) {

                FontInfo data = new FontInfo();
                String filename = file.getName();
                // Skips names ending in png, xml, .DOT or .bin.
                if(filename.endsWith("png")||filename.endsWith("xml")||filename.endsWith(".DOT")||filename.endsWith(".bin"))continue;
                data.put("name", filename);
                locallist.add(data);
            }
        }

        FontSimpleAdapter adapter = new FontSimpleAdapter(
                this,
                locallist,
                R.layout.listview_fonts,
                new String[]{"name"},
                new int[]{R.id.tvName}
        );

        local_listView = new ListView(this);
        local_listView.setAdapter(adapter);
        ll_local.addView(local_listView);

        setListViewHeight(adapter, local_listView);
        // Rows act as a picker only when the screen was opened with from="labelinput": the tapped
        // row's tvName text becomes the "font" extra of a RESULT_OK result and the screen closes.
        local_listView.setOnItemClickListener((parent, view, position, id) -> {
            //点击时，直接取数据  不用adapter 对象
            if (fromString.equals("labelinput")) {

                TextView name = (TextView) view.findViewById(R.id.tvName);
                String rt = name.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("font", rt);
                setResult(RESULT_OK, intent);
                finish();
            }

        });

        local_listView.setOnItemClickListener((parent, view, position, id) -> {

            //点击时，直接取数据  不用adapter 对象
            if (fromString.equals("labelinput")) {
                TextView name = (TextView) view.findViewById(R.id.tvName);
                String rt = name.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("font", rt);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * Row heights are measured unconstrained and summed, then the divider height times (rows - 1)
     * is added, e.g. 5 rows of 48px with 1px dividers give 240 + 4 = 244.
     */
    void setListViewHeight(SimpleAdapter adapter, ListView listView) {
        int allHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View adapterView = adapter.getView(i, null, listView);
            adapterView.measure(0, 0);
            allHeight += adapterView.getMeasuredHeight();
        }
        //重要的是下面一句，将item中的高度加上分隔线的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = allHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

    /**
     * Called by the adapter after a download: drops the row from the server list, redraws it, and
     * forces a local rebuild so the new file shows up, keeping the page that was shown.
     */
    public void dnldComplete(FontInfo map) {
        // Read before loadLocalFonts, which always shows the local page, so that the server page
        // can be restored afterwards.
        boolean onServer = page_right.getVisibility() == View.VISIBLE;
        serverlist.remove(map);
        refresh = true;
        createServerFonts();
        loadLocalFonts(refresh);
        if (onServer) {
            page_left.setVisibility(View.GONE);
            page_right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_font_manager;
    }
}
