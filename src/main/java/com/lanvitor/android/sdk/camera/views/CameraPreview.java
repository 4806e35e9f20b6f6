/*
 * Base wrapper for a camera preview view. The constructor asks the subclass for the view through
 * onCreateView and inserts it at index 0 of the parent, filling it. Subclasses forward their
 * platform surface events to the protected onSurface* hooks. These hooks record the surface size,
 * and the available and changed events are passed on to a SurfaceCallback. A size of 0 means there
 * is no surface, which isReady reports.
 */
package com.lanvitor.android.sdk.camera.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.camera.Size;

public abstract class CameraPreview<T extends View> {

    public interface SurfaceCallback {
        void onSurfaceAvailable(int width, int height);

        void onSurfaceChanged();
    }

    /**
     * Requested buffer size, set through setDesiredSize, which subclasses extend to apply it to
     * their surface.
     */
    int mDesiredWidth;
    int mDesiredHeight;

    /**
     * Current surface size; both are reset to 0 when the surface is destroyed.
     */
    int mSurfaceWidth;
    int mSurfaceHeight;

    private T mView;
    private SurfaceCallback mSurfaceCallback;

    CameraPreview(Context context, ViewGroup parent, SurfaceCallback callback) {
        // onCreateView runs inside the base constructor, before any subclass field initializers
        // have run.
        mView = onCreateView(context, parent);
        addView(mView, parent);
        mSurfaceCallback = callback;
    }

    public final T getView() {
        return mView;
    }

    void setDesiredSize(int width, int height) {
        mDesiredWidth = width;
        mDesiredHeight = height;
    }

    public final Size getDesiredSize() {
        return new Size(mDesiredWidth, mDesiredHeight);
    }

    public final Size getSurfaceSize() {
        return new Size(mSurfaceWidth, mSurfaceHeight);
    }

    public final void setSurfaceCallback(SurfaceCallback callback) {
        mSurfaceCallback = callback;
        // A callback set after the surface already exists is told at once, so it doesn't miss the
        // availability event.
        if (mSurfaceWidth != 0 || mSurfaceHeight != 0) {
            callback.onSurfaceAvailable(mSurfaceWidth, mSurfaceHeight);
        }
    }

    protected abstract T onCreateView(Context context, ViewGroup parent);

    protected final void onSurfaceAvailable(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mSurfaceCallback.onSurfaceAvailable(width, height);
    }

    protected final void onSurfaceSizeChanged(int width, int height) {
        // Only a real size change updates the fields and notifies, so repeated equal sizes are
        // ignored.
        if (width != mSurfaceWidth || height != mSurfaceHeight) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            mSurfaceCallback.onSurfaceChanged();
        }
    }

    /**
     * No callback is made here; clearing the size makes isReady return false.
     */
    protected final void onSurfaceDestroyed() {
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
    }

    public final boolean isReady() {
        return mSurfaceWidth > 0 && mSurfaceHeight > 0;
    }

    /**
     * Scales the view about its pivot, which is the center by default. A factor of 1.2 enlarges it
     * by 20%, and the parent clips the overflow.
     */
    protected void applyCrop(float scaleX, float scaleY) {
        getView().setScaleX(scaleX);
        getView().setScaleY(scaleY);
    }

    private void addView(View view, ViewGroup parent) {
        // Index 0 places the preview below later children, such as a mask view, so they draw over
        // it.
        parent.addView(view, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

}
