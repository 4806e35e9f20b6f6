package com.lanvitor.fengche.lib.base.model;

import java.util.List;

/**
 * A group of series under one title (such as the maker), as the series list returns them.
 */
public class BrandItem {
    private String title;
    /**
     * Not initialised, so null when the response has no item list.
     */
    private List<Brand> item;

    public String getTitle() {
        return title;
    }

    public List<Brand> getItem() {
        return item;
    }
}
