/*
 * Support-library counterpart of IMergeNormalActivity, covering the support FragmentManager and
 * the attachment of support fragments.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 为了监听support类的Activity,需要集成该类
 */
public interface IMergeSupportActivity {

    FragmentManager getSupportFragmentManager();

    void onAttachFragment(Fragment fragment);
}
