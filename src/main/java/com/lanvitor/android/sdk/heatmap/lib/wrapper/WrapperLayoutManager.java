/*
 * Keeps in-memory registries that heat-map code queries to find the window, activity or popup now
 * on screen, along with scroll offsets for lists. Wrapped views report attach and detach,
 * activities report resume and pause, and list scroll listeners report through onListViewScroll.
 * Each registry is keyed by getKey's class-name-and-hash string. Window roots are
 * reference-counted, so a window stays listed while any wrapped view in it is attached. The query
 * methods scan a registry in insertion order, keep the last match and log a warning for each
 * earlier match they replace. In USER hook mode, captured at construction, the lifecycle callbacks
 * record nothing.
 */
package com.lanvitor.android.sdk.heatmap.lib.wrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;

import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WrapperLayoutManager {
    private static final String TAG = "HeatMap-" + WrapperLayoutManager.class.getSimpleName();
    /**
     * Root views of attached wrapped views. LinkedHashMap order follows when a key was first added
     * since its last removal, and re-putting a key does not move it. The last-match queries
     * therefore favour the root added most recently.
     */
    private Map<String, View> mWrapperLayout = new LinkedHashMap<>();
    /**
     * How many wrapped views are attached under each root key, kept in step with mWrapperLayout.
     */
    private Map<String, Integer> mWrapperCount = new HashMap<>();
    /**
     * One ScrollInfo per list, created on that list's first scroll report.
     */
    private Map<String, ScrollInfo> mScrollInfoMap = new HashMap<>();
    /**
     * Activities resumed and not yet paused. A pause removes the key, so the next resume adds it
     * again at the end, and the most recently resumed activity comes last.
     */
    private Map<String, Activity> mActivityMap = new LinkedHashMap<>();
    /**
     * Captured once in the constructor, so the mode in force when getInstance first runs applies
     * from then on.
     */
    private HookHelper.HookMode mHookMode;

    private static WrapperLayoutManager sInstance;

    public static WrapperLayoutManager getInstance() {
        // Built lazily on the first call and reused afterwards.
        if (sInstance == null) {
            sInstance = new WrapperLayoutManager();
        }

        return sInstance;
    }

    private WrapperLayoutManager() {
        // 保持跟设定的HookMode一致
        mHookMode = HookHelper.getHookMode();
    }

    public List<View> getUnDetachedDecor() {
        // Returns a new list of the tracked roots in map order. Changing that list leaves the
        // registry untouched.
        Set<String> keySet = mWrapperLayout.keySet();

        List<View> viewList = new ArrayList<>();
        for (String key : keySet) {
            viewList.add(mWrapperLayout.get(key));
        }

        return viewList;
    }

    public List<Activity> getUnPausedActivity() {
        // Copies the tracked activities in map order, so the last element is the most recently
        // resumed one.
        Set<String> keySet = mActivityMap.keySet();

        List<Activity> viewList = new ArrayList<>();
        for (String key : keySet) {
            viewList.add(mActivityMap.get(key));
        }

        return viewList;
    }

    /**
     * 取消使用这个方法
     */
    @Deprecated
    public View getCurrentDialog() {
        // A root is a dialog candidate when its laid-out size differs from the display size in
        // either dimension. Example: on a 1080x1920 display, a 1080x1920 root is skipped and a
        // 900x600 root is a candidate. The last candidate is returned.
        View result = null;
        List<View> viewList = getUnDetachedDecor();
        for (View view : viewList) {
            DisplayMetrics display = view.getContext().getResources().getDisplayMetrics();
            Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

            if (display.widthPixels != rect.width() || display.heightPixels != rect.height()) {

                if (result != null) {
                    Logger.w(TAG, "@Deprecated getCurrentDialog found multi view (" +
                            result + "/" + view + ")");

                }

                result = view;
                // NOTE 不需要break,需要列出多余的dialog
            }

        }

        return result;
    }

    /**
     * 取消使用这个方法
     */
    @Deprecated
    public View getCurrentDialogEx() {
        // Uses the same size test as getCurrentDialog. A candidate must also belong to an activity
        // whose decor view holds or contains focus; a root whose context resolves to no Activity
        // is skipped.
        View result = null;
        List<View> viewList = getUnDetachedDecor();
        for (View view : viewList) {
            DisplayMetrics display = view.getContext().getResources().getDisplayMetrics();
            Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

            if (display.widthPixels != rect.width() || display.heightPixels != rect.height()) {
                if (isViewAttachActivityVisible(view)) {

                    if (result != null) {
                        Logger.w(TAG, "@Deprecated getCurrentDialogEx found multi view (" +
                                result + "/" + view + ")");
                    }

                    result = view;
                }

                // NOTE 不需要break,需要列出多余的dialog
            }

        }

        return result;
    }

    /**
     * 可跳过PopupWindow的DecorView
     */
    public View getCurrentDialogEx2() {
        View result = null;
        List<View> viewList = getUnDetachedDecor();
        for (View view : viewList) {
            DisplayMetrics display = view.getContext().getResources().getDisplayMetrics();
            Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

            if (display.widthPixels != rect.width() || display.heightPixels != rect.height()) {
                if (isViewAttachActivityVisible(view)) {
                    // 跳过PopupWindow
                    if (isPopupWindowView(view)) {
                        continue;
                    }

                    if (result != null) {
                        Logger.w(TAG, "getCurrentDialogEx2 found multi view (" +
                                result + "/" + view + ")");
                    }

                    result = view;
                }

                // NOTE 不需要break,需要列出多余的dialog
            }

        }

        return result;
    }

    private boolean isPopupWindowView(@NonNull View view) {
        // 按根View的类名判断
        String rootName = view.getRootView().getClass().getName();
        if ("android.widget.PopupWindow$PopupViewContainer".equals(rootName)
                || "android.widget.PopupWindow$PopupDecorView".equals(rootName)) {
            return true;
        }

        return false;
    }

    /**
     * if view not bind this activity will return null
     * @param view decorView
     */
    @Nullable
    private Activity getViewActivityContext(@NonNull View view) {
        // Unwraps at most one ContextThemeWrapper layer, from the platform or from the support
        // library. The two classes are unrelated, so each needs its own branch. A context wrapped
        // twice, or by another ContextWrapper type, gives null.
        Context context = view.getContext();
        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity)context;
        } else if (context instanceof ContextThemeWrapper) {
            Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity)baseContext;
            }
        } else if (context instanceof android.support.v7.view.ContextThemeWrapper) {
            Context baseContext = ((android.support.v7.view.ContextThemeWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity)baseContext;
            }
        }

        return activity;
    }

    /**
     * view is attach a visible activity?
     * @param view decorView
     */
    private boolean isViewAttachActivityVisible(@NonNull View view) {
        // Tests focus on the activity's own decor view, not on the view passed in. Every root
        // whose context resolves to a focused activity therefore passes.
        Activity activity = getViewActivityContext(view);
        if (activity != null) {
            View decor = activity.getWindow().getDecorView();
            if (decor.hasFocus() || decor.hasFocusable()) {
                return true;
            }
        }

        return false;
    }

    @Deprecated
    public View getCurrentActivityView() {
        // The opposite size test: a root exactly the display size that holds or contains focus is
        // an activity candidate, and the last one wins.
        View result = null;
        List<View> viewList = getUnDetachedDecor();
        for (View view : viewList) {
            DisplayMetrics display = view.getContext().getResources().getDisplayMetrics();
            Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

            if (display.widthPixels == rect.width() && display.heightPixels == rect.height()) {
                if (view.hasFocus() || view.hasFocusable()) {

                    if (result != null) {
                        Logger.w(TAG, "@Deprecated getCurrentActivityView found multi view (" +
                                result + "/" + view + ")");
                    }

                    result = view;

                    // NOTE 不需要break,需要列出多余的activity
                }
            }

        }

        return result;
    }

    @Deprecated
    public View getCurrentActivityViewEx() {
        // Drops the size test. Instead the root's activity must be present in mActivityMap, which
        // means resumed and not yet paused. Roots with no Activity context, or whose activity is
        // absent, are logged and skipped.
        View result = null;
        List<View> viewList = getUnDetachedDecor();
        for (View view : viewList) {
            if (view.hasFocus() || view.hasFocusable()) {
                Activity activity = getViewActivityContext(view);

                if (activity != null) {
                    String key = getKey(activity);

                    if (mActivityMap.containsKey(key)) {

                        if (result != null) {
                            Logger.w(TAG, "@Deprecated getCurrentActivityViewEx found multi view (" +
                                    result + "/" + view + ")");
                        }

                        result = view;
                    } else {
                        Logger.d(TAG, "@Deprecated getCurrentActivityView not found (" +
                                activity + "/" + key + ")");
                    }
                } else {
                    Logger.d(TAG, "@Deprecated getViewActivityContext is null (" +
                            view + ")");
                }
            }
        }

        return result;
    }

    /**
     * 获取当前Activity的活动DecorView
     */
    @Deprecated
    public View getCurrentActivityViewEx2() {
        // Scans resumed activities rather than roots. A decor view passes with focus, focusable
        // descendants or window focus.
        View result = null;
        List<Activity> activityList = getUnPausedActivity();
        for (Activity activity : activityList) {
            Window window = activity.getWindow();

            if (window != null) {
                View decorView = window.getDecorView();

                // 通过判断focus也可以查到哪个Activity为焦点
                if (decorView.hasFocus() || decorView.hasFocusable() || decorView.hasWindowFocus()) {

                    if (result != null) {
                        Logger.w(TAG, "@Deprecated getCurrentActivityView found multi view (" +
                                result + "/" + decorView + ")");
                    }

                    result = decorView;
                }
            }

        }

        return result;
    }

    /**
     * 获取当前Activity的活动DecorView
     */
    public View getCurrentActivityViewEx3() {
        // No focus test: since paused activities leave mActivityMap, the most recently resumed
        // activity that has a window supplies the result.
        View result = null;
        List<Activity> activityList = getUnPausedActivity();
        for (Activity activity : activityList) {
            Window window = activity.getWindow();

            if (window != null) {
                View decorView = window.getDecorView();

                if (result != null) {
                    Logger.w(TAG, "getCurrentActivityView found multi view (" +
                            result + "/" + decorView + ")");
                }

                result = decorView;
            }

        }

        return result;
    }

    /**
     * 获取当前活动的Activity
     */
    public Activity getCurrentActivityEx3() {
        // Gives the last entry of mActivityMap, or null when no activity is tracked.
        Activity result = null;
        List<Activity> activityList = getUnPausedActivity();
        for (Activity activity : activityList) {

            if (result != null) {
                Logger.w(TAG, "getCurrentActivity found multi Activity (" +
                        result + "/" + activity + ")");
            }

            result = activity;
        }

        return result;
    }


    /**
     * Be compatible for PopupWindow
     */
    public View getCurrentPopWindow() {
        // Counts only popup roots whose context resolves to an Activity with a focused decor view.
        // The last one in map order wins.
        View result = null;
        List<View> viewList = getUnDetachedDecor();
        for (View view : viewList) {
            if (isViewAttachActivityVisible(view)) {
                // 只收集PopupWindow
                if (isPopupWindowView(view)) {
                    if (result != null) {
                        Logger.w(TAG, "getCurrentPopWindow found multi view (" +
                                result + "/" + view + ")");
                    }

                    result = view;
                }
            }

        }

        return result;
    }

    public void onAttachedToWindow(final ViewGroup view) {
        if (mHookMode == HookHelper.HookMode.USER) {
            return;
        }

        // Stored under the root view's key, so many wrapped views in one window share one entry
        // and the last detach removes it.
        View decorView = view.getRootView();
        String key = getKey(decorView);
        // Example: two wrapped views attach in one window, so the count goes to 1, then 2. The
        // first detach brings it back to 1, and the second removes both entries.
        Integer count = mWrapperCount.get(key);
        mWrapperCount.put(key, count == null ? 1 : count + 1);
        // Re-putting an existing key leaves its place in the LinkedHashMap unchanged.
        mWrapperLayout.put(key, decorView);
    }

    public void onDetachedFromWindow(final ViewGroup view) {
        if (mHookMode == HookHelper.HookMode.USER) {
            return;
        }

        View decorView = view.getRootView();
        String key = getKey(decorView);
        Integer count = mWrapperCount.get(key);
        // A missing count, such as a detach with no matching attach, also leads to removal.
        // Removing an absent key changes nothing.
        if (count != null && count > 1) {
            mWrapperCount.put(key, count - 1);
        } else {
            mWrapperCount.remove(key);
            mWrapperLayout.remove(key);
        }
    }

    public void onActivityResumed(final Activity activity) {
        if (mHookMode == HookHelper.HookMode.USER) {
            return;
        }

        // Keyed by getKey, so one Activity instance resumed twice holds a single entry.
        mActivityMap.put(getKey(activity), activity);
    }

    public void onActivityPaused(final Activity activity) {
        if (mHookMode == HookHelper.HookMode.USER) {
            return;
        }

        mActivityMap.remove(getKey(activity));
    }

    public void onActivityStarted(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }

    public int getListViewScrollY(@NonNull final AbsListView listView) {
        // Returns the offset stored by the last updateScrollInfo call that found a child. It is 0
        // when the list has never reported a scroll.
        String key = getKey(listView);
        ScrollInfo info = mScrollInfoMap.get(key);

        if (info != null) {
            return info.lastScrollY;
        } else {
            return 0;
        }
    }

    public int onListViewScroll(@NonNull final AbsListView listView) {
        ScrollInfo info = null;
        String key = getKey(listView);
        // Creates the list's ScrollInfo on its first report, then recomputes and returns the
        // accumulated offset.
        if (mScrollInfoMap.containsKey(key)) {
            info = mScrollInfoMap.get(key);
        } else {
            info = new ScrollInfo();
            mScrollInfoMap.put(key, info);
        }

        // NOTE 一个页面之中，不需要关心ListView之间的关系，关心位移累计即可
        int lastScrollY = info.updateScrollInfo(listView);
        return lastScrollY;
    }

    /**
     * Estimates a list's vertical scroll offset from row heights seen so far, because an
     * AbsListView only holds child views for its visible rows.
     */
    public class ScrollInfo {
        private int lastScrollY = 0;
        /**
         * The last height seen for each adapter position. A height is recorded whenever that
         * position was the first visible row.
         */
        private Dictionary<Integer, Integer> itemHeights = new Hashtable<>();

        public int updateScrollInfo(AbsListView listView) {
            View c = listView.getChildAt(0); // this is the top visible row
            // With no children, the method returns 0 and leaves lastScrollY unchanged.
            if (c == null)
                return 0;
            int top = c.getTop();
            // How far the first visible row is pushed above the list top. Its top is zero or
            // negative when the row is partly hidden.
            int currentY = -top;

            itemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());

            // Rows above the first visible position add their recorded heights. Rows never seen as
            // first visible add nothing, so skipped positions make the result smaller. Example:
            // first visible position 3, top -20 and heights of 100 recorded for positions 0 to 2
            // give 20 + 300 = 320.
            for (int i = 0; i < listView.getFirstVisiblePosition(); i++) {
                if (itemHeights.get(i) != null) {
                    currentY += itemHeights.get(i);
                }
            }

            lastScrollY = currentY;

            return currentY;
        }
    }

    public static String getKey(@NonNull Object object) {
        // Class name, "@" and the hexadecimal hash code, the same form as Object's default
        // toString. Two objects of the same class with equal hash codes share a key.
        return object.getClass().getName() + "@" + Integer.toHexString(object.hashCode());
    }

}
