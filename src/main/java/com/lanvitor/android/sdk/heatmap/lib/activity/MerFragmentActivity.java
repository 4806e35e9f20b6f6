/*
 * Support-library FragmentActivity subclass that passes many calls to a MergeActivityDelegate:
 * base-context attachment, service and inflater lookups, the framework and support fragment
 * managers, attachment of both fragment kinds, and the start and resume callbacks. The
 * super-prefixed methods reach the FragmentActivity implementations, so the delegate can fall back
 * on them. The two flags and the page tag are the delegate's.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

@SuppressWarnings("Convert2Diamond")
public class MerFragmentActivity extends FragmentActivity implements IMergeNormalActivity, IMergeSupportActivity, IActivityForSuper, ISupportActivityForSuper {

    /**
     * Both constructor arguments receive this activity. The field exists before the framework
     * calls attachBaseContext, so the overrides never see it null.
     */
    private MergeActivityDelegate mDelegate = new MergeActivityDelegate(this, this);

    @Override
    protected void attachBaseContext(Context newBase) {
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

    /**
     * Support fragments come in here and framework fragments in the overload above; each is passed
     * on only after super has handled it.
     */
    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        mDelegate.onAttachFragment(fragment);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return mDelegate.getFragmentManager();
    }

    /**
     * Routed through the delegate like the framework manager; superGetSupportFragmentManager
     * bypasses it.
     */
    @Override
    public android.support.v4.app.FragmentManager getSupportFragmentManager() {
        return mDelegate.getSupportFragmentManager();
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

    @Override
    public android.support.v4.app.FragmentManager superGetSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @Override
    public Context getSelf() {
        return this;
    }
}
