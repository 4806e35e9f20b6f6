/*
 * Declares the lifecycle steps a host activity passes on: base-context attachment, start and
 * resume.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.content.Context;

public interface IMergeDelegate {

    void attachBaseContext(Context newBase);

    void onStart();

    void onResume();
}
