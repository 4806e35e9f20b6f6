/*
 * Builds a full-screen dialog from one of two layouts, a centered card or a bottom sheet. Content
 * is configured through chained with… calls before show(). The constructor inflates the layout and
 * caches its panels and views. The with… methods set text, colors, buttons and icons on those
 * cached views, and some also switch panels or buttons visible or gone. Showing the dialog reveals
 * the parent panel and runs an entry animation on the root panel, using mEffectstype and mDuration
 * as last set. A tap on the backdrop, or dismiss(), closes it, and dismiss also hides both
 * buttons.
 */
package com.lanvitor.fengche.lib.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.R;
import com.lanvitor.fengche.lib.base.widget.dialog.effects.BaseEffects;

/**
 * 车行版弹出窗口
 */
public class FengCheDialog extends Dialog implements android.content.DialogInterface {

    public static final int DIALOG_TYPE_CENTER = 0; //居中弹出
    public static final int DIALOG_TYPE_BOTTOM = 1;

    private static final int DEFAULT_ANIMATION_DURATION = 300; //默认的持续时长

    private static int mOrientation = 1; //方向，默认为1

    //对话框动画类型
    private Effectstype mEffectstype = null;

    private View mDialogView;
    private View mDivider;

    private RelativeLayout mRlRootPanel;

    private LinearLayout mLlParentPanel;
    private LinearLayout mLlTopPanel;
    private LinearLayout mLlContentPanel;

    private TextView mTvLeftButton;
    private TextView mTvRightButton;

    private View mButtonLine;

    private TextView mTvTitle;
    private TextView mTvTips;
    private TextView mTvMessage;
    private ImageView mIvIcon;

    /**
     * Shared by isCancelable() and isCancelableOnTouchOutside(); whichever is called last decides
     * whether a tap on the backdrop dismisses.
     */
    private boolean isCancelable = false;

    //动画执行的时长
    private int mDuration = -1;

    /**
     * type must be DIALOG_TYPE_CENTER or DIALOG_TYPE_BOTTOM; any other value leaves mDialogView
     * null, and the first findViewById in setupView then throws NullPointerException.
     */
    public FengCheDialog(Context context, int type) {
        super(context, R.style.base_fengche_dialog);
        setupView(context, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is stretched to fill the screen, so the inflated root panel covers everything
        // and receives the taps around the card.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // A fully transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }


    /**
     * 初始化视图
     *
     * @param context 上下文环境
     */
    private void setupView(Context context, int type) {
        // Only the layout resource differs between the two types; both must contain every id
        // looked up below, or the matching field stays null and the with… method using it throws.
        switch (type) {
            case DIALOG_TYPE_CENTER:
                mDialogView = View.inflate(context, R.layout.baselib_dialog_fengche_center, null);
                break;

            case DIALOG_TYPE_BOTTOM:
                mDialogView = View.inflate(context, R.layout.baselib_dialog_fengche_buttom, null);
                break;

            default:
                break;
        }

        mRlRootPanel = (RelativeLayout) mDialogView.findViewById(R.id.fengche_dialog_root_panel);

        mLlParentPanel = (LinearLayout) mDialogView.findViewById(R.id.fengche_dialog_parent_panel);
        mLlTopPanel = (LinearLayout) mDialogView.findViewById(R.id.fengche_dialog_top_panel);
        mLlContentPanel = (LinearLayout) mDialogView.findViewById(R.id.fengche_dialog_content_panel);

        mButtonLine = mDialogView.findViewById(R.id.fengche_dialog_button_line);
        // The layouts' one divider is the line between the two buttons.
        mDivider = mButtonLine;
        mTvTitle = (TextView) mDialogView.findViewById(R.id.fengche_dialog_alert_title);
        mTvTips = (TextView) mDialogView.findViewById(R.id.fengche_dialog_tv_tips);
        mTvMessage = (TextView) mDialogView.findViewById(R.id.fengche_dialog_message);
        mIvIcon = (ImageView) mDialogView.findViewById(R.id.fengche_dialog_icon);
        mTvLeftButton = (TextView) mDialogView.findViewById(R.id.fengche_dialog_tv_left);
        mTvRightButton = (TextView) mDialogView.findViewById(R.id.fengche_dialog_tv_right);

        setContentView(mDialogView);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The parent panel is forced visible on every show before the entry animation
                // starts.
                mLlParentPanel.setVisibility(View.VISIBLE);
                // Fade-in is the fallback when withEffect was never called, and it is stored so
                // later shows reuse it.
                if (mEffectstype == null) mEffectstype = Effectstype.Fadein;
                start(mEffectstype);
            }
        });

        //点击背景关闭对话框
        mRlRootPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the window fills the screen, this handler on the root panel is what
                // turns a tap on the backdrop into a dismiss; it checks only the shared
                // isCancelable flag.
                if (isCancelable)
                    dismiss();
            }
        });

    }


    /**
     * 设置自定义的View
     *
     * @param context  上下文环境
     * @param layoutId layoutId
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withCustomView(Context context, int layoutId) {
        return this;
    }

    /**
     * 设置自定义的View
     *
     * @param context    上下文环境
     * @param customView 被设置的View
     * @return 当前的dialog，方便链式扩展
     */
    public FengCheDialog withCustomView(Context context, View customView) {
        return this;
    }

    //----------------------------------------分隔线----------------------------------------------//

    /**
     * 设置分隔线的背景色
     *
     * @param colorValue 以#开头的的16进制色值
     */
    public FengCheDialog withDividerColor(String colorValue) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" forms and throws
        // IllegalArgumentException for text it cannot parse.
        mDivider.setBackgroundColor(Color.parseColor(colorValue));
        return this;
    }

    /**
     * 设置分隔线的背景色
     *
     * @param colorRes 颜色值
     */
    public FengCheDialog withDividerColor(int colorRes) {
        // The int is used directly as an ARGB color, not looked up as a resource id; the same
        // holds for every int color overload below.
        mDivider.setBackgroundColor(colorRes);
        return this;
    }

    //-------------------------------------标题-------------------------------------------------//

    /**
     * 设置标题
     *
     * @param title 标题
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withTitle(CharSequence title) {
        // The title row is made visible only here, so a dialog never given a title shows the top
        // panel as the layout defines it.
        mLlTopPanel.setVisibility(View.VISIBLE);
        mTvTitle.setText(title);
        return this;
    }


    /**
     * 设置标题的颜色值
     *
     * @param colorValue 以#开头的色值
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withTitleColor(String colorValue) {
        mTvTitle.setTextColor(Color.parseColor(colorValue));
        return this;
    }

    /**
     * 设置标题的颜色值
     *
     * @param colorRes 颜色值
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withTitleColor(int colorRes) {
        mTvTitle.setTextColor(colorRes);
        return this;
    }

    //-------------------------------------消息内容-------------------------------------------------//

    /**
     * 消息内容
     *
     * @param message 消息内容的资源ID
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withMessage(int message) {
        // The boxed int is never null, so this overload always shows the content panel;
        // setText(int) then resolves it as a string resource id.
        toggleView(mLlContentPanel, message);
        mTvMessage.setText(message);
        return this;
    }

    /**
     * 消息内容
     *
     * @param message 消息内容为空的话，中间部分的区域将不显示
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withMessage(CharSequence message) {
        // Only null hides the content panel; an empty string still shows it, empty.
        toggleView(mLlContentPanel, message);
        mTvMessage.setText(message);
        return this;
    }

    //-------------------------------------提示内容-------------------------------------------------//

    /**
     * 提示内容
     *
     * @param tips 提示内容的资源ID
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withTips(int tips) {
        // Unlike withMessage, the tips line is made visible whatever the value.
        mTvTips.setVisibility(View.VISIBLE);
        mTvTips.setText(tips);
        return this;
    }

    /**
     * 提示内容
     *
     * @param tips 提示内容
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withTips(CharSequence tips) {
        mTvTips.setVisibility(View.VISIBLE);
        mTvTips.setText(tips);

        return this;
    }

    /**
     * 消息内容的颜色值，当消息为空时无效
     *
     * @param colorValue 以#开头的色值
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withMessageColor(String colorValue) {
        mTvMessage.setTextColor(Color.parseColor(colorValue));
        return this;
    }

    /**
     * 消息内容颜色值，当消息为空时无效
     *
     * @param colorRes 颜色值
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withMessageColor(int colorRes) {
        mTvMessage.setTextColor(colorRes);
        return this;
    }

    /**
     * 对话框窗体的背景色
     *
     * @param colorValue 以#开头的颜色值
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withDialogColor(String colorValue) {
        // getColorFilter recolors the panel's background drawable to a flat color while keeping
        // the drawable's own alpha, so its rounded shape survives.
        mLlParentPanel.getBackground().setColorFilter(getColorFilter(Color.parseColor(colorValue)));
        return this;
    }

    /**
     * 对话框窗体的背景色
     *
     * @param colorRes 颜色值
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withDialogColor(int colorRes) {
        mLlParentPanel.getBackground().setColorFilter(getColorFilter(colorRes));
        return this;
    }

    //-------------------------------------图标-------------------------------------------------//

    /**
     * 设置显示的icon
     *
     * @param drawableRes 要显示的icon对应的资源ID，为0则不显示
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withIcon(int drawableRes) {
        // setImageResource(0) clears the image, but the icon view's visibility is not changed
        // here.
        mIvIcon.setImageResource(drawableRes);
        return this;
    }


    /**
     * 设置icon的显示
     *
     * @param drawable 被显示的icon，为null则不显示
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withIcon(Drawable drawable) {
        mIvIcon.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置对话框动画的时长
     *
     * @param duration 动画时长
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withDuration(int duration) {
        // -1 means "use the 300 ms default"; start() takes the absolute value of anything else, so
        // withDuration(-500) animates for 500 ms.
        mDuration = duration;
        return this;
    }

    /**
     * 设置窗体的进入效果
     *
     * @param effectstype Effectstype
     * @return 当前的dialog，方便链式调用扩展
     */
    public FengCheDialog withEffect(Effectstype effectstype) {
        mEffectstype = effectstype;
        return this;
    }

    //-------------------------------------按钮-------------------------------------------------//

    /**
     * 为按钮设置背景
     *
     * @param resId 显示的资源ID
     * @return 当前的 dialog，方便链式扩展
     */
    public FengCheDialog withButtonDrawable(int resId) {
        mTvLeftButton.setBackgroundResource(resId);
        mTvRightButton.setBackgroundResource(resId);
        return this;
    }

    /**
     * 设置确定按钮的显示
     *
     * @param text                  被显示的文字
     * @param positiveClickListener 按钮点击的监听
     * @return 当前的 dialog，方便链式扩展
     */
    public FengCheDialog withOKButton(CharSequence text,
                                      final View.OnClickListener positiveClickListener) {
        // A single full-width button: the left button and the line between buttons are hidden, and
        // only the right button is used.
        mTvLeftButton.setVisibility(View.GONE);
        mButtonLine.setVisibility(View.GONE);
        mTvRightButton.setVisibility(View.VISIBLE);
        // These new params replace the right button's layout params from the XML; withLeftButton
        // and withRightButton change visibility but not these params.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvRightButton.setLayoutParams(params);
        mTvRightButton.setText(text);
        mTvRightButton.setOnClickListener(positiveClickListener);

        return this;
    }


    /**
     * 设置左侧按钮的显示
     *
     * @param text                  被显示的文字
     * @param positiveClickListener 按钮点击的监听
     * @return 当前的 dialog，方便链式扩展
     */
    public FengCheDialog withLeftButton(CharSequence text, final View.OnClickListener positiveClickListener) {
        // Setting either side makes both buttons and the line visible, so the other side shows its
        // layout text until its own method is called.
        mTvLeftButton.setVisibility(View.VISIBLE);
        mButtonLine.setVisibility(View.VISIBLE);
        mTvRightButton.setVisibility(View.VISIBLE);
        mTvLeftButton.setText(text);
        mTvLeftButton.setOnClickListener(positiveClickListener);
        return this;
    }


    /**
     * 设置右侧按钮的显示
     *
     * @param text                  被显示的文字
     * @param positiveClickListener 按钮的点击监听
     * @return 当前的 dialog，方便链式扩展
     */
    public FengCheDialog withRightButton(CharSequence text, final View.OnClickListener positiveClickListener) {
        // Same visibility switch as withLeftButton; only the right button's text and listener
        // change.
        mTvLeftButton.setVisibility(View.VISIBLE);
        mButtonLine.setVisibility(View.VISIBLE);
        mTvRightButton.setVisibility(View.VISIBLE);

        mTvRightButton.setText(text);
        mTvRightButton.setOnClickListener(positiveClickListener);
        return this;
    }

    //-------------------------------------其他-------------------------------------------------//

    /**
     * 设置窗体是否可以点击空白区域隐藏
     *
     * @param isCancelable 是否可以消失
     * @return 返回当前窗体，方便链式调用扩展
     */
    public FengCheDialog isCancelableOnTouchOutside(boolean isCancelable) {
        // setCanceledOnTouchOutside covers touches outside the window, while the flag drives the
        // backdrop click handler in setupView.
        this.isCancelable = isCancelable; //点击取消的状态
        setCanceledOnTouchOutside(isCancelable); //点击空白区域可取消的状态
        return this;
    }

    /**
     * 设置窗体的可取消状态
     *
     * @param isCancelable 是否可以消失
     * @return 返回当前窗体，方便链式调用扩展
     */
    public FengCheDialog isCancelable(boolean isCancelable) {
        // setCancelable governs the back key; the flag also feeds the backdrop click handler.
        this.isCancelable = isCancelable;
        setCancelable(isCancelable);
        return this;
    }

    /**
     * 切换视图的显示或隐藏，若object对象为空，则隐藏view，否则显示view
     *
     * @param view   view
     * @param object 指定显示隐藏的对象
     */
    private void toggleView(View view, Object object) {
        // Only null hides the view; any non-null object, including an empty string or a boxed 0,
        // shows it.
        if (object == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void show() {
        super.show();
    }

    private void start(Effectstype effectstype) {
        BaseEffects animator = effectstype.getAnimator();
        // Example: nothing set keeps -1, so the default of 300 ms is used; withDuration(-250)
        // gives 250 ms.
        if (mDuration != -1) {
            animator.setDuration(Math.abs(mDuration));
        } else {
            animator.setDuration(Math.abs(DEFAULT_ANIMATION_DURATION));
        }
        // The animation runs on the full-screen root panel, so the backdrop and the card animate
        // together.
        animator.start(mRlRootPanel);
    }

    @Override
    public void dismiss() {
        // Both buttons are hidden after closing; showing the same dialog again needs a button
        // method called again for them to reappear.
        super.dismiss();
        mTvLeftButton.setVisibility(View.GONE);
        mTvRightButton.setVisibility(View.GONE);
    }

    /**
     * 根据目标色得到ColorFilter
     *
     * @param color color
     * @return ColorFilter
     */
    private ColorFilter getColorFilter(int color) {
        // Integer division pulls out the channel values; for 0xFF3366CC, red = 0x330000 / 0xffff =
        // 51, green = 0x6600 / 0xff = 102, blue = 0xCC = 204.
        int red = (color & 0xff0000) / 0xffff;
        int green = (color & 0xff00) / 0xff;
        int blue = color & 0xff;
        // Each colour row has zero weights and the channel as its offset, so every pixel becomes
        // that RGB (offsets are on the 0–255 scale); the alpha row 0,0,0,1,0 keeps each pixel's
        // original alpha.
        float[] matrix = {0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, 1, 0};

        return new ColorMatrixColorFilter(matrix);
    }
}
