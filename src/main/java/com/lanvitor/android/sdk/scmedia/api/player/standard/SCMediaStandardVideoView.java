/*
 * Video view that adds a playback controller overlay and optional network-change listening on top
 * of SCMediaVideoView. Every constructor stores the context and calls initController, which adds
 * an SCMediaControllerView that fills the view and registers it as the media controller.
 * setNetworkListener registers a connectivity broadcast receiver on the stored context and
 * replaces any earlier one. onDetachedFromWindow unregisters that receiver, so detaching the view
 * ends the listening.
 */
package com.lanvitor.android.sdk.scmedia.api.player.standard;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lanvitor.android.sdk.scmedia.api.player.standard.receiver.NetworkReceiver;
import com.lanvitor.android.sdk.scmedia.api.player.widget.SCMediaVideoView;
import com.lanvitor.android.sdk.scmedia.api.util.SCCacheUtils;

/**
 * VideoView中不做全屏的展示，这部分操作移动到普通VideoActivity中进行
 */
public class SCMediaStandardVideoView extends SCMediaVideoView {
    /**
     * Created in initController and handed out by getControllerView, so the activity can attach
     * its screen listener.
     */
    protected SCMediaControllerView mControllerView;
    protected NetworkReceiver.NetworkChangeListener mNetworkListener;
    protected NetworkReceiver mReceiver;
    /**
     * Both registerReceiver and unregisterReceiver go through this context, so a receiver is
     * always removed from the same context it was added to.
     */
    protected Context mContext;

    public SCMediaStandardVideoView(Context context) {
        super(context);
        mContext = context;
        initController(context);
    }

    public SCMediaStandardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initController(context);
    }

    public SCMediaStandardVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initController(context);
    }


    /**
     * 将播放控制器添加到VideoView
     * @param context
     */
    private void initController(Context context) {
        mControllerView = new SCMediaControllerView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The controller is both a child drawn over the video and, through setMediaController, the
        // controller registered with the base view.
        addView(mControllerView, layoutParams);
        setMediaController(mControllerView);
    }

    /**
     * 设置网络监听
     *
     * @param listener
     */
    public synchronized void setNetworkListener(final NetworkReceiver.NetworkChangeListener listener) {
        //先判断是否注册过广播了，有的话需要先撤销之前的
        if (mReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the field is cleared right away to stop a second unregister from
            // onDetachedFromWindow.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        mNetworkListener = listener;
        mReceiver = new NetworkReceiver(listener);
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION broadcasts arrive at a NetworkReceiver that was built with the given
        // listener.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 获取缓存大小
     *
     * @param url
     * @param callback
     */
    public void getSurplusSize(final String url, final SCCacheUtils.ResultCallback<Long> callback) {
        // Passes the work to SCCacheUtils with this view's context; the result comes back through
        // the callback, not as a return value.
        SCCacheUtils.getSurplusSize(mContext, url, callback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field keeps a later setNetworkListener from unregistering the same receiver
        // a second time.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }

    @Override
    public void release() {
        super.release();
    }

    public SCMediaControllerView getControllerView(){
        return mControllerView;
    }
}
