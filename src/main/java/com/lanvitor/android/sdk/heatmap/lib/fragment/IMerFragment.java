/*
 * Empty marker interface implemented by the heat-map fragment base classes in this package.
 */
package com.lanvitor.android.sdk.heatmap.lib.fragment;

public interface IMerFragment {
}
