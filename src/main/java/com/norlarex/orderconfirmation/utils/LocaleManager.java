package com.norlarex.orderconfirmation.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Saves the chosen language in "CommonPrefs" and returns contexts configured for it.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "Language";
    private static final String LANGUAGE_ENGLISH = "en";

    private final SharedPreferences prefs;

    public LocaleManager(Context context) {
        prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
    }

    /**
     * set the locale
     * @param context context
     * @return updated context
     */
    public Context setLocale(Context context) {
        // Uses the saved language, or "en" when none is saved.
        return updateResources(context, getLanguage());
    }

    /**
     * set the new locale
     * @param context context
     * @param language language
     * @return updated context
     */
    public Context setNewLocale(Context context, String language) {
        // Saved first. commit() writes synchronously, so the value is stored before the context is
        // returned.
        persistLanguage(language);
        return updateResources(context, language);
    }

    /**
     * get the language
     * @return language
     */
    public String getLanguage() {
        return prefs.getString(LANGUAGE_KEY, LANGUAGE_ENGLISH);
    }

    /**
     * persist the language
     * @param language language
     */
    @SuppressLint("ApplySharedPref")
    private void persistLanguage(String language) {
        prefs.edit().putString(LANGUAGE_KEY, language).commit();
    }

    private Context updateResources(Context context, String language) {
        Locale locale;
        if (!TextUtils.isEmpty(language)) {
            // "en_GB" gives Locale("en", "GB") and "en" gives Locale("en"). Any part after the
            // second is ignored.
            String[] languageData = language.split("_");

            if(languageData.length > 1){
                locale = new Locale(languageData[0], languageData[1]);
            }else{
                locale = new Locale(languageData[0]);
            }

        } else {
            // if locale language cant be find we fall back to default locale which is english.
            locale = new Locale(LANGUAGE_ENGLISH);
        }

        // This also changes the JVM default, which Locale.getDefault() users such as
        // Util.convertDateTime pick up.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(locale);

        // A new context is returned and the passed one keeps its old configuration, so callers
        // must use the result.
        return context.createConfigurationContext(configuration);
    }
}
