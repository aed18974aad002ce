package com.selnenix.core.model;

import com.selnenix.core.dto.BranchIDNameDTO;
import com.selnenix.core.dto.CompanyIDNameDTO;

import java.util.List;

/**
 * The signed-in staff user with roles and the stores and companies assigned. The server does
 * not send the password; the client keeps it on the stored user to sign in again at start.
 */
public class User extends Persistable {

    private String username;
    private String password;
    private List<Role> roles;
    private List<Integer> storeIds;
    private List<BranchIDNameDTO> branchIDNameDTOs;
    private List<CompanyIDNameDTO> companyIDNameDTOs;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public List<Integer> getStoreIds() {
        return storeIds;
    }

    public List<BranchIDNameDTO> getBranchIDNameDTOs() {
        return branchIDNameDTOs;
    }

    public List<CompanyIDNameDTO> getCompanyIDNameDTOs() {
        return companyIDNameDTOs;
    }
}
