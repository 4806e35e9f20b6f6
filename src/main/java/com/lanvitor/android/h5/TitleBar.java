/*
 * A FrameLayout title bar that inflates its own layout and then binds a title text and four slots
 * (back, close, share and more), each a container holding an icon and a text view. Clicks on a
 * slot container go to one OnTitleBarOnClickListener and are dropped while none is set. Each show
 * method makes its slot visible and shows exactly one of icon or text, chosen by a non-empty icon
 * url first, then a non-empty title, then a default. Hide methods only set the container to GONE,
 * so the next show sets the icon and text again.
 */
package com.lanvitor.android.h5;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.h5.utils.TintUtil;

public class TitleBar extends FrameLayout implements View.OnClickListener {

    private View mLlBack;
    private TextView mTvBack;
    private ImageView mIvBack;

    private View mLlClose;
    private TextView mTvClose;
    private ImageView mIvClose;

    private TextView mTvTitle;

    private LinearLayout mLlShare;
    private ImageView mIvShare;
    private TextView mTvShare;

    private LinearLayout mLlMore;
    private ImageView mIvMore;
    private TextView mTvMore;

    /**
     * Single receiver for all four slots; the setter replaces it rather than adding another.
     */
    private OnTitleBarOnClickListener mOnTitleBarOnClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as root attaches the layout's views as children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_webview_titlebar, this);
    }

    public void setOnTitleBarOnClickListener(OnTitleBarOnClickListener onTitleBarOnClickListener) {
        this.mOnTitleBarOnClickListener = onTitleBarOnClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //返回按钮
        mLlBack = findViewById(R.id.ll_back);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLlBack.setOnClickListener(this);

        //关闭按钮
        mLlClose = findViewById(R.id.ll_close);
        mTvClose = (TextView) findViewById(R.id.tv_close);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mLlClose.setOnClickListener(this);

        //分享按钮
        mLlShare = (LinearLayout) findViewById(R.id.ll_share);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mLlShare.setOnClickListener(this);

        //更多按钮
        mLlMore = (LinearLayout) findViewById(R.id.ll_more);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        // Only the more icon gets CENTER_INSIDE in code, so a larger image is scaled down to fit
        // without cropping and is never scaled up.
        mIvMore.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mLlMore.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onClick(View v) {
        if (mOnTitleBarOnClickListener == null) return;
        // Compared by identity against the container views, the same ones the getters return.
        if (v == mLlBack) {
            mOnTitleBarOnClickListener.onClickBack();
        } else if (v == mLlClose) {
            mOnTitleBarOnClickListener.onClickClose();
        } else if (v == mLlShare) {
            mOnTitleBarOnClickListener.onClickShare();
        } else if (v == mLlMore) {
            mOnTitleBarOnClickListener.onClickMore();
        }
    }


    /**
     * 隐藏返回按钮
     */
    public void hideBackBtn() {
        mLlBack.setVisibility(View.GONE);
    }

    /**
     * Example: iconUrl "" with title "Back" shows only the text "Back"; with both empty, the
     * bundled back icon is shown.
     */
    public void showBackBtn(String iconUrl, String title) {
        mLlBack.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(iconUrl)) {
            mIvBack.setVisibility(VISIBLE);
            mTvBack.setVisibility(GONE);
            TintUtil.loadImageWithTint(mIvBack, iconUrl, 0);
        } else if (!TextUtils.isEmpty(title)) {
            mIvBack.setVisibility(GONE);
            mTvBack.setVisibility(VISIBLE);
            mTvBack.setText(title);
        } else {
            mIvBack.setVisibility(VISIBLE);
            mTvBack.setVisibility(GONE);
            TintUtil.loadImageWithTint(mIvBack, R.drawable.ic_title_back, 0);
        }
    }

    /**
     * 隐藏关闭按钮
     */
    public void hideCloseBtn() {
        mLlClose.setVisibility(View.GONE);
    }

    /**
     * 显示关闭按钮
     */
    public void showCloseBtn(String iconUrl, String title) {
        // Unlike the other slots, the fallback here is text rather than an icon: with no icon url
        // and no title, it shows the fixed "关闭" text.
        mLlClose.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(iconUrl)) {
            mIvClose.setVisibility(VISIBLE);
            mTvClose.setVisibility(GONE);
            TintUtil.loadImageWithTint(mIvClose, iconUrl, 0);
        } else if (!TextUtils.isEmpty(title)) {
            mIvClose.setVisibility(GONE);
            mTvClose.setVisibility(VISIBLE);
            mTvClose.setText(title);
        } else {
            mIvClose.setVisibility(GONE);
            mTvClose.setVisibility(VISIBLE);
            mTvClose.setText("关闭");
        }
    }

    /**
     * 修改标题
     */
    public void changeTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * 隐藏分享按钮
     */
    public void hideShareBtn() {
        mLlShare.setVisibility(View.GONE);
    }

    /**
     * 显示分享按钮
     */
    public void showShareBtn(String iconUrl, String title) {

        // Same precedence as the back slot, with the bundled share icon as the default.
        mLlShare.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(iconUrl)) {
            mIvShare.setVisibility(VISIBLE);
            mTvShare.setVisibility(GONE);
            TintUtil.loadImageWithTint(mIvShare, iconUrl, 0);
        } else if (!TextUtils.isEmpty(title)) {
            mIvShare.setVisibility(GONE);
            mTvShare.setVisibility(VISIBLE);
            mTvShare.setText(title);
        } else {
            mIvShare.setVisibility(VISIBLE);
            mTvShare.setVisibility(GONE);
            TintUtil.loadImageWithTint(mIvShare, R.drawable.ic_title_share, 0);
        }

    }

    /**
     * Resource overload that always shows the icon and hides the text; as protected final, it is
     * callable from this package and subclasses and cannot be overridden.
     */
    protected final void showShareBtn(@DrawableRes int resShare) {
        mLlShare.setVisibility(View.VISIBLE);
        TintUtil.loadImageWithTint(mIvShare, resShare, 0);
        mIvShare.setVisibility(VISIBLE);
        mTvShare.setVisibility(GONE);
    }

    /**
     * 隐藏更多按钮
     */
    public void hideMoreBtn() {
        mLlMore.setVisibility(View.GONE);
    }

    /**
     * 显示更多按钮
     */
    public void showMoreBtn(String iconUrl, String title) {

        mLlMore.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(iconUrl)) {
            mIvMore.setVisibility(VISIBLE);
            mTvMore.setVisibility(GONE);
            TintUtil.loadImageWithTint(mIvMore, iconUrl, 0);
        } else if (!TextUtils.isEmpty(title)) {
            mIvMore.setVisibility(GONE);
            mTvMore.setVisibility(VISIBLE);
            mTvMore.setText(title);
        } else {
            // With neither an icon url nor a title, the bundled more icon is used.
            mIvMore.setVisibility(VISIBLE);
            mTvMore.setVisibility(GONE);
            TintUtil.loadImageWithTint(mIvMore, R.drawable.ic_title_more, 0);
        }
    }

    /**
     * Public counterpart of the share resource overload, for the more slot.
     */
    public void showMoreBtn(@DrawableRes int resShare) {
        mLlMore.setVisibility(View.VISIBLE);
        TintUtil.loadImageWithTint(mIvMore, resShare, 0);
        mIvMore.setVisibility(VISIBLE);
        mTvMore.setVisibility(GONE);
    }

    /**
     * The getters return the slot containers, which are also the click targets.
     */
    public View getLlBack() {
        return mLlBack;
    }

    public View getLlClose() {
        return mLlClose;
    }

    public LinearLayout getLlShare() {
        return mLlShare;
    }

    public LinearLayout getLlMore() {
        return mLlMore;
    }

    /**
     * ======Interface 公有内部接口=====================================================================
     */
    public interface OnTitleBarOnClickListener {
        void onClickBack();

        void onClickClose();

        void onClickShare();

        void onClickMore();
    }

}
