package com.selnenix.core.model;

import java.io.Serializable;

/**
 * Base of the persistent models: holds the boxed id (JSON key "id"), which stays null until the
 * server assigns one. Subclasses must not declare their own id field.
 */
public abstract class Persistable implements Serializable {

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
