/*
 * Hosts the three sales report periods in a ViewPager2 whose tabs live in the activity's shared
 * tab layout. When onLayout runs it sets that tab layout to fixed mode, registers itself as the
 * toolbar's menu listener and attaches a TabLayoutMediator that titles positions 0 to 2 as daily,
 * weekly and monthly. Swiping is turned off, so pages change only through the tabs. Each page is a
 * new SalesFragment given its position as its period tab.
 */
package com.norlarex.orderconfirmation.ui.salesreports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.databinding.FragmentViewPagerBinding;
import com.norlarex.orderconfirmation.fragment.BaseFragment;

import timber.log.Timber;

public class SalesReportsFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private FragmentViewPagerBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentViewPagerBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    /**
     * Casts the host to MainActivity and expects appbar_layout to contain both tab_layout and
     * toolbar.
     */
    @Override
    protected void onLayout() {
        super.onLayout();

        MainActivity activity = (MainActivity) requireActivity();
        LinearLayout appbar = activity.findViewById(R.id.appbar_layout);
        TabLayout tabLayout = appbar.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        Toolbar toolbar = appbar.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);

        binding.viewPager.setUserInputEnabled(false);
        Adapter adapter = new Adapter(this);
        binding.viewPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, binding.viewPager, (tab, position) -> {
            String[] titles = new String[]{
                    getString(R.string.sales_reports_tab_daily),
                    getString(R.string.sales_reports_tab_weekly),
                    getString(R.string.sales_reports_tab_monthly)
            };
            tab.setText(titles[position]);
        }).attach();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Timber.d(item.getTitle().toString());
        return false;
    }

    /**
     * Reports a fixed three pages, matching the title array and SalesFragment's tab constants, and
     * creates each page fresh when the pager asks for it.
     */
    private static class Adapter extends FragmentStateAdapter {

        private final Fragment parentFragment;

        public Adapter(Fragment parent) {
            super(parent);
            parentFragment = parent;
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public Fragment createFragment(int position) {
            return new SalesFragment(parentFragment, position);
        }
    }
}
