/*
 * Exposes the base-class getSupportFragmentManager to code outside an activity that overrides it.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.support.v4.app.FragmentManager;

public interface ISupportActivityForSuper {
    FragmentManager superGetSupportFragmentManager();
}
