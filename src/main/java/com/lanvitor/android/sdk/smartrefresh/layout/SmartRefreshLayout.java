package com.lanvitor.android.sdk.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshHeader;
import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshKernel;
import com.lanvitor.android.sdk.smartrefresh.layout.api.RefreshLayout;
import com.lanvitor.android.sdk.smartrefresh.layout.constant.RefreshState;
import com.lanvitor.android.sdk.smartrefresh.layout.listener.OnLoadMoreListener;
import com.lanvitor.android.sdk.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh and load-more layout. Its children are an optional {@link RefreshHeader} view and one content
 * view; pulling the content down past the header's height and releasing it calls the refresh listener, pulling it
 * up past the footer's height calls the load-more listener. finishRefresh / finishLoadMore move it back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /**
     * The content follows half the finger's travel: a 120 px drag moves it 60 px.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * The farthest pull is 2.5 times the header or footer height: a 120 px header allows 300 px.
     */
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int DEFAULT_HEIGHT_DP = 60;
    private static final int ANIMATION_DURATION = 250;

    private RefreshHeader mRefreshHeader;
    private final TextView mFooterView;
    private View mRefreshContent;
    private final RefreshKernel mKernel = new RefreshKernelImpl();
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private RefreshState mState = RefreshState.None;
    private int mSpinner;
    private int mHeaderHeight;
    private final int mDefaultHeight;
    private final int mTouchSlop;
    private float mTouchY;
    private boolean mIsBeingDragged;
    private boolean mDragDown;
    private ValueAnimator mAnimator;
    private final Paint mHeaderBackgroundPaint = new Paint();
    private int mHeaderBackgroundColor;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp at density 2 gives 120 px. This is the footer's fixed height, and the header's
        // height until a header is measured.
        mDefaultHeight = (int) (DEFAULT_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        // The footer is a child from the start, so onMeasure must skip it when looking for the
        // content view.
        addView(mFooterView);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Setting a listener turns load-more on unless setEnableLoadMore was called. */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        // Once setEnableLoadMore has been called, that choice wins over whether a listener is set.
        if (!mManualLoadMore) {
            mEnableLoadMore = listener != null;
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    /** Shows the header and starts refreshing as if pulled; false when refresh is off or the layout is busy. */
    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != RefreshState.None) {
            return false;
        }
        startRefreshing();
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            // RefreshFinish is held for as many milliseconds as the header asks before the content
            // slides back.
            int delay = mRefreshHeader != null ? mRefreshHeader.onFinish(this, true) : 0;
            setState(RefreshState.RefreshFinish);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                    animateSpinner(0);
                }
            }, delay);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            // LoadFinish lasts only until the posted message runs, so the finished text shows only
            // briefly.
            post(new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                    animateSpinner(0);
                }
            });
        }
        return this;
    }

    private void startRefreshing() {
        int height = headerHeight();
        if (mRefreshHeader != null) {
            // The header hears onReleased before the state turns to Refreshing. The listener runs
            // last, so it sees Refreshing and may call finishRefresh at once.
            mRefreshHeader.onReleased(this, height, maxDrag(height));
        }
        setState(RefreshState.Refreshing);
        animateSpinner(height);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, height, maxDrag(height));
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoading() {
        setState(RefreshState.Loading);
        animateSpinner(-mFooterView.getMeasuredHeight());
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState state) {
        if (mState == state) {
            return;
        }
        RefreshState oldState = mState;
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, oldState, state);
        }
        switch (state) {
            case PullUpToLoad:
                mFooterView.setText("上拉加载更多");
                break;
            case ReleaseToLoad:
                mFooterView.setText("释放立即加载");
                break;
            case Loading:
                mFooterView.setText("正在加载...");
                break;
            case LoadFinish:
                mFooterView.setText("加载完成");
                break;
            default:
        }
    }

    private int headerHeight() {
        return mHeaderHeight > 0 ? mHeaderHeight : mDefaultHeight;
    }

    private static int maxDrag(int height) {
        return (int) (height * MAX_DRAG_RATE);
    }

    private void moveSpinner(int spinner, boolean isDragging) {
        mSpinner = spinner;
        // Every child moves by the same offset. The header sits above the content and the footer
        // below it, so a positive offset reveals the header and a negative one the footer.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
        // The header hears only downward offsets, never load-more pulls. Offset 90 with height 120
        // gives percent 0.75.
        if (mRefreshHeader != null && spinner >= 0) {
            int height = headerHeight();
            mRefreshHeader.onMoving(isDragging, spinner / (float) height, spinner, height, maxDrag(height));
        }
        if (isDragging) {
            if (spinner > 0) {
                setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            } else if (spinner < 0) {
                setState(-spinner >= mFooterView.getMeasuredHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            } else {
                setState(RefreshState.None);
            }
        }
        invalidate();
    }

    private void animateSpinner(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mSpinner == target) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Animated moves pass isDragging false, so they never overwrite Refreshing,
                // Loading or a finish state.
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.start();
    }

    /** A drag starts only while idle, in an enabled direction, with the content at that edge. */
    private boolean canStartDrag(float dy) {
        // Movement within the touch slop is not a drag, so taps and small jitters reach the
        // content.
        if (mState != RefreshState.None || Math.abs(dy) <= mTouchSlop || mRefreshContent == null) {
            return false;
        }
        // Pulling down needs content that cannot scroll further up; pulling up needs content that
        // cannot scroll further down.
        return dy > 0 ? mEnableRefresh && !canScroll(mRefreshContent, -1)
                : mEnableLoadMore && !canScroll(mRefreshContent, 1);
    }

    /**
     * Visible children are searched too, so a scrolling list inside a plain container still blocks
     * the pull.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfCan(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
        }
        // Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture comes
        // to onTouchEvent.
        return mIsBeingDragged;
    }

    private void startDragIfCan(float y) {
        float dy = y - mTouchY;
        if (!mIsBeingDragged && canStartDrag(dy)) {
            mIsBeingDragged = true;
            mDragDown = dy > 0;
            // The start point moves to where the drag began, so the offset starts at zero instead
            // of jumping by the slop.
            mTouchY = y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                // Taking the down event gives the layout the gesture when no child takes it. Later
                // events then skip onInterceptTouchEvent, so drags must also start here.
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfCan(ev.getY());
                if (mIsBeingDragged) {
                    int spinner = (int) ((ev.getY() - mTouchY) * DRAG_RATE);
                    if (mDragDown) {
                        // The direction is fixed for the whole drag. Moving back past the start
                        // clamps to 0 rather than turning a refresh pull into a load-more pull.
                        moveSpinner(Math.max(0, Math.min(spinner, maxDrag(headerHeight()))), true);
                    } else {
                        moveSpinner(Math.min(0, Math.max(spinner, -maxDrag(mFooterView.getMeasuredHeight()))), true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == RefreshState.ReleaseToRefresh) {
                        startRefreshing();
                    } else if (mState == RefreshState.ReleaseToLoad) {
                        startLoading();
                    } else {
                        setState(RefreshState.None);
                        animateSpinner(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is the first child that is neither a header nor the footer; a later
        // RefreshHeader child replaces an earlier one.
        mRefreshContent = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (child != mFooterView && mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int contentHeight = 0;
        if (mRefreshContent != null) {
            measureChild(mRefreshContent, widthMeasureSpec, heightMeasureSpec);
            contentHeight = mRefreshContent.getMeasuredHeight();
        }
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        mFooterView.measure(innerWidth, MeasureSpec.makeMeasureSpec(mDefaultHeight, MeasureSpec.EXACTLY));
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            // An explicit layout height is used as is. Otherwise the header may take up to the
            // layout's height, and a zero result falls back to the default.
            int lpHeight = header.getLayoutParams() != null ? header.getLayoutParams().height : 0;
            header.measure(innerWidth, lpHeight > 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            if (header.getMeasuredHeight() == 0) {
                header.measure(innerWidth, MeasureSpec.makeMeasureSpec(mDefaultHeight, MeasureSpec.EXACTLY));
            }
            // onInitialized runs only when the height changes; a refresh in progress is re-pinned
            // at the new height.
            if (header.getMeasuredHeight() != mHeaderHeight) {
                mHeaderHeight = header.getMeasuredHeight();
                mRefreshHeader.onInitialized(mKernel, mHeaderHeight, maxDrag(mHeaderHeight));
                if (mState == RefreshState.Refreshing) {
                    moveSpinner(mHeaderHeight, false);
                }
            }
        }
        // Only the content sets the height; the header and footer lie outside the bounds until the
        // offset moves them in.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentBottom = top;
        if (mRefreshContent != null) {
            contentBottom = top + mRefreshContent.getMeasuredHeight();
            mRefreshContent.layout(left, top, left + mRefreshContent.getMeasuredWidth(), contentBottom);
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        mFooterView.layout(left, contentBottom, left + mFooterView.getMeasuredWidth(),
                contentBottom + mFooterView.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // This fills the gap opened above the content with the header's colour, drawn under the
        // children. A colour of 0 draws nothing, so it is skipped.
        if (mSpinner > 0 && mHeaderBackgroundColor != 0) {
            canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + mSpinner, mHeaderBackgroundPaint);
        }
        super.dispatchDraw(canvas);
    }

    private class RefreshKernelImpl implements RefreshKernel {
        @Override
        public RefreshKernel requestDrawBackgroundFor(RefreshHeader header, int backgroundColor) {
            if (header == mRefreshHeader) {
                mHeaderBackgroundColor = backgroundColor;
                mHeaderBackgroundPaint.setColor(backgroundColor);
                invalidate();
            }
            return this;
        }
    }
}
