/*
 * Holds one update-check response: a forced-update flag and the listed bundles, as plain
 * properties; items stays null until set.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager.model;

import java.util.List;

public class RNNetworkResult {
    private boolean forceUpdate;
    private List<RNBundle> items;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public List<RNBundle> getItems() {
        return items;
    }

    public void setItems(List<RNBundle> items) {
        this.items = items;
    }
}
