/*
 * Tracks whether the app has any started activity by counting lifecycle start and stop events from
 * one callback object registered with the Application. When the count rises from zero to one, each
 * listener gets onGroundChanged(false, activity); when it falls back to zero, each gets true. It
 * also keeps a weak reference to the latest started activity. init must run before the other
 * static methods, since they read the detector it creates.
 */
package com.lanvitor.android.sdk.splash.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class GroundDetectUtil {


  private static Detector sDetector;

  public static void init(Application app) {
    // Only the first call registers a detector; later calls keep the existing one, even when given
    // another Application.
    if (sDetector == null) {
      sDetector = new Detector();
      app.registerActivityLifecycleCallbacks(sDetector);
    }
  }

  public static void init(Application app, OnGroundChangedListener listener) {
    init(app);
    addListener(listener);
  }

  public static void addListener(OnGroundChangedListener listener) {
    if (listener != null) {
      sDetector.mList.add(listener);
    }
  }

  public static void removeListener(OnGroundChangedListener listener) {
    if (listener != null) {
      sDetector.mList.remove(listener);
    }
  }

  public static boolean isInBackground() {
    return sDetector.isInBackground();
  }

  public static Activity getForeActivity() {
    return sDetector.mForeActivity == null ? null : sDetector.mForeActivity.get();
  }

  private GroundDetectUtil() {
    throw new UnsupportedOperationException();
  }

  private static final class Detector
      implements Application.ActivityLifecycleCallbacks {

    boolean isInBackground() {
      return mActiveCount.get() == 0;
    }

    final AtomicInteger mActiveCount = new AtomicInteger(0);
    WeakReference<Activity> mForeActivity;
    final List<OnGroundChangedListener> mList = new ArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
      mForeActivity = new WeakReference<>(activity);
      // Example: A starts (count 1, listeners told foreground), B starts (count 2, no callback), A
      // stops (count 1), B stops (count 0, listeners told background).
      if (mActiveCount.incrementAndGet() == 1) {
        // Iterates over a copy so a listener may add or remove listeners during its callback; a
        // listener that throws is logged, and the rest still run.
        for (OnGroundChangedListener listener : new ArrayList<>(mList)) {
          try {
            listener.onGroundChanged(false, activity);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
      // Cleared only when the stopped activity is the one started last, so an older activity
      // stopping does not drop the newer reference.
      if (mForeActivity != null && mForeActivity.get() == activity) {
        mForeActivity = null;
      }
      if (mActiveCount.decrementAndGet() == 0) {
        for (OnGroundChangedListener listener : new ArrayList<>(mList)) {
          try {
            listener.onGroundChanged(true, activity);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }

  public interface OnGroundChangedListener {

    void onGroundChanged(boolean background, Activity activity);

  }

}
