package com.selrabex.imjyinid;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The app's own language over the system's: "zh" and "en" are the languages it offers.
 */
public class AppLanguageUtils
{
    /** "zh" gives simplified Chinese, "en" English, another code its own locale */
    public static Locale getLocaleByLanguage(String language)
    {
        if (language == null || language.isEmpty())
        {
            return Locale.getDefault();
        }
        if (language.startsWith("zh"))
        {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if (language.equals("en"))
        {
            return Locale.ENGLISH;
        }
        return new Locale(language);
    }

    /** the context with the language's locale; an empty language leaves the context as it is */
    public static Context attachBaseContext(Context context, String language)
    {
        if (context == null || language == null || language.isEmpty())
        {
            return context;
        }
        Locale locale = getLocaleByLanguage(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
