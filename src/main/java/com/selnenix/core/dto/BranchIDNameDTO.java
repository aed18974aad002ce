package com.selnenix.core.dto;

/**
 * A branch assigned to a user, as listed in the user's JSON.
 */
public class BranchIDNameDTO {

    private Integer branchId;
    private String branchName;
    private Integer companyId;
    private boolean active;
    private boolean archive;

    public Integer getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isArchive() {
        return archive;
    }
}
