package com.norlarex.orderconfirmation;

import android.app.Application;
import android.os.Build;

import com.lokalise.sdk.Lokalise;
import com.norlarex.orderconfirmation.data.local.Prefs;
import com.norlarex.orderconfirmation.utils.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * The application: holds the one Prefs and what the app learns about the device at start.
 */
public class App extends Application {

    private static App instance;
    private static Prefs prefs;

    /**
     * Installed by the Play Store; otherwise updates go through the device maker's market.
     */
    public static boolean fromPlayStore;
    public static boolean onSunmi;
    public static boolean onAlps;
    public static boolean onTablet;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = new Prefs(this);
        // The language chosen last, which Lokalise forgets with the process.
        Locale locale = prefs.getLocale();
        Lokalise.setLocale(locale.getLanguage(), locale.getCountry());
        onSunmi = "SUNMI".equalsIgnoreCase(Build.MANUFACTURER);
        onAlps = "alps".equalsIgnoreCase(Build.MANUFACTURER);
        onTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        fromPlayStore = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
    }

    public static App getInstance() {
        return instance;
    }

    public static Prefs getPrefs() {
        return prefs;
    }

    /**
     * The amount in the company's currency with two decimals; null reads as zero.
     */
    public static String moneyString(BigDecimal amount) {
        BigDecimal value = (amount != null ? amount : BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
        return Util.convertStringCurrencyFomatter(instance, prefs.getCompany(), value);
    }
}
