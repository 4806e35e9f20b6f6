package com.lanvitor.fengche.lib.base.model;

/**
 * A store; an empty store id stands for every store of its city.
 */
public class Shop {
    /**
     * Test for the all-stores entry by emptiness; a null check misses it.
     */
    private String store;
    private String storeName;

    public String getStore() {
        return store;
    }

    public String getStoreName() {
        return storeName;
    }
}
