/*
 * Lists the framework Activity methods that a wrapping activity overrides and routes elsewhere:
 * system services, the layout inflater, fragment attachment and the fragment manager. It also
 * declares two boolean switches and a page tag string that callers can query.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

/**
 * 为了监听所有非support的Activity,需要集成该类
 */
public interface IMergeNormalActivity {

    Object getSystemService(@NonNull String name);

    @NonNull
    LayoutInflater getLayoutInflater();

    void onAttachFragment(Fragment fragment);

    boolean isDoNotWrapper();

    boolean isDoNotWrapperAll();

    String getMotionEventPageTag();

    FragmentManager getFragmentManager();

}
