/*
 * Stand-in for the Lokalise SDK (over-the-air translations), which no registry here serves. It hands on to
 * the app's own Android resources: the locales it offers are those whose translation the app's res holds
 * (a locale counts when the app's "language_description" string reads differently there than in the
 * default resources), and setLocale switches the locale that the app's resources, new activities and
 * LokaliseResources read.
 */
package com.lokalise.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Lokalise {
    static Locale current = Locale.getDefault();

    public static void setLocale(String language, String country) {
        current = new Locale(language, country);
        Locale.setDefault(current);
        Resources resources = application().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(current);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static List<Locale> getAvailableLocales() {
        Context context = application();
        int id = context.getResources().getIdentifier("language_description", "string", context.getPackageName());
        Set<String> descriptions = new HashSet<>();
        descriptions.add(localized(context, Locale.ROOT).getString(id));
        List<Locale> locales = new ArrayList<>();
        // The default resources are the base language, English.
        locales.add(new Locale("en"));
        for (String tag : context.getAssets().getLocales()) {
            Locale locale = Locale.forLanguageTag(tag);
            // A translation counts once, however many locale tags lead to it.
            if (!locale.getLanguage().isEmpty() && !locale.getLanguage().equals("en")
                    && descriptions.add(localized(context, locale).getString(id))) {
                locales.add(locale);
            }
        }
        return locales;
    }

    static Resources localized(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
