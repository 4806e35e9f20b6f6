/*
 * Serializable holder for a list of H5MoreMenuItem entries, stored as given and possibly null.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import java.io.Serializable;
import java.util.List;

public final class H5MoreItem implements Serializable {

    private List<H5MoreMenuItem> items;

    public List<H5MoreMenuItem> getItems() {
        return items;
    }

    public void setItems(List<H5MoreMenuItem> items) {
        this.items = items;
    }


}
