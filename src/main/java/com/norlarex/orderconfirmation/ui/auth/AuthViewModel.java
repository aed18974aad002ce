/*
 * Wraps the three lookups needed at sign-in, each writing its result into a private
 * MutableLiveData that screens observe through the read-only onUser, onCompany and onBranch.
 * Results are delivered with setValue, which LiveData only accepts on the main thread, so the
 * service callbacks must arrive there. A null value signals a failed lookup to the observers.
 */
package com.norlarex.orderconfirmation.ui.auth;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.User;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CompanyService;
import com.selnenix.core.service.UserService;

public class AuthViewModel extends ViewModel {
    private final MutableLiveData<User> user = new MutableLiveData<>();
    private final MutableLiveData<Company> company = new MutableLiveData<>();
    private final MutableLiveData<Branch> branch = new MutableLiveData<>();

    public LiveData<User> onUser = user;
    public LiveData<Company> onCompany = company;
    public LiveData<Branch> onBranch = branch;

    public void authenticateUser(String username, String password) {
        UserService.authenticateUser(user::setValue, username, password);
    }

    public void findCompanyById(int id) {
        CompanyService.findCompanyByID(company::setValue, id);
    }

    public void findBranchById(int id) {
        BranchService.findBranchByID(branch::setValue, id, "all");
    }
}
