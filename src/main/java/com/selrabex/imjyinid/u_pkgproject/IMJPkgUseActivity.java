/*
 * Lets the user switch between a built-in label package, found by a stored id, and an external one
 * loaded from the configured package path, then test-print any template in it. onCreate reads the
 * saved choice and the external package's id and name from IMJIni, wires the three controls and
 * calls UseCurrentPkg. UseCurrentPkg builds the IMJPrintHelper and fills ll_btns with one button
 * per template. A template button's generated id leads onClick back to its list index, which
 * builds a sample XML job and prints it with preview on a worker thread.
 */
package com.selrabex.imjyinid.u_pkgproject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjprintpresent.IMJPrintHelper;
import com.selrabex.imjlib.imjprintpresent.IMJResult;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

public class IMJPkgUseActivity extends IMJTitleActivity implements View.OnClickListener {
    private boolean m_pkgembed;
    private String m_pkgembedid;
    private String m_pkgoutid;
    private String m_pkgoutname;

    private IMJPrintHelper helper;
    TextView tv_current;
    TextView tv_embed;
    ImageView iv_go;
    private String stitleMainPart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stitleMainPart = IMJString.getStringById(this,R.string.t_pkguse);
        setTitleAndBackHome(stitleMainPart);

        m_pkgembed = IMJIni.getInstance().getBool("CUR_PKG_EMBED", true);
        m_pkgembedid = IMJIni.getInstance().getString("CUR_PKG_EMBEDID", "p12345");

        String saved = IMJIni.getInstance().getString("SAVED_CURPKGINFO");
        if(saved != null){
            // The value is read as "id,name", e.g. "p7,Shipping" gives id "p7" and name
            // "Shipping"; with fewer than two parts both stay null and the label shows only its
            // prefix.
            String[] curpkginfo = saved.split(",");
            if(curpkginfo.length >= 2) {
                m_pkgoutid = curpkginfo[0];
                m_pkgoutname = curpkginfo[1];
            }
        }

        tv_embed = IMJView.setOnclicker(this, R.id.tv_embed, this);

        tv_current = IMJView.setOnclicker(this, R.id.tv_current, this);
        tv_current.setText("当前包" + (m_pkgoutname == null ? "" : m_pkgoutname));

        iv_go = IMJView.setOnclicker(this, R.id.iv_go, this);

        UseCurrentPkg(m_pkgembed, m_pkgoutid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imj_pkguse;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_go) {
            doChangeCurrentPkg();
            //切换当前包
        } else if (id == R.id.tv_embed) {
            //使用内置包
            UseCurrentPkg(true, m_pkgoutid);
        } else if (id == R.id.tv_current) {
            //使用当前包
            UseCurrentPkg(false, m_pkgoutid);
        } else {
            // Template buttons carry ids of 9000 plus their index, set in UseCurrentPkg, so id
            // 9003 maps to entity 3; the size check keeps the index inside the current helper's
            // list.
            if(view.getId() >= 9000 && view.getId() < 9999) {
                int index = view.getId() - 9000;
                if(index >= 0 && index < helper.m_modelHelper.km_pkgInfo.k_entityList.size()){
                    //测试指定的项
                    String demoTmpl ="<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print><PrintType>"
                            + helper.m_modelHelper.km_pkgInfo.k_entityList.get(index).name
                            + "</PrintType><Code>123456780</Code><Text>测试数据1ZZZZZ 公司，厦门Z</Text><Text>测试YYYYY，公司，上海</Text><Text>测试YYYYY，公司，杭州</Text></Print></Data>";

                    // Renames the PrintType tags to CodeType, so a template named "A" gives
                    // <CodeType>A</CodeType>; the pattern is a regex and also applies to the
                    // inserted name.
                    demoTmpl = demoTmpl.replaceAll("PrintType", "CodeType");

                    // Printed on its own thread, as Plugin_Hunan_MainActivity prints, so the
                    // wait for the preview loops that thread and not the screen's.
                    final String xml = demoTmpl;
                    // The thread keeps its own reference, so it prints with the package active at
                    // click time even if UseCurrentPkg replaces the field meanwhile.
                    final IMJPrintHelper printer = helper;
                    new Thread(() -> {
                        Looper.prepare();
                        // Locking on the class lets only one test print run at a time, even across
                        // instances, so their DPI save and restore cannot interleave.
                        synchronized (IMJPkgUseActivity.class) {
                            // Saved here and restored after the print, so the global print DPI
                            // reads the same after the test as before it.
                            float dpi = UnitConvert.m_curPrintDPI;
                            IMJResult result = printer.LabelPrintWithPreview(xml, null, false);
                            // A null result shows nothing; any other result that is not SUCCESS is
                            // toasted on the UI thread with the helper's reason.
                            if(result != null && result != IMJResult.SUCCESS){
                                runOnUiThread(() -> IMJToast.show(result + ":" + printer.getReason()));
                            }
                            UnitConvert.setCurPrintDPI(dpi);
                        }
                    }).start();
                }
            }
        }
    }

    private void doChangeCurrentPkg() {
        Intent intent = new Intent(this,IMJPkgMainActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces the helper and rebuilds the buttons together, so the list always matches the
     * package just loaded; the built-in case passes only the stored id, the external case only the
     * package path.
     */
    private void UseCurrentPkg(boolean _embed, String _curpid) {
        if(_embed){
            helper = new IMJPrintHelper(this,m_pkgembedid,"");
            setTitle(stitleMainPart+"(内置)");
        }else{
            helper = new IMJPrintHelper(this, "", IMJConfig.getPkgPath());
            setTitle(stitleMainPart+"(外置)");
        }

        IMJIni.getInstance().setBool("CUR_PKG_EMBED", _embed).commit();

        LinearLayout llbtns = findViewById(R.id.ll_btns);
        llbtns.removeAllViews();
        for(int i=0; i<helper.m_modelHelper.km_pkgInfo.k_entityList.size(); i++) {
            //建立按钮到布局里面
            Button lb = new Button(IMJPkgUseActivity.this);
            lb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            lb.setTextSize(10);
            lb.setText(helper.m_modelHelper.km_pkgInfo.k_entityList.get(i).name);
            llbtns.addView(lb);
            lb.setId(9000+i);
            lb.setOnClickListener(this);
        }
    }

}
