package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * A choice within an option group, which may itself hold nested option groups.
 */
public class Option extends Persistable {

    private String name1;
    private String name2;
    private BigDecimal price;
    private boolean active;
    private boolean archive;
    private Collection<OptionGroup> optionGroups;

    public String getName() {
        return name1;
    }

    /**
     * The name in menu language index lang: 0 gives name1, 1 gives name2, any other index null.
     */
    public String getName(int lang) {
        return lang == 0 ? name1 : lang == 1 ? name2 : null;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getArchive() {
        return archive;
    }

    public Collection<OptionGroup> getOptionGroups() {
        return optionGroups;
    }

    /**
     * Equality is by persistent id, so copies parsed from separate JSON objects match.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof Option && getId() != null && getId().equals(((Option) object).getId());
    }

    @Override
    public int hashCode() {
        return getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode();
    }
}
