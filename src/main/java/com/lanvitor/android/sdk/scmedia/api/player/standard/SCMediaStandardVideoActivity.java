/*
 * Plays one video in its own screen. The static entry points build an Intent with the path under
 * the "videoPath" extra and start this activity. onCreate reads that extra, parses it as a Uri and
 * hands it to the SCMediaStandardVideoView from the layout. The view's controller reports
 * full-screen toggles back through changeScreen, which switches the window flags and the
 * orientation. onPause pauses the view and onDestroy releases it, and each first checks that the
 * view was assigned.
 */
package com.lanvitor.android.sdk.scmedia.api.player.standard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanvitor.android.sdk.scmedia.api.R;
import com.lanvitor.android.sdk.scmedia.api.player.widget.SCMediaVideoView;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

/**
 * 播放全屏显示的Activity
 */
public class SCMediaStandardVideoActivity extends Activity {

    /**
     * Assigned in onCreate and null before that, which is why the lifecycle callbacks check it.
     */
    private SCMediaStandardVideoView mVideoView;
    private String videoPath;

    /**
     * Same effect as intentTo; both start this activity from the given context.
     */
    public static void play(Context context, String videoPath){
        SCMediaStandardVideoActivity.intentTo(context, videoPath);
    }

    /**
     * 创建打开播放页面的Intent
     * @param context
     * @param videoPath
     */
    private static Intent newIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, SCMediaStandardVideoActivity.class);
        // This key must match the one read back in onCreate.
        intent.putExtra("videoPath", videoPath);
        return intent;
    }

    /**
     * 开启视频播放
     * @param context
     * @param videoPath
     */
    public static void intentTo(Context context, String videoPath) {
        context.startActivity(newIntent(context, videoPath));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scmedia_activity_smart_video);
        // Reads the extra under the same key that newIntent wrote.
        videoPath = getIntent().getStringExtra("videoPath");

        // 日志级别设置
        SCMediaLog.setLevel(SCMediaLog.LOG_DEBUG);

        // 播放器设置
        mVideoView = (SCMediaStandardVideoView) findViewById(R.id.video_view);
        mVideoView.changeAspectRatio(SCMediaVideoView.ASPECT_FIT);
        mVideoView.setVideoURI(Uri.parse(videoPath));
        // The controller raises onScreenChange when the user toggles full screen; the activity
        // owns the window and orientation, so it handles the switch here.
        mVideoView.getControllerView().setOnScreenChangedListener(new SCMediaControllerView.onScreenListener() {
            @Override
            public void onScreenChange(boolean isFullScreen) {
                changeScreen(isFullScreen);
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 切换屏幕方向
     *
     * @param isFull
     */
    public void changeScreen(boolean isFull) {
        // Entering full screen sets FLAG_FULLSCREEN, and returning to portrait clears it,
        // so the status bar shows again after leaving full screen.
        if (isFull) {
            // 非全屏 ---> 全屏，切换为横屏
            // 隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mVideoView == null){
            return;
        }
        // Stops playback when the activity leaves the foreground; this class has no onResume, so
        // playback is not restarted here.
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVideoView == null){
            return;
        }
        // Frees the player when the activity is destroyed; the null check covers a view that was
        // never assigned.
        mVideoView.release();
    }
}
