/*
 * AppCompatActivity subclass that hands many calls to a MergeActivityDelegate built with this
 * activity in both constructor arguments. These include base-context attachment, system-service
 * and inflater lookups, both the framework and support fragment managers, both kinds of fragment
 * attachment, and the start and resume callbacks. The super-prefixed methods reach the
 * AppCompatActivity versions, so the delegate's path can fall back to the standard behaviour. The
 * page tag and the two flags are read from the delegate.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

@SuppressWarnings("Convert2Diamond")
public class MerActionBarActivity extends AppCompatActivity implements IMergeNormalActivity, IMergeSupportActivity, IActivityForSuper, ISupportActivityForSuper {

    private MergeActivityDelegate mDelegate = new MergeActivityDelegate(this, this);

    @Override
    protected void attachBaseContext(Context newBase) {
        // There is no direct super call; attaching the base context depends on
        // superAttachBaseContext being reached from this call.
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
        // super.onStart comes first, as the framework requires, so the delegate runs only after
        // the activity has started; onResume follows the same order.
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
     * Support fragments arrive through this overload and framework fragments through the one
     * above; both reach the delegate after the base handling.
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
