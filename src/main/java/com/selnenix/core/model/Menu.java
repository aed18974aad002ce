package com.selnenix.core.model;

import java.util.Collection;

/**
 * A branch menu. language1 and language2 are "ll_CC" codes for the product names name1 and name2.
 */
public class Menu extends Persistable {

    private String name;
    private boolean active;
    private boolean archive;
    private String language1;
    private String language2;
    private Collection<Category> categories;

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public boolean getArchive() {
        return archive;
    }

    public String getLanguage1() {
        return language1;
    }

    public String getLanguage2() {
        return language2;
    }

    public Collection<Category> getCategories() {
        return categories;
    }
}
