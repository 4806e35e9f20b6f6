// Stand-in for android-scalablevideoview's ScalableType (not served): how a video fills its view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    NONE, FIT_XY, FIT_START, FIT_CENTER, FIT_END, LEFT_TOP, CENTER_CROP
}
