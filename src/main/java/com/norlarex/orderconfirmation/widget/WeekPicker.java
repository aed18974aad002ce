/*
 * Shows a dialog of the last 52 weeks, newest first, and reports the picked week's Monday and
 * Sunday to a listener given at construction. onCreateDialog walks a calendar back seven days per
 * step. It maps each date to its Monday-to-Sunday range through pickWeekRange and labels the row
 * with both ends. The tapped index selects the range from the parallel list.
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
 * Lists the current week and the weeks before it, Monday to Sunday, and hands the picked one to
 * the listener.
 */
public class WeekPicker extends BaseDialogFragment {

    public interface OnWeekPickListener {
        void onWeekPick(Date starting, Date ending);
    }

    private static final int WEEKS = 52;

    /**
     * Only the one-argument constructor sets this; without it a tap is ignored.
     */
    private OnWeekPickListener listener;

    public WeekPicker() {
        super();
    }

    public WeekPicker(OnWeekPickListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * The Monday and the Sunday of the week that holds date.
     */
    public static Pair<Date, Date> pickWeekRange(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Days since Monday: Monday 0 .. Sunday 6.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Date starting = calendar.getTime();
        // Six days after Monday is Sunday; the time of day from date carries to both ends.
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return new Pair<>(starting, calendar.getTime());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        List<Pair<Date, Date>> weeks = new ArrayList<>();
        String[] labels = new String[WEEKS];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < WEEKS; i++) {
            Pair<Date, Date> week = pickWeekRange(calendar.getTime());
            weeks.add(week);
            labels[i] = df.format(week.first) + " - " + df.format(week.second);
            // Any day of the previous week maps to that week's range, so seven-day steps never
            // skip or repeat a week.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.week_picker_title)
                .setItems(labels, (dialog, which) -> {
                    if (listener != null) {
                        listener.onWeekPick(weeks.get(which).first, weeks.get(which).second);
                    }
                })
                .create();
    }
}
