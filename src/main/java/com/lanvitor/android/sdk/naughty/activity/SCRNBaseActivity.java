package com.lanvitor.android.sdk.naughty.activity;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.model.PropsHistory;
import com.lanvitor.android.sdk.naughty.util.history.PropsHistoryUtil;

import java.util.Map;

/**
 * A screen showing one React Native module: the module and props RNManager holds when the screen
 * is made.
 */
public abstract class SCRNBaseActivity extends ReactActivity {
    // Set while ReactActivity's constructor asks for the delegate, so no initial values here.
    private String mMainComponentName;
    private Map<String, Object> mProps;

    @Override
    protected final ReactActivityDelegate createReactActivityDelegate() {
        // The delegate comes first and the props second, because SCRNActivity may set RNManager's
        // module and props while the delegate is made.
        ReactActivityDelegate delegate = createReactActivityDelegate(RNManager.getInstance().getComponentName());
        // This is read from the delegate, so a home module chosen there is what
        // getMainComponentName reports.
        mMainComponentName = delegate.getMainComponentName();
        mProps = RNManager.getInstance().getProps();
        return delegate;
    }

    protected abstract ReactActivityDelegate createReactActivityDelegate(String mainComponentName);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs once per creation, so a recreated screen records another entry.
        PropsHistoryUtil.record(PropsHistory.OperateType.MODULE_ENTER);
    }

    @Override
    public String getMainComponentName() {
        return mMainComponentName;
    }

    public Map<String, Object> getProps() {
        return mProps;
    }
}
