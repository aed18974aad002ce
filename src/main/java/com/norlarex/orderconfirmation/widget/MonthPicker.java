/*
 * Shows a dialog of the last 24 months, newest first, and reports the picked month's first and
 * last day to a listener given at construction. onCreateDialog steps a calendar back one month at
 * a time. It turns each step into a range through pickMonthRange and a "MMMM yyyy" label. The
 * index of the tapped row picks the range from the parallel list.
 */
package com.norlarex.orderconfirmation.widget;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.fragment.BaseDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the current month and the months before it and hands the picked one, first to last day,
 * to the listener.
 */
public class MonthPicker extends BaseDialogFragment {

    public interface OnMonthPickListener {
        void onMonthPick(Date starting, Date ending);
    }

    private static final int MONTHS = 24;

    /**
     * Only the one-argument constructor sets this; after the no-argument one it stays null and a
     * tap does nothing.
     */
    private OnMonthPickListener listener;

    public MonthPicker() {
        super();
    }

    public MonthPicker(OnMonthPickListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * The first and the last day of the month that holds date.
     */
    public static Pair<Date, Date> pickMonthRange(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date starting = calendar.getTime();
        // getActualMaximum gives this month's length, e.g. 29 in a leap-year February or 31 in
        // March; both ends keep the time of day from date.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Pair<>(starting, calendar.getTime());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        List<Pair<Date, Date>> months = new ArrayList<>();
        String[] labels = new String[MONTHS];
        Calendar calendar = Calendar.getInstance();
        // Starting on day 1 means every date the loop steps to exists in its month, so no step is
        // clamped.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < MONTHS; i++) {
            Pair<Date, Date> month = pickMonthRange(calendar.getTime());
            months.add(month);
            labels[i] = df.format(month.first);
            calendar.add(Calendar.MONTH, -1);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.month_picker_title)
                .setItems(labels, (dialog, which) -> {
                    if (listener != null) {
                        listener.onMonthPick(months.get(which).first, months.get(which).second);
                    }
                })
                .create();
    }
}
