package com.selnenix.core.model;

/**
 * A company's country; only the id is read (1 labels the tax number as VAT on receipts).
 */
public class Country extends Persistable {
}
