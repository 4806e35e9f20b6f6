package com.lanvitor.fengche.lib.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A city with its stores.
 */
public class CityAndShops {
    private String city;
    private String cityCode;
    private List<Shop> shops;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public List<Shop> getShops() {
        // Never null; a missing store list reads as a new empty list, so anything added to it is
        // lost.
        return shops == null ? new ArrayList<Shop>() : shops;
    }
}
