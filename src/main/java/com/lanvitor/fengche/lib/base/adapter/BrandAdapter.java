package com.lanvitor.fengche.lib.base.adapter;

import android.content.Context;

/**
 * The brand list of CarBrandSelectActivity: the same list as the synced-platform picker's, with
 * sticky index-letter headers, a preselected brand in assess mode and the same tap events.
 */
public class BrandAdapter extends SyncCarBrandAdapter {

    /**
     * All behaviour is inherited from SyncCarBrandAdapter.
     */
    public BrandAdapter(Context context) {
        super(context);
    }
}
