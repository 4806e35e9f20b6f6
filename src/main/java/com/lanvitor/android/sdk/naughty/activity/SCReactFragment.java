/*
 * Fragment that hosts a React Native module by forwarding its lifecycle, results, key and back
 * events, and permission calls to a ReactFragmentDelegate. onCreate reads the module name and
 * props from the arguments, resolves the bundle file for the module and builds the delegate. Every
 * other method therefore depends on onCreate having run. Subclasses change the delegate by
 * overriding createReactDelegate. Implementing PermissionAwareActivity lets React Native modules
 * ask for permissions through this fragment.
 */
package com.lanvitor.android.sdk.naughty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.core.ReactFragmentDelegate;
import com.lanvitor.android.sdk.naughty.core.SCRNFragmentDelegate;

/**
 * 用于启动RN的Fragment示例
 */
public class SCReactFragment extends Fragment implements PermissionAwareActivity {

    protected static final String ARG_MODULE_NAME = "arg_module_name";
    protected static final String ARG_PROPS_NAME = "arg_props_name";

    protected String mModule;
    protected String mProps;
    protected String mBundlePath;
    protected ReactFragmentDelegate mFragmentDelegate;

    public String getModule() {
        return mModule;
    }

    public String getProps() {
        return mProps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mModule = getArguments().getString(ARG_MODULE_NAME);
            mProps = getArguments().getString(ARG_PROPS_NAME);
        }

        // A missing module name, from absent arguments or an absent key, stops creation here since
        // no bundle can be looked up.
        if (mModule == null) {
            throw new IllegalStateException("Cannot loadApp if component name is null");
        }
        mBundlePath = RNManager.getInstance().getJSBundleFile(mModule);
        // The delegate is created before super.onCreate, and its own onCreate runs only after the
        // fragment itself is initialised.
        mFragmentDelegate = createReactDelegate(mModule, mProps);

        super.onCreate(savedInstanceState);
        //初始化操作 例如生成ReactNativeHost
        mFragmentDelegate.onCreate(savedInstanceState);
    }

    protected ReactFragmentDelegate createReactDelegate(String module, String initProps) {
        return new SCRNFragmentDelegate(this, module, initProps, mBundlePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mFragmentDelegate.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Valid only after onCreate, since the delegate is null before it.
     */
    protected ReactNativeHost getReactNativeHost() {
        return mFragmentDelegate.getReactNativeHost();
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentDelegate.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentDelegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragmentDelegate.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fragment has no back or key callbacks of its own, so the hosting activity must call these
     * two and act on the returned flag.
     */
    public boolean onBackPressed() {
        return mFragmentDelegate.onBackPressed();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mFragmentDelegate.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mFragmentDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // getActivity returns null while the fragment is detached, so these checks need an
        // attached fragment.
        return getActivity().checkPermission(permission, pid, uid);
    }

    @Override
    public int checkSelfPermission(String permission) {
        return getActivity().checkSelfPermission(permission);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Requests go to the delegate, which also receives the results forwarded from
        // onRequestPermissionsResult.
        mFragmentDelegate.requestPermissions(permissions, requestCode, listener);
    }

    protected Bundle getLaunchOptions() {
        return mFragmentDelegate.getLaunchOptions();
    }
}
