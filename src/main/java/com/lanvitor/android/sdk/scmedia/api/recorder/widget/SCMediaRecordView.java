/*
 * A FrameLayout that hosts a full-size SurfaceView, tracks whether its surface exists and passes
 * SurfaceHolder lifecycle events to a single SurfaceCallback. A callback registered after the
 * surface already exists receives surfaceCreated and surfaceChanged at once, using the container's
 * size, so registering late does not miss surface creation.
 */
package com.lanvitor.android.sdk.scmedia.api.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 录制画面显示视图 <br />
 * SurfaceView container to display video that is recording or recorded
 */
public class SCMediaRecordView extends FrameLayout implements ISCMediaRecordView<SurfaceView> {

    /**
     * Holds one listener; each addSurfaceCallback call replaces the previous one.
     */
    private ISCMediaRecordView.SurfaceCallback mSurfaceCallback;
    private SurfaceView mDisplayView;
    /**
     * True from surfaceCreated until surfaceDestroyed.
     */
    private boolean isAvailable;

    public SCMediaRecordView(Context context) {
        super(context);
        // Each constructor builds the SurfaceView from the same arguments as the container, so XML
        // attributes and styles apply to both.
        this.mDisplayView = new SurfaceView(context);
        initialize();
    }

    public SCMediaRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mDisplayView = new SurfaceView(context, attrs);
        initialize();
    }

    public SCMediaRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mDisplayView = new SurfaceView(context, attrs, defStyleAttr);
        initialize();
    }

    public SCMediaRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mDisplayView = new SurfaceView(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        initCallback();
        // MATCH_PARENT makes the SurfaceView fill the container at first; SCMediaRecorder later
        // replaces these params with centered, fixed-size ones.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mDisplayView, lp);
    }

    @Override
    public int getViewWidth() {
        // Returns the container's size, not the surface's, so the recorder fits the video inside
        // the whole view.
        return this.getWidth();
    }

    @Override
    public int getViewHeight() {
        return this.getHeight();
    }

    @Override
    public SurfaceView getDisplayView() {
        return mDisplayView;
    }

    /**
     * 设置生命周期回调
     */
    private void initCallback() {
        // Registered from the constructors, before any SurfaceCallback is set; events that arrive
        // earlier only update isAvailable.
        this.mDisplayView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isAvailable = true;
                if (mSurfaceCallback != null) {
                    mSurfaceCallback.surfaceCreated();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                if (mSurfaceCallback != null) {
                    mSurfaceCallback.surfaceChanged(width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                isAvailable = false;
                if (mSurfaceCallback != null) {
                    mSurfaceCallback.surfaceDestroyed();
                }
            }
        });
    }

    private boolean isAvailable() {
        return isAvailable;
    }

    /**
     * 添加SurfaceView回调 <br />
     * Add SurfaceView callback
     *
     * @param mSurfaceCallback SurfaceView 回调 <br />
     *                         SurfaceView callback
     */
    @Override
    public void addSurfaceCallback(SurfaceCallback mSurfaceCallback) {
        this.mSurfaceCallback = mSurfaceCallback;
        if (isAvailable()) {
            this.mSurfaceCallback.surfaceCreated();
            // Passes the container's width and height, since the surface's own size is not stored
            // here.
            this.mSurfaceCallback.surfaceChanged(getWidth(), getHeight());
        }
    }
}
