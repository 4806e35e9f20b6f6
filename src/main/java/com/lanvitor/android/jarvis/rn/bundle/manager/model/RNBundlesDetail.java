package com.lanvitor.android.jarvis.rn.bundle.manager.model;

import java.util.List;

/**
 * The bundles of a hot-fix answer.
 */
public class RNBundlesDetail {
    private List<RNBundle> items;

    /**
     * The list as parsed; null when the answer has no items field.
     */
    public List<RNBundle> getItems() {
        return items;
    }
}
