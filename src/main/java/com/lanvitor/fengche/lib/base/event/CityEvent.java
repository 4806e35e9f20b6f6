package com.lanvitor.fengche.lib.base.event;

import com.lanvitor.fengche.lib.base.model.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted when a city is tapped; the store picker also sends the city's stores.
 */
public class CityEvent {
    private String code;
    private String name;
    /**
     * Set only by senders that know it; CityAdapter leaves it null.
     */
    private String provinceCode;
    /**
     * Starts empty, so receivers get a non-null list when shops are never set.
     */
    private List<Shop> shops = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public List<Shop> getShops() {
        return shops;
    }

    public void setShops(List<Shop> shops) {
        this.shops = shops;
    }
}
