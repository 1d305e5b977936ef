/*
 * Base class for the app's titled screens: it applies the saved app language to the context,
 * inflates the subclass's getLayoutId, pushes the header below the status bar and sets up
 * immersive status bar handling. Subclasses call setTitle or setTitleAndBackHome after
 * super.onCreate, since both look up views in the inflated layout. setTitleAndBackHome wires the
 * header's back, chain, upchain and mall buttons to one shared listener, whose back behaviour
 * depends on the bMain flag stored with it.
 */
package com.selrabex.imjyinid.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.utils.UnitConvert;
import com.selrabex.imjlib.imjcommon.view.IMJBaseActivity;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjlib.imjcommon.view.StatusBarUtils;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.AppLanguageUtils;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.AppBaseActivity;
import com.selrabex.imjyinid.u_mall.Activity_Mall;

import java.util.Locale;

public abstract class IMJTitleActivity extends IMJBaseActivity {
    /**
     * 0 gives a normal window; 2 gives a window with the transparent background drawable,
     * RGBA_8888 format and no title feature. onCreate reads this value, so it only takes effect
     * when set before super.onCreate.
     */
    private int m_titleMode;
    public void setTitleMode(int m_titleMode) {this.m_titleMode = m_titleMode;}

    /**
     * Pixel sizes for 9dp and 10dp, filled in onCreate for subclasses.
     */
    protected int padding;
    protected int padding2;

    @Override
    protected void attachBaseContext(Context newBase) {
        // On API 24 and later the saved language is also forced through an override configuration
        // with a one-entry locale list; an empty language skips this step, and the base context is
        // wrapped in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String lang = AppIMJEditor.getInst().getAppLanguage(newBase);
            if (!IMJString.isEmpty(lang)) {
                Locale locale = AppLanguageUtils.getLocaleByLanguage(lang);
                Configuration configuration = new Configuration();
                configuration.setLocale(locale);
                configuration.setLocales(new LocaleList(locale));
                applyOverrideConfiguration(configuration);
            }
        }

        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase,
                AppIMJEditor.getInst().getAppLanguage(newBase)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppIMJEditor appinst = AppIMJEditor.getInst();
        // Recreates the screen on a configuration change only while m_usedefault is set; otherwise
        // the change is left to the default handling.
        if (appinst.m_usedefault) {
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (m_titleMode != 0) {
            if (m_titleMode == 2) {
                Window window = getWindow();
                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                windowParams.copyFrom(window.getAttributes());
                windowParams.format = PixelFormat.RGBA_8888;

                // requestFeature must come before setContentView below, or Android throws.
                window.setBackgroundDrawableResource(R.drawable.transparent);
                window.setAttributes(windowParams);
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        setContentView(getLayoutId());

        LinearLayout headerLinerline = (LinearLayout) findViewById(R.id.headerline);
        // Only layouts that have a headerline view get the status bar height as top padding.
        if (headerLinerline != null) {
            //2为微调位置
            headerLinerline.setPadding(0, UnitConvert.mStatusBarHeight + 2, 0, 0);
        }
        padding = UnitConvert.dp2px(9);
        padding2 = UnitConvert.dp2px(10);

        StatusBarUtils.setImmersiveBar(this, getLayoutId());
        new StatusBarUtils(this).init();
    }

    /**
     * Subclass layout resource, used both to inflate the content and for the immersive status bar
     * setup.
     */
    protected abstract int getLayoutId();

    @Override
    public void setTitle(int titleId) {
        TextView textView = (TextView) findViewById(R.id.title);
        if (textView != null) {
            textView.setText(titleId);
        }
    }

    /**
     * Both setTitle overloads do nothing when the layout has no title view.
     */
    public void setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.title);
        if (textView != null) {
            textView.setText(title);
        }
    }

    /**
     * Set by setTitleAndBackHome; when true, the back button opens the main screen instead of just
     * finishing.
     */
    private boolean backMain;
    protected void setTitleAndBackHome(String titlename) {
        setTitleAndBackHome(titlename, false);
    }

    protected void setTitleAndBackHome(int titleid) {
        setTitleAndBackHome(titleid, false);
    }

    protected void setTitleAndBackHome(String titlename, boolean bMain) {
        IMJView.setOnclicker(this, R.id.ll_goback, onHomeClicker);
        IMJView.setOnclicker(this, R.id.ll_chain, onHomeClicker);
        IMJView.setOnclicker(this, R.id.ll_upchain, onHomeClicker);
        IMJView.setOnclicker(this, R.id.ll_mall, onHomeClicker);

        TextView tv = (TextView) findViewById(R.id.title);
        if (tv != null) {
            tv.setText(titlename);
        }

        backMain = bMain;
    }

    protected void setTitleAndBackHome(int titleid, boolean bMain) {
        IMJView.setOnclicker(this, R.id.ll_goback, onHomeClicker);
        IMJView.setOnclicker(this, R.id.ll_chain, onHomeClicker);
        IMJView.setOnclicker(this, R.id.ll_upchain, onHomeClicker);
        IMJView.setOnclicker(this, R.id.ll_mall, onHomeClicker);

        TextView tv = (TextView) findViewById(R.id.title);
        if (tv != null) {
            tv.setText(getResources().getString(titleid));
        }
        backMain = bMain;
    }

    /**
     * Hides the chain and mall buttons but keeps their space, as INVISIBLE does.
     */
    protected void hideBackHome() {
        IMJView.setVisibility(this, R.id.ll_chain, View.INVISIBLE);
        IMJView.setVisibility(this, R.id.ll_mall, View.INVISIBLE);
    }

    private View.OnClickListener onHomeClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back first calls backProjectActivity, then either opens the main screen with
            // argument 0 or finishes, depending on backMain.
            if (v.getId() == R.id.ll_goback || v.getId() == R.id.goback) {
                AppBaseActivity.backProjectActivity(IMJTitleActivity.this);
                if (backMain) {
                    AppIMJEditor.gotoMain(IMJTitleActivity.this, 0);
                } else {
                    finish();
                }
            } else if (v.getId() == R.id.ll_chain) {
                // The chain and mall buttons act only when IMJConfig.bDEBUG is true; otherwise
                // taps on them do nothing.
                if (IMJConfig.bDEBUG) {
                    AppBaseActivity.DispatchAppChainActivity(IMJTitleActivity.this);
                }
            } else if (v.getId() == R.id.ll_upchain) {
                AppBaseActivity.upProjectActivity(IMJTitleActivity.this);
            } else if (v.getId() == R.id.ll_mall) {
                if (IMJConfig.bDEBUG) {
                    Intent intent = new Intent(IMJTitleActivity.this, Activity_Mall.class);
                    // SINGLE_TOP reuses a mall activity already at the top of the stack instead of
                    // stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }
    };
}
