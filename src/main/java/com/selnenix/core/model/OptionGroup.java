package com.selnenix.core.model;

import java.util.Collection;

/**
 * A group of options; minChoice and maxChoice of 1 make it a single choice.
 */
public class OptionGroup extends Persistable {

    private String identifierName;
    private int minChoice;
    private int maxChoice;
    private Collection<Option> options;

    public String getIdentifierName() {
        return identifierName;
    }

    public int getMinChoice() {
        return minChoice;
    }

    public int getMaxChoice() {
        return maxChoice;
    }

    public Collection<Option> getOptions() {
        return options;
    }

    /**
     * Equality is by persistent id, so copies parsed from separate JSON objects match.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof OptionGroup && getId() != null && getId().equals(((OptionGroup) object).getId());
    }

    @Override
    public int hashCode() {
        return getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode();
    }
}
