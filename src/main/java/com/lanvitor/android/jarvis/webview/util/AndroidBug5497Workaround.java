/*
 * Watches layout passes of the activity's content child and, whenever the usable visible height
 * changes, writes that height into the given web container's layout params. The listener does
 * nothing once the activity is finishing or detachContext has cleared the activity.
 */
package com.lanvitor.android.jarvis.webview.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private Activity mActivity;
    private View mWebContainerView;

    public AndroidBug5497Workaround(Activity activity, View webContainerView) {
        mActivity = activity;
        mWebContainerView = webContainerView;
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if ((mActivity != null) && (!mActivity.isFinishing())) {
                    possiblyResizeChildOfContent();
                }
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight()[0];
        // usableHeightPrevious starts at 0, so the first pass with a nonzero height always
        // resizes. Later passes act only on a change, which stops the layout pass that
        // setLayoutParams triggers from resizing again.
        if (usableHeightNow != usableHeightPrevious) {
            ViewGroup.LayoutParams frameLayoutParams = mWebContainerView.getLayoutParams();
            frameLayoutParams.height = usableHeightNow;
            mWebContainerView.setLayoutParams(frameLayoutParams);
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int[] computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int top = r.top;

        Window window = mActivity.getWindow();
        View content = window.findViewById(Window.ID_ANDROID_CONTENT);
        // E.g. a visible frame with top 60 and bottom 1000, plus a content top of 60, gives an
        // offset of 0 and a usable height of 940.
        int deviceStatusBarHeight = content.getTop() - top;

        return new int[]{r.bottom - r.top - deviceStatusBarHeight, deviceStatusBarHeight};
    }

    public void detachContext() {
        mActivity = null;
        mWebContainerView = null;
    }
}
