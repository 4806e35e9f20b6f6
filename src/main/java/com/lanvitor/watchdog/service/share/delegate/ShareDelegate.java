/*
 * A share form section: it adds its view, takes a title and handles one chain step.
 */
package com.lanvitor.watchdog.service.share.delegate;

import android.view.ViewGroup;

public interface ShareDelegate {
    void buildContentView(ViewGroup parent);

    void setTitle(String title);

    void intercept(ShareDelegateChain chain);
}
