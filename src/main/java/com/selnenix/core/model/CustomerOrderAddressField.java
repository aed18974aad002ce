package com.selnenix.core.model;

/**
 * One line of a delivery address, e.g. fieldName "postcode"; "coordinates" holds "lat,lng".
 */
public class CustomerOrderAddressField extends Persistable {

    private String fieldName;
    private String fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
