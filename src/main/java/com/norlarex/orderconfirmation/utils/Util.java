/*
 * Static helpers for the app's screens: currency and decimal formatting, locale choice from
 * company data, click and enabled/selected wiring across views, unit conversions, image download,
 * branch opening checks, time formatting and order totals. The methods keep no state and do not
 * depend on one another. Each works only from its arguments, Android resources and settings read
 * at call time.
 */
package com.norlarex.orderconfirmation.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.res.ResourcesCompat;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CompanyLocale;
import com.selnenix.core.model.LanguageLocale;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.OpeningTimeService;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

    /**
     * The locale comes from the first source that has one: a stored languageCountry setting such
     * as fr_FR, then the company's default LanguageLocale, then its CompanyLocale. The pound
     * string is returned when there is no company, no language locales, or no full language and
     * country.
     */
    public static String convertStringCurrencyFomatter(Context context, Company company, BigDecimal price) {

        // BigDecimal keeps its scale in toString, so a price of 12.50 gives £12.50.
        String defaultCurrency = "£" + price;

        if(company == null || company.getLanguageLocales()== null){
            return defaultCurrency;
        }

        CompanyLocale companyLocale = company.getCompanyLocale();

        String country = companyLocale.getCountry();
        String language = companyLocale.getLanguage();

        String languageCountry = PreferenceManager.getDefaultSharedPreferences(context).getString("languageCountry", "");

        if(!languageCountry.equals("")){
            language = languageCountry.split("_")[0];
            country = languageCountry.split("_")[1];
        }else{
            if(company.getLanguageLocales()!=null && company.getLanguageLocales().size()>0){
                // The break makes the first locale flagged as default win if several are flagged.
                for(LanguageLocale languageLocale: company.getLanguageLocales()){
                    if(languageLocale.getIsDefault()){
                        language = languageLocale.getLanguage();
                        country = languageLocale.getCountry();
                        break;
                    }
                }
            }
        }

        if (country == null || language == null || country.equals("") || language.equals(""))
            return defaultCurrency;

        // The locale decides the symbol, separators and decimals, so 12.5 under fr_FR reads with a
        // comma and a euro sign.
        return NumberFormat.getCurrencyInstance(new Locale(language, country)).format(price);
    }

    /**
     * Finds each id under v and gives every view found the same listener. Ids with no matching
     * view are skipped.
     */
    public static void onClickById(View v, View.OnClickListener listener, int... viewIds) {
        if (v == null) return;

        for (int viewId : viewIds) {
            View view = v.findViewById(viewId);

            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void onClick(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) view.setOnClickListener(listener);
        }
    }

    /**
     * For a ViewGroup, every descendant is set, nested groups included through recursion, but the
     * group passed in keeps its own state. A plain view is set directly.
     */
    public static void setEnabled(View view, boolean isEnabled) {
        if (view == null) return;

        if (view instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view;

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                child.setEnabled(isEnabled);

                if (child instanceof ViewGroup) {
                    setEnabled(child, isEnabled);
                }
            }
        } else {
            view.setEnabled(isEnabled);
        }
    }

    /**
     * Walks the view tree the same way as setEnabled, but for the selected state.
     */
    public static void setSelected(View view, boolean isSelected) {
        if (view == null) return;

        if (view instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view;

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                child.setSelected(isSelected);

                if (child instanceof ViewGroup) {
                    setSelected(child, isSelected);
                }
            }
        } else {
            view.setSelected(isSelected);
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ColorStateList.valueOf(
                ResourcesCompat.getColor(context.getResources(), resId, context.getTheme()));
    }

    public static String getDeviceInfo() {
        return "manufacturer:"
                + Build.MANUFACTURER
                + " - brand:"
                + Build.BRAND
                + " - model:"
                + Build.MODEL
                + " - product:"
                + Build.PRODUCT
                + " - board:"
                + Build.BOARD;
    }

    /**
     * This is a blocking download, so it must run off the main thread. Firebase Performance wraps
     * the connection for monitoring. A malformed URL or any read failure returns null, as does
     * data BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            conn.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * densityDpi / 160 is the number of pixels per dp, so 300 px at 480 dpi gives 300 / 3 = 100
     * dp. The result is truncated.
     */
    public static int convertPixelsToDp(int px, Context context) {
        return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }


    public static int dpAsPixels(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5, then 26.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static String convertStringCurrencyFomatter(double price) {
        // Rounds half up to two decimals in the default locale, so 3.456 becomes 3.46, and some
        // locales use a comma.
        return String.format("%.2f" , price);
    }

    /**
     * Starts at en_GB and overwrites it for each company locale with both parts set. The last
     * valid entry wins, and if there is none the result stays en_GB.
     */
    public static Locale getCompanyLocale(Company company) {
        Locale locale = new Locale("en", "GB");

        for (CompanyLocale companyLocale: company.getCompanyLocales()) {
            String country = companyLocale.getCountry();
            String language = companyLocale.getLanguage();

            if (country != null && language != null && !country.equals("") && !language.equals("")) {
                locale = new Locale(language, country);
            }
        }
        return locale;
    }

    /**
     * Returns true as soon as one active service finds the branch open under its
     * minutes-before-close and order type. A branch with no active services counts as closed.
     */
    public static boolean checkBranchOpen(Branch branch){
        for (Service service: branch.getServices()) {
            if(service.isActive()){
                OpeningTimeService openingTimeService = new OpeningTimeService();
                boolean branchIsOpen = openingTimeService.isBranchOpen(branch, service.getMinsBeforeClose(), service.getOrderType());
                if(branchIsOpen){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Both formats use GMT, so the text is reformatted without any zone shift. HH:mm input 14:30
     * with output hh:mm a gives 02:30 PM in an English locale. Unparseable input returns an empty
     * string.
     */
    public static String convertDateTime(String dateTimeInput ,String inputFormate , String outputFormate){
        String result;
        SimpleDateFormat inputDateFormat =
                new SimpleDateFormat(inputFormate, Locale.getDefault());
        inputDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            date = inputDateFormat.parse(dateTimeInput);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            return "";
        }
        SimpleDateFormat outputDateFormat =
                new SimpleDateFormat(outputFormate, Locale.getDefault());
        outputDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (date != null) {
            result = outputDateFormat.format(date);
        } else {
            return "";
        }
        return result;
    }

    /**
     * Adds product price times quantity for each item, then each option's price times the item's
     * quantity. A 5.00 product bought twice with one 1.50 option adds 10.00 + 3.00 = 13.00.
     */
    public static double getTotalPrice(Collection<OrderItem> orderItems) {
        double totalPrice = 0;
        for (int i = 0; i < orderItems.size(); i++) {
            OrderItem orderItem = (OrderItem) orderItems.toArray()[i];

            totalPrice += orderItem.getProduct().getPrice().doubleValue() * orderItem.getQuantity();

            for (int optionIndex = 0; optionIndex < orderItem.getOrderItemOptions().size(); optionIndex++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[optionIndex];
                if (orderItemOption.getOption() != null) {
                    if (orderItemOption.getOption().getOptionGroups() != null && orderItemOption.getOption().getOptionGroups().size()>0) {
                        totalPrice += orderItemOption.getOption().getPrice().doubleValue() * orderItem.getQuantity();
                    } else {
                        totalPrice += orderItemOption.getOption().getPrice().doubleValue() * orderItem.getQuantity();
                    }

                } else {
                    totalPrice += orderItem.getProduct().getPrice().doubleValue() * orderItem.getQuantity();
                }
            }

        }
        return totalPrice;
    }

    /**
     * Sizes the ListView to the sum of its rows and dividers so that it does not scroll on its
     * own. Three 100 px rows with 2 px dividers give 300 + 2 × 2 = 304 px. Nothing happens without
     * an adapter.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // Zero specs mean UNSPECIFIED, so each row reports its natural height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Integer division truncates toward zero, so 90 seconds gives 1 minute, and an end before the
     * start gives a negative count.
     */
    public static int calculateTimeDifferenceInMinutes(Calendar startDate, Calendar endDate) {
        long startTime = startDate.getTimeInMillis();
        long endTime = endDate.getTimeInMillis();

        long timeDifference = endTime - startTime;

        return (int) (timeDifference / 60000); // 1 minute = 60,000 milliseconds
    }
}
