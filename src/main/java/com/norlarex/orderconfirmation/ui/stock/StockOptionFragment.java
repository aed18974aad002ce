/*
 * Shows the stock state of option groups for a chosen branch and menu. On a multi-branch account a
 * branch spinner comes first, and choosing a branch asks the StockViewModel for its menus; a
 * single-branch account loads its menus at once. The menus fill the menu spinner, whose selection
 * loads that menu's option groups. setRecycler then turns those groups into section titles and
 * group rows for StockAdapter. The progress indicator is shown before each request and hidden when
 * a list arrives or when nothing further will load.
 */
package com.norlarex.orderconfirmation.ui.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.data.local.Prefs;
import com.norlarex.orderconfirmation.databinding.FragmentStockPageBinding;
import com.norlarex.orderconfirmation.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class StockOptionFragment extends Fragment {
    FragmentStockPageBinding binding;
    private StockViewModel viewModel;
    private StockAvailabilityFragment parentFragment;

    /**
     * Used when the system recreates the fragment. parentFragment then stays null, and
     * StockAdapter checks for that before handing over a dialog.
     */
    public StockOptionFragment() {}

    public StockOptionFragment(StockAvailabilityFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentStockPageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Prefs prefs = App.getPrefs();
        // The view model is scoped to this fragment and is given the company from prefs before any
        // load starts.
        viewModel = new ViewModelProvider(this).get(StockViewModel.class);
        viewModel.company = prefs.getCompany();
        // Menus feed the menu spinner and option groups feed the list. Both observers are
        // registered before the first load below.
        viewModel.onMenus().observe(getViewLifecycleOwner(), this::setMenuSpinner);
        viewModel.onOptionGroups().observe(getViewLifecycleOwner(), this::setRecycler);
        if (prefs.getIsMultiBranch()) {
            binding.branchSpinner.setVisibility(View.VISIBLE);
            setBranchSpinner(prefs.getBranches());
        } else {
            binding.branchSpinner.setVisibility(View.GONE);
            binding.progress.show();
            viewModel.findMenus(prefs.getBranchId(), prefs.getCompanyId());
        }
    }

    private void setBranchSpinner(List<Branch> branches) {
        // A null or empty list ends the wait here, since no selection will trigger a load. A
        // non-empty list keeps the indicator showing until menus arrive.
        if (branches == null || branches.size() == 0) {
            binding.progress.hide();
        }
        if (branches != null && getContext() != null) {
            List<String> branchNames = new ArrayList<>();
            for (Branch branch: branches) {
                branchNames.add(branch.getName());
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, branchNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A spinner reports its first selection once it has items, so setting the adapter also
            // loads the first branch's menus.
            binding.branchSpinner.setAdapter(adapter);
            binding.branchSpinner.setOnItemSelectedListener((OnItemSelectedListener) (parent, view, position, id) -> {
                if (!binding.progress.isShown()) {
                    binding.progress.show();
                }
                final Branch branch = branches.get(position);
                viewModel.findMenus(branch.getId(), branch.getCompanyId());
            });
        }
    }

    private void setMenuSpinner(List<Menu> menus) {
        // A null or empty menu list hides the progress, since nothing will be selected to load
        // option groups.
        if (menus == null || menus.size() == 0) {
            binding.progress.hide();
        }
        if (menus != null && getContext() != null) {
            List<String> menuNames = new ArrayList<>();
            for (Menu menu: menus) {
                menuNames.add(menu.getName());
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, menuNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            binding.menuSpinner.setAdapter(adapter);
            // Each selection loads that menu's option groups, including the first selection
            // reported after the adapter is set.
            binding.menuSpinner.setOnItemSelectedListener((OnItemSelectedListener) (parent, view, position, id) -> {
                if (!binding.progress.isShown()) {
                    binding.progress.show();
                }
                final Menu menu = menus.get(position);
                viewModel.findOptionGroupsByMenuID(menu.getId());
            });
        }
    }

    private void setRecycler(List<OptionGroup> groups) {
        // Hidden first, so a null list or a detached fragment still ends the wait.
        binding.progress.hide();
        if (groups != null && getContext() != null) {
            final List<StockAdapter.Item> items = new ArrayList<>();
            // With no groups the list stays empty, and the adapter is still replaced so that old
            // rows disappear.
            if (groups.size() > 0) {
                items.add(new StockAdapter.Item(getString(R.string.stock_option_groups)));
                for (OptionGroup optionGroup: groups) {
                    items.add(new StockAdapter.Item(optionGroup));
                }
                // The nested title is added even when no option has nested groups.
                items.add(new StockAdapter.Item(getString(R.string.stock_nested_option_groups)));
                // Collects the option groups attached to every option, in order; a group attached
                // to several options is listed once per option. For example, 2 groups of 3
                // options, each option with one nested group, give 1 + 2 + 1 + 6 = 10 items.
                for (OptionGroup optionGroup: groups) {
                    for (Option option: optionGroup.getOptions()) {
                        for (OptionGroup nestedOptionGroup: option.getOptionGroups()) {
                            items.add(new StockAdapter.Item(nestedOptionGroup));
                        }
                    }
                }
            }
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.recyclerView.setNestedScrollingEnabled(false);
            // A new adapter is made for each result and is passed the parent fragment, so any
            // dialog it opens can be dismissed along with that fragment.
            final StockAdapter adapter = new StockAdapter(parentFragment, items);
            binding.recyclerView.setAdapter(adapter);
        }
    }
}
