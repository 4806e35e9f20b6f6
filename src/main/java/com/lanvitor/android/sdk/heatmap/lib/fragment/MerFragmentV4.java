/*
 * Support-library Fragment base class that, once its view exists, asks
 * HeatMapHelper.checkFragmentV4 whether to track it and, if so, passes the fragment and root view
 * to HookHelper.hookFragmentView.
 */
package com.lanvitor.android.sdk.heatmap.lib.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;

public class MerFragmentV4 extends Fragment implements IMerFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (!HeatMapHelper.checkFragmentV4(this))
            return;
        HookHelper.hookFragmentView(this, view);
    }
}
