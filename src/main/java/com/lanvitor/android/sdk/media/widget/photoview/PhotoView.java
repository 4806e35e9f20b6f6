package com.lanvitor.android.sdk.media.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A zoomable picture, handed on to the served PhotoView library.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    /**
     * Only the code and XML constructors are offered.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
