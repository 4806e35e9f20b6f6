// Stand-in for android-scalablevideoview's ScaleManager (not served): the matrix that puts a
// video of one size into a view of another as a ScalableType says.
package com.yqritc.scalablevideoview;

import android.graphics.Matrix;

public class ScaleManager {
    private final Size mViewSize;
    private final Size mVideoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /**
     * A TextureView stretches the video over the whole view: the matrix scales that back.
     */
    public Matrix getScaleMatrix(ScalableType type) {
        float vw = mViewSize.getWidth(), vh = mViewSize.getHeight();
        float sx = mVideoSize.getWidth() / vw, sy = mVideoSize.getHeight() / vh;
        Matrix matrix = new Matrix();
        switch (type) {
            case FIT_XY:
                return matrix;
            case NONE:
            case LEFT_TOP:
                matrix.setScale(sx, sy, 0, 0);
                return matrix;
            case FIT_START:
            case FIT_CENTER:
            case FIT_END: {
                float scale = Math.min(1 / sx, 1 / sy);
                float px = type == ScalableType.FIT_START ? 0 : type == ScalableType.FIT_END ? vw : vw / 2;
                float py = type == ScalableType.FIT_START ? 0 : type == ScalableType.FIT_END ? vh : vh / 2;
                matrix.setScale(sx * scale, sy * scale, px, py);
                return matrix;
            }
            case CENTER_CROP:
            default: {
                float scale = Math.max(1 / sx, 1 / sy);
                matrix.setScale(sx * scale, sy * scale, vw / 2, vh / 2);
                return matrix;
            }
        }
    }
}
