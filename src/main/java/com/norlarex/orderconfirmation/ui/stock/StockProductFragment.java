/*
 * Shows the stock screen for one menu. Branch and menu spinners drive StockViewModel requests, and
 * the chosen menu's categories fill a RecyclerView. App.getPrefs decides where it starts: a
 * multi-branch account first picks a branch, while any other account loads menus at once for the
 * stored branch and company. Menu lists arrive through onMenus and rebuild the menu spinner.
 * Picking a menu asks for its full details, which arrive through onMenu and rebuild the list, and
 * the progress indicator spans each request.
 */
package com.norlarex.orderconfirmation.ui.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Menu;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.data.local.Prefs;
import com.norlarex.orderconfirmation.databinding.FragmentStockPageBinding;
import com.norlarex.orderconfirmation.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class StockProductFragment extends Fragment {

    FragmentStockPageBinding binding;

    private StockViewModel viewModel;

    /**
     * Passed on to each StockAdapter built in setRecycler. It stays null when the no-argument
     * constructor is used.
     */
    private StockAvailabilityFragment parentFragment;

    public StockProductFragment() {}

    public StockProductFragment(StockAvailabilityFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentStockPageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Prefs prefs = App.getPrefs();

        // The view model is scoped to this fragment, so it and its last LiveData values outlive a
        // view rebuild. Observers tied to the view lifecycle are dropped with the view and get the
        // latest value again when they are re-added.
        viewModel = new ViewModelProvider(this).get(StockViewModel.class);
        viewModel.company = prefs.getCompany();
        viewModel.onMenus().observe(getViewLifecycleOwner(), menus -> setMenuSpinner(menus));
        viewModel.onMenu().observe(getViewLifecycleOwner(), menu -> setRecycler(menu));

        // A Spinner also reports its initial selection, so once branches are present the first
        // branch's menus are usually requested without a tap.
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
        // An empty list hides the progress and still builds an empty spinner. A null list or a
        // detached fragment stops before any adapter is made.
        if (branches == null || branches.size() == 0) binding.progress.hide();
        if (branches == null || getContext() == null) return;

        List<String> branchesName = new ArrayList<>();

        for (Branch branch : branches) branchesName.add(branch.getName());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, branchesName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        binding.branchSpinner.setAdapter(adapter);
        binding.branchSpinner.setOnItemSelectedListener((OnItemSelectedListener) (parent,
                                                                                  view, position, id) -> {
            if (!binding.progress.isShown()) binding.progress.show();

            Branch branch = branches.get(position);
            viewModel.findMenus(branch.getId(), branch.getCompanyId());
        });
    }

    private void setMenuSpinner(List<Menu> menus) {
        if (menus == null || menus.size() == 0) binding.progress.hide();
        if (menus == null || getContext() == null) return;

        List<String> menusName = new ArrayList<>();

        for (Menu menu : menus) menusName.add(menu.getName());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, menusName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        binding.menuSpinner.setAdapter(adapter);
        binding.menuSpinner.setOnItemSelectedListener((OnItemSelectedListener) (parent,
                                                                                view, position, id) -> {
            if (!binding.progress.isShown()) binding.progress.show();

            Menu menu = menus.get(position);
            // Loads the full menu. The result comes back through onMenu to setRecycler rather than
            // being returned here.
            viewModel.findMenuById(menu.getId());
        });
    }

    private void setRecycler(Menu menu) {
        // The progress is hidden before the null checks, so any answer, even a missing menu, ends
        // the loading state.
        binding.progress.hide();

        if (menu == null || getContext() == null) return;

        // The first row is the localized heading text, then one row follows per category, so a
        // menu with three categories gives four items.
        List<StockAdapter.Item> items = new ArrayList<>();
        items.add(new StockAdapter.Item(getString(R.string.stock_product_categories)));

        for (Category category:menu.getCategories()) {
            items.add(new StockAdapter.Item(category));
        }
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setNestedScrollingEnabled(false);
        StockAdapter adapter = new StockAdapter(parentFragment, items);
        binding.recyclerView.setAdapter(adapter);
    }
}
