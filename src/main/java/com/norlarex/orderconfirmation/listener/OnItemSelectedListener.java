/*
 * Leaves onItemSelected as the only abstract method, so a lambda can implement it, and turns
 * onNothingSelected into a no-op.
 */
package com.norlarex.orderconfirmation.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemSelectedListener extends AdapterView.OnItemSelectedListener {
    @Override
    void onItemSelected(AdapterView<?> adapterView, View view, int position, long id);

    @Override
    default void onNothingSelected(AdapterView<?> adapterView) {
    }
}
