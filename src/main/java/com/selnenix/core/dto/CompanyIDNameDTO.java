package com.selnenix.core.dto;

/**
 * A company assigned to a user, as listed in the user's JSON.
 */
public class CompanyIDNameDTO {

    private Integer companyId;

    public Integer getCompanyId() {
        return companyId;
    }
}
