/*
 * Reads the language code of the app's current configuration locale and tests whether it looks
 * Chinese.
 */
package com.selrabex.imjyinid.setting;

import android.content.Context;

import java.util.Locale;

public class LanguageUtils {

    /**
     * 获取当前app的语言环境
     */
    public static String getAppLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 当前是否是中文
     */
    public static boolean isChinese(Context context) {
        String language = getAppLanguage(context);
        // Lowercases with Locale.ROOT so the result does not change with the device locale, then
        // checks for a "zh" or "cn" substring; "zh" gives true and "en" gives false.
        if (language.toLowerCase(Locale.ROOT).contains("zh") || language.toLowerCase(Locale.ROOT).contains("cn")) {
            return true;
        } else {
            return false;
        }
    }
}
