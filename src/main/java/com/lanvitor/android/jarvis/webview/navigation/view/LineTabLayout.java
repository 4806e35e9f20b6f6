/*
 * A horizontal bar of at most three equal-width TextView tabs, with an underline indicator drawn
 * in onDraw. init builds the tabs from the options. A tap informs the listener, marks the new tab
 * selected, and runs a ValueAnimator from the old tab's left edge to the new one; each animated
 * value is stored in mCurrentScroll and triggers a redraw. onDraw measures that scroll against the
 * old tab's position to place the line. It either slides the line or, in caterpillar mode,
 * stretches it toward the target and then shrinks it into place. Each tab's text size and colour
 * follow its selected state.
 */
package com.lanvitor.android.jarvis.webview.navigation.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.jarvis.webview.navigation.parser.model.NavigationConfig;
import com.lanvitor.android.jarvis.webview.navigation.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class LineTabLayout extends LinearLayout implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * init keeps only this many options and drops the rest.
     */
    private final static int MAX_TAB_COUNT = 3;
    /**
     * Each tab's view id is BASE_ID plus its index, and onClick subtracts BASE_ID to recover the
     * index.
     */
    private final static int BASE_ID = 0xFFFF00;
    private final static int FOOTER_COLOR = 0xFFFFC445;

    private final static int ITEM_TEXT_COLOR_SELECT = 0xFFFFC445;
    private final static int ITEM_TEXT_COLOR_NORMAL = 0xFF999999;
    private final static int DURATION_TIME = 300;

    // Tab数量
    private int mItemCount = 0;

    // 控件相对屏幕偏移
    private int mCurrentScroll = 0;
    // 两个tab间，滚动的总偏移
    private int mTotalScroll = 0;

    // 选择的tab
    private int mSelectedTab = 0;

    // 原选择的tab
    private int mOldSelectedTab = 0;


    /**
     * Filled by init. mItemCount mirrors its size and divides the width in onDraw and onLayout.
     */
    private List<NavigationConfig.CenterMode.Option> mTitles;
    private int mFootLineColor = FOOTER_COLOR;

    // 初始选择字体
    private float mTextSizeNormal = ScreenUtil.dp2px(0);

    // 选择时字体
    private float mTextSizeSelected = ScreenUtil.dp2px(mTextSizeNormal);

    // 指示器的厚度
    private float mFooterLineHeight = ScreenUtil.dp2px(3);
    private int mTextColorSelected = ITEM_TEXT_COLOR_SELECT;
    private int mTextColorNormal = ITEM_TEXT_COLOR_NORMAL;

    private Paint mPaintFooterLine; // 画笔
    private boolean isCaterpillar = true;
    private boolean isRoundRectangleLine = true;
    private float mItemLineWidth = ScreenUtil.dp2px(24);
    /**
     * Allocated once in initDraw and updated in place on every draw.
     */
    private RectF drawLineRect;
    /**
     * 点击后跳过下一次绘制
     */
    private boolean isNewClick;
    /**
     * Created in init. Tabs only exist after init, so onClick always finds the animator.
     */
    private ValueAnimator valueAnimatorLeft;
    private OnIndiacatorClickListener mOnIndicatorClickListener;

    private int linePaddingBottom = 0;
    private static final int TEXT_CENTER = 0;
    private static final int LINE_CENTER = 1;
    /**
     * Read only when add creates a tab. LINE_CENTER pads each tab's bottom by linePaddingBottom,
     * so set both values before init; setLinePaddingBottom does not re-pad tabs that already
     * exist.
     */
    private int textCenterFlag = 0;

    public void setLinePaddingBottom(int linePaddingBottom) {
        this.linePaddingBottom = linePaddingBottom;
        invalidate();
    }

    public void setTextCenterFlag(int flag) {
        this.textCenterFlag = flag;
        invalidate();
    }


    public LineTabLayout(Context context) {
        this(context, null);
    }

    public void setFooterLineHeight(int footerLineHeight) {
        mFooterLineHeight = ScreenUtil.dp2px(footerLineHeight);
        invalidate();
    }

    public void setItemLineWidth(int mItemLineWidth) {
        this.mItemLineWidth = ScreenUtil.dp2px(mItemLineWidth);
        invalidate();
    }

    public void setCaterpillar(boolean caterpillar) {
        isCaterpillar = caterpillar;
        invalidate();
    }

    public void setRoundRectangleLine(boolean roundRectangleLine) {
        // There is no invalidate here, so the change shows at the next redraw.
        isRoundRectangleLine = roundRectangleLine;
    }

    private void initDraw() {
        mPaintFooterLine = new Paint();
        mPaintFooterLine.setAntiAlias(true);
        mPaintFooterLine.setStyle(Paint.Style.FILL);
        drawLineRect = new RectF(0, 0, 0, 0);
    }


    public void setFootLineColor(int footerColor) {
        mFootLineColor = footerColor;
        invalidate();
    }

    public void setTextSizeNormal(float textSizeNormal) {
        // Takes dp and stores px. Before this is called, the normal size holds dp2px(0) = 0.5 px,
        // and the selected size is dp2px of that value.
        mTextSizeNormal = ScreenUtil.dp2px(textSizeNormal);
        updateItemText();
    }

    public void setTextSizeSelected(float textSizeSelected) {
        mTextSizeSelected = ScreenUtil.dp2px(textSizeSelected);
        updateItemText();
    }

    public void setTextColorNormal(int textColorNormal) {
        mTextColorNormal = textColorNormal;
        updateItemText();
    }

    public void setTextColorSelected(int textColorSelected) {
        mTextColorSelected = textColorSelected;
        updateItemText();
    }

    /**
     * Restyles every TextView child from its selected flag, so the size and colour setters also
     * apply to tabs that already exist.
     */
    private void updateItemText() {
        TextView textView;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                textView = (TextView) child;
                if (textView.isSelected()) {
                    textView.setTextColor(mTextColorSelected);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeSelected);
                } else {
                    textView.setTextColor(mTextColorNormal);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
                }
            }
        }
    }


    public LineTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setWillNotDraw(false);
        initDraw();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A tap sets isNewClick, so the first draw after it is skipped and the animator's updates
        // draw the line after that. This also happens when the tapped tab is already selected.
        if (isNewClick) {
            isNewClick = false;
            return;
        }
        // Divides by mItemCount, so nothing is drawn before init or with an empty option list.
        if (mItemCount == 0) {
            return;
        }
        // Integer division: a 301 px bar with 3 tabs gives 100 px tabs.
        int itemWidth = getWidth() / mItemCount;
        // Example with 100 px tabs: moving from tab 0 to tab 2, mCurrentScroll runs from 0 to 200
        // and scrollTabDis follows it. Moving from tab 2 to tab 0, it runs from 200 to 0 and
        // scrollTabDis goes from 0 down to -200.
        float scrollTabDis = Math.abs(mCurrentScroll) - Math.abs(itemWidth * mOldSelectedTab);//Old<->Now动画偏移


        // The clamp is written back to the field, so after one draw with narrow tabs the line
        // stays that narrow even if the tabs widen later.
        mItemLineWidth = mItemLineWidth > (float) itemWidth ? (float) itemWidth : mItemLineWidth;
        float space = ((float) itemWidth - mItemLineWidth) / 2;
        float space_end = itemWidth - space;
        // 偏移了当前项一半的距离，
        boolean overHalfTab = Math.abs(scrollTabDis) > Math.abs(mTotalScroll) / 2;

        mPaintFooterLine.setColor(mFootLineColor);
        float drawLineStart = 0;
        float drawLineEnd = 0;
        if (isCaterpillar) {
            // Caterpillar, moving right with 100 px tabs and a 40 px line (space 30, space_end
            // 70), tab 0 to tab 2, mTotalScroll -200. At 50 the line stretches from 30 to 170. At
            // 150 it spans 130 to 270. At 200 it settles at 230 to 270.
            if (scrollTabDis > 0) {
                if (overHalfTab) {
                    drawLineStart = mSelectedTab * itemWidth + space + (mTotalScroll + scrollTabDis) * 2;
                    drawLineEnd = mSelectedTab * itemWidth + space_end;
                } else {
                    drawLineStart = mOldSelectedTab * itemWidth + space;
                    drawLineEnd = mOldSelectedTab * itemWidth + space_end + scrollTabDis * 2;
                }
            } else if (scrollTabDis < 0) {
                if (overHalfTab) {
                    drawLineStart = mSelectedTab * itemWidth + space;
                    drawLineEnd = mSelectedTab * itemWidth + space_end + (mTotalScroll + scrollTabDis) * 2;
                } else {
                    drawLineStart = mOldSelectedTab * itemWidth + space + scrollTabDis * 2;
                    drawLineEnd = mOldSelectedTab * itemWidth + space_end;
                }
            } else {
                drawLineStart = mSelectedTab * itemWidth + space;
                drawLineEnd = mSelectedTab * itemWidth + space_end;
            }
        } else {
            // Without caterpillar mode, the line keeps its width and slides from the old tab by
            // scrollTabDis.
            if (scrollTabDis != 0) {
                drawLineStart = mOldSelectedTab * itemWidth + space + scrollTabDis;
                drawLineEnd = mOldSelectedTab * itemWidth + space_end + scrollTabDis;
            } else {
                drawLineStart = mSelectedTab * itemWidth + space;
                drawLineEnd = mSelectedTab * itemWidth + space_end;
            }
        }
        // The line sits mFooterLineHeight tall, raised linePaddingBottom above the bottom edge.
        float top = getHeight() - linePaddingBottom - mFooterLineHeight;
        float bottom = getHeight() - linePaddingBottom;

        drawLineRect.left = drawLineStart;
        drawLineRect.right = drawLineEnd;
        drawLineRect.bottom = bottom;
        drawLineRect.top = top;


        // Half the height as radius gives fully rounded ends.
        float radius = isRoundRectangleLine ? mFooterLineHeight / 2 : 0;
        canvas.drawRoundRect(drawLineRect, radius, radius, mPaintFooterLine);


    }

    private void onScrolled(int xOffset) {
        mCurrentScroll = xOffset;
        invalidate();
    }

    public synchronized void onSwitched(int tab) {
        // This is for switching from code. It has no animation and does not call the click
        // listener.
        if (mSelectedTab == tab) {
            // 默认不执行任何操作
            return;
        }
        setCurrentTab(tab);
        // setCurrentTab has just stored the previous tab as old, but resetting old to the new tab
        // makes scrollTabDis 0, so the line jumps straight under the new tab.
        mOldSelectedTab = mSelectedTab;
        mTotalScroll = 0;
        if (mItemCount > 0) {
            onScrolled(getWidth() / mItemCount * mSelectedTab);
        }
    }

    /**
     * 初始化整个头标布局
     */
    public void init(int currentTab, List<NavigationConfig.CenterMode.Option> options) {

        // Rebuilds from scratch: existing tabs are removed and at most MAX_TAB_COUNT options are
        // kept. A currentTab past the end is clamped, for example 5 with two options selects tab
        // 1.
        removeAllViews();

        mTitles = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            mTitles.add(options.get(i));
            if (i + 1 == MAX_TAB_COUNT) {
                break;
            }
        }

        mItemCount = mTitles.size();

        // Each tab has weight 1, so with this sum every tab takes an equal share of the width.
        setWeightSum(mItemCount);

        if (currentTab >= mItemCount) {
            if (mItemCount > 0) {
                mSelectedTab = mItemCount - 1;
            } else {
                mSelectedTab = 0;
            }

        } else {
            mSelectedTab = currentTab;
        }

        mOldSelectedTab = 0;

        for (int index = 0; index < mItemCount; index++) {
            add(options.get(index).getText(), index);
        }


        // A new animator is made on each init; the old one is cancelled first.
        if (valueAnimatorLeft != null) {
            valueAnimatorLeft.cancel();
        }
        valueAnimatorLeft = new ValueAnimator();
        valueAnimatorLeft.setDuration(DURATION_TIME);
        valueAnimatorLeft.addUpdateListener(this);
        valueAnimatorLeft.setInterpolator(new DecelerateInterpolator());
        invalidate();

        requestLayout();
    }

    /**
     * 插入单项
     */
    protected void add(final String item, int index) {
        final TextView view = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(params);
        // The padding moves the text's centre up by linePaddingBottom.
        if (textCenterFlag == LINE_CENTER) {
            view.setPadding(0, 0, 0, linePaddingBottom);
        }
        view.setText(item);
        // The initial tab is coloured as selected but never gets setSelected(true), so its
        // selected flag stays false.
        setTabTextSize(view, index == mSelectedTab);
        view.setId(BASE_ID + index);
        view.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View view) {

        // The index is recovered from the view id assigned in add.
        int index = view.getId() - BASE_ID;
        isNewClick = true;//点击后跳过下一次绘制
        View oldView = findViewById(BASE_ID + mSelectedTab);

        // 如果是当前项被点击，不与理会
        if (mSelectedTab == index) {
            return;
        }

        // The listener is called before the selection changes and before the animation starts.
        if (mOnIndicatorClickListener != null) {
            mOnIndicatorClickListener.onClick(index);
        }

        // The animator runs between the two tabs' left edges. mTotalScroll is old minus new, for
        // example tab 0 to tab 2 with 100 px tabs gives -200. onDraw compares how far
        // mCurrentScroll has moved past the old tab against this value.
        valueAnimatorLeft.setIntValues(oldView.getLeft(), view.getLeft());
        mTotalScroll = oldView.getLeft() - view.getLeft();
        // setCurrentTab sets mOldSelectedTab to the tab being left, so onDraw measures the
        // animation from that tab.
        setCurrentTab(index);
        valueAnimatorLeft.start();


    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animated left-edge value becomes mCurrentScroll and triggers a redraw.
        onScrolled((Integer) valueAnimatorLeft.getAnimatedValue());
    }


    /**
     * 获得标题数量
     *
     * @return 标题数量
     */
    public int getTitleCount() {
        return null != mTitles ? mTitles.size() : 0;
    }


    /**
     * 设置当前选中项
     *
     * @param position 选中项位置
     */
    public synchronized void setCurrentTab(int position) {

        // 边界检测
        if (position < 0 || position >= getTitleCount()) {
            return;
        }
        // Child index equals tab index because init adds the tabs in order. Clearing the old tab
        // first leaves exactly one tab styled as selected.
        View old = getChildAt(mSelectedTab);
        if (old != null) {
            old.setSelected(false);
            setTabTextSize(old, false);
        }

        mOldSelectedTab = mSelectedTab;
        mSelectedTab = position;
        View current = getChildAt(mSelectedTab);
        if (current != null) {
            setTabTextSize(current, true);
            current.setSelected(true);
        }
    }

    private void setTabTextSize(View view, boolean isSelected) {
        // Unlike updateItemText, the selected state comes from the argument and not from the
        // view's own flag.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelected ? mTextSizeSelected : mTextSizeNormal);
            textView.setTextColor(isSelected ? mTextColorSelected : mTextColorNormal);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The tab index is nonzero only after init has built at least one tab, so mItemCount is
        // not zero here. For tab 1 of 3 in a 300 px bar, this seeds mCurrentScroll 100 and
        // mTotalScroll -100, and with old at 0 the first draw puts the line under tab 1.
        if (mCurrentScroll == 0 && mSelectedTab != 0) {
            int curPos = getWidth() * mSelectedTab / mItemCount;
            mCurrentScroll = curPos;
            mTotalScroll = -curPos;
        }
    }

    public void setIndicatorListener(OnIndiacatorClickListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if (listener != null) {
            mOnIndicatorClickListener = listener;
        }
    }

    /**
     * onClick calls this with the tapped tab's index, only for taps on a tab other than the
     * current one.
     */
    public interface OnIndiacatorClickListener {

        void onClick(int index);
    }
}
