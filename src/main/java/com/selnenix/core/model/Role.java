package com.selnenix.core.model;

/**
 * A user role such as ROLE_ORDERRECEIVER; the name decides what the signed-in user may see.
 */
public class Role extends Persistable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
