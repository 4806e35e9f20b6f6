package com.lanvitor.fengche.lib.base.event;

import com.lanvitor.fengche.lib.base.model.Brand;

/**
 * Posted when a series with a code is tapped; its models are loaded next.
 */
public class SeriesEvent {
    /**
     * The tapped series; series rows reuse Brand, and the code picks the models.
     */
    private Brand mSeries;

    public Brand getSeries() {
        return mSeries;
    }

    public void setSeries(Brand series) {
        mSeries = series;
    }
}
