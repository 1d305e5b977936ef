package com.selrabex.imjyinid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrabex.imjlib.common.IMJApplication;
import com.selrabex.imjlib.common.IMJIni;
import com.selrabex.imjyinid.core.CustomCrashHandler;
import com.selrabex.imjyinid.bean.TUserInfo;

import java.io.File;
import java.util.Locale;

/**
 * The application: the current user (slot "CURRUSERSLOT" in the ini), the chosen language
 * ("LANGUAGE" in the ini named after the app) and the way back to the home screen.
 */
public class AppIMJEditor extends IMJApplication
{
    private static AppIMJEditor m_inst;

    private final TUserInfo m_userInfo = new TUserInfo();
    /** true when no language is chosen and the system's is followed */
    public boolean m_usedefault = true;

    public static AppIMJEditor getInst()
    {
        return m_inst;
    }

    @Override
    public void onCreate()
    {
        m_inst = this;
        super.onCreate();
        IMJIni.init("myReference");
        CustomCrashHandler.getInstance().setCustomCrashHanler();
        String lang = getAppLanguage(this);
        m_usedefault = lang.isEmpty();
        m_locale = m_usedefault ? Locale.getDefault() : AppLanguageUtils.getLocaleByLanguage(lang);
        loadCurrentUserInfo();
    }

    public String getAppLanguage(Context context)
    {
        if (IMJApplication.getApplication() == null)
        {
            return "";
        }
        return new IMJIni(IMJApplication.getAppName()).getString("LANGUAGE", "");
    }

    /**
     * Opens the home screen over the caller, which is closed; tab says which part the caller came from.
     */
    public static void gotoMain(Activity act, int tab)
    {
        // by name, so that the application class doesn't need every screen the home screen reaches
        Intent intent = new Intent().setClassName(act, "com.selrabex.imjyinid.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab", tab);
        act.startActivity(intent);
        act.finish();
    }

    public static Activity getMain()
    {
        return IMJApplication.getMain();
    }

    public TUserInfo getUserInfo()
    {
        return m_userInfo;
    }

    public boolean isLogin()
    {
        return m_userInfo.isUsed() && !m_userInfo.getEncryptUid().isEmpty();
    }

    /** the user's id, or IMJConfig.zone without a user */
    public String getUid()
    {
        return m_userInfo.getUid();
    }

    public String getEncryptUserId()
    {
        return m_userInfo.getEncryptUid();
    }

    public void loadCurrentUserInfo()
    {
        m_userInfo.slotId = IMJIni.getInstance().getString("CURRUSERSLOT", "SLOT0");
        m_userInfo.Load();
    }

    public void saveCurrentUserInfo()
    {
        m_userInfo.Save();
        IMJIni.getInstance().setStr("CURRUSERSLOT", m_userInfo.slotId).commit();
    }

    /** an address on the server: getNetHome("/getpic") */
    public String getNetHome(String path)
    {
        return IMJConfig.HttpServer + path;
    }

    /** a directory of the app's home on the storage, ending with a separator */
    public String getDir(String name)
    {
        String path = IMJConfig.getHomePath() + "/" + name + "/";
        new File(path).mkdirs();
        return path;
    }
}
