package com.lanvitor.android.sdk.wallet.utils;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows the wallet's screens in the order they were opened, and goes back to an earlier one by
 * finishing every screen above it. A screen on the way that is an {@link OnRouteListener} may stop
 * the way there.
 */
public final class BackStackHelper {

    private static final BackStackHelper INSTANCE = new BackStackHelper();

    /**
     * Weak references keep the stack from holding screens alive; cleared entries are skipped and
     * pruned.
     */
    private final List<WeakReference<Activity>> mStack = new ArrayList<>();

    public interface OnRouteListener {
        /**
         * @return false to stay on this screen
         */
        boolean onRoute(Class<? extends Activity> from, Class<? extends Activity> to, boolean fromIsTopActivity,
                        Bundle bundle);
    }

    public static BackStackHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void push(Activity activity) {
        mStack.add(new WeakReference<>(activity));
    }

    /**
     * Every entry of this screen is removed, along with any cleared ones.
     */
    public synchronized void remove(Activity activity) {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity a = mStack.get(i).get();
            if (a == null || a == activity) {
                mStack.remove(i);
            }
        }
    }

    public Route target(Class<? extends Activity> target) {
        return new Route(target);
    }

    public final class Route {
        private final Class<? extends Activity> mTarget;

        private Route(Class<? extends Activity> target) {
            mTarget = target;
        }

        /**
         * Finishes the screens above the target, from the top down; without the target open only
         * the given screen finishes.
         */
        public void startFinishProcess(Activity from) {
            List<Activity> above = new ArrayList<>();
            boolean found = false;
            // Screens are collected under the lock but finished outside it, so onRoute and finish
            // never run while holding it.
            synchronized (BackStackHelper.this) {
                for (int i = mStack.size() - 1; i >= 0; i--) {
                    Activity activity = mStack.get(i).get();
                    // Screens already finishing are neither counted nor finished again.
                    if (activity == null || activity.isFinishing()) {
                        continue;
                    }
                    // Only the exact class matches, and the nearest one from the top is the
                    // target.
                    if (activity.getClass() == mTarget) {
                        found = true;
                        break;
                    }
                    above.add(activity);
                }
            }
            if (!found) {
                from.finish();
                return;
            }
            // Screens finish from the top down. A false from onRoute stops there: screens above it
            // are already finished, and the rest stay open.
            for (Activity activity : above) {
                if (activity instanceof OnRouteListener && !((OnRouteListener) activity)
                        .onRoute(from.getClass(), mTarget, activity == from, null)) {
                    return;
                }
                activity.finish();
            }
        }
    }
}
