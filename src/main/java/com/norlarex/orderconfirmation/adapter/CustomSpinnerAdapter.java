package com.norlarex.orderconfirmation.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter that takes its items before the row layout. The layout's root must be a
 * TextView.
 */
public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {

    public CustomSpinnerAdapter(Context context, List<T> items, int resource) {
        super(context, resource, items);
    }
}
