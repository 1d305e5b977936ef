/*
 * Builds a Chinese/English radio dialog whose initial selection comes from the caller's lan_value.
 * The ok listener closes over the radio group and a launch Intent that is resolved once when the
 * dialog is built. Ok persists the choice, updates the app locale, dismisses, and relaunches.
 * Cancel only dismisses.
 */
package com.selrabex.imjyinid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.AppLanguageUtils;
import com.selrabex.imjyinid.R;

/**
 * Language picker that stores "zh" or "en" under LANGUAGE, makes it the app's locale
 * (IMJApplication.m_locale, which the base activities apply) and restarts the app's launch activity.
 */
public class DialogSelectLanguage {
    /**
     * One static dialog reference, replaced on every show call and cleared on ok.
     */
    private static Dialog mdlg = null;

    public static void show(final Context context, String lan_value){
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_select_language, null);

        RadioButton chinese=(RadioButton)v.findViewById(R.id.language_chinese);
        RadioButton english=(RadioButton)v.findViewById(R.id.language_english);
        RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.radioGroup1);

        // Any value other than exactly "english", including an unrecognised one, starts with
        // Chinese selected.
        if(lan_value.equals("english")){
            english.setChecked(true);
        }else{
            chinese.setChecked(true);
        }

        String mPackageName = context.getPackageName();
        // The PackageManager returns null when the package has no launch activity. In that case no
        // flag is added.
        Intent  launchIntent = context.getPackageManager().getLaunchIntentForPackage(mPackageName);
        if(launchIntent != null) {
            // CLEAR_TOP makes the relaunch finish activities above the launch activity instead of
            // stacking a new copy on top.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                //设置语言：
                String language;
                // Anything other than the Chinese button maps to "en".
                if (radioGroup.getCheckedRadioButtonId()==R.id.language_chinese) {
                    language = "zh";
                } else {
                    language = "en";
                }

                // Written to the store named after the app, so the saved value is what later reads
                // of LANGUAGE find.
                IMJIni ini=new IMJIni(IMJApplication.getAppName());
                ini.setStr("LANGUAGE",language);
                ini.commit();
                IMJApplication.getInstance().m_locale = AppLanguageUtils.getLocaleByLanguage(language);
                Clog.v("SAVE LANGUAGE="+language);
                mdlg.dismiss();
                mdlg = null;
                // Relaunching lets the new m_locale take effect in the activities that are
                // recreated.
                context.startActivity(launchIntent);
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdlg.dismiss();
            }
        });

        mdlg = new Dialog(context,R.style.dialog);
        mdlg.setCanceledOnTouchOutside(true);

        mdlg.setContentView(v);
        mdlg.show();
    }

}
