package com.lanvitor.widgets.dimwindow;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Dims the activity behind a popup while it shows and restores it when the popup goes away,
 * then tells the dismiss listener.
 */
public class DimPopupHelper implements PopupWindow.OnDismissListener {

    private static final float DIM_ALPHA = 0.5f;

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private OnDimDismissListener mListener;

    public DimPopupHelper(Context context, PopupWindow popupWindow) {
        mContext = context;
        mPopupWindow = popupWindow;
        // Replacing the popup's dismiss listener elsewhere would leave the activity dimmed. Use
        // setOnDimDismissListener instead.
        mPopupWindow.setOnDismissListener(this);
    }

    public void setOnDimDismissListener(OnDimDismissListener listener) {
        mListener = listener;
    }

    /**
     * Shows the popup at the bottom of parent's window and dims the activity.
     */
    public void showAtBottom(View parent, int gravity) {
        mPopupWindow.showAtLocation(parent, gravity, 0, 0);
        // Dims the whole activity window, not only the area behind the sheet.
        setWindowAlpha(DIM_ALPHA);
    }

    @Override
    public void onDismiss() {
        // Restores full opacity before the listener runs.
        setWindowAlpha(1f);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    private void setWindowAlpha(float alpha) {
        Activity activity = findActivity(mContext);
        // A context with no activity in its wrapper chain is never dimmed.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up. Any other base context gives
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public interface OnDimDismissListener {
        void onDismiss();
    }
}
