/*
 * Subclass of the platform LauncherActivity that routes base-context attachment, system-service
 * and inflater lookups, the fragment manager, fragment attachment, and the start and resume
 * callbacks through a MergeActivityDelegate. The super-prefixed methods hand back the standard
 * LauncherActivity results for use from that delegate path. The flags and page tag are read from
 * the delegate.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LauncherActivity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

@SuppressWarnings({"Convert2Diamond", "DeprecatedIsStillUsed"})
public class MerLauncherActivity extends LauncherActivity implements IMergeNormalActivity, IActivityForSuper {

    // Built during construction, so it is ready before the framework calls attachBaseContext.
    private MergeActivityDelegate mDelegate = new MergeActivityDelegate(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is not attached here; that happens only through superAttachBaseContext.
        mDelegate.attachBaseContext(newBase);
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        return mDelegate.getSystemService(name);
    }

    @NonNull
    @Override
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

    // Returns the activity typed as a Context, so callers holding only IActivityForSuper can use
    // it as one.
    @Override
    public Context getSelf() {
        return this;
    }
}
