/*
 * Finds the view under a touch point and describes it for heat-map recording. The find methods
 * walk a view group's visible children and convert each child's global visible rectangle to screen
 * coordinates. They keep the children that contain the event's raw point, recurse into matching
 * groups and narrow the candidates with findBestMatchEx. dumpViewPathEx fills a ViewInfo by
 * climbing parents to the root, building class and index paths, picking up a fragment from a
 * wrapper and recording scrolling ancestors by type. ViewInfo then derives identifiers, scroll
 * offsets and touch coordinates relative to that container, and attach adds a hooked view under an
 * activity's decor view.
 */
package com.lanvitor.android.sdk.heatmap.lib.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.lanvitor.android.sdk.heatmap.lib.view.IViewWrapper;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperLayoutManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ViewUtils {
    private static final String TAG = "HeatMap-" + ViewUtils.class.getSimpleName();

    private static final String STR_NOT_IMPL = "NOT_IMPL";
    private static final String STR_VIEW_IS_NULL = "VIEW_IS_NULL";

    /**
     * Tokens joined into class paths, index paths and identifiers, e.g. TOP/LinearLayout/Button
     * and START/0/2/END.
     */
    private static final String PATH_EMPTY = "EMPTY";
    private static final String PATH_TOP = "TOP";
    private static final String PATH_START = "START";
    private static final String PATH_END = "END";
    private static final String PATH_INNER_SPLIT = "/";
    private static final String PATH_OUTER_SPLIT = "#";
    private static final String PATH_KEY_VALUE_SPLIT = ",";
    private static final String PATH_KEY_VALUE_PAIR = ":";

    /**
     * Sentinel resource names produced by getResourceName and rejected by isValidResourceName.
     */
    private static final String RES_NAME_NO_ID = "NO_ID";
    private static final String RES_NAME_RES_NOT_FOUND = "RES_NOT_FOUND";
    /**
     * Placeholders written into fragment identifiers when there is no fragment, no arguments
     * bundle or no tag.
     */
    private static final String STR_NOT_BIND_FRAGMENT = "NOT_BIND_FRAGMENT";
    private static final String STR_BUNDLE_IS_EMPTY = "BUNDLE_IS_EMPTY";
    private static final String STR_TAG_IS_EMPTY = "TAG_IS_EMPTY";
    private static final int WRAPPER_LAYOUT_ID = -16777215;

    /**
     * 查找给定视图对应的可交互的子View
     * safe method
     */
    public static View findActiveView(View root, MotionEvent event) {
        // The cast is unconditional, so a root that is not a ViewGroup throws ClassCastException;
        // a null root passes the cast and the overload returns null.
        return findActiveView((ViewGroup) root, event);
    }


    /**
     * 查找给定视图对应的可交互的子View
     * safe method
     */
    public static View findActiveView(ViewGroup root, MotionEvent event) {
        if (root == null) {
            return null;
        }

        // The root's own clickable or focusable state seeds isContainClickable, so inside an
        // interactive root every visible child becomes a candidate, not only clickable children or
        // groups.
        DisplayMetrics displayMetrics = root.getContext().getResources().getDisplayMetrics();
        return findActiveViewEx(displayMetrics, root, root.isFocusable() || root.isClickable(), event);
    }


    /**
     * 查找给定视图对应的可交互的子View
     * safe method
     */
    private static View findActiveViewEx(DisplayMetrics displayMetrics, ViewGroup root, boolean isContainClickable, MotionEvent event) {
        // Returns the first clickable leaf when no interactive ancestor exists; otherwise collects
        // hits level by level and ranks them. Groups that contain the point are searched
        // recursively, and a group itself is returned when nothing below it matched.
        if (root == null) return null;

        // Buffers reused for every child in the loop; each child overwrites rect, window and
        // screen.
        Rect rect = new Rect(), screenRect = new Rect();
        int[] window = new int[2], screen = new int[2];
        List<ViewGroup> viewGroups = new ArrayList<ViewGroup>();
        List<View> views = new ArrayList<View>();
        List<IViewWrapper> wrappers = new ArrayList<IViewWrapper>();

        boolean isClickable, isViewGroup;
        for (int i = 0, len = root.getChildCount(); i < len; i++) {
            View view = root.getChildAt(i);
            // Wrapper children are set aside without hit-testing; they only matter when nothing
            // else at this level matched.
            if (view instanceof IViewWrapper) {
                wrappers.add((IViewWrapper) view);
            } else if (view.getVisibility() == View.VISIBLE) {
                isClickable = view.isFocusable() || view.isClickable();
                isViewGroup = view instanceof ViewGroup;
                // A child is hit-tested if it can hold targets (a group), is interactive itself,
                // or lies inside an interactive ancestor.
                if (isViewGroup || isClickable || isContainClickable) {
                    // getGlobalVisibleRect returns false when the child is fully clipped; the
                    // empty rect contains no point, so the child drops out.
                    if (!view.getGlobalVisibleRect(rect)) rect.setEmpty();
                    view.getLocationInWindow(window);
                    view.getLocationOnScreen(screen);

                    screenRect.set(rect);
                    // The visible rect is in window coordinates, and adding the
                    // screen-minus-window offset moves it into the screen space of
                    // getRawX/getRawY. Example: window at screen (100,200), child visible at
                    // (10,20)-(60,70) becomes (110,220)-(160,270).
                    screenRect.left = rect.left + (screen[0] - window[0]);
                    screenRect.top = rect.top + (screen[1] - window[1]);
                    screenRect.right = rect.right + (screen[0] - window[0]);
                    screenRect.bottom = rect.bottom + (screen[1] - window[1]);

                    // Raw coordinates are cast to int, which truncates fractional pixels toward
                    // zero.
                    if (screenRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        if (isViewGroup) {
                            // Groups whose position in the window starts at or beyond the display
                            // width or height are not searched.
                            if (window[0] < displayMetrics.widthPixels && window[1] < displayMetrics.heightPixels) {
                                viewGroups.add((ViewGroup) view);
                            }
                        } else {
                            // Under an interactive ancestor, leaf hits are collected for ranking;
                            // without one, the first interactive leaf found returns at once.
                            if (isContainClickable) {
                                if (window[0] < displayMetrics.widthPixels && window[1] < displayMetrics.heightPixels) {
                                    views.add(view);
                                }
                            } else {
                                //这里是直接获取的最接近Root的点击事件，所以可以直接返回结果，而后面的只是备选
                                return view;
                            }
                        }
                    }
                }
            }
        }
        // When no child matched but wrapper children exist, this unchecked exception unwinds every
        // recursive level, because nothing in these methods catches it.
        if (viewGroups.isEmpty() && views.isEmpty() && !wrappers.isEmpty()) {
            throw new MultiWrapperException();
        }
        for (ViewGroup item : viewGroups) {
            // Matched groups cannot be wrappers, since those were diverted in the loop above.
            if (item instanceof IViewWrapper) continue;
            isClickable = item.isFocusable() || item.isClickable();
            // Interactivity accumulates downward: once any ancestor is clickable or focusable,
            // deeper calls collect every visible hit.
            View view = findActiveViewEx(displayMetrics, item, isContainClickable || isClickable, event);
            if (view != null) views.add(view);
        }
        // With no leaf hit, the best matching group is returned, so a bare container can be the
        // result; null comes only when no group matched either.
        if (views.size() == 0) {
            return findBestMatchViewGroup(viewGroups, event);
        } else if (views.size() == 1) {
            return views.get(0);
        } else {
            return findBestMatchView(views, event);
        }
    }

    /**
     * 查找给定视图对应的消费事件的子View
     * safe method
     */
    public static View findConsumeView(View root, MotionEvent event) {
        return findConsumeView((ViewGroup) root, event);
    }

    /**
     * 查找给定视图对应的消费事件的子View
     * safe method
     */
    public static View findConsumeView(ViewGroup root, MotionEvent event) {
        if (root == null) {
            return null;
        }

        DisplayMetrics displayMetrics = root.getContext().getResources().getDisplayMetrics();
        return findConsumeViewEx(displayMetrics, root, event);
    }

    /**
     * 查找给定视图对应的消费事件的子View
     */
    public static View findConsumeViewEx(DisplayMetrics displayMetrics, ViewGroup root, MotionEvent event) {
        // Unlike findActiveViewEx, every visible child containing the point is a candidate
        // whatever its clickability, and there is no display-bounds filter. Groups are searched
        // only when no leaf at this level matched, so direct leaf children win over deeper views.
        if (root == null) return null;

        Rect rect = new Rect(), screenRect = new Rect();
        int[] window = new int[2], screen = new int[2];
        List<ViewGroup> viewGroups = new ArrayList<ViewGroup>();
        List<View> views = new ArrayList<View>();
        List<IViewWrapper> wrappers = new ArrayList<IViewWrapper>();

        for (int i = 0, len = root.getChildCount(); i < len; i++) {
            View view = root.getChildAt(i);
            if (view instanceof IViewWrapper) {
                wrappers.add((IViewWrapper) view);
            } else if (view.getVisibility() == View.VISIBLE) {
                if (!view.getGlobalVisibleRect(rect)) rect.setEmpty();
                view.getLocationInWindow(window);
                view.getLocationOnScreen(screen);

                // Same window-to-screen conversion as in findActiveViewEx.
                screenRect.set(rect);
                screenRect.left = rect.left + (screen[0] - window[0]);
                screenRect.top = rect.top + (screen[1] - window[1]);
                screenRect.right = rect.right + (screen[0] - window[0]);
                screenRect.bottom = rect.bottom + (screen[1] - window[1]);

                if (screenRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    if (view instanceof ViewGroup) {
                        viewGroups.add((ViewGroup) view);
                    } else {
                        views.add(view);
                    }
                }
            }
        }
        if (viewGroups.isEmpty() && views.isEmpty() && !wrappers.isEmpty()) {
            throw new MultiWrapperException();
        }
        // Recursion is skipped when a leaf already matched here, so the matched groups' contents
        // are never compared with those leaves.
        if (views.isEmpty()) {
            for (ViewGroup item : viewGroups) {
                if (item instanceof IViewWrapper) continue;
                View view = findConsumeViewEx(displayMetrics, item, event);
                if (view != null) views.add(view);
            }
        }
        // If recursion found nothing, one of the matched groups itself is returned; several
        // candidates go to the clickable-first ranking.
        if (views.size() == 0) {
            return findBestMatchViewGroup(viewGroups, event);
        } else if (views.size() == 1) {
            return views.get(0);
        } else {
            return findBestMatchView(views, event);
        }
    }

    /**
     * 从ViewGroup列表里找最合适的子View
     */
    private static View findBestMatchViewGroup(List<ViewGroup> views, MotionEvent event) {
        // Copies into a new List<View>, so removing wrappers during ranking leaves the caller's
        // list unchanged.
        return findBestMatchEx(new ArrayList<View>(views), event);
    }

    /**
     * 从View列表里找最合适的子View
     */
    private static View findBestMatchView(List<View> views, MotionEvent event) {
        // Passes the caller's list itself, so removing wrappers in findBestMatchEx changes it.
        return findBestMatchEx(views, event);
    }

    /**
     * 先移除IViewWrapper对象，
     * 再优先取可点击或可获得焦点的最后一个，否则取List最后一个
     */
    private static View findBestMatchEx(List<View> views, MotionEvent event) {
        if (views.isEmpty()) {
            return null;
        }
        for (Iterator<View> it = views.iterator(); it.hasNext(); ) {
            View view = it.next();
            if (view instanceof IViewWrapper) {
                it.remove();
            }
        }

        // Example: hits [TextView, Button (clickable), ImageView] yield the Button; with none
        // clickable, the ImageView as the last entry.
        List<View> clickable = new ArrayList<View>();
        for (View item : views) {
            boolean isClickable = item.isFocusable() || item.isClickable();
            if (isClickable) {
                clickable.add(item);
            }
        }
        if (clickable.isEmpty()) {
            // views can be empty here if every entry was a wrapper, hence the second check.
            return views.isEmpty() ? null : views.get(views.size() - 1);
        } else {
            return clickable.get(clickable.size() - 1);
        }
    }


    /**
     * 输出View信息
     */
    public static String dumpViewInfo(View root) {
        // Class name followed by the tag in brackets when one is set, e.g.
        // android.widget.Button[submit].
        if (root == null) return STR_VIEW_IS_NULL;
        return root.getClass().getName() + (root.getTag() == null ? "" : ("[" + root.getTag() + "]"));
    }

    /**
     * 输出View信息V2
     */
    public static String dumpViewInfoV2(View root) {
        if (root == null) return STR_VIEW_IS_NULL;

        String info = "";
        info += dumpViewInfo(root);

        Rect rect = new Rect();
        // Each step reuses rect; the boolean shows whether any part of the view is visible.
        boolean ok = root.getGlobalVisibleRect(rect);
        info += "\ngetGlobalVisibleRect(" + rect + "/" + ok + ")";

        ok = root.getLocalVisibleRect(rect);
        info += "\ngetLocalVisibleRect(" + rect + "/" + ok + ")";

        root.getDrawingRect(rect);
        info += "\ngetDrawingRect(" + rect + ")";

        root.getFocusedRect(rect);
        info += "\ngetFocusedRect(" + rect + ")";

        root.getHitRect(rect);
        info += "\ngetHitRect(" + rect + ")";

        rect.set(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        info += "\nViewPosition(" + rect + ")";

        int[] location = new int[2];
        root.getLocationOnScreen(location);
        info += "\ngetLocationOnScreen(" + location[0] + "," + location[1] + ")";

        root.getLocationInWindow(location);
        info += "\ngetLocationInWindow(" + location[0] + "," + location[1] + ")";

        // getClipBounds exists only from API 18.
        if (Build.VERSION.SDK_INT >= 18) {
            info += "\ngetClipBounds(" + root.getClipBounds() + ")";
        }
        return info;
    }

    /**
     * 路径信息
     */
    public static String dumpViewPath(View view) {
        // Recurses to the topmost ViewGroup ancestor and appends simple class names on the way
        // back. The root's own class is never included, so a Button in a LinearLayout under the
        // decor gives TOP/LinearLayout/Button, and a detached view gives TOP.
        if (view == null) return PATH_EMPTY;
        ViewParent vp = view.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            return dumpViewPath((ViewGroup) vp) + PATH_INNER_SPLIT + view.getClass().getSimpleName();
        } else {
            return PATH_TOP;
        }
    }

    /**
     * 路径信息V2
     */
    public static ViewInfo dumpViewPathV2(MotionEvent event, View view) {
        // The constructor captures the view's screen rect before the walk adds paths, fragment and
        // scroll containers.
        ViewInfo viewInfo = new ViewInfo(event, view);
        dumpViewPathEx(viewInfo, view);
        return viewInfo;
    }

    /**
     * Climbs from the view to the root. Each level prepends the child's index to indexPath,
     * recurses, then appends the child's class once the ancestors have written theirs. Example: a
     * Button at index 2 in a LinearLayout at index 0 under the decor gives indexPath START/0/2/END
     * and classPath TOP/LinearLayout/Button.
     */
    public static void dumpViewPathEx(ViewInfo viewInfo, View view) {
        if (view == null) {
            viewInfo.classPath = PATH_EMPTY;
            return;
        }

        ViewParent vp = view.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) vp;
            // Each ancestor's visibility is ANDed in here and the root's in the else branch; the
            // starting view's own visibility is checked only when it has no ViewGroup parent.
            viewInfo.fullVisible = viewInfo.fullVisible && viewGroup.getVisibility() == View.VISIBLE;
            int position = viewGroup.indexOfChild(view);
            if (viewInfo.indexPath == null) {
                viewInfo.indexPath = position + PATH_INNER_SPLIT + PATH_END;
            } else {
                viewInfo.indexPath = position + PATH_INNER_SPLIT + viewInfo.indexPath;
            }

            // The nearest wrapper labelled WrapperFragment that yields a non-null fragment binds
            // it; once bound, isBindToFragment skips wrappers higher up.
            if (!viewInfo.isBindToFragment() && viewGroup instanceof IViewWrapper) {
                IViewWrapper wrapper = (IViewWrapper) viewGroup;
                CharSequence description = viewGroup.getContentDescription();
                if ("WrapperFragment".equals(description)) {
                    viewInfo.bindFragment(wrapper.getBindFragment());
                    viewInfo.bindFragment(wrapper.getBindFragmentV4());
                }
            }
            // Recursing before detachScrollable and before appending the class name makes
            // ancestors write first, so classPath reads from root to leaf. Deeper ancestors run
            // detachScrollable later and overwrite a same-type container recorded higher up.
            dumpViewPathEx(viewInfo, viewGroup);
            viewInfo.detachScrollable(viewGroup);
            viewInfo.classPath += PATH_INNER_SPLIT + view.getClass().getSimpleName();
        } else {
            viewInfo.fullVisible = viewInfo.fullVisible && view.getVisibility() == View.VISIBLE;
            viewInfo.classPath = PATH_TOP;
            // Prefixes START to the index path collected by the lower levels.
            viewInfo.indexPath = PATH_START + PATH_INNER_SPLIT + viewInfo.indexPath;
        }
    }

    /**
     * 屏幕上的位置
     */
    public static Rect getLocationOnScreen(View view) {
        // Screen-space visible rectangle, computed the same way as in the find methods; the view
        // must be non-null.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        int[] window = new int[2], screen = new int[2];
        view.getLocationInWindow(window);
        view.getLocationOnScreen(screen);
        rect.left += screen[0] - window[0];
        rect.top += screen[1] - window[1];
        rect.right += screen[0] - window[0];
        rect.bottom += screen[1] - window[1];
        return rect;
    }

    /**
     * ListView 的滑动距离
     */
    @Deprecated
    public static int getAbsListViewScrollY(AbsListView view) {
        int scrollY = 0;
        View item = view.getChildAt(0);
        if (item == null) {
            return scrollY;
        }
        int top = item.getTop();
        int position = view.getFirstVisiblePosition();
        int height = item.getHeight();
        // Assumes every row has the first visible child's height: first visible position 5, row
        // height 100 and child top -30 give 5*100+30 = 530. The estimate holds only when rows
        // share a height.
        scrollY = position * height + 0;
        scrollY = -top + scrollY;
        return scrollY;
    }

    /**
     * ListView 的滑动距离 V2
     */
    public static int getAbsListViewScrollY2(AbsListView view) {
        return WrapperLayoutManager.getInstance().getListViewScrollY(view);
    }

    public static int getRecyclerViewScrollX(RecyclerView view) {
        // RecyclerView takes this value from its LayoutManager's estimate and reports 0 when no
        // LayoutManager is set.
        return view.computeHorizontalScrollOffset();
    }

    public static int getRecyclerViewScrollY(RecyclerView view) {
        return view.computeVerticalScrollOffset();
    }

    public static boolean isValidResourceName(String resName) {
        // True for any other string, including null.
        return !(RES_NAME_NO_ID.equals(resName) || RES_NAME_RES_NOT_FOUND.equals(resName));
    }

    /**
     * Recurses through parents and returns false as soon as any view on the chain is INVISIBLE or
     * GONE; it stops at the first parent that is not a View.
     */
    public static boolean isViewFullVisible(View view) {
        if (view == null) return false;

        ViewParent parent = view.getParent();
        boolean visible = view.getVisibility() == View.VISIBLE;
        if (visible) {
            if (parent != null && parent instanceof View) {
                return isViewFullVisible((View) parent);
            }
            return true;
        }
        return false;
    }

    public static boolean isFullInScreenArea(View view) {
        if (view == null) return false;

        Rect rect = new Rect();
        // Compares the global visible rect, in window coordinates, against the display size
        // without converting it to screen space.
        view.getGlobalVisibleRect(rect);
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        return (rect.left >= 0 && rect.top >= 0 && rect.right <= displayMetrics.widthPixels && rect.bottom <= displayMetrics.heightPixels);
    }

    public static boolean haveIntersectionWithScreen(View view) {
        if (view == null) return false;

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        // Rect.intersect reports whether the two overlap and shrinks the temporary screen rect
        // when they do; only the boolean is used.
        return new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels).intersect(rect);
    }

    public static void attach(Activity activity) {
        // Activities that HookHelper excludes are left untouched.
        if (HookHelper.isDoNotWrapper(activity)) return;

        Logger.d(TAG, "attach activity(" + activity.getClass().getSimpleName() + ")");
        ViewGroup topView = (ViewGroup) activity.getWindow().getDecorView();
        int childCount = topView.getChildCount();
        // Expects the decor view to hold exactly one child; any other count is only logged.
        if (1 == childCount) {
            View view = topView.getChildAt(0);
            // An already wrapped child makes a second attach a no-op.
            if (view instanceof IViewWrapper) {
                Logger.v(TAG, "ignore child instanceof IViewWrapper");
                return;
            }
            // The child's layout params are read before hooking so the returned view can be added
            // with them.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            View hookView = HookHelper.hookView(view);
            if (view != hookView) {
                try {
                    topView.addView(hookView, layoutParams);
                } catch (Exception e) {
                    // If the original params object is rejected, a plain ViewGroup.LayoutParams
                    // copy holding only width and height is tried.
                    topView.addView(hookView, new ViewGroup.LayoutParams(layoutParams));
                }
            }
            Logger.d(TAG, "attach success(" + activity.getClass().getSimpleName() + ")");
        } else {
            Logger.w(TAG, "unexpected decor child view count -> " + childCount);
        }
    }

    /**
     * MD5 算法
     */
    public static String md5(String content) {
        // The hex from BigInteger drops leading zero digits, so the result can be shorter than 32
        // characters. getBytes uses the platform charset. Any exception, including one from a null
        // content, yields an empty string.
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(content.getBytes());
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Holds one view, its screen rect and the touch event, plus the paths, visibility, fragment
     * and scrolling ancestors that dumpViewPathEx writes into its fields; the path and scroll
     * getters depend on that walk having run.
     */
    public static class ViewInfo {
        /**
         * Values reported when no scroll container was recorded.
         */
        private static final int DEFAULT_SCROLL_X = 0;
        private static final int DEFAULT_SCROLL_Y = 0;
        private static final int DEFAULT_SCROLL_WIDTH = 0;
        private static final int DEFAULT_SCROLL_HEIGHT = 0;

        /**
         * One slot per container type; detachScrollable fills them and getScrollView chooses among
         * them by a fixed priority.
         */
        private View view;
        private ScrollView scrollView;
        private HorizontalScrollView horizontalScrollView;
        private AbsListView absListView;
        private RecyclerView recyclerView;
        private NestedScrollView nestedScrollView;
        private ScrollingView scrollingView;

        private android.support.v4.app.Fragment mFragmentV4;
        private Fragment mFragment;

        /**
         * Screen-space visible rect of the view, taken once at construction; null when the view is
         * null.
         */
        private Rect rect;
        private Resources res;
        private MotionEvent event;

        private String indexPath;
        private String classPath;
        /**
         * Starts true and can only be cleared by the path walk.
         */
        private boolean fullVisible = true;

        /**
         * Computed lazily and cached by getScrollableRect; stays null while there is no scroll
         * container.
         */
        private Rect scrollableRect;

        public ViewInfo(View view) {
            this(null, view);
        }

        /**
         * Converts the global visible rect to screen coordinates as the find methods do, so rect
         * and the raw event coordinates share one space.
         */
        public ViewInfo(MotionEvent event, View view) {
            this.view = view;
            this.event = event;
            if (view != null) {
                res = view.getResources();
                rect = new Rect();
                view.getGlobalVisibleRect(rect);

                int[] window = new int[2], screen = new int[2];
                view.getLocationInWindow(window);
                view.getLocationOnScreen(screen);

                rect.left += screen[0] - window[0];
                rect.top += screen[1] - window[1];
                rect.right += screen[0] - window[0];
                rect.bottom += screen[1] - window[1];
            }
        }

        /**
         * Only the first matching type is recorded per call. recyclerView and nestedScrollView are
         * set only when the group is also a ScrollingView.
         */
        private void detachScrollable(ViewGroup viewGroup) {
            if (viewGroup instanceof ScrollView) {
                scrollView = (ScrollView) viewGroup;
            } else if (viewGroup instanceof HorizontalScrollView) {
                horizontalScrollView = (HorizontalScrollView) viewGroup;
            } else if (viewGroup instanceof AbsListView) {
                absListView = (AbsListView) viewGroup;
            } else if (viewGroup instanceof ScrollingView) {
                scrollingView = (ScrollingView) viewGroup;
                if (viewGroup instanceof RecyclerView) {
                    recyclerView = (RecyclerView) viewGroup;
                } else if (viewGroup instanceof NestedScrollView) {
                    nestedScrollView = (NestedScrollView) viewGroup;
                }
            }
        }

        private Rect getScrollableRect() {
            // Once computed, the cached rect is returned without recomputation, so later moves of
            // the container are not reflected.
            if (scrollableRect != null) {
                return scrollableRect;
            }
            View target = getScrollView();
            if (target != null) {
                scrollableRect = new Rect();
                target.getGlobalVisibleRect(scrollableRect);

                int[] window = new int[2], screen = new int[2];
                target.getLocationInWindow(window);
                target.getLocationOnScreen(screen);

                scrollableRect.left += screen[0] - window[0];
                scrollableRect.top += screen[1] - window[1];
                scrollableRect.right += screen[0] - window[0];
                scrollableRect.bottom += screen[1] - window[1];

            }
            return scrollableRect;
        }

        public View getView() {
            return view;
        }

        public Rect getRect() {
            return rect;
        }

        public boolean isFullVisible() {
            return fullVisible;
        }

        public String getViewClassPath() {
            return classPath;
        }

        public String getViewIndexPath() {
            return indexPath;
        }

        /**
         * NO_ID when the view has no id, RES_NOT_FOUND when the id has no resource entry (for
         * example an id created in code), otherwise the package:type/entry name.
         */
        public String getResourceName() {
            String resourceName = RES_NAME_NO_ID;
            if (view.getId() != View.NO_ID) {
                resourceName = RES_NAME_RES_NOT_FOUND;
                try {
                    resourceName = res.getResourceName(view.getId());
                } catch (Resources.NotFoundException ignored) {
                }
            }
            return resourceName;
        }

        /**
         * The support-library fragment takes precedence when both kinds are bound.
         */
        public String getFragmentUUID() {
            if (mFragment == null && mFragmentV4 == null) {
                return STR_NOT_BIND_FRAGMENT;
            }
            if (mFragmentV4 != null) {
                return getFragmentV4UUID();
            } else {
                return getFragmentAppUUID();
            }
        }

        /**
         * Format SimpleClassName#tag#bundle, e.g. DetailFragment#TAG_IS_EMPTY#id:7,name:a.
         */
        private String getFragmentV4UUID() {
            Bundle bundle = mFragmentV4.getArguments();
            String tag = mFragmentV4.getTag();
            if (tag == null) {
                tag = STR_TAG_IS_EMPTY;
            }
            return mFragmentV4.getClass().getSimpleName() + PATH_OUTER_SPLIT +
                    tag + PATH_OUTER_SPLIT +
                    getBundleUUID(bundle);
        }

        private String getFragmentAppUUID() {
            Bundle bundle = mFragment.getArguments();
            String tag = mFragment.getTag();
            if (tag == null) {
                tag = STR_TAG_IS_EMPTY;
            }
            return mFragment.getClass().getSimpleName() + PATH_OUTER_SPLIT +
                    tag + PATH_OUTER_SPLIT +
                    getBundleUUID(bundle);
        }

        /**
         * Only boxed primitives, characters and strings are included, as key:value pairs joined by
         * commas, in whatever order keySet iterates. A non-null but empty bundle gives an empty
         * string, which differs from BUNDLE_IS_EMPTY for null.
         */
        private String getBundleUUID(Bundle bundle) {
            if (bundle == null) return STR_BUNDLE_IS_EMPTY;

            Set<String> keys = bundle.keySet();
            StringBuilder stringBuilder = new StringBuilder();
            Object value;
            for (String key : keys) {
                value = bundle.get(key);
                if (value instanceof Integer ||
                        value instanceof Short ||
                        value instanceof Byte ||
                        value instanceof Boolean ||
                        value instanceof Long ||
                        value instanceof Float ||
                        value instanceof Double ||
                        value instanceof Character ||
                        value instanceof String) {
                    // The separator goes only between entries, never before the first.
                    if (stringBuilder.length() != 0) {
                        stringBuilder.append(PATH_KEY_VALUE_SPLIT);
                    }
                    stringBuilder.append(key).append(PATH_KEY_VALUE_PAIR).append(value);
                } else {
                    Logger.w(TAG, "Ignore fragment params -> " + key + ":" + value);
                }
            }
            return stringBuilder.toString();
        }

        /**
         * 本地唯一UUID
         */
        public String getViewLocalUUID() {
            // Joins classPath#indexPath#resourceName#fragmentUUID; paths still null because
            // dumpViewPathEx has not run appear as the text null.
            return getViewClassPath() + PATH_OUTER_SPLIT +
                    getViewIndexPath() + PATH_OUTER_SPLIT +
                    getResourceName() + PATH_OUTER_SPLIT +
                    getFragmentUUID();
        }

        /**
         * 本地唯一UUID，MD5格式
         */
        public String getViewLocalUUIDEx() {
            // A fixed locale keeps the case conversion independent of the device locale.
            return ViewUtils.md5(getViewLocalUUID()).toUpperCase(Locale.CHINA);
        }

        /**
         * 父级滑动容器的本地UUID
         */
        public String getParentScrollableLocalUUID() {
            // Builds a fresh ViewInfo for the chosen container and walks its own path, so the
            // container's identifier has the same format as the view's.
            View scrollView = getScrollView();
            if (scrollView != null) {
                ViewInfo viewInfo = new ViewInfo(scrollView);
                ViewUtils.dumpViewPathEx(viewInfo, scrollView);
                return viewInfo.getViewLocalUUID();
            }
            return null;
        }

        /**
         * 父级滑动容器的本地UUID，MD5格式
         */
        public String getParentScrollableLocalUUIDEx() {
            String parentUUID = getParentScrollableLocalUUID();
            // A missing scroll container passes through as null rather than a hash.
            return parentUUID != null ?
                    ViewUtils.md5(parentUUID).toUpperCase(Locale.CHINA) : null;
        }

        /**
         * 全局唯一UUID
         */
        @Deprecated
        public String getViewGlobalUUID() {
            if (view == null) return STR_VIEW_IS_NULL;
            return STR_NOT_IMPL;
        }

        public boolean isBindToFragment() {
            return mFragment != null || mFragmentV4 != null;
        }

        public void bindFragment(android.support.v4.app.Fragment fragmentV4) {
            // Overwrites unconditionally, null included; the path walk calls both overloads one
            // after the other.
            this.mFragmentV4 = fragmentV4;
        }

        public void bindFragment(Fragment fragment) {
            this.mFragment = fragment;
        }

        /**
         * Prefers the support-library fragment's view when both are bound.
         */
        public View getFragmentView() {
            if (mFragmentV4 != null) {
                return mFragmentV4.getView();
            }
            if (mFragment != null) {
                return mFragment.getView();
            }
            return null;
        }

        /**
         * Fixed priority: ScrollView, HorizontalScrollView, AbsListView, RecyclerView,
         * NestedScrollView.
         */
        public View getScrollView() {
            if (scrollView != null) {
                return scrollView;
            }
            if (horizontalScrollView != null) {
                return horizontalScrollView;
            }
            if (absListView != null) {
                return absListView;
            }
            if (recyclerView != null) {
                return recyclerView;
            }
            if (nestedScrollView != null) {
                return nestedScrollView;
            }
            return null;
        }

        /**
         * 事件触发的X坐标
         * 通过MotionEvent的原始X坐标计算
         */
        public float getDetectX() {
            // Inside a scroll container X is measured from the container's screen left plus its
            // scroll offset, giving a content position: raw 300, left 100, scrollX 50 gives 250.
            // Without a container it is relative to the view's own left; -1 means no event or
            // view.
            if (event == null || view == null) return -1;
            float detectX;
            if (getScrollView() != null) {
                Rect scrollRect = getScrollableRect();
                if (scrollRect == null) {
                    return -1;
                }
                detectX = event.getRawX() - scrollRect.left + getScrollX();
            } else {
                detectX = event.getRawX() - rect.left;
            }
            return detectX;
        }

        /**
         * 事件触发的Y坐标
         * 通过MotionEvent的原始Y坐标计算
         */
        public float getDetectY() {
            // Example: raw Y 800, list top 200 and scrollY 1200 give 1800 down the list content.
            if (event == null || view == null) return -1;
            float detectY;
            if (getScrollView() != null) {
                Rect scrollRect = getScrollableRect();
                if (scrollRect == null) {
                    return -1;
                }
                detectY = event.getRawY() - scrollRect.top + getScrollY();
            } else {
                detectY = event.getRawY() - rect.top;
            }
            return detectY;
        }

        /**
         * 事件触发的X坐标百分比
         * X/宽度
         */
        public float getDetectXPercent() {
            // Divides by the visible width of the container or view, not the content width, so a
            // scrolled position can exceed 1: detectX 1200 in a 400-pixel list gives 3.0. A zero
            // width gives Infinity or NaN through float division.
            if (view == null) return -1;
            float detectXPercent;
            if (getScrollView() != null) {
                Rect scrollRect = getScrollableRect();
                if (scrollRect == null) {
                    return -1;
                }
                detectXPercent = getDetectX() / (scrollRect.right - scrollRect.left);
            } else {
                detectXPercent = getDetectX() / (rect.right - rect.left);
            }
            return detectXPercent;
        }

        /**
         * 事件触发的Y坐标百分比
         * Y/高度
         */
        public float getDetectYPercent() {
            // Same scheme as the X percentage, using the visible height of the container or view.
            if (view == null) return -1;
            float detectYPercent;
            if (getScrollView() != null) {
                Rect scrollRect = getScrollableRect();
                if (scrollRect == null) {
                    return -1;
                }
                detectYPercent = getDetectY() / (scrollRect.bottom - scrollRect.top);
            } else {
                detectYPercent = getDetectY() / (rect.bottom - rect.top);
            }
            return detectYPercent;
        }

        /**
         * 获取X坐标的滑动像素
         */
        public int getScrollX() {
            // AbsListView uses its plain View scroll for X, RecyclerView uses its computed offset,
            // and other containers their own getScrollX.
            int scrollX;
            View view = getScrollView();
            if (view instanceof AbsListView) {
                scrollX = getAbsListViewScrollX();
            } else if (view instanceof RecyclerView) {
                scrollX = getRecyclerViewScrollX();
            } else {
                if (view != null) {
                    scrollX = view.getScrollX();
                } else {
                    scrollX = DEFAULT_SCROLL_X;
                }
            }
            return scrollX;
        }

        private int getAbsListViewScrollX() {
            return absListView.getScrollX();
        }

        private int getRecyclerViewScrollX() {
            return ViewUtils.getRecyclerViewScrollX(recyclerView);
        }

        /**
         * 获取Y坐标的滑动像素
         */
        public int getScrollY() {
            // Unlike X, an AbsListView's Y comes from WrapperLayoutManager, because a list's View
            // scrollY does not follow its scrolled rows.
            int scrollY;
            View view = getScrollView();
            if (view instanceof AbsListView) {
                scrollY = getAbsListViewScrollY();
            } else if (view instanceof RecyclerView) {
                scrollY = getRecyclerViewScrollY();
            } else {
                if (view != null) {
                    scrollY = view.getScrollY();
                } else {
                    scrollY = DEFAULT_SCROLL_Y;
                }
            }
            return scrollY;
        }

        private int getAbsListViewScrollY() {
            return ViewUtils.getAbsListViewScrollY2(absListView);
        }

        private int getRecyclerViewScrollY() {
            return ViewUtils.getRecyclerViewScrollY(recyclerView);
        }

        /**
         * 获取滑动元素的宽度
         */
        public int getScrollWidth() {
            // Measured width of the container from its last measure pass, i.e. its own size, not
            // the scrolled content's extent.
            int scrollWidth;
            View view = getScrollView();
            if (view != null) {
                scrollWidth = view.getMeasuredWidth();
            } else {
                scrollWidth = DEFAULT_SCROLL_WIDTH;
            }
            return scrollWidth;
        }

        /**
         * 获取滑动元素的高度
         */
        public int getScrollHeight() {
            int scrollHeight;
            View view = getScrollView();
            if (view != null) {
                scrollHeight = view.getMeasuredHeight();
            } else {
                scrollHeight = DEFAULT_SCROLL_HEIGHT;
            }
            return scrollHeight;
        }

        @Override
        public String toString() {
            // Building this string caches scrollableRect, hashes both identifiers and walks the
            // parent container's path a second time.
            return "ViewInfo {" +
                    "scrollX=" + getScrollX() +
                    ",scrollY=" + getScrollY() +
                    ",scrollWidth=" + getScrollWidth() +
                    ",scrollHeight=" + getScrollHeight() +
                    ",detectX=" + getDetectX() +
                    ",detectY=" + getDetectY() +
                    ",scrollableRect=" + getScrollableRect() +
                    ",detectXPercent=" + getDetectXPercent() +
                    ",detectYPercent=" + getDetectYPercent() +
                    ",UUID=" + getViewLocalUUIDEx() +
                    ",ParentUUID=" + getParentScrollableLocalUUIDEx() +
                    '}';
        }
    }


    /**
     * Unchecked, so it passes through the recursive searches without declarations; thrown when no
     * matchable child at a level contained the point but the group holds wrapper children.
     */
    public static class MultiWrapperException extends RuntimeException {
        public MultiWrapperException() {
            super("Child is WrapperLayout, Let it go");
        }
    }
}
