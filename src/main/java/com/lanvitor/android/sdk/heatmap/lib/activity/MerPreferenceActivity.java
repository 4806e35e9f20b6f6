/*
 * PreferenceActivity wrapper whose context, system service, inflater and platform fragment manager
 * lookups are delegated to MergeActivityDelegate, which returns either hooked objects or the plain
 * results. To get those plain results, the delegate calls the super* methods here, which go
 * straight to PreferenceActivity. Lifecycle and fragment-attach events are forwarded after the
 * framework handles them.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

public class MerPreferenceActivity extends PreferenceActivity implements IMergeNormalActivity, IActivityForSuper {

    /**
     * Exists before attachBaseContext runs, because field initializers run during construction; it
     * holds this activity as its target.
     */
    private MergeActivityDelegate mDelegate = new MergeActivityDelegate(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        mDelegate.attachBaseContext(newBase);
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        return mDelegate.getSystemService(name);
    }

    @Override
    @NonNull
    public LayoutInflater getLayoutInflater() {
        return mDelegate.getLayoutInflater();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delegate records this activity's class name as the last one resumed, even when the
        // heat-map condition fails.
        mDelegate.onResume();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        mDelegate.onAttachFragment(fragment);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return mDelegate.getFragmentManager();
    }

    @Override
    public boolean isDoNotWrapper() {
        return mDelegate.isDoNotWrapper();
    }

    @Override
    public boolean isDoNotWrapperAll() {
        return mDelegate.isDoNotWrapperAll();
    }

    @Override
    public String getMotionEventPageTag() {
        return mDelegate.getMotionEventPageTag();
    }

    /**
     * These reach PreferenceActivity directly. Routing them through the public overrides instead
     * would send the delegate back into its own methods.
     */
    @Override
    public void superAttachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public Object superGetSystemService(@NonNull String name) {
        return super.getSystemService(name);
    }

    @Override
    public LayoutInflater superGetLayoutInflater() {
        return super.getLayoutInflater();
    }

    @Override
    public FragmentManager superGetFragmentManager() {
        return super.getFragmentManager();
    }

    /**
     * Hands the delegate this activity as a Context for the condition checks, the hooks and the
     * page tag.
     */
    @Override
    public Context getSelf() {
        return this;
    }
}
