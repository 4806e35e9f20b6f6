package com.lanvitor.android.sdk.camera.plugin.numplate;

import android.graphics.RectF;

/**
 * One detection of the Detector: where it is in the 448x448 input and how sure the model is.
 */
public class Box {
    private final String mId;
    private final String mTitle;
    private final float mConfidence;
    private final RectF mLocation;

    public Box(String id, String title, float confidence, RectF location) {
        mId = id;
        mTitle = title;
        mConfidence = confidence;
        // The RectF is stored, not copied, so changing it later changes this box too.
        mLocation = location;
    }

    public float getConfidence() {
        return mConfidence;
    }

    public RectF getLocation() {
        return mLocation;
    }
}
