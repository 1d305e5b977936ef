/*
 * Edits the data settings of the element held in IMJEditorGlobal.g_ele through seven tabbed pages.
 * initView builds matching lists of tab titles and fragments and wires them into a ViewPager
 * through TabAdapter. It then opens on the page that g_ele.datatypeToIdx reports, and
 * onPageSelected keeps curritem in step with the visible page. Both the back icon and the confirm
 * button run saveData. saveData sets the element's data type from curritem, copies that one page's
 * fields into g_ele and calls eval_edit, then the activity returns RESULT_OK with "result" 1 and
 * finishes.
 */
package com.selrabex.imjyinid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.entity.DATATYPE;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.core.IMJEditorGlobal;
import com.selrabex.imjyinid.property.Fragment_Constant;
import com.selrabex.imjyinid.property.Fragment_DataSource;
import com.selrabex.imjyinid.property.Fragment_DateTime;
import com.selrabex.imjyinid.property.Fragment_DevInfo;
import com.selrabex.imjyinid.property.Fragment_KeyCode;
import com.selrabex.imjyinid.property.Fragment_Serial;
import com.selrabex.imjyinid.property.Fragment_UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DataDefineActivity extends FragmentActivity {
    private android.widget.Button btnConfirm;
    private ImageView goback;
    Fragment_Constant fConstant;
    Fragment_DataSource fDatasource;
    Fragment_Serial fSerial;
    Fragment_DateTime fDatetime;
    Fragment_UserInfo fUserino;
    Fragment_DevInfo fDevinfo;
    Fragment_KeyCode fKeycode;


    /**
     * fragments and tabs are parallel lists, and index i in each is the same page. saveData also
     * maps that index to DATATYPE.values()[i] and to its switch cases, so all of these must keep
     * the same order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabs = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * curritem is the index of the visible page, starting at 0. It changes only in onPageSelected,
     * which the setCurrentItem call in initView triggers when the opening page is not 0.
     */
    private int curritem = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_define);
        RelativeLayout tlt = (RelativeLayout)findViewById(R.id.header);
        TextView tv =tlt.findViewById(R.id.title);
        tv.setText("数据设置");
        initView();

    }

    private void initView() {

        tabs.add("文字");
        tabs.add("序列号");
        tabs.add("数据源");
        tabs.add("时间");
        tabs.add("用户");
        tabs.add("设备");
        tabs.add("密码");
        // Each fragment receives this activity and its tab title. Keeping each one in its own
        // field lets saveData read that page's widgets directly.
        fragments.add(fConstant = new Fragment_Constant(this, tabs.get(0)));
        fragments.add(fSerial = new Fragment_Serial(this, tabs.get(1)));
        fragments.add(fDatasource = new Fragment_DataSource(this, tabs.get(2)));
        fragments.add(fDatetime = new Fragment_DateTime(this, tabs.get(3)));
        fragments.add(fUserino = new Fragment_UserInfo(this, tabs.get(4)));
        fragments.add(fDevinfo = new Fragment_DevInfo(this, tabs.get(5)));
        fragments.add(fKeycode = new Fragment_KeyCode(this, tabs.get(6)));

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setTag(viewPager.getCurrentItem());
                curritem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // MODE_FIXED lays all seven tabs across the bar at once instead of letting the bar scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);



        goback = (ImageView)findViewById(R.id.goback);
        goback.setOnClickListener(onClickListener);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(onClickListener);

        // Opening on the page for the element's current type means that confirming without
        // switching tabs keeps that type.
        int datatypeIdx = IMJEditorGlobal.g_ele.datatypeToIdx();
        viewPager.setCurrentItem(datatypeIdx);
    }


    /**
     * The back icon and the confirm button behave the same way. Leaving through either one commits
     * the visible page and reports RESULT_OK.
     */
    View.OnClickListener onClickListener = v -> {
        if (v.getId() == R.id.goback || v.getId() == R.id.btnConfirm){
            saveData();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", 1);
            setResult(RESULT_OK, resultIntent);

            DataDefineActivity.this.finish();
        }
    };

    /**
     * Pages and titles come straight from the two lists, so the page count is fragments.size(),
     * which is seven here.
     */
    class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }
    }



    private void saveData(){
        // The data type is the enum constant at the tab's position. For example, the 时间 tab at
        // index 3 becomes the fourth DATATYPE constant.
        IMJEditorGlobal.g_ele.dataType=DATATYPE.values()[curritem];
        // Only the visible page is saved. Values typed on other tabs are not copied into g_ele.
        switch (curritem){
            case 0:
                IMJEditorGlobal.g_ele.content = fConstant.edContent.getText().toString();
                IMJEditorGlobal.g_ele.formula = fConstant.edFormat.getText().toString();
                break;
            case 2:
                IMJEditorGlobal.g_ele.binding = fDatasource.collist;
                break;
            case 1:
            {
                // A serial with an empty name gets a fresh UUID as its name. The position is then
                // stored in IMJIni under "SERIAL/" plus that name and committed. For example, name
                // "lot" with position "100" writes key "SERIAL/lot" = "100".
                String seqpos = fSerial.edPos .getText().toString();
                String seqName = fSerial.edSeqName.getText().toString();
                if (IMJString.isEmpty(seqName)) {
                    seqName = IMJString.genUUID();
                }
                IMJEditorGlobal.g_ele.serialName=seqName;
                IMJEditorGlobal.g_ele.serialPos = seqpos;
                IMJIni ini =IMJIni.getInstance();
                ini.setStr("SERIAL/"+seqName,seqpos);
                ini.commit();
            }
                break;
            case 3:
                // The time page sets dateFormat to an empty string and reads nothing from
                // fDatetime.
                IMJEditorGlobal.g_ele.dateFormat="";
                break;
            case 4:
                IMJEditorGlobal.g_ele.userinfoAttr = fUserino.userattr;
                break;
            case 5:
                IMJEditorGlobal.g_ele.deviceinfoAttr = fDevinfo.deviceattr;
                break;
            case 6:
                // The key attribute text is read as an integer; empty or non-numeric text gives 0.
                IMJEditorGlobal.g_ele.keyAttr = IMJString.parseStringToInt(fKeycode.edKeyAttr.getText().toString());
                IMJEditorGlobal.g_ele.keyServer  = fKeycode.edKeyServer.getText().toString();
                break;
        }
        IMJEditorGlobal.g_ele.eval_edit(null,0);
    }

}
