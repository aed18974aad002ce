package com.selnenix.core.model;

import java.math.BigDecimal;

/**
 * A menu product with a name in each of the menu's two languages. active is the stock switch.
 */
public class Product extends Persistable {

    private String name1;
    private String name2;
    private String code;
    private BigDecimal price;
    private Integer categoryId;
    private Integer menuId;
    private boolean active;
    private boolean archive;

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

    public String getCode() {
        return code;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Integer getMenuId() {
        return menuId;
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

    /**
     * Equality is by persistent id, so copies parsed from separate JSON objects match.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof Product && getId() != null && getId().equals(((Product) object).getId());
    }

    @Override
    public int hashCode() {
        return getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode();
    }
}
