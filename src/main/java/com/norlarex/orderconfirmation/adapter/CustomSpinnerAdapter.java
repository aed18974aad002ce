package com.norlarex.orderconfirmation.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter that shows each item in the given row layout, whose root must be a TextView.
 * The list comes before the layout, unlike ArrayAdapter's own constructor.
 */
public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {

    public CustomSpinnerAdapter(Context context, List<T> items, int resource) {
        super(context, resource, items);
    }
}
