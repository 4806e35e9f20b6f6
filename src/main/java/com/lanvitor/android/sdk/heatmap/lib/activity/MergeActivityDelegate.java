/*
 * Shared logic behind the Mer* activities: each wrapper forwards its context attachment, system
 * service and inflater lookups, fragment manager access and lifecycle events here. For each call
 * this class decides whether to return the plain result from the IActivityForSuper super* methods
 * or a version passed through HookHelper. Most paths first ask HeatMapHelper.checkCondition about
 * the owning activity and return the untouched result when it fails. Inflaters, fragment-manager
 * wrappers and the support lifecycle callback are stored in fields, so each delegate serves
 * exactly one activity.
 */
package com.lanvitor.android.sdk.heatmap.lib.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapHelper;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapUtil;
import com.lanvitor.android.sdk.heatmap.lib.show.NotificationUtil;
import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperContext;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperFragmentManager;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperFragmentManagerV4;

public class MergeActivityDelegate implements IMergeNormalActivity, IMergeSupportActivity, IMergeDelegate {
    private static final String TAG = "HeatMap-" + MergeActivityDelegate.class.getSimpleName();
    /**
     * Fixed at false. As a result getSystemService never reads or fills mInflater2, and
     * getLayoutInflater clears mInflater on every call, so each call builds a newly hooked
     * inflater.
     */
    private static final Boolean IS_CACHE_INFLATE = false;

    private IActivityForSuper mMerge4Super;
    /**
     * Null when the one-argument constructor is used; getSupportFragmentManager needs it set.
     */
    private ISupportActivityForSuper mMergeSupport4Super;

    private LayoutInflater mInflater;
    private LayoutInflater mInflater2;
    private WrapperFragmentManager mFragmentMgr;
    private WrapperFragmentManagerV4 mFragmentMgrV4;

    private FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycle;

    public MergeActivityDelegate(IActivityForSuper merge) {
        this(merge, null);
    }

    public MergeActivityDelegate(IActivityForSuper merge4Normal, ISupportActivityForSuper merge4Support) {
        mMerge4Super = merge4Normal;
        mMergeSupport4Super = merge4Support;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // When the condition fails, the framework receives newBase unchanged. Otherwise it
        // receives the context returned by HookHelper.hookContext with the ACTIVITY type.
        if (!HeatMapHelper.checkCondition(mMerge4Super.getSelf())) {
            mMerge4Super.superAttachBaseContext(newBase);
        } else {
            mMerge4Super.superAttachBaseContext(HookHelper.hookContext(newBase, WrapperContext.Type.ACTIVITY));
        }
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        if (!HeatMapHelper.checkCondition(mMerge4Super.getSelf())) {
            return mMerge4Super.superGetSystemService(name);
        }

        // With caching off, every lookup, including the inflater, fetches the real service and
        // passes it through HookHelper.hookGetSystemService with this activity and the service
        // name.
        if (IS_CACHE_INFLATE && Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater2 == null) {
                Object service = mMerge4Super.superGetSystemService(name);
                mInflater2 = (LayoutInflater) HookHelper.hookGetSystemService(mMerge4Super.getSelf(), name, service);
            }
            return mInflater2;
        } else {
            Object service = mMerge4Super.superGetSystemService(name);
            return HookHelper.hookGetSystemService(mMerge4Super.getSelf(), name, service);
        }
    }

    @Override
    @NonNull
    public LayoutInflater getLayoutInflater() {
        if (!HeatMapHelper.checkCondition(mMerge4Super.getSelf())) {
            return mMerge4Super.superGetLayoutInflater();
        }

        // For example, two calls in a row invoke hookLayoutInflater twice, each time wrapping the
        // inflater returned by superGetLayoutInflater.
        if (!IS_CACHE_INFLATE) {
            mInflater = null;
        }
        if (mInflater == null) {
            mInflater = HookHelper.hookLayoutInflater(mMerge4Super.getSelf(), mMerge4Super.superGetLayoutInflater());
        }
        return mInflater;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        // The fragment is skipped only when both checks fail. If either the activity passes
        // checkCondition or the fragment passes checkFragment, it is hooked.
        if (!HeatMapHelper.checkCondition(mMerge4Super.getSelf())
                && !HeatMapHelper.checkFragment(fragment)) {
            return;
        }

        HookHelper.hookFragment(fragment);
    }

    @Override
    public android.app.FragmentManager getFragmentManager() {
        if (!HeatMapHelper.checkCondition(mMerge4Super.getSelf())) {
            return mMerge4Super.superGetFragmentManager();
        }

        // The wrapper is built once, around the first super fragment manager, and returned on
        // later calls. When HOOK_FRAGMENT_MANAGER is off, the real manager is returned on each
        // call.
        if (HookHelper.HOOK_FRAGMENT_MANAGER) {
            if (mFragmentMgr == null) {
                mFragmentMgr = new WrapperFragmentManager(mMerge4Super.superGetFragmentManager());
            }
            return mFragmentMgr;
        } else {
            return mMerge4Super.superGetFragmentManager();
        }
    }

    @Override
    public android.support.v4.app.FragmentManager getSupportFragmentManager() {
        android.support.v4.app.FragmentManager mgrV4;
        if (HookHelper.HOOK_FRAGMENT_MANAGER) {
            if (mFragmentMgrV4 == null) {
                mFragmentMgrV4 = new WrapperFragmentManagerV4(mMergeSupport4Super.superGetSupportFragmentManager());
            }
            mgrV4 = mFragmentMgrV4;
        } else {
            mgrV4 = mMergeSupport4Super.superGetSupportFragmentManager();
        }

        // Registers the callback only on the first call, on whichever manager was returned then.
        // The true argument extends it to fragments in child fragment managers.
        if (mFragmentLifecycle == null) {
            mFragmentLifecycle = initFragmentLifecycle();
            mgrV4.registerFragmentLifecycleCallbacks(mFragmentLifecycle, true);
        }
        return mgrV4;
    }

    /**
     * Support fragments are hooked by the view-created callback below instead of on attach.
     */
    @Override
    public void onAttachFragment(android.support.v4.app.Fragment fragment) {
        // do nothing
    }

    private FragmentManager.FragmentLifecycleCallbacks initFragmentLifecycle() {
        return new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, android.support.v4.app.Fragment f, View v, Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                // Runs once the fragment's view exists. Fragments that fail checkFragmentV4 are
                // left alone.
                if (!HeatMapHelper.checkFragmentV4(f)) {
                    return;
                }
                HookHelper.hookFragment(f, true, false);
            }
        };
    }

    @Override
    public String getMotionEventPageTag() {
        // The fully qualified name of the concrete activity class, so a subclass of
        // MerListActivity reports its own name rather than the base class name.
        return mMerge4Super.getSelf().getClass().getName();
    }

    @Override
    public void onStart() {
        if (!HeatMapHelper.checkCondition(mMerge4Super.getSelf())) {
            return;
        }

        // The notification is shown only when the activity passes checkCondition and demo mode is
        // on.
        if (HookHelper.isDemoMode()) {
            NotificationUtil.showNotification(mMerge4Super.getSelf(), getMotionEventPageTag());
        }
    }

    @Override
    public void onResume() {
        // Runs for every activity, with no checkCondition gate, storing the tag as the last
        // resumed activity.
        HeatMapUtil.setLastActivityName(getMotionEventPageTag());
    }

    @Override
    public boolean isDoNotWrapper() {
        // Both flags are constant false here, and the wrappers pass them on unchanged.
        return false;
    }

    @Override
    public boolean isDoNotWrapperAll() {
        return false;
    }
}
