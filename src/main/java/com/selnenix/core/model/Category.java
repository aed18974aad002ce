package com.selnenix.core.model;

import java.util.Collection;

/**
 * A menu category; position orders the categories on a receipt.
 */
public class Category extends Persistable {

    private String name;
    private int position;
    private Collection<Product> products;

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public Collection<Product> getProducts() {
        return products;
    }
}
