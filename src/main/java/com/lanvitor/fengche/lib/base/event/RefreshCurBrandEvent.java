package com.lanvitor.fengche.lib.base.event;

import com.lanvitor.fengche.lib.base.model.Brand;

/**
 * Posted on every brand tap, so the picker knows the brand to return with the final choice.
 */
public class RefreshCurBrandEvent {
    /**
     * Public and set only by the constructor; receivers read it directly.
     */
    public Brand mBrand;

    public RefreshCurBrandEvent(Brand brand) {
        mBrand = brand;
    }
}
