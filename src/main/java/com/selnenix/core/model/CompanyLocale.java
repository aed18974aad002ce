package com.selnenix.core.model;

/**
 * A company's locale as language and country codes, e.g. "en" and "GB".
 */
public class CompanyLocale extends Persistable {

    private String language;
    private String country;

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
