package com.selnenix.core.model;

/**
 * One of a company's languages; isDefault marks the one used for money formatting.
 */
public class LanguageLocale extends Persistable {

    private String language;
    private String country;
    private boolean isDefault;

    public boolean getIsDefault() {
        return isDefault;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
