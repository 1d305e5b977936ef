/*
 * Shows a splash screen with a logo and a gradient app name, loads saved flags into the global
 * configuration, and then decides where the app goes next. If the activity is not the task root,
 * it finishes at once. If the prototype flag has not been saved, it goes to the prototype check
 * screen. Otherwise it counts the run, and one second after the first window focus change it hands
 * off to the main screen.
 */
package com.selrabex.imjyinid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.guide.CheckPrototypeActivity;
import com.selrabex.imjyinid.imjwidget.RoundImageView;
import com.selrabex.imjyinid.setting.LanguageUtils;

public class LauncherActivity extends Activity
{
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is wrapped with the app's saved language before the activity uses it,
        // so its resources load in that language.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, AppIMJEditor.getInst().getAppLanguage(newBase)));
    }

    private void setTextViewStyles(TextView view)
    {
        // The gradient width is estimated as text size times character count; for example, a 40 px
        // size and 5 characters give 200 px, and past that width CLAMP keeps the end color.
        float width = view.getPaint().getTextSize() * view.getText().length();
        LinearGradient shader = new LinearGradient(0, 0, width, 0, Color.parseColor("#00D89B"), Color.parseColor("#19AFFF"), Shader.TileMode.CLAMP);
        view.getPaint().setShader(shader);
        view.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        RoundImageView ivLogo = findViewById(R.id.ivLogo);
        // The logo, and whether the name is shown, depend on the package name containing "suda".
        ivLogo.setImageResource(getPackageName().contains("suda") ? R.drawable.logo_suda : R.drawable.icon_imjeditor);
        IMJConfig.zone = LanguageUtils.isChinese(this) ? "common" : "internation";
        TextView tvAppName = findViewById(R.id.tvAppName);
        tvAppName.setVisibility(getPackageName().contains("suda") ? View.GONE : View.VISIBLE);
        this.setTextViewStyles(tvAppName);
        String mode = getIntent().getStringExtra("mode");
        // A "mode" extra with any value turns on the new-version mode, and so does the saved flag.
        if (mode != null || IMJIni.getInstance().getBool("_NEWVERSION", false))
        {
            IMJConfig.bNEWVERSION = true;
        }
        if (IMJIni.getInstance().getBool("_S_DEBUG", false))
        {
            IMJConfig.bDEBUG = true;
        }
        IMJConfig.imjAutoMonitorPrinter = IMJIni.getInstance().getBool("KEEPCONNECTION", true);
        IMJConfig.savePrintRecord = IMJIni.getInstance().getBool("SAVEPRINTHIS", true);
        // The config flags above are set even when this branch finishes the activity.
        if (!isTaskRoot())
        {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action))
            {
                Clog.v("主");
            } else
            {
                Clog.v("次");
            }
            finish();
            return;
        }
        IMJIni instance = IMJIni.getInstance();
        // Until the prototype flag is saved, every launch goes to the check screen and skips the
        // run count.
        if (!instance.getBool("USERPROPOTYPE", false))
        {
            Intent intent = new Intent(getApplicationContext(), CheckPrototypeActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        if (instance.getBool("USERPROPOTYPE", false))
        {
            int count = instance.getInt("APPRUNCOUNT", 0);
            // The stored count goes up by one while the old value is logged; a stored 4 is saved
            // as 5 and logged as 4.
            instance.setInt("APPRUNCOUNT", count + 1).commit();
            Clog.v("APPRUNCOUNT:" + count);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (bStartBall)
        {
            return;
        }
        // The flag makes only the first focus change, whether a gain or a loss, schedule the
        // one-second hand-off to the main screen.
        bStartBall = true;
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AppIMJEditor.gotoMain(LauncherActivity.this, 0);
            }
        }, 1000);
    }


    private boolean bStartBall;
}
