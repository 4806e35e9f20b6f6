package com.lanvitor.android.sdk.heatmap.lib.wrapper;

/**
 * Marks an Activity or Fragment whose layouts the heat map must not wrap.
 */
public interface IDoNotWrapper {
}
