/*
 * A pull-to-refresh header for the refresh layout that shows a title and a loading indicator, both
 * chosen from JarvisWebviewConfig at construction. initData reads the config, and initView picks
 * one of four indicators: a custom view built from the configured animation view's class, a static
 * icon with a view animation, a frame-by-frame AnimationDrawable, or the default
 * ProgressLoadingView. The layout calls onStateChanged, which sets the title for each state. It
 * starts the indicator only while refreshing and stops it in the other handled states.
 */
package com.lanvitor.android.jarvis.webview.core.widget.refreshview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.jarvis.webview.R;
import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewConfig;
import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshHeader;
import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshKernel;
import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshLayout;
import com.lanvitor.android.sdk.smartrefresh.layout.constant.RefreshState;
import com.lanvitor.android.sdk.smartrefresh.layout.constant.SpinnerStyle;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CustomRefreshHeader extends FrameLayout implements RefreshHeader {

    private ImageView mIvRefresh;
    private TextView mTvTitle;
    private ProgressLoadingView mProcessLoading;

    /**
     * Image for icon mode, 0 when not configured.
     */
    private int mRefreshIconResId;

    /**
     * Drawable used in frame mode only when it loads as an AnimationDrawable, 0 when not
     * configured.
     */
    private int mRefreshAnimationResId;

    private Animation mIvRefreshIconAnimation;
    /**
     * Icon mode is chosen in initView only when both this and mRefreshIconResId are non-zero.
     */
    private int mRefreshIconAnimationResId;
    /**
     * In custom mode, startAnimation and stopAnimation only forward to this callback, and do
     * nothing when it is null.
     */
    private JarvisWebviewConfig.AnimationCallback mAnimationCallback;

    private LinearLayout mAnimContainer;
    /**
     * Non-null only in custom mode. initView and both animation methods test it before anything
     * else.
     */
    private View mConfigView;

    private String mStrPullToRefresh;
    private String mStrReleaseToRefresh;
    private String mStrRefreshing;


    public CustomRefreshHeader(Context context) {
        this(context, null);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The layout must be inflated before initView, whose findViewById calls look up its
        // children.
        View.inflate(context, R.layout.jarvis_webview_refresh_head, this);
        initData(context);
        initView();
    }

    /**
     * Builds the configured animation view through its one-argument Context constructor; if no
     * view is configured it stays null.
     */
    private void initData(Context context) {
        JarvisWebviewConfig config = JarvisWebviewConfig.getDefault();
        Class<?> viewConstace = null;
        Constructor<?> constructor = null;
        try {
            if (config.getAnimationView() != null) {
                // Only the configured view's class is used; this header builds its own new
                // instance with its own context.
                viewConstace = config.getAnimationView().getClass();
            }
            if (viewConstace!=null) {
                // getConstructor finds public constructors only. Without a public (Context) one,
                // the exception is printed and mConfigView stays null, so another mode is chosen.
                constructor = viewConstace.getConstructor(Context.class);
            }
            if (constructor!=null) {
                mConfigView = (View) constructor.newInstance(context);
            } else {
                mConfigView = null;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        mRefreshIconResId = config.getRefreshLoadingIcon();
        mRefreshAnimationResId = config.getRefreshAnimationListId();
        // Each title uses the configured text when non-empty, otherwise a string resource. For
        // example, an empty pull text falls back to jarvis_webview_refresh_pull_down.
        if (TextUtils.isEmpty(mStrPullToRefresh = config.getPullRefreshText()))
            mStrPullToRefresh = getResources().getText(R.string.jarvis_webview_refresh_pull_down).toString();

        if (TextUtils.isEmpty(mStrRefreshing = config.getRefreshingText()))
            mStrRefreshing = getResources().getText(R.string.jarvis_webview_refresh_refresh).toString();

        if (TextUtils.isEmpty(mStrReleaseToRefresh = config.getLoosenRefreshText()))
            mStrReleaseToRefresh = getResources().getText(R.string.jarvis_webview_refresh_loosen).toString();

        mAnimationCallback = config.getAnimationCallback();

        mRefreshIconAnimationResId = config.getRefreshIconAnimationSetId();
        mIvRefreshIconAnimation = null;
        try {
            // If the id cannot be loaded, as with 0, the exception is printed and the animation
            // stays null.
            mIvRefreshIconAnimation = AnimationUtils.loadAnimation(getContext(), mRefreshIconAnimationResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mProcessLoading = findViewById(R.id.process_load_jarvis_refresh_head);
        mIvRefresh = findViewById(R.id.iv_jarvis_refresh_head_icon);
        mTvTitle = findViewById(R.id.tv_jarvis_refresh_head_title);

        // Priority here: custom view, then icon with icon animation, then animation list, then the
        // progress view.
        if (mConfigView!=null) {
            mProcessLoading.setVisibility(GONE);
            mIvRefresh.setVisibility(View.GONE);
            mAnimContainer = findViewById(R.id.ll_jarvis_refresh_head_animation);
            addCustomAnimView();
        } else if (mRefreshIconResId != 0 && mRefreshIconAnimationResId != 0) {
            mProcessLoading.setVisibility(GONE);
            mIvRefresh.setVisibility(View.VISIBLE);
            mIvRefresh.setImageResource(mRefreshIconResId);
        } else if (mRefreshAnimationResId != 0) {
            Drawable drawable = null;
            try {
                drawable = getContext().getResources().getDrawable(mRefreshAnimationResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the drawable failed to load or is not an AnimationDrawable, nothing changes and
            // the visibilities stay as inflated.
            if (drawable instanceof AnimationDrawable) {
                mIvRefresh.setImageDrawable(drawable);
                mProcessLoading.setVisibility(GONE);
                mIvRefresh.setVisibility(View.VISIBLE);
            }
        } else {
            mProcessLoading.setVisibility(View.VISIBLE);
            mIvRefresh.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout,
                               RefreshState oldState,
                               RefreshState newState) {
        // None, PullDownToRefresh and ReleaseToRefresh all stop the indicator, so it only runs in
        // Refreshing. Other states change neither title nor animation.
        switch (newState) {
            case None:
                mTvTitle.setText(mStrPullToRefresh);
                stopAnimation();
                break;
            case PullDownToRefresh:
                mTvTitle.setText(mStrPullToRefresh);
                stopAnimation();
                break;
            case ReleaseToRefresh:
                mTvTitle.setText(mStrReleaseToRefresh);
                stopAnimation();
                break;
            case Refreshing:
                mTvTitle.setText(mStrRefreshing);
                startAnimation();
                break;
            default:
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout,
                                int height,
                                int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        return 0;
    }

    @Override
    public void onInitialized(RefreshKernel kernel,
                              int height,
                              int maxDragHeight) {
        // Asks the kernel to paint the header's background with the color_F2F3F5 resource.
        kernel.requestDrawBackgroundFor(this, getResources().getColor(R.color.color_F2F3F5));
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        // Checks run in this order: mConfigView, then mRefreshAnimationResId, then
        // mRefreshIconResId, then the progress view. stopAnimation uses the same order.
        if (mConfigView!=null) {
            if (mAnimationCallback!=null) {
                mAnimationCallback.startAnimation();
            }
        } else if (mRefreshAnimationResId != 0) {
            AnimationDrawable drawable = (AnimationDrawable) mIvRefresh.getDrawable();
            if (drawable != null) {
                drawable.start();
            }
        } else if (mRefreshIconResId != 0) {
            // Runs the animation loaded in initData on the icon view.
            mIvRefresh.startAnimation(mIvRefreshIconAnimation);
        } else {
            mProcessLoading.startAnimator();
        }
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        if (mConfigView!=null) {
            if (mAnimationCallback!=null) {
                mAnimationCallback.stopAnimation();
            }
        } else if (mRefreshAnimationResId != 0) {
            AnimationDrawable drawable = (AnimationDrawable) mIvRefresh.getDrawable();
            if (drawable != null) {
                // Rewinds to the first frame before stopping, so the idle header shows frame 0 and
                // the next refresh starts from it.
                drawable.selectDrawable(0);
                drawable.stop();
            }
        } else if (mRefreshIconResId != 0) {
            mIvRefresh.clearAnimation();
        } else {
            mProcessLoading.stopAnimator();
        }
    }


    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    /**
     * Does nothing unless custom mode is active and initView found the container.
     */
    public void removeCustomAnimView(){
        if (mAnimContainer!=null&&mConfigView!=null) {
            mAnimContainer.removeView(mConfigView);
        }
    }

    /**
     * Call removeCustomAnimView before adding again, since Android rejects adding a view that
     * already has a parent.
     */
    public void addCustomAnimView(){
        if (mAnimContainer!=null&&mConfigView!=null) {
            mAnimContainer.addView(mConfigView);
        }
    }

}
