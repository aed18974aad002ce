package com.norlarex.orderconfirmation.ui.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.selnenix.core.model.CustomerOrder;
import com.google.android.material.tabs.TabLayout;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.activity.MainViewModel;
import com.norlarex.orderconfirmation.data.local.Prefs;
import com.norlarex.orderconfirmation.databinding.FragmentOrdersBinding;
import com.norlarex.orderconfirmation.fragment.BaseFragment;
import com.norlarex.orderconfirmation.listener.OnTabSelectedListener;
import com.norlarex.orderconfirmation.ui.dialog.OrderDetailDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the orders of one tab (pending, pre-orders, in progress, previous) in pages. The tabs live
 * in the activity's tab_layout. A row opens OrderDetailDialog with the tab's type.
 */
public class OrdersFragment extends BaseFragment {

    /**
     * The tab types OrderDetailDialog knows, in tab order.
     */
    private static final String[] TYPES = {"PENDING", "PREORDER", "INPROGRESS", "PREVIOUS"};
    private static final int[] TITLES = {R.string.orders_tab_pending, R.string.orders_tab_preorder,
            R.string.orders_tab_in_progress, R.string.orders_tab_previous};
    private static final int LIMIT = 20;

    private FragmentOrdersBinding binding;
    private OrdersViewModel viewModel;
    private OrdersAdapter adapter;
    private TabLayout tabLayout;
    private final List<CustomerOrder> customerOrders = new ArrayList<>();
    private String type = TYPES[0];
    private int offset = 0;
    private boolean loading = false;
    private boolean lastPage = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOrdersBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) requireActivity()).ordersFragment = this;
        viewModel = new ViewModelProvider(this).get(OrdersViewModel.class);
        adapter = new OrdersAdapter(requireContext(), customerOrders);
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener((parent, v, position, id) -> openOrder(adapter.getItem(position)));
        binding.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row in sight asks for the next page.
                if (!loading && !lastPage && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    binding.progressBottom.setVisibility(View.VISIBLE);
                    load(customerOrders.size());
                }
            }
        });
        binding.swipeRefreshLayout.setOnRefreshListener(this::showOrders);
        viewModel.onCustomerOrders.observe(getViewLifecycleOwner(), this::onCustomerOrders);
        // The rows and the order details read the stored branch. Without one, the list waits for
        // the branch MainActivity loads.
        if (App.getPrefs().getBranch() != null) {
            showOrders();
        } else {
            new ViewModelProvider(requireActivity()).get(MainViewModel.class).onBranch.observe(getViewLifecycleOwner(), branch -> {
                // MainActivity stores it; the list loads once, at the first one.
                if (branch != null && customerOrders.isEmpty() && !loading) {
                    showOrders();
                }
            });
        }
    }

    /**
     * The activity's tabs are shared with other screens, so they are rebuilt here each time.
     */
    @Override
    protected void onLayout() {
        super.onLayout();
        tabLayout = requireActivity().findViewById(R.id.tab_layout);
        tabLayout.removeAllTabs();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < TYPES.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(TITLES[i]).setTag(TYPES[i]), TYPES[i].equals(type));
        }
        tabLayout.addOnTabSelectedListener((OnTabSelectedListener) tab -> {
            type = (String) tab.getTag();
            adapter.clearData();
            showOrders();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity activity = (MainActivity) requireActivity();
        if (activity.ordersFragment == this) {
            activity.ordersFragment = null;
        }
        binding = null;
    }

    /**
     * Reloads the current tab from its first page.
     */
    public void showOrders() {
        if (binding == null) {
            return;
        }
        if (!binding.swipeRefreshLayout.isRefreshing()) {
            binding.progressTop.setVisibility(View.VISIBLE);
        }
        load(0);
    }

    /**
     * Goes back to the pending tab and reloads it, after the new-order dialog.
     */
    public void reset() {
        if (binding == null) {
            return;
        }
        adapter.clearData();
        type = TYPES[0];
        TabLayout.Tab pendingTab = tabLayout != null ? tabLayout.getTabAt(0) : null;
        if (pendingTab != null && !pendingTab.isSelected()) {
            pendingTab.select();
        } else {
            showOrders();
        }
    }

    /**
     * Called after an order changed status. The reload moves it to the tab it now belongs to.
     */
    public void notifyData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        showOrders();
    }

    private void load(int offset) {
        this.offset = offset;
        loading = true;
        Prefs prefs = App.getPrefs();
        // Exactly one filter is sent, as MainActivity does: a multi-branch account is queried by
        // user, otherwise by branch.
        Integer branchId = prefs.getIsMultiBranch() ? null : prefs.getBranchId();
        Integer userId = prefs.getIsMultiBranch() ? prefs.getUserId() : null;
        // Pending: every pending order. Pre-orders and in progress: accepted and ready orders that
        // are and are not pre-ordered. Previous: every processed order.
        Integer preOrdered = null;
        String orderConfirmationStatus = null;
        if ("PENDING".equals(type)) {
            orderConfirmationStatus = "PENDING";
        } else if ("PREORDER".equals(type)) {
            preOrdered = 1;
            orderConfirmationStatus = "ACCEPTED,READYTOPICKUP";
        } else if ("INPROGRESS".equals(type)) {
            preOrdered = 0;
            orderConfirmationStatus = "ACCEPTED,READYTOPICKUP";
        }
        viewModel.findCustomerOrders(offset, LIMIT, branchId, userId, preOrdered, orderConfirmationStatus, null, null, null, null);
    }

    private void onCustomerOrders(Collection<CustomerOrder> orders) {
        loading = false;
        binding.swipeRefreshLayout.setRefreshing(false);
        binding.progressTop.setVisibility(View.GONE);
        binding.progressBottom.setVisibility(View.GONE);
        if (orders == null) {
            // Keeps the list as it was, and stops paging until the next reload.
            lastPage = true;
            toast(R.string.toast_not_connected_to_internet);
            return;
        }
        if (offset == 0) {
            customerOrders.clear();
        }
        customerOrders.addAll(orders);
        lastPage = orders.size() < LIMIT;
        adapter.notifyDataSetChanged();
        binding.tvNoPendingOrders.setVisibility(customerOrders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openOrder(CustomerOrder customerOrder) {
        if (customerOrder == null) {
            return;
        }
        new OrderDetailDialog(customerOrder, App.getPrefs().getBranch(), type)
                .showAllowingStateLoss(getParentFragmentManager(), OrderDetailDialog.TAG);
    }
}
