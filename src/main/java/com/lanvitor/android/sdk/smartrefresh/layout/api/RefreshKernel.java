package com.lanvitor.android.sdk.smartrefresh.layout.api;

/**
 * What the layout offers to its header once the header is measured.
 */
public interface RefreshKernel {

    /** Fills the area uncovered above the content, behind the given header, with a colour. */
    RefreshKernel requestDrawBackgroundFor(RefreshHeader header, int backgroundColor);
}
