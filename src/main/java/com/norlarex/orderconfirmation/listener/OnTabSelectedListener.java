/*
 * Leaves onTabSelected as the only abstract method, so a lambda can implement it, and turns
 * unselect and reselect into no-ops.
 */
package com.norlarex.orderconfirmation.listener;

import com.google.android.material.tabs.TabLayout;

public interface OnTabSelectedListener extends TabLayout.OnTabSelectedListener {
    @Override
    void onTabSelected(TabLayout.Tab tab);

    @Override
    default void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    default void onTabReselected(TabLayout.Tab tab) {
    }
}
