/*
 * Holds the stock screen's menu data as LiveData and fills it from MenuService and
 * OptionGroupService calls. Their callbacks set each new value in place of the previous one.
 * Observers read through the onMenu, onMenus and onOptionGroups getters, which expose the values
 * read-only.
 */
package com.norlarex.orderconfirmation.ui.stock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.service.MenuService;
import com.selnenix.core.service.OptionGroupService;

import java.util.List;

public class StockViewModel extends ViewModel {

    private final MutableLiveData<List<Branch>> branches = new MutableLiveData<List<Branch>>();

    public Company company;
    private final MutableLiveData<Menu> menu = new MutableLiveData<Menu>();
    private final MutableLiveData<List<Menu>> menus = new MutableLiveData<List<Menu>>();
    private final MutableLiveData<List<OptionGroup>> optionGroups = new MutableLiveData<>();

    public LiveData<Menu> onMenu() {
        return menu;
    }

    public LiveData<List<Menu>> onMenus() {
        return menus;
    }

    public LiveData<List<OptionGroup>> onOptionGroups() {
        return optionGroups;
    }

    /**
     * setValue must run on the main thread, so these service callbacks are expected to arrive
     * there. The string names the related data to include with the menu.
     */
    public void findMenuById(int menuId) {
        MenuService.findMenuByID(menu::setValue, menuId, "allergies,productdaytimes,producttags,"
                + "ingredients,nutritions", 0, null);
    }

    public void findOptionGroupsByMenuID(int menuId) {
        OptionGroupService.findOptionGroupsByMenuID(optionGroups::setValue, menuId,
                "PRODUCT_OPTIONGROUP", null);
    }

    public void findMenus(int branchId, int companyID) {
        MenuService.findMenus(menus::setValue, 0, 100, companyID, branchId, "all");
    }
}
