/*
 * Replaces a LayoutInflater with one that hands every inflate call to the original inflater, and
 * decides per call whether the new view goes to HookHelper for heat-map wrapping. All four inflate
 * overloads pack their arguments into an InflaterItem and go through inflateInner. inflateInner
 * resolves a parser and applies the global condition and the ignore list. innerInflateViewWrap
 * then applies the per-activity flags and chooses between hooking and plain inflation. Both paths
 * inflate through innerJustInflateView, which retries through the base class on failure and then
 * registers scroll listeners on each AbsListView in the new tree, so WrapperLayoutManager can
 * track list offsets.
 */
package com.lanvitor.android.sdk.heatmap.lib.wrapper;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapHelper;
import com.lanvitor.android.sdk.heatmap.lib.activity.IMergeNormalActivity;
import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.heatmap.lib.util.ViewUtils;
import com.lanvitor.android.sdk.heatmap.lib.view.IgnoreWrapperList;

import org.xmlpull.v1.XmlPullParser;

public class WrapperLayoutInflater2 extends LayoutInflater {
    private static final String TAG = "HeatMap-" + WrapperLayoutInflater2.class.getSimpleName();
    /**
     * Same value as View.NO_ID. It marks an InflaterItem built from a parser alone, and it is also
     * compared with root ids to detect a root that has no id.
     */
    private static final int RESOURCE_ID_NOT_DEFINE = -1;
    /**
     * Packages tried in order for unqualified tag names, before the base class's own lookup.
     */
    private static final String[] sClassPrefixList = {
            "android.widget.",
            "android.webkit.",
            "android.app."
    };
    /**
     * The wrapped inflater that does the real inflation. mContext and mResources belong to the
     * context this wrapper was built for.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    private Resources mResources;
    private static final String TAG_SCROLL = "HeatMap-Scrollable";
    private static final String TAG_FACTORY = "HeatMap-Factory";

    public WrapperLayoutInflater2(LayoutInflater original, Context newContext) {
        // The LayoutInflater copy constructor carries over the original's factories and filter, so
        // the base-class retry in innerJustInflateView still goes through them.
        super(original, newContext);

        Logger.v(TAG, "== WrapperLayoutInflater2(" + "origin, " + newContext + ") ==");
        mInflater = original;
        mContext = newContext;
        mResources = mContext.getResources();
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        Logger.v(TAG, "== cloneInContext(" + newContext + ") ==");
        // The clone wraps a clone of the original inflater, not this wrapper, so a chain of clones
        // never nests one wrapper inside another.
        return new WrapperLayoutInflater2(mInflater.cloneInContext(newContext), newContext);
    }

    @Override
    public View inflate(@LayoutRes int resource, @Nullable ViewGroup root) {
        return inflateInner(new InflaterItem(resource, root));
    }

    @Override
    public View inflate(XmlPullParser parser, @Nullable ViewGroup root) {
        // A parser-based call leaves resource at RESOURCE_ID_NOT_DEFINE, so inflateInner finds no
        // resource name and innerJustInflateView inflates from the parser.
        Logger.i(TAG, "[Warning] Direct call inflate use parser 1");
        return inflateInner(new InflaterItem(parser, root));
    }

    @Override
    public View inflate(@LayoutRes int resource, @Nullable ViewGroup root,
                        boolean attachToRoot) {
        return inflateInner(new InflaterItem(resource, root, attachToRoot));
    }

    @Override
    public View inflate(XmlPullParser parser, @Nullable ViewGroup root, boolean attachToRoot) {
        Logger.i(TAG, "[Warning] Direct call inflate use parser 2");
        return inflateInner(new InflaterItem(parser, root, attachToRoot));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        // The first prefix whose class loads wins, and a ClassNotFoundException only moves on to
        // the next prefix. Example: the tag ProgressBar becomes android.widget.ProgressBar on the
        // first try.
        for (String prefix : sClassPrefixList) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // In this case we want to let the base class take a crack
                // at it.
            }
        }
        // The base class tries the android.view. prefix, so tags such as View still resolve. A
        // ClassNotFoundException from it reaches the caller.
        return super.onCreateView(name, attrs);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected View onCreateView(View parent, String name, AttributeSet attrs)
            throws ClassNotFoundException {
        // The base implementation forwards to the two-argument onCreateView above, so the prefix
        // search applies here too.
        return super.onCreateView(parent, name, attrs);
    }

    private View inflateInner(InflaterItem item) {
        String name = null;

        try {
            // For a parser-only item the id is -1, so getResourceName throws and name stays null.
            // The name only feeds logging and the ignore-list check.
            name = mResources.getResourceName(item.resource);
            Logger.i(TAG, "ResourceName(" + item.resource + "/" + name + ")");
            HeatMapHelper.logToReport(4, "[ResourceName] " + name);
        } catch (Resources.NotFoundException e) {
            Logger.w(TAG, "ResourceNotFound(" + item.resource + ")");
        }

        XmlPullParser parser = item.parser;
        // Resource-based items get a parser from the resources here. innerJustInflateView still
        // prefers the resource id, but the hooked content-root path passes this parser to
        // HookHelper.hookViewAddToRoot.
        if (parser == null) {
            parser = mResources.getLayout(item.resource);
        }

        // 判断是否需要Wrapper
        if (!HeatMapHelper.checkConditionEx()) {
            Logger.v(TAG, "[Attention] View " + name + " ignore to wrapper by checkConditionEx");
            return inflateDirect(item.resource, parser, item.root, item.attachToRoot);
        }

        // The global condition is checked before the ignore list. Either one sends the call
        // straight to inflateDirect, with no hooking at all.
        if (IgnoreWrapperList.isIgnoreLayoutResName(name)) {
            Logger.v(TAG, "[Warning] View " + name + " ignore to wrapper by IgnoreList");
            return inflateDirect(item.resource, parser, item.root, item.attachToRoot);
        }

        return innerInflateViewWrap(item.resource, parser, item.root, item.attachToRoot);
    }

    private View inflateDirect(int resource, XmlPullParser parser, ViewGroup root,
                               boolean attachToRoot) {
        // Adds nothing to innerJustInflateView, so views on the no-hook paths still get their list
        // scroll listeners.
        return innerJustInflateView(resource, parser, root, attachToRoot);
    }

    /**
     * get merge activity
     * @param context not null
     * @return IMergeNormalActivity or null
     */
    private IMergeNormalActivity getMergeActivity(@NonNull Context context) {
        IMergeNormalActivity activity = null;
        if (context instanceof IMergeNormalActivity) {
            activity = (IMergeNormalActivity)context;
        }

        // The WrapperContext check runs after the direct check, so an IMergeNormalActivity found
        // as the original base context replaces the context itself. A null result means no
        // per-activity preference applies.
        if (context instanceof WrapperContext) {
            WrapperContext wrapperContext = (WrapperContext)context;
            if (wrapperContext.getOriginBaseContext() instanceof IMergeNormalActivity) {
                activity = (IMergeNormalActivity)wrapperContext.getOriginBaseContext();
            }
        }

        return activity;
    }

    /**
     * is context do not need wrapper
     * @return boolean
     */
    private boolean isDoNotWrapper() {
        return isDoNotWrapper(mContext);
    }

    /**
     * is context do not need wrapper
     * @param context not null
     * @return boolean
     */
    private boolean isDoNotWrapper(@NonNull Context context) {
        // True only when the context resolves to an IMergeNormalActivity that asks not to be
        // wrapped. Any other context gives false.
        IMergeNormalActivity activity = getMergeActivity(context);
        if (activity != null) {
            // 判断context是否存在关闭wrapper的要求
            if (activity.isDoNotWrapper()) {
                return true;
            }
        }

        return false;
    }

    /**
     * is context do not need wrapper all
     * @return boolean
     */
    private boolean isDoNotWrapperAll() {
        return isDoNotWrapperAll(mContext);
    }

    /**
     * is context do not need wrapper all
     * @param context not null
     * @return boolean
     */
    private boolean isDoNotWrapperAll(@NonNull Context context) {
        IMergeNormalActivity activity = getMergeActivity(context);
        if (activity != null) {
            if (activity.isDoNotWrapperAll()) {
                return true;
            }
        }

        return false;
    }

    private View innerInflateViewWrap(int resource, XmlPullParser parser, ViewGroup root,
                                      boolean attachToRoot) {
        Logger.d(TAG, "inflate(" + parser + "," + root + "," + attachToRoot + ")");
        Logger.d(TAG, "Origin -> " + mInflater + ", This -> " + this);

        // The "all" flag skips hooking unconditionally. isDoNotWrapper below only skips it when
        // HookHelper.judgeIfDoNotNeedWrapper also returns true.
        if (isDoNotWrapperAll()) {
            Logger.w(TAG, "[Warning] Context "+ getMergeActivity(mContext)
                    + " signed to don't wrapper by isDoNotWrapperAll");
            return inflateDirect(resource, parser, root, attachToRoot);
        }

        if (isDoNotWrapper()) {
            if (HookHelper.judgeIfDoNotNeedWrapper()) {
                Logger.d(TAG, "[Warning] Context " + getMergeActivity(mContext)
                        + " signed to don't wrapper by isDoNotWrapper");
                return inflateDirect(resource, parser, root, attachToRoot);
            }
        }

        if (root != null) {
            // getResourceName on an id with no resource entry throws, so only ids with a resource
            // name are logged.
            if (root.getId() != RESOURCE_ID_NOT_DEFINE) {
                try {
                    Logger.i(TAG, "Root not null(" + root.getId() + ","
                            + mResources.getResourceName(root.getId()) + ")");
                } catch (Resources.NotFoundException e) {
                    Logger.w(TAG, "ResourceNotFound(" + root.getId() + ")");
                }
            }

            // Only a root with the id android.R.id.content is hooked here, and only while one of
            // the two HookHelper flags is on. Any other non-null root falls through to plain
            // inflation at the end.
            if (root.getId() == android.R.id.content && (HookHelper.HOOK_VIEW_ADD_TO_ROOT ||
                    HookHelper.HOOK_ANT_INFLATER_VIEW)) {
                boolean shouldWrapper = !HookHelper.judgeIfDoNotNeedWrapper();
                View view = innerJustInflateView(resource, parser, root, attachToRoot);
                // When attachToRoot is true with a non-null root, LayoutInflater returns the root
                // rather than the new view, so the parser goes along to hookViewAddToRoot.
                // Otherwise the inflated view itself is hooked.
                if (attachToRoot) {
                    return HookHelper.hookViewAddToRoot(parser, new HookHelper.HookViewItem(view, root, shouldWrapper));
                }

                return HookHelper.hookView(new HookHelper.HookViewItem(view, root, shouldWrapper));
            }
        } else {
            // 没有root时先单独inflate再Hook
            if (HookHelper.HOOK_ANT_INFLATER_VIEW) {
                // Inflated detached, with no root, then hooked as a standalone view whose
                // HookViewItem carries no parent.
                View view = innerJustInflateView(resource, parser, null, false);
                boolean shouldWrapper = !HookHelper.judgeIfDoNotNeedWrapper();
                return HookHelper.hookView(new HookHelper.HookViewItem(view, shouldWrapper));
            }
        }

        // Reached for roots other than the content root, or when the matching hook flag is off.
        return innerJustInflateView(resource, parser, root, attachToRoot);
    }

    private View innerJustInflateView(int resource, XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        View view;
        try {
            // A real resource id is preferred. Only items whose resource is RESOURCE_ID_NOT_DEFINE
            // inflate from the parser.
            if (resource != RESOURCE_ID_NOT_DEFINE) {
                view = mInflater.inflate(resource, root, attachToRoot);
            } else {
                view = mInflater.inflate(parser, root, attachToRoot);
            }
        } catch (Exception e) {
            // NOTE ClassNotFoundException只记录verbose日志
            if (e.getCause() instanceof ClassNotFoundException) {
                Logger.v(TAG, "Error inflateDirect -> " + e.getMessage());
            } else {
                Logger.w(TAG, "Error inflateDirect -> " + e.getMessage());
                Logger.wEx(TAG, e);
            }
            // 出了问题就用原生的，尝试修复一次
            try {
                // The retry inflates through this class's base LayoutInflater from the layout
                // resource. If that also throws, the caller gets null; a parser-only item with id
                // -1, for instance, makes getLayout throw here.
                view = super.inflate(mResources.getLayout(resource), root, attachToRoot);
            } catch (Exception e1) {
                Logger.w(TAG, "Error super.inflate 2 -> " + e1.getMessage());
                Logger.wEx(TAG, e1);
                return null;
            }
        }

        // Runs on both the direct result and the retried result, before the caller does any
        // HookHelper hooking.
        beforeViewReturn(view);
        return view;
    }

    /**
     * Return view before direct inflate has return
     * @param view
     */
    private static void beforeViewReturn(@Nullable final View view) {
        if (view == null) {
            return;
        }

        // The walk goes depth-first but stops at an AbsListView, whose children are not visited.
        // Each call adds one more listener to every AbsListView it finds.
        if (view instanceof AbsListView) {
            Logger.v(TAG_SCROLL, ViewUtils.dumpViewInfo(view));
            // 支持AbsListView的滚动
            final AbsListView listView = (AbsListView) view;
            // Each scroll change makes the manager recompute this list's total offset. The
            // listener captures listView, so it acts on that list only.
            listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    WrapperLayoutManager.getInstance().onListViewScroll(listView);
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            int childCount = viewGroup.getChildCount();
            // The child count is read once, before recursing into each child.
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                beforeViewReturn(child);
            }
        }
    }

    /**
     * Holds one inflate call's arguments. resource defaults to RESOURCE_ID_NOT_DEFINE, so an item
     * built from a parser alone counts as having no resource id. The setters return the item so
     * calls can be chained.
     */
    public static class InflaterItem {
        public int resource = RESOURCE_ID_NOT_DEFINE;
        public ViewGroup root;
        public boolean attachToRoot;
        public XmlPullParser parser;

        public InflaterItem() {
        }

        public InflaterItem(int resource, ViewGroup root) {
            this.resource = resource;
            this.root = root;
            // With no explicit flag, a non-null root means attach, as in LayoutInflater's
            // two-argument inflate.
            this.attachToRoot = root != null;
        }

        public InflaterItem(int resource, ViewGroup root, boolean attachToRoot) {
            this.resource = resource;
            this.root = root;
            this.attachToRoot = attachToRoot;
        }

        public InflaterItem(XmlPullParser parser, ViewGroup root) {
            this.parser = parser;
            this.root = root;
            this.attachToRoot = root != null;
        }

        public InflaterItem(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
            this.root = root;
            this.parser = parser;
            this.attachToRoot = attachToRoot;
        }

        public int getResource() {
            return resource;
        }

        public InflaterItem setResource(int resource) {
            this.resource = resource;
            return this;
        }

        public ViewGroup getRoot() {
            return root;
        }

        public InflaterItem setRoot(ViewGroup root) {
            this.root = root;
            return this;
        }

        public XmlPullParser getParser() {
            return parser;
        }

        public InflaterItem setParser(XmlPullParser parser) {
            this.parser = parser;
            return this;
        }

        public boolean isAttachToRoot() {
            return attachToRoot;
        }

        public InflaterItem setAttachToRoot(boolean attachToRoot) {
            this.attachToRoot = attachToRoot;
            return this;
        }

    }


    /**
     * Reuses the given inflater only when it is already a wrapper bound to the very same Context
     * instance, compared by reference. Otherwise a new wrapper is built around it, even when it is
     * a wrapper for another context.
     */
    public static LayoutInflater getInstance(final LayoutInflater inflater, final Context context) {
        // 同一个Context时返回原来的inflater
        if (inflater instanceof  WrapperLayoutInflater2) {
            WrapperLayoutInflater2 wrapper = (WrapperLayoutInflater2) inflater;
            if (wrapper.mContext == context) {
                Logger.v(TAG, "Context is same, use origin inflater");
                return wrapper;
            }
        }

        return new WrapperLayoutInflater2(inflater, context);
    }

}
