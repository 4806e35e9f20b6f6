/*
 * Fragment counterpart of the activity delegate. It builds its own ReactNativeHost through
 * createReactNativeHost and registers it with RNManager, together with the fragment's activity, on
 * construction and on resume. It clears the host after destroy. Its view is a frame holding a
 * progress view and an SCFragmentReactRootView, which hides that progress view once React content
 * appears.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.lanvitor.android.jarvis.rn.bundle.manager.BundleManager;
import com.lanvitor.android.sdk.naughty.R;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.activity.SCReactFragment;

/**
 * 子类要求：
 * 1. 要实现createReactNativeHost方法，或者在子类的父类中实现。
 * 2. 构造方法实现自己的逻辑。
 */
public abstract class SCRNBaseFragmentDelegate extends ReactFragmentDelegate {

    protected ReactNativeHost mReactNativeHost;

    protected String mBundlePath;

    protected boolean isByteCodeBundle;

    public SCRNBaseFragmentDelegate(SCReactFragment fragment, String mainComponentName, String props, String bundlePath) {
        super(fragment, mainComponentName, props);

        mBundlePath = bundlePath;
        isByteCodeBundle = BundleManager.isByteCodeFile(bundlePath);
        // Because getReactNativeHost below returns this field, the parent's onCreate builds its
        // delegate on this host.
        mReactNativeHost = createReactNativeHost();

        RNManager.getInstance().setReactNativeFragmentHost(mReactNativeHost, fragment.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mainView = (FrameLayout) inflater.inflate(R.layout.naughty_view_fragment_main, container, false);
        View loadedView = mainView.findViewById(R.id.layout_progress);
        loadApp();
        ReactRootView rootView = mReactDelegate.getReactRootView();
        // The root view comes from createRootView here, so this check holds unless a subclass
        // returns another type, in which case the progress view is never hidden.
        if (rootView instanceof SCFragmentReactRootView) {
            ((SCFragmentReactRootView) rootView).setLoadedView(loadedView);
        }
        // Added after the progress view, so it fills the frame and is drawn above it.
        mainView.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return mainView;
    }

    @Override
    public ReactRootView createRootView() {
        return new SCFragmentReactRootView(getContext());
    }

    protected abstract ReactNativeHost createReactNativeHost();

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onResume() {
        super.onResume();
        RNManager.getInstance().setReactNativeFragmentHost(getReactNativeHost(),getPlainActivity());
    }

    @Override
    public void onDestroy() {
        // The parent's host teardown runs before RNManager drops the host.
        super.onDestroy();
        RNManager.getInstance().clearReactNativeHost(getReactNativeHost());
    }

}
