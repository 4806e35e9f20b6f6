/*
 * Platform ListFragment base class that, once its view exists, asks HeatMapHelper.checkFragment
 * whether to track it and, if so, passes the fragment and root view to
 * HookHelper.hookFragmentView.
 */
package com.lanvitor.android.sdk.heatmap.lib.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;

public class MerListFragment extends ListFragment implements IMerFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (!HeatMapHelper.checkFragment(this))
            return;
        HookHelper.hookFragmentView(this, view);
    }
}
