/*
 * A preview backed by a TextureView. Its SurfaceTextureListener forwards texture available, size
 * changed and destroyed events to the base class hooks. The desired size becomes the
 * SurfaceTexture's default buffer size once the texture exists.
 */
package com.lanvitor.android.sdk.camera.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

public class TextureCameraPreview extends CameraPreview<TextureView> {

    private Surface mSurface;

    public TextureCameraPreview(Context context, ViewGroup parent, SurfaceCallback callback) {
        super(context, parent, callback);
    }

    @Override
    protected TextureView onCreateView(Context context, ViewGroup parent) {
        final TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Unlike the SurfaceView path, the listener supplies the real size here, so the
                // base fields are right from the first event.
                onSurfaceAvailable(width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                onSurfaceSizeChanged(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                onSurfaceDestroyed();
                // Returning true lets the TextureView release the SurfaceTexture itself once it is
                // destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        return textureView;
    }

    @Override
    void setDesiredSize(int width, int height) {
        super.setDesiredSize(width, height);
        // Before the texture is available, getSurfaceTexture() returns null, and the size is only
        // stored in the base fields.
        if (getView().getSurfaceTexture() != null) {
            getView().getSurfaceTexture().setDefaultBufferSize(width, height);
        }
    }

}
