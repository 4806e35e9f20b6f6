/*
 * Installs heat-map wrapping into a running app. It swaps an activity's base context and layout
 * inflater by reflection, and puts activity, fragment and inflated views inside Wrapper*Layout
 * containers that carry a content description and a link back to the original view. hookActivity
 * and hookFragment are the reflective entry points; they first consult isDoNotWrapper or
 * checkObject, so opted-out hosts and classes already built on the Mer base types are left alone.
 * The view paths funnel into hookViewInner, which picks the wrapper type, detaches the original
 * from its parent and adds it to the wrapper; callers then place the wrapper where the original
 * was. Static fields hold the hook mode, the reflection switches and a process-wide touch
 * callback.
 */
package com.lanvitor.android.sdk.heatmap.lib.util;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AliasActivity;
import android.app.ExpandableListActivity;
import android.app.LauncherActivity;
import android.app.ListActivity;
import android.app.NativeActivity;
import android.app.TabActivity;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapHelper;
import com.lanvitor.android.sdk.heatmap.lib.activity.IMergeNormalActivity;
import com.lanvitor.android.sdk.heatmap.lib.fragment.IMerFragment;
import com.lanvitor.android.sdk.heatmap.lib.show.DataPrepareActivity;
import com.lanvitor.android.sdk.heatmap.lib.show.ShowHeatMapAC;
import com.lanvitor.android.sdk.heatmap.lib.show.ShowHeatMapWebAC;
import com.lanvitor.android.sdk.heatmap.lib.view.IViewWrapper;
import com.lanvitor.android.sdk.heatmap.lib.view.IgnoreWrapperList;
import com.lanvitor.android.sdk.heatmap.lib.view.WrapperAbsoluteLayout;
import com.lanvitor.android.sdk.heatmap.lib.view.WrapperFrameLayout;
import com.lanvitor.android.sdk.heatmap.lib.view.WrapperLinearLayout;
import com.lanvitor.android.sdk.heatmap.lib.view.WrapperRelativeLayout;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.IDoNotWrapper;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperContext;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperLayoutInflater2;

import org.xmlpull.v1.XmlPullParser;

public class HookHelper {
    private static final String TAG = "HeatMap-" + HookHelper.class.getSimpleName();
    private static final String TAG_HEATMAP = "HeatMap";
    /**
     * Default description set on wrappers made through hookView and hookViewAddToRoot;
     * hookViewInner also falls back to it when an item carries a null or empty description.
     */
    public static final String VIEW_DESC_NORMAL = "WrapperLayout";
    /** 特指Fragment */
    public static final String VIEW_DESC_FRAGMENT = "WrapperFragment";
    /**
     * hookViewInner returns a view unwrapped when its tag equals this string, or when its content
     * description equals it.
     */
    public static final String VIEW_DO_NOT_WRAPPER = "DO_NOT_WRAPPER";
    //=================
    //==  功能开关   ====
    private static final Boolean HOOK_CONTEXT = true;
    private static final Boolean HOOK_WINDOW_MANAGER = false;
    /**
     * When true, hookLayoutInflater returns the WrapperLayoutInflater2 from getInstance;
     * hookGetSystemService does not read this switch.
     */
    private static final Boolean HOOK_LAYOUT_INFLATER = true;
    /** 废弃 */
    private static final Boolean HOOK_DIALOG_VIEW = true;
    /** 废弃 */
    private static final Boolean HOOK_POPUP_WINDOW_VIEW = true;
    public static final Boolean HOOK_VIEW_ADD_TO_ROOT = true;
    public static final Boolean HOOK_ANT_INFLATER_VIEW = true;
    /**
     * When false, both hookFragmentView overloads return the original view untouched.
     */
    public static final Boolean HOOK_FRAGMENT_VIEW = true;
    /** 是否Hook Activity Fragment策略 */
    public static final Boolean HOOK_FRAGMENT_MANAGER = false;
    /** 是否启用动态添加Fragment的降级处理 */
    public static final Boolean IS_DEGRADE_PROCESS = true;
    //==  功能开关   ====
    //=================
    private static HookMode sHookMode = HookMode.USER;
    /**
     * Master switch for the reflection hooks. hookActivity needs it and isReflectAdaptActivity
     * both true; hookFragment needs it and the matching fragment flag, unless it is called with
     * needJudge false.
     */
    private static boolean isEnableReflectAdapt = true;
    private static boolean isReflectAdaptActivity = true;
    private static boolean isReflectAdaptFragment = true;
    private static boolean isReflectAdaptFragmentV4 = true;
    /**
     * Single process-wide slot, null until setGlobalTouchEventCallback is called; each call
     * replaces the previous callback.
     */
    private static TouchEventCallback sTouchEventCallback;

    public static boolean isDemoMode() {
        return sHookMode == HookMode.DEMO;
    }

    public static boolean isAdminMode() {
        return sHookMode == HookMode.ADMIN;
    }

    public static boolean isUserMode() {
        return sHookMode == HookMode.USER;
    }

    public static void enableUserMode() {
        enableHookMode(HookMode.USER);
    }

    public static void enableDemoMode() {
        enableHookMode(HookMode.DEMO);
    }

    public static void enableAdminMode() {
        enableHookMode(HookMode.ADMIN);
    }

    /**
     * sHookMode holds exactly one value, so enabling any mode makes the other two predicates
     * false; the starting value is USER.
     */
    public static void enableHookMode(HookMode mode) {
        sHookMode = mode;
    }

    public static HookMode getHookMode() {
        return sHookMode;
    }

    /**
     * These setters only change flags read at hook time; an activity or fragment that is already
     * wrapped stays wrapped when a flag is later cleared.
     */
    public static void setEnableReflectAdapt(boolean enableReflectAdapt) {
        HookHelper.isEnableReflectAdapt = enableReflectAdapt;
    }

    public static void setReflectAdaptActivity(boolean reflectAdaptActivity) {
        HookHelper.isReflectAdaptActivity = reflectAdaptActivity;
    }

    public static void setReflectAdaptFragment(boolean reflectAdaptFragment) {
        HookHelper.isReflectAdaptFragment = reflectAdaptFragment;
    }

    public static void setReflectAdaptFragmentV4(boolean reflectAdaptFragmentV4) {
        HookHelper.isReflectAdaptFragmentV4 = reflectAdaptFragmentV4;
    }

    //1-------------------------------------------------<Condition Check>-----------------------------
    public static boolean checkObject(Object object) {
        return checkObject(object, true);
    }

    /**
     * Returns true when the object needs no reflective hook: it is neither a support Fragment, a
     * framework Fragment nor an Activity; or it already implements IMerFragment or
     * IMergeNormalActivity; or it is one of the heat-map display activities. Otherwise it returns
     * false and, if printLog is set, logs which Mer base class to extend. Example: a plain support
     * ListFragment yields false with the MerListFragmentV4 warning. A null object fails every
     * instanceof test and yields true.
     */
    public static boolean checkObject(Object object, boolean printLog) {
        String log = null;
        boolean result = false;
        if (object instanceof Fragment && !(object instanceof IMerFragment)) {
            if (object instanceof ListFragment) {
                log = "[Warning] Fragment " + object.getClass().getName() + " not extend MerListFragmentV4, Please fix it !!!";
            } else {
                log = "[Warning] Fragment " + object.getClass().getName() + " not extend MerFragmentV4, Please fix it !!!";
            }
        } else if (object instanceof android.app.Fragment && !(object instanceof IMerFragment)) {
            if (object instanceof android.app.ListFragment) {
                log = "[Warning] Fragment " + object.getClass().getName() + " not extend MerListFragment, Please fix it !!!";
            } else {
                log = "[Warning] Fragment " + object.getClass().getName() + " not extend MerFragment, Please fix it !!!";
            }
        } else if (object instanceof Activity && !(object instanceof IMergeNormalActivity)) {
            // Branch order matters because some of these classes inherit from one another. The
            // more specific types must be tested first.
            if (object instanceof LauncherActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerLauncherActivity, Please fix it !!!";
            } else if (object instanceof PreferenceActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerPreferenceActivity, Please fix it !!!";
            } else if (object instanceof ListActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerListActivity, Please fix it !!!";
            } else if (object instanceof TabActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerTabActivity, Please fix it !!!";
            } else if (object instanceof ActivityGroup) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerActivityGroup, Please fix it !!!";
            } else if (object instanceof NativeActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerNativeActivity, Please fix it !!!";
            } else if (object instanceof AliasActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerAliasActivity, Please fix it !!!";
            } else if (object instanceof ExpandableListActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerExpandableListActivity, Please fix it !!!";
            } else if (object instanceof AccountAuthenticatorActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerAccountAuthenticatorActivity, Please fix it !!!";
            } else if (object instanceof DataPrepareActivity || object instanceof ShowHeatMapAC || object instanceof ShowHeatMapWebAC) {
                result = true;
            } else if (object instanceof FragmentActivity) {
                log = "[Warning] Activity " + object.getClass().getName() + " not extend MerFragmentActivity, Please fix it !!!";
            } else {
                log = "[Warning] object " + object.getClass().getName() + " not extend MerCompatActivity, Please fix it !!!";
            }
        } else {
            result = true;
        }

        // All branches only set log, and logging happens here once, so the returned value does not
        // depend on printLog.
        if (printLog && log != null) {
            Logger.e(TAG_HEATMAP, log);
        }
        return result;
    }

    //2-------------------------------------------------<Attach Constructor>--------------------------
    public static Context hookContext(Context context, WrapperContext.Type type) {
        // Each call builds a new WrapperContext around the given context, so wrapping an already
        // wrapped context would nest it; hookActivity checks for an existing WrapperContext before
        // calling this.
        if (HOOK_CONTEXT) {
            return new WrapperContext(context, type);
        } else {
            return context;
        }
    }

    public static WindowManager hookWindowManager(WindowManager windowManager) {
        if (HOOK_WINDOW_MANAGER) {
            return windowManager;
        } else {
            return windowManager;
        }
    }

    public static LayoutInflater hookLayoutInflater(Context context, LayoutInflater inflater) {
        if (HOOK_LAYOUT_INFLATER) {
            return WrapperLayoutInflater2.getInstance(inflater, context);
        } else {
            return inflater;
        }
    }

    /**
     * Post-processes a service object by service name. The window service goes through
     * hookWindowManager, and the layout inflater is replaced by
     * WrapperLayoutInflater2.getInstance. Any other name, including null, returns obj unchanged.
     */
    public static Object hookGetSystemService(Context context, String name, Object obj) {
        if (Context.WINDOW_SERVICE.equals(name)) {
            return hookWindowManager((WindowManager) obj);
        } else if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return WrapperLayoutInflater2.getInstance((LayoutInflater) obj, context);
        } else {
            return obj;
        }
    }

    //3--------------------------------------------<Hook Runtime by Reflect>-----------------------------
    public static void hookActivity(Activity activity) {
        // The master switch and the activity switch must both be on; clearing either leaves the
        // activity unwrapped.
        boolean enableReflectAdaptActivity = isEnableReflectAdapt && isReflectAdaptActivity;
        if (!enableReflectAdaptActivity) {
            Logger.d(TAG, "disable hookActivity -> " + activity);
            return;
        }
        //排除指定的类
        if (isDoNotWrapper(activity)) {
            return;
        }
        //Hook Context
        if (!(activity.getBaseContext() instanceof WrapperContext)) {
            //@Hook mBase
            Context mBase = (Context) ReflectUtils.getField(activity, "mBase");
            // A null result from the reflective read leaves the base context as it is.
            if (mBase != null) {
                //判断是否已经Hook过
                if (!(mBase instanceof WrapperContext)) {
                    // Replaces the activity's mBase with an ACTIVITY-typed WrapperContext. Because
                    // ContextWrapper delegates to mBase, later service and resource lookups
                    // through this activity reach the wrapper. The context is replaced before the
                    // inflater, which is obtained for this activity afterwards.
                    if (ReflectUtils.setFiled(activity, hookContext(mBase, WrapperContext.Type.ACTIVITY), "mBase")) {
                        Logger.d(TAG, "hook mBase success(" + activity.getClass().getSimpleName() + ")");
                    }
                }
            }
        }
        //Hook LayoutInflater
        LayoutInflater mInflater = activity.getLayoutInflater();
        // Skips activities whose inflater is already a WrapperLayoutInflater2, so repeated calls
        // do not stack wrappers. Otherwise the wrapped inflater is written into the field named
        // mInflater.
        if (!(mInflater instanceof WrapperLayoutInflater2)) {
            //@Hook mInflater
            if (ReflectUtils.setFiled(activity, hookLayoutInflater(activity, mInflater), "mInflater")) {
                Logger.d(TAG, "hook mInflater success(" + activity.getClass().getSimpleName() + ")");
            }
        }
    }

    /**
     * Wraps a standalone view with default settings: no root, isWindowTop false and the
     * VIEW_DESC_NORMAL description.
     */
    public static View hookView(View view) {
        return hookView(new HookViewItem(view));
    }

    public static View hookView(HookViewItem hookViewItem) {
        return hookViewInner(hookViewItem);
    }

    /**
     * Returns the original view when the switch is off. It returns null for a null view, an
     * opted-out fragment or a view with no parent. Otherwise it returns the wrapper, or the
     * original view if hookViewInner declined to wrap it.
     */
    public static View hookFragmentView(Fragment fragment, View origin) {
        if (!HOOK_FRAGMENT_VIEW) {
            return origin;
        }
        if (origin == null) {
            return null;
        }
        if (isDoNotWrapper(fragment)) {
            return null;
        }

        Logger.v(TAG, "hookFragmentView -> " + fragment.getClass().getName());
        ViewParent viewParent = origin.getParent();
        if (viewParent != null) {
            // The index and layout params are read before hookViewInner, because wrapping removes
            // origin from this parent; the wrapper then goes into the same slot with the same
            // params. Example: origin is child 2 of a LinearLayout; afterwards child 2 is the
            // wrapper, which holds origin.
            int index = ((ViewGroup) viewParent).indexOfChild(origin);
            ViewGroup.LayoutParams params = origin.getLayoutParams();
            View newView = hookViewInner(origin, VIEW_DESC_FRAGMENT);
            // When hookViewInner hands back origin it has not detached it, so nothing is re-added
            // and the fragment fields keep pointing at origin.
            if (newView != origin) {
                ((ViewGroup) viewParent).addView(newView, index, params);
                // Links the wrapper back to its fragment.
                if (newView instanceof IViewWrapper) {
                    ((IViewWrapper) newView).bindFragment(fragment);
                }

                //@Hook mView
                ReflectUtils.setFiled(Fragment.class, fragment, newView, "mView");

                // A second field, mInnerView, receives the same wrapper.
                ReflectUtils.setFiled(Fragment.class, fragment, newView, "mInnerView");
            }
            return newView;
        }
        return null;
    }

    /**
     * Follows the same steps as the support-library overload, but only the framework fragment's
     * mView field is replaced.
     */
    public static View hookFragmentView(android.app.Fragment fragment, View origin) {
        if (!HOOK_FRAGMENT_VIEW) {
            return origin;
        }
        if (origin == null) {
            return null;
        }
        if (isDoNotWrapper(fragment)) {
            return null;
        }

        Logger.v(TAG, "hookFragmentView -> " + fragment.getClass().getName());
        ViewParent viewParent = origin.getParent();
        if (viewParent != null) {
            int index = ((ViewGroup) viewParent).indexOfChild(origin);
            ViewGroup.LayoutParams params = origin.getLayoutParams();
            View newView = hookViewInner(origin, VIEW_DESC_FRAGMENT);
            if (newView != origin) {
                ((ViewGroup) viewParent).addView(newView, index, params);
                if (newView instanceof IViewWrapper) {
                    ((IViewWrapper) newView).bindFragment(fragment);
                }

                //@Hook mView
                ReflectUtils.setFiled(android.app.Fragment.class, fragment, newView, "mView");
            }
            return newView;
        }
        return null;
    }

    public static void hookFragment(final Fragment fragment) {
        hookFragment(fragment, true);
    }

    public static void hookFragment(final Fragment fragment, boolean needJudge) {
        hookFragment(fragment, needJudge, true);
    }

    /**
     * @param needPost    hook是否post到decorView执行
     */
    public static void hookFragment(final Fragment fragment, boolean needJudge, boolean needPost) {
        // If needJudge is false the reflection switches are not consulted at all, so a caller can
        // force the hook even with isEnableReflectAdapt off.
        boolean enableReflectAdaptFragmentV4 = isEnableReflectAdapt && isReflectAdaptFragmentV4;
        if (needJudge && !enableReflectAdaptFragmentV4) {
            Logger.d(TAG, "disable hookFragment -> " + fragment);
            return;
        }
        //1.排除已继承MerFragment的类
        if (checkObject(fragment, false)) {
            return;
        }

        Logger.v(TAG, "hookFragment -> " + fragment + "/" + needJudge + "/" + needPost);
        // The runnable reads fragment.getView() when it runs rather than when it is scheduled; a
        // view without a parent at that moment makes hookFragmentView return null and nothing
        // changes.
        Runnable hookFragmentInner = new Runnable() {
            @Override
            public void run() {
                if (hookFragmentView(fragment, fragment.getView()) != fragment.getView()) {
                    Logger.d(TAG, "hook success(" + fragment.getClass().getSimpleName() + ")");
                }
            }
        };
        // The decor view is used only as a queue to post on. Any null from checkFragmentForDecor
        // ends the hook here.
        View decorView = checkFragmentForDecor(false, fragment.getActivity());
        if (decorView == null) {
            return;
        }
        // Posting runs the wrap later on the decor view's message queue; otherwise it runs now on
        // the calling thread.
        if (needPost) {
            decorView.post(hookFragmentInner);
        } else {
            hookFragmentInner.run();
        }
    }

    public static void hookFragment(final android.app.Fragment fragment) {
        hookFragment(fragment, true);
    }

    public static void hookFragment(final android.app.Fragment fragment, boolean needJudge) {
        hookFragment(fragment, needJudge, true);
    }

    /**
     * @param needPost    hook是否post到decorView执行
     */
    public static void hookFragment(final android.app.Fragment fragment, boolean needJudge, boolean needPost) {
        boolean enableReflectAdaptFragment = isEnableReflectAdapt && isReflectAdaptFragment;
        if (needJudge && !enableReflectAdaptFragment) {
            Logger.d(TAG, "disable hookFragment -> " + fragment);
            return;
        }
        //1.排除已继承MerFragment的类
        if (checkObject(fragment, false)) {
            return;
        }

        Logger.v(TAG, "hookFragment -> " + fragment + "/" + needJudge + "/" + needPost);
        Runnable hookFragmentInner = new Runnable() {
            @Override
            public void run() {
                // origin is read once before hooking, because hookFragmentView replaces mView and
                // a later getView would return the wrapper.
                View origin = fragment.getView();
                if (hookFragmentView(fragment, origin) != origin) {
                    Logger.d(TAG, "hook success(" + fragment.getClass().getSimpleName() + ")");
                }
            }
        };
        View decorView = checkFragmentForDecor(false, fragment.getActivity());
        if (decorView == null) {
            return;
        }
        if (needPost) {
            decorView.post(hookFragmentInner);
        } else {
            hookFragmentInner.run();
        }
    }

    /**
     * True only when the object fails checkObject (which logs its warning here), degrade
     * processing is on, and neither the activity nor the object is opted out through
     * isDoNotWrapper.
     */
    private static boolean checkFragmentIgnore(Object fragment, Activity activity) {
        return !checkObject(fragment) && IS_DEGRADE_PROCESS && !isDoNotWrapper(activity) && !isDoNotWrapper(fragment);
    }

    /**
     * Resolves the activity's decor view step by step, logging a warning and returning null at the
     * first missing link.
     */
    private static View checkFragmentForDecor(Object fragment, Activity activity) {
        if (checkFragmentIgnore(fragment, activity)) {
            return null;
        }
        if (activity == null) {
            Logger.w(TAG, "fragment.getActivity is null");
            return null;
        }
        Window window = activity.getWindow();
        if (window == null) {
            Logger.w(TAG, "activity.getWindow is null");
            return null;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            Logger.w(TAG, "window.getDecorView is null");
            return null;
        }
        return decorView;
    }

    public static View hookViewAddToRoot(XmlPullParser parser, View origin, ViewGroup root) {
        return hookViewAddToRoot(parser, new HookViewItem(origin, root));
    }

    public static View hookViewAddToRoot(XmlPullParser parser, HookViewItem hookViewItem) {
        // If origin is root itself, it is returned without wrapping or adding anything.
        if (hookViewItem.origin == hookViewItem.root) {
            Logger.w(TAG, "Origin view equals to root");
            return hookViewItem.origin;
        }
        View newView = hookView(hookViewItem);
        try {
            // Layout params are rebuilt from the XML attributes currently under the parser, so the
            // wrapper takes the sizes declared on the inflated tag. If building or adding with
            // them throws, the wrapper is added to root with its default params.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            ViewGroup.LayoutParams params = hookViewItem.root.generateLayoutParams(attrs);
            hookViewItem.root.addView(newView, params);

            Logger.d(TAG, "== Condition C ==");
        } catch (Exception e) {
            hookViewItem.root.addView(newView);

            Logger.d(TAG, "== Condition D ==");
        }
        return newView;
    }

    private static View hookViewInner(View origin) {
        return hookViewInner(origin, VIEW_DESC_NORMAL);
    }

    /**
     * Builds a fresh item carrying only origin and the description. isWindowTop is therefore
     * false, and a view without params goes into a Linear or Relative wrapper at full width and
     * wrap-content height.
     */
    private static View hookViewInner(View origin, String contentDescription) {
        HookViewItem hookViewItem = new HookViewItem(origin);
        hookViewItem.setContentDesc(contentDescription);
        return hookViewInner(hookViewItem);
    }

    /**
     * Returns origin when an opt-out applies or when it is not a ViewGroup. Otherwise it returns a
     * new wrapper that holds origin, and origin is removed from its former parent. Callers must
     * put the wrapper where origin used to be.
     */
    private static View hookViewInner(final HookViewItem hookViewItem) {
        View origin = hookViewItem.origin;

        //特殊忽略标记
        if (VIEW_DO_NOT_WRAPPER.equals(origin.getTag())) {
            Logger.d(TAG, "[Warning] View " + origin + " signed to don't wrapper by tag");
            return origin;
        }
        //特殊忽略标记
        if (TextUtils.equals(VIEW_DO_NOT_WRAPPER, origin.getContentDescription())) {
            Logger.d(TAG, "[Warning] View " + origin + " signed to don't wrapper by contentDescription");
            return origin;
        }

        //匹配忽略包装类
        if (IgnoreWrapperList.isIgnoreLayoutClass(origin)) {
            Logger.v(TAG, "[Warning] View " + origin + " ignore to wrapper by IgnoreList");
            return origin;
        }

        // An item built without a description, or with an empty one, gets the normal wrapper
        // description.
        if (TextUtils.isEmpty(hookViewItem.contentDesc)) {
            hookViewItem.contentDesc = VIEW_DESC_NORMAL;
        }

        ViewGroup vg = null;
        boolean matchLayout = true;
        // Type tests run from the specific layouts to FrameLayout, and subclasses inherit the
        // match. A ScrollView, which is a FrameLayout, gets a WrapperFrameLayout; a TableLayout,
        // which is a LinearLayout, gets a WrapperLinearLayout.
        if (origin instanceof AbsoluteLayout) {
            vg = new WrapperAbsoluteLayout(origin.getContext());
        } else if (origin instanceof LinearLayout) {
            vg = new WrapperLinearLayout(origin.getContext());
        } else if (origin instanceof RelativeLayout) {
            vg = new WrapperRelativeLayout(origin.getContext());
        } else if (origin instanceof FrameLayout) {
            vg = new WrapperFrameLayout(origin.getContext());
        } else {
            Logger.d(TAG, "[Warning] Not match view type -> " + origin.getClass().getName());

            vg = new WrapperFrameLayout(origin.getContext());
            //Not match and not ViewGroup, Use origin view
            if (!(origin instanceof ViewGroup)) {
                Logger.d(TAG, "[Warning] Not match and not ViewGroup, Use origin view");
                return origin;
            }
            HeatMapHelper.logToReport(3, "[NotMatch] " + origin.getClass().getName());
            matchLayout = false;
        }

        // Sets the item's description on the wrapper, normally VIEW_DESC_NORMAL, or
        // VIEW_DESC_FRAGMENT when the call comes from hookFragmentView.
        vg.setContentDescription(hookViewItem.contentDesc);
        ((IViewWrapper) vg).bindOriginView(origin);
        // origin must be detached before it is added, because ViewGroup.addView throws for a child
        // that already has a parent.
        if (origin.getParent() != null) {
            ((ViewGroup) origin.getParent()).removeView(origin);
        }

        ViewGroup.LayoutParams params = origin.getLayoutParams();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. A window-top item fills the wrapper in both
        // directions. Otherwise Linear and Relative wrappers use full width and wrap-content
        // height, and other wrappers use addView's default params.
        if (!matchLayout || params == null) {
            if (vg instanceof RelativeLayout || vg instanceof LinearLayout) {
                if (hookViewItem.isWindowTop) {
                    vg.addView(origin, -1, -1);
                } else {
                    vg.addView(origin, -1, -2);
                }
            } else {
                if (hookViewItem.isWindowTop) {
                    vg.addView(origin, -1, -1);
                } else {
                    vg.addView(origin);
                }
            }
        } else {
            // A matched layout that already has params keeps them inside the wrapper.
            vg.addView(origin, params);
        }
        return vg;
    }

    /**
     * Walks the current stack from the innermost frame outward and decides on the first
     * ActivityThread frame that is not main. That frame yields false when it is
     * handleBindApplication and true for any other method; with no such frame the result is false.
     * Example: a call made inside an activity launch inside ActivityThread returns true, while a
     * call made during application binding returns false.
     */
    public static boolean judgeIfNeedBaseContext() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements) {
            if ("android.app.ActivityThread".equals(element.getClassName())) {
                if ("handleBindApplication".equals(element.getMethodName())) {
                    return false;
                } else if ("main".equals(element.getMethodName())) {
                    continue;
                } else {
                    Logger.v(TAG, "Method: " + element.getMethodName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false while any frame on the current stack is AppCompatActivity.setContentView, and
     * true otherwise. A subclass override of setContentView appears under the subclass name and
     * does not match; only the AppCompatActivity frame itself does.
     */
    public static boolean judgeIfDoNotNeedWrapper() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements) {
            if (AppCompatActivity.class.getName().equals(element.getClassName())
                    && "setContentView".equals(element.getMethodName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when wrapping should be skipped. The checks run in order:
     * HeatMapHelper.checkCondition rejecting the host, then the IDoNotWrapper marker on an
     * Activity or on either Fragment kind, then IgnoreWrapperList. Only the first match is logged.
     */
    public static boolean isDoNotWrapper(Object host) {
        if (!HeatMapHelper.checkCondition(host)) {
            Logger.v(TAG, "[Attention] Object " + host + " ignore to wrapper by checkConditionEx");
            return true;
        }
        if (host instanceof Activity && host instanceof IDoNotWrapper) {
            Logger.d(TAG, "[Warning] Activity " + host + " signed to don't wrapper by Host(" + host + " signed IDoNotWrapper)");
            return true;
        } else if (host instanceof Fragment && host instanceof IDoNotWrapper) {
            Logger.d(TAG, "[Warning] Fragment " + host + " signed to don't wrapper by IDoNotWrapper");
            return true;
        } else if (host instanceof android.app.Fragment && host instanceof IDoNotWrapper) {
            Logger.d(TAG, "[Warning] Fragment " + host + " signed to don't wrapper by IDoNotWrapper");
            return true;
        } else if (IgnoreWrapperList.isDoNotWrapperClass(host)) {
            Logger.d(TAG, "[Warning] Object " + host + " signed to don't wrapper by IgnoreWrapperList");
            return true;
        } else {
            return false;
        }
    }

    public static void setGlobalTouchEventCallback(TouchEventCallback eventCallback) {
        sTouchEventCallback = eventCallback;
    }

    public static TouchEventCallback getGlobalTouchEventCallback() {
        return sTouchEventCallback;
    }

    /**
     * Contract for the process-wide touch callback held in sTouchEventCallback. The three
     * onDetachView variants differ in what comes with the view: no fragment, a support fragment or
     * a framework fragment.
     */
    public interface TouchEventCallback {

        boolean isEnableDetachView(Context context);

        boolean isFoundConsumeView();

        boolean isFoundActiveView();

        boolean onDetachViewFilter(MotionEvent ev);

        void onDetachView(View v, MotionEvent ev, boolean last);

        void onDetachView2(Fragment fragment, View v, MotionEvent ev, boolean last);

        void onDetachView3(android.app.Fragment fragment, View v, MotionEvent ev,
                boolean last);

    }

    /**
     * Parameter bundle for one wrap. origin is the view to wrap, root is the parent used by
     * hookViewAddToRoot, contentDesc is the wrapper description, and isWindowTop selects full-size
     * placement in hookViewInner. The fields are public and each setter returns this, so items can
     * be built in a chain.
     */
    public static class HookViewItem {
        public View origin;
        public ViewGroup root;
        public String contentDesc;
        public boolean isWindowTop;
        public boolean attachToRoot;

        public HookViewItem(View origin) {
            this.origin = origin;
        }

        public HookViewItem(View origin, ViewGroup root) {
            this.origin = origin;
            this.root = root;
        }

        public HookViewItem(View origin, boolean isWindowTop) {
            this.origin = origin;
            this.isWindowTop = isWindowTop;
        }

        public HookViewItem(View origin, ViewGroup root, boolean isWindowTop) {
            this.origin = origin;
            this.root = root;
            this.isWindowTop = isWindowTop;
        }

        public HookViewItem(View origin, ViewGroup root, boolean isWindowTop,
                boolean attachToRoot) {
            this.origin = origin;
            this.root = root;
            this.isWindowTop = isWindowTop;
            this.attachToRoot = attachToRoot;
        }

        public View getOrigin() {
            return origin;
        }

        public HookViewItem setOrigin(View origin) {
            this.origin = origin;
            return this;
        }

        public ViewGroup getRoot() {
            return root;
        }

        public HookViewItem setRoot(ViewGroup root) {
            this.root = root;
            return this;
        }

        public String getContentDesc() {
            return contentDesc;
        }

        public HookViewItem setContentDesc(String contentDesc) {
            this.contentDesc = contentDesc;
            return this;
        }

        public boolean isWindowTop() {
            return isWindowTop;
        }

        public HookViewItem setWindowTop(boolean windowTop) {
            isWindowTop = windowTop;
            return this;
        }

        public boolean isAttachToRoot() {
            return attachToRoot;
        }

        public HookViewItem setAttachToRoot(boolean attachToRoot) {
            this.attachToRoot = attachToRoot;
            return this;
        }
    }

    /**
     * USER is the starting value of sHookMode.
     */
    public enum HookMode {USER, DEMO, ADMIN;}

}
