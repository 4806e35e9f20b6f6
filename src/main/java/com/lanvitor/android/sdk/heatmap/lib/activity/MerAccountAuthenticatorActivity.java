/*
 * Subclass of the platform AccountAuthenticatorActivity that passes several calls to a
 * MergeActivityDelegate: base-context attachment, system-service and inflater lookups, the
 * fragment manager, fragment attachment, and the start and resume callbacks. The super-prefixed
 * methods give that path a way back to the unchanged AccountAuthenticatorActivity behaviour. The
 * flag and page-tag getters return whatever the delegate reports.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

@SuppressWarnings({"Convert2Diamond", "DeprecatedIsStillUsed"})
public class MerAccountAuthenticatorActivity extends AccountAuthenticatorActivity implements IMergeNormalActivity, IActivityForSuper {

    // The initializer runs while the activity is constructed, before the framework calls
    // attachBaseContext, so mDelegate is set in every override below.
    private MergeActivityDelegate mDelegate = new MergeActivityDelegate(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        // super.attachBaseContext is not called here. The base context reaches the activity only
        // if superAttachBaseContext is invoked, so the delegate's handling has to lead there.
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
    public FragmentManager getFragmentManager() {
        return mDelegate.getFragmentManager();
    }

    @Override
    public FragmentManager superGetFragmentManager() {
        return super.getFragmentManager();
    }

    @Override
    public Context getSelf() {
        return this;
    }
}
