/*
 * Holds the company's name, type, tax number, country and locales. A single companyLocale sits
 * beside two lists, companyLocales and languageLocales; in languageLocales, the entry flagged
 * isDefault is the one marked for money formatting.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * The company a user works for. companyType "PORTAL" changes the receipt header.
 */
public class Company extends Persistable {

    private String name;
    /**
     * This is a plain string, so a check against "PORTAL" must match case exactly.
     */
    private String companyType;
    private String taxNumber;
    private Country country;
    private CompanyLocale companyLocale;
    private Collection<CompanyLocale> companyLocales;
    private Collection<LanguageLocale> languageLocales;

    public String getName() {
        return name;
    }

    public String getCompanyType() {
        return companyType;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public Country getCountry() {
        return country;
    }

    public CompanyLocale getCompanyLocale() {
        return companyLocale;
    }

    public Collection<CompanyLocale> getCompanyLocales() {
        return companyLocales;
    }

    public Collection<LanguageLocale> getLanguageLocales() {
        return languageLocales;
    }
}
