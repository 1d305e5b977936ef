/*
 * Shows a settings screen of eight on/off options, each drawn as an ImageView with a teal circle
 * for on and a white circle for off. loadIni reads every option from the IMJIni store and sets its
 * image. The shared click listener inverts the stored value, commits it and redraws the image.
 * Some options also update a global IMJConfig flag, start or stop the printer monitor thread, or
 * post a home-reload event. For each key, loadIni and the click handler use the same default, so
 * the first tap always inverts what is displayed.
 */
package com.selrabex.imjyinid.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.event.EventReloadHomeActivity;
import com.selrabex.imjyinid.print.ThreadAutoMonitorPrinter;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 配置页面
 */

public class IMJPersonConfigActivity extends IMJTitleActivity {
    /**
     * Each field caches the image for one option so the click handler can redraw it without
     * another lookup.
     */
    ImageView chkbattery,chkstatus,chkkeepconnection,chksaveprinthis,chkusenotestfunc,chkusedebug,chkstudent,chkusedotfont;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView looks up views and reads settings, so it runs only after super.onCreate has set
        // up the screen.
        initView();

        setTitleAndBackHome(getString(R.string.configuration));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kmperson_config;
    }

    private void initView(){
        chkbattery = (ImageView) IMJView.setOnclicker(this,R.id.chkbattery,myOnClicker);
        chkstatus = (ImageView) IMJView.setOnclicker(this,R.id.chkstatus,myOnClicker);
        // The layout ids differ from the field names here and for chkstudent (keepconnection,
        // iv_student); the switch cases below use these same ids.
        chkkeepconnection = (ImageView) IMJView.setOnclicker(this,R.id.keepconnection,myOnClicker);
        chksaveprinthis = (ImageView) IMJView.setOnclicker(this,R.id.chksaveprinthis,myOnClicker);
        chkusedotfont = (ImageView) IMJView.setOnclicker(this,R.id.chkusedotfont,myOnClicker);
        chkusedebug = (ImageView) IMJView.setOnclicker(this,R.id.chkusedebug,myOnClicker);
        chkusenotestfunc = (ImageView) IMJView.setOnclicker(this,R.id.chkusenotestfunc,myOnClicker);
        chkstudent = (ImageView) IMJView.setOnclicker(this,R.id.iv_student,myOnClicker);

        // Runs after all eight fields are assigned so each option gets its saved state.
        loadIni();
    }
    /**
     * Defaults apply when a key was never stored: battery check, student mode, debug, new-version
     * and dot font start off, while status check, keep connection and save history start on.
     */
    private void loadIni(){
        IMJIni sIni =IMJIni.getInstance();
        setChkValue(chkstudent,sIni.getBool("APPRUNMODE",false));

        setChkValue(chkusedebug,sIni.getBool("_S_DEBUG",false));
        setChkValue(chkusenotestfunc,sIni.getBool("_NEWVERSION",false));

        setChkValue(chkbattery,sIni.getBool("PRINTER_CHKBATTERY",false));
        setChkValue(chkstatus,sIni.getBool("PRINTER_CHKSTATUS",true));

        setChkValue(chkkeepconnection,sIni.getBool("KEEPCONNECTION",true));
        setChkValue(chksaveprinthis,sIni.getBool("SAVEPRINTHIS",true));

        setChkValue(chkusedotfont,sIni.getBool("_E_DOT",false));
    }
    public void setChkValue(ImageView imgView,boolean bCheck){
        // A null view, e.g. an id missing from the layout, is skipped instead of throwing.
        if (imgView ==null)return ;
        if(bCheck){
            imgView.setImageResource(R.drawable.pcircle_teal);
        }else{
            imgView.setImageResource(R.drawable.pcircle_white);
        }
    }

    private View.OnClickListener myOnClicker =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case reads the current value with the same default as loadIni, negates it,
            // commits and redraws; e.g. a first tap on chkstatus with nothing stored reads true,
            // stores false and shows the white circle.
            IMJIni sIni =IMJIni.getInstance();
            switch (v.getId()) {
                case R.id.iv_student:{
                    boolean bCkh =!(sIni.getBool("APPRUNMODE",false));
                    sIni.setBool("APPRUNMODE",bCkh).commit();
                    setChkValue(chkstudent,bCkh);
                    break;
                }
                case R.id.chkbattery: {
                    boolean bCkh =!(sIni.getBool("PRINTER_CHKBATTERY",false));
                    sIni.setBool("PRINTER_CHKBATTERY",bCkh).commit();
                    setChkValue(chkbattery,bCkh);
                    break;
                }
                case R.id.chkstatus:{
                    boolean bCkh =!(sIni.getBool("PRINTER_CHKSTATUS",true));
                    sIni.setBool("PRINTER_CHKSTATUS",bCkh).commit();
                    setChkValue(chkstatus,bCkh);
                    break;
                }
                case R.id.keepconnection:{
                    boolean bCkh =!(IMJIni.getInstance().getBool("KEEPCONNECTION",true));
                    sIni.setBool("KEEPCONNECTION",bCkh).commit();
                    setChkValue(chkkeepconnection,bCkh);
                    // Besides the stored value, this option updates the global monitor flag and
                    // starts or stops ThreadAutoMonitorPrinter to match.
                    IMJConfig.imjAutoMonitorPrinter =bCkh;
                    if (bCkh) ThreadAutoMonitorPrinter.startThread(); else ThreadAutoMonitorPrinter.stopThread();
                    break;
                }
                case R.id.chksaveprinthis:{
                    boolean bCkh =!(sIni.getBool("SAVEPRINTHIS",true));
                    sIni.setBool("SAVEPRINTHIS",bCkh).commit();
                    setChkValue(chksaveprinthis,bCkh);
                    // Copies the new value into IMJConfig.savePrintRecord so the rest of the app
                    // sees it without rereading the store.
                    IMJConfig.savePrintRecord =bCkh;
                    break;
                }
                case R.id.chkusedotfont:{
                    boolean bCkh =!(sIni.getBool("_E_DOT",false));
                    sIni.setBool("_E_DOT",bCkh).commit();
                    setChkValue(chkusedotfont,bCkh);
                    break;
                }
                case R.id.chkusedebug:{
                    boolean bCkh =!(sIni.getBool("_S_DEBUG",false));
                    // Here the image and global flag are updated before the commit, and an
                    // EventReloadHomeActivity is then posted so its subscribers can rebuild with
                    // the new mode; the new-version case below does the same.
                    setChkValue(chkusedebug,bCkh);
                    IMJConfig.bDEBUG =bCkh;
                    sIni.setBool("_S_DEBUG",bCkh).commit();
                    EventBus.getDefault().post(new EventReloadHomeActivity());
                    break;
                }
                case R.id.chkusenotestfunc:{
                    boolean bCkh =!(sIni.getBool("_NEWVERSION",false));
                    setChkValue(chkusenotestfunc,bCkh);
                    IMJConfig.bNEWVERSION =bCkh;
                    sIni.setBool("_NEWVERSION",bCkh).commit();
                    EventBus.getDefault().post(new EventReloadHomeActivity());
                    break;
                }
            }
        }
    };

}
