/*
 * Hosts the stock screen as a two-page pager, with products first and options second, and places
 * its tabs in the main activity's app bar tab layout. Swiping between pages is turned off. Both
 * pages receive this fragment, and their adapters store any open availability dialog in
 * stockDialog so that onDestroy can dismiss it.
 */
package com.norlarex.orderconfirmation.ui.stock;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.databinding.FragmentViewPagerBinding;
import com.norlarex.orderconfirmation.fragment.BaseFragment;

public class StockAvailabilityFragment extends BaseFragment {
    private FragmentViewPagerBinding binding;
    /**
     * Set by StockAdapter each time it shows a dialog, and cleared when that dialog is dismissed.
     */
    public AlertDialog stockDialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentViewPagerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    protected void onLayout() {
        super.onLayout();
        final LinearLayout appBarLayout = ((MainActivity) requireActivity()).findViewById(R.id.appbar_layout);
        final TabLayout tabLayout = appBarLayout.findViewById(R.id.tab_layout);
        // The tab layout belongs to the activity rather than this fragment, so existing tabs are
        // removed before the mediator adds this pager's two.
        tabLayout.removeAllTabs();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        binding.viewPager.setUserInputEnabled(false);
        binding.viewPager.setAdapter(new Adapter(this));
        // Position 0 gets the products label and any other position the options label, matching
        // the pages that Adapter creates.
        new TabLayoutMediator(tabLayout, binding.viewPager, (tab, position) -> tab.setText(getString(position == 0 ? R.string.stock_tab_label_products : R.string.stock_tab_label_options))).attach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still open from either page so that it does not outlive the fragment.
        if (stockDialog != null && stockDialog.isShowing()) {
            stockDialog.dismiss();
        }
    }

    private static class Adapter extends FragmentStateAdapter {
        private final StockAvailabilityFragment parentFragment;

        public Adapter(StockAvailabilityFragment fragment) {
            super(fragment);
            this.parentFragment = fragment;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new StockProductFragment(parentFragment);
            }
            return new StockOptionFragment(parentFragment);
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages: products at 0 and options at 1.
            return 2;
        }
    }
}
