package com.lanvitor.android.sdk.heatmap.lib.wrapper;

import android.content.Context;
import android.content.ContextWrapper;

import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;

/**
 * The base context the heat map puts under the application (APPLICATION) or an activity
 * (ACTIVITY). An activity's context hands out the wrapping layout inflater, so that the layouts it
 * inflates are wrapped.
 */
public class WrapperContext extends ContextWrapper {

    public enum Type {APPLICATION, ACTIVITY}

    private final Type mType;

    public WrapperContext(Context base, Type type) {
        super(base);
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public Context getOriginBaseContext() {
        return getBaseContext();
    }

    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (mType == Type.ACTIVITY && LAYOUT_INFLATER_SERVICE.equals(name)) {
            return HookHelper.hookGetSystemService(this, name, service);
        }
        return service;
    }
}
