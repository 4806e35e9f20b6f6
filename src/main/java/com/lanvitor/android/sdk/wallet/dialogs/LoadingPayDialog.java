/*
 * A translucent loading dialog with a message and a GIF image view that is spun by an animation
 * resource while shown. The message can be set from a string or a resource id, and its own dismiss
 * listener is told before the dialog closes.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * 加载信息dialog
 */
public class LoadingPayDialog extends BaseDialog {

    private GifImageView mCircleLoading;

    private OnDismissListener onDismissListener;
    /**
     * Kept so show() can load the rotation animation.
     */
    private Context mContext;

    public LoadingPayDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.walletsdk_view_pay_loading);
        mCircleLoading = (GifImageView) findViewById(R.id.gif_iv);
    }

    public LoadingPayDialog setMessage(String message) {
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setText(message);
        return this;
    }

    public LoadingPayDialog setMessage(int resId) {
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setText(resId);
        return this;
    }

    /**
     * Looks up the same gif_iv view as mCircleLoading, stops its rotation and sets the given
     * drawable as its background.
     */
    public LoadingPayDialog setIcon(int resId) {
        GifImageView iconLL = (GifImageView) findViewById(R.id.gif_iv);
        mCircleLoading.clearAnimation();
        iconLL.setBackgroundResource(resId);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // The rotation starts each time the dialog is shown.
        Animation rotate = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.rotate_around_center);
        mCircleLoading.startAnimation(rotate);
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss() call, before the base class closes the dialog.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        super.dismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * This class's own callback type, set through setOnDismissListener above.
     */
    public interface OnDismissListener {
        public void onDismiss();
    }
}
