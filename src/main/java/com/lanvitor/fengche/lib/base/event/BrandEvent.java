package com.lanvitor.fengche.lib.base.event;

import com.lanvitor.fengche.lib.base.model.Brand;

/**
 * Posted when a brand with a code is tapped; the series of that brand are loaded next.
 */
public class BrandEvent {
    /**
     * Null until setBrand is called.
     */
    private Brand mBrand;

    public Brand getBrand() {
        return mBrand;
    }

    public void setBrand(Brand brand) {
        mBrand = brand;
    }
}
