/*
 * A keyboard key view that shows a KeyboardBean's text and, while pressed, a preview popup above
 * itself. All three constructors go through initView, which sets the default look and builds the
 * popup once, so one PopupWindow is reused on every press. setStyle, or the newKeyWordView
 * factory, must run before showPop or hidePop do anything: initStyle reads the bean and copies its
 * text into both popup labels. showPop sizes the popup from the key width and places it at the
 * key's screen position, and hidePop dismisses it.
 */
package com.lanvitor.android.sdk.keyboard.widgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lanvitor.android.sdk.keyboard.KeyboardHelper;
import com.lanvitor.android.sdk.keyboard.R;
import com.lanvitor.android.sdk.keyboard.model.KeyboardBean;
import com.lanvitor.android.sdk.keyboard.util.ScreenUtil;

public class KeyWordView extends AppCompatTextView {
    /**
     * Supplies text, size, width, clickability and the popup flag; it stays null until setStyle,
     * so showPop and hidePop do nothing before then.
     */
    private KeyboardBean mBean;
    private Context mContext;
    /**
     * Both popup labels get the same key text in initStyle.
     */
    private TextView mBigView;
    private TextView mSmallView;
    private PopupWindow mPopWindow;

    public KeyWordView(Context context) {
        super(context);
        initView(context);
    }

    public KeyWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KeyWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        initView(context);
    }

    public static KeyWordView newKeyWordView(Context context, KeyboardBean bean) {
        KeyWordView keyView = new KeyWordView(context);
        keyView.setStyle(bean);
        return keyView;
    }

    private void initView(Context context) {
        mContext = context;
        setBackgroundResource(R.drawable.keyboard_item_selector);
        setTextColor(ContextCompat.getColor(mContext, R.color.color_text));
        setGravity(Gravity.CENTER);
        initPop();
    }

    public void setStyle(KeyboardBean bean) {
        mBean = bean;
        initStyle();
    }

    /**
     * Popup height is fixed at 103dp converted to pixels, and the background is removed. The
     * WRAP_CONTENT width set here is replaced in initStyle and again on every showPop.
     */
    private void initPop() {
        mPopWindow = new PopupWindow(mContext);
        mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        View popView = LayoutInflater.from(mContext).inflate(R.layout.keyboard_prew_pop, null);
        int height = ScreenUtil.dip2px(mContext, 103);
        mPopWindow.setHeight(height);
        mBigView = popView.findViewById(R.id.keyboard_pop_big);
        mSmallView = popView.findViewById(R.id.keyboard_pop_small);
        mPopWindow.setBackgroundDrawable(null);
        mPopWindow.setContentView(popView);
    }

    /**
     * Dereferences mBean right away, so it must be called with a non-null bean.
     */
    private void initStyle() {
        if (mBean.isUnClickable()) {
            setBackgroundResource(R.drawable.keyboard_item_gray_bg);
            setTextColor(ContextCompat.getColor(mContext, R.color.color_gray));
        } else {
            setBackgroundResource(R.drawable.keyboard_item_selector);
        }
        // A text size of 0 means keep the view's current size.
        if (mBean.getTextSize() != 0) {
            setTextSize(mBean.getTextSize());
        }
        // Reuses params already assigned by a parent so only the width changes; a detached view
        // gets WRAP_CONTENT in both directions.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mBean != null && (mBean.getWidth() != 0)) {
            params.width = mBean.getWidth();
        }
        setLayoutParams(params);

        setText(mBean.getText());
        if (mBean.getTextSize() != 0) {
            setTextSize(mBean.getTextSize());
        }

        // With clipping off, the popup may extend past the screen edges, e.g. for keys at the far
        // left or right.
        mPopWindow.setWidth(ScreenUtil.dip2px(mContext, 68));
        mPopWindow.setClippingEnabled(false);
        mBigView.setText(mBean.getText());
        mSmallView.setText(mBean.getText());
    }

    /**
     * The popup is 34/15 of the key width and centered over it; a 60px key gives dw = 60*34/15 =
     * 136 and left_margin = (136-60)/2 = 38, so the popup starts 38px left of the key.
     */
    public void showPop(int key_width) {
        int dw = key_width * 34 / 15;
        mPopWindow.setWidth(dw);
        if (mBean != null && (!mBean.isUnShowPop())) {
            int left_margin = (dw - key_width) / 2;
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            // The y position is the key's top on screen plus the helper's popup height minus 54dp
            // in pixels.
            mPopWindow.showAtLocation(KeyWordView.this, Gravity.NO_GRAVITY, loc[0] - left_margin,
                    loc[1] + KeyboardHelper.getInstance().getPopHeight() - ScreenUtil.dip2px(mContext, 54));
        }
    }

    /**
     * Dismisses only for keys that show a popup, and only while it is showing.
     */
    public void hidePop() {
        if (mBean != null && (!mBean.isUnShowPop()) && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }
}
