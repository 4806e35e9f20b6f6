/*
 * A preview backed by a SurfaceView. Its holder callback forwards created, changed and destroyed
 * events to the base class hooks, and the desired size is applied as the holder's fixed buffer
 * size.
 */
package com.lanvitor.android.sdk.camera.views;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class SurfaceCameraPreview extends CameraPreview<SurfaceView> {

    public SurfaceCameraPreview(Context context, ViewGroup parent, SurfaceCallback callback) {
        super(context, parent, callback);
    }

    @Override
    protected SurfaceView onCreateView(Context context, ViewGroup parent) {
        final SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // surfaceCreated supplies no size, so the view's current dimensions are used. The
                // following surfaceChanged reports the actual size, and fires onSurfaceChanged if
                // it differs.
                onSurfaceAvailable(surfaceView.getWidth(), surfaceView.getHeight());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                onSurfaceSizeChanged(width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                onSurfaceDestroyed();
            }
        });
        return surfaceView;
    }

    @Override
    void setDesiredSize(int width, int height) {
        super.setDesiredSize(width, height);
        if (getView().getHolder() != null) {
            // setFixedSize makes the surface buffer this size, and the system scales it to the
            // view's bounds.
            getView().getHolder().setFixedSize(width, height);
        }
    }

}
