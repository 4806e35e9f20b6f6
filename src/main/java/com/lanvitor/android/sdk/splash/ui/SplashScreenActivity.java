/*
 * Shows one downloaded splash file full screen and ends the splash by handing control back to the
 * splash manager. onCreate reads the file path, countdown, description and jump link from the
 * intent. It finishes at once if the file is missing or has no extension, and otherwise picks a
 * video, GIF or photo layout by the extension. Each play method wires three exits: the natural end
 * (video completion, GIF loop end or countdown end), the skip button, and a tap on the container
 * that jumps only when a link is present. Timer and flicker are fields so that every exit can
 * cancel them before finishing.
 */
package com.lanvitor.android.sdk.splash.ui;

import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lanvitor.android.sdk.splash.R;
import com.lanvitor.android.sdk.splash.SplashSDK;
import com.lanvitor.android.sdk.splash.util.Logger;
import com.lanvitor.android.sdk.splash.util.MobStatUtils;
import com.lanvitor.android.sdk.splash.util.ScreenUtil;
import com.lanvitor.android.sdk.splash.widget.FullScreenVideoView;
import com.lanvitor.android.sdk.splash.widget.IconDrawable;
import com.lanvitor.android.sdk.splash.widget.flickerview.Flicker;
import com.lanvitor.android.sdk.splash.widget.flickerview.FlickerView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Milliseconds per countdown step; also the base of the 5999 ms video start offset.
     */
    private static final int DURATION = 1000;
    LinearLayout mLlContainer;
    LinearLayout mLlSkipSplash;
    TextView mTVSkipSplash;
    FlickerView mFTVSkipText;
    SimpleDraweeView mSdvSplash;
    FullScreenVideoView mSplashVideo;
    GifImageView mSplashGif;
    RelativeLayout mRlUserDefine;
    SimpleDraweeView mSdvUserDefine;
    TextView mTvUserDefine;

    /**
     * Seconds left on the skip label; reset when the photo loads and decremented on each timer
     * tick.
     */
    private int count;
    /**
     * Timer and flicker are created only once media is showing and may still be null when an exit
     * runs, so every exit null-checks them.
     */
    private CountDownTimer timer;
    private Flicker flicker;
    /**
     * Video position saved in onPause and restored in onResume; starts at 0.
     */
    private int mVideoPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            // Hides the status bar before any layout is set.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // -1 from the config means no custom theme; when set, it is applied before setContentView
        // in every branch.
        if (SplashSDK.getSplashConfig().getSplashTheme() != -1) {
            setTheme(SplashSDK.getSplashConfig().getSplashTheme());
        }

        boolean isUserDefine = getIntent().getBooleanExtra("INTENT_DATA_IS_USER_DEFINE", false);
        final String description = getIntent().getStringExtra("INTENT_DATA_DESCRIPE");
        int intentCountDown =getIntent().getIntExtra("INTENT_DATA_COUNTDOWN", 0);
        String localSplashPath = getIntent().getStringExtra("INTENT_DATA_LOCAL_SPLASH_PATH");
        final String jumplink = getIntent().getStringExtra("INTENT_DATA_JUMP_LINK");
        Logger.d("SplashScreenActivity receive data, isUserDefine：" + isUserDefine + " descripe：" +
                description + " countdown：" + intentCountDown + " localSplashPath：" + localSplashPath + " jumplink" + jumplink);
        // A missing file ends the splash before any layout is inflated or the show event is
        // recorded.
        if (!new File(localSplashPath).exists()) {
            onSplashScreenFinish();
            return;
        }
        // A path without an extension yields an empty type and ends the splash
        int dotIndex = localSplashPath.lastIndexOf(".");
        // The type keeps the dot: "/data/splash/a.mp4" gives ".mp4". The comparisons below are
        // exact, so ".MP4" is treated as a photo.
        String fileType = dotIndex < 0 ? "" : localSplashPath.substring(
                dotIndex, localSplashPath.length());
        if (TextUtils.isEmpty(fileType)) {
            onSplashScreenFinish();
            return ;
        }
        Map<String, String> params = new HashMap<>();
        String searchData="showUrl";

        // The show event is recorded once for every file that passed the checks above, whatever
        // its type.
        params.put(searchData, localSplashPath);
        params.put("jumplink", jumplink);
        MobStatUtils.addBury("SPLASH_SHOW", params);
        // Each branch inflates its own layout and binds views by id from it, so views a layout
        // lacks stay null; only the photo branch binds the user-defined views and the logo.
        if (TextUtils.equals(fileType, ".mp4")) {
            setContentView(R.layout.activity_splash_video);
            mLlContainer = (LinearLayout) findViewById(R.id.lanvitor_splash_ll_container);
            mLlSkipSplash = (LinearLayout) findViewById(R.id.ll_skip_splash);
            mTVSkipSplash = (TextView) findViewById(R.id.tv_skip_splash);
            mFTVSkipText = (FlickerView) findViewById(R.id.ftv_skip);
            mSplashVideo = (FullScreenVideoView) findViewById(R.id.lanvitor_splash_video);
            playVideo(localSplashPath, jumplink);

        } else if (TextUtils.equals(fileType, ".gif")) {
            setContentView(R.layout.activity_splash_gif);
            mLlContainer = (LinearLayout) findViewById(R.id.lanvitor_splash_ll_container);
            mLlSkipSplash = (LinearLayout) findViewById(R.id.ll_skip_splash);
            mTVSkipSplash = (TextView) findViewById(R.id.tv_skip_splash);
            mFTVSkipText = (FlickerView) findViewById(R.id.ftv_skip);
            mSplashGif = (GifImageView) findViewById(R.id.lanvitor_splash_gif);
            playGif(localSplashPath, jumplink);

        } else {
            setContentView(R.layout.activity_splash_photo);
            mLlContainer = (LinearLayout) findViewById(R.id.lanvitor_splash_ll_container);
            mLlSkipSplash = (LinearLayout) findViewById(R.id.ll_skip_splash);
            mTVSkipSplash = (TextView) findViewById(R.id.tv_skip_splash);
            mFTVSkipText = (FlickerView) findViewById(R.id.ftv_skip);
            mSdvSplash = (SimpleDraweeView) findViewById(R.id.sdv_splash_photo);
            mRlUserDefine = (RelativeLayout) findViewById(R.id.rl_user_define);
            mSdvUserDefine = (SimpleDraweeView) findViewById(R.id.sdv_splash_photo_user_define);
            mTvUserDefine = (TextView) findViewById(R.id.tv_descripe);

            // The logo is added only when the config holds a positive resource id; both the
            // container height and the logo size come from dp values in the config.
            if (SplashSDK.getSplashConfig() != null && SplashSDK.getSplashConfig().getAppLogo() > 0) {
                final RelativeLayout mRlIcon = (RelativeLayout) findViewById(R.id.rl_icon);
                final ImageView mIvIcon = (ImageView) findViewById(R.id.iv_icon);
                mRlIcon.setBackground(new IconDrawable(this));
                mIvIcon.setBackgroundResource(SplashSDK.getSplashConfig().getAppLogo());
                changeLogoBackground(mRlIcon);
                changeLogoSize(mIvIcon);
            }
            playPhoto(localSplashPath, description, isUserDefine, jumplink, intentCountDown);
        }
    }

    /**
     * 启动页调节背景
     */
    private void changeLogoBackground(RelativeLayout mRlIcon) {
        // Converts the configured dp height to pixels and truncates it to int for the icon
        // container's height.
        float logoBackgroudHeight = SplashSDK.getSplashConfig().getLogoBackgroundHeight();
        float logoBackgroundHeightPx = ScreenUtil.dp2px(logoBackgroudHeight);
        ViewGroup.LayoutParams params = mRlIcon.getLayoutParams();
        params.height = (int) logoBackgroundHeightPx;
        mRlIcon.setLayoutParams(params);
    }

    /**
     * 适配logo大小尺寸
     */
    private void changeLogoSize(ImageView logoImageView) {

        // Every config size is in dp and is converted and truncated to whole pixels.
        int logoBackgroundHeight = (int) ScreenUtil.dp2px(SplashSDK.getSplashConfig().getLogoBackgroundHeight());
        int logoHeight = (int) ScreenUtil.dp2px(SplashSDK.getSplashConfig().getLogoHeight());
        int logoWidth = (int) ScreenUtil.dp2px(SplashSDK.getSplashConfig().getLogoWidth());
        int logoMarginTop = (int) ScreenUtil.dp2px(SplashSDK.getSplashConfig().getLogoMarginTop());
        int logoMarginBottom = (int) ScreenUtil.dp2px((SplashSDK.getSplashConfig().getLogoMarginBottom()));
        // A positive top margin overrides the configured bottom margin: free space is the
        // background height minus the logo height (or the height ScreenUtil.getViewHeight reports
        // when no logo height is set), minus the top margin. For example, background 100 px, logo
        // 40 px and top 20 px give a bottom margin of 40 px.
        if (logoMarginTop > 0) {
            int logoAllHeight = logoHeight > 0 ? logoBackgroundHeight - logoHeight : logoBackgroundHeight - ScreenUtil.getViewHeight(logoImageView);
            logoMarginBottom = logoAllHeight - logoMarginTop;
        }

        // A logo taller than its space gives a negative margin, which is clamped to 0.
        if (logoMarginBottom < 0)
            logoMarginBottom = 0;

        // Width 0 means fill the parent; a height of 0 or less means wrap the image.
        if (logoWidth == 0)
            logoWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (logoHeight <= 0)
            logoHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;

        // The logo is pinned to the parent's bottom and centred, so the bottom margin alone sets
        // its vertical place.
        RelativeLayout.LayoutParams logoImageViewParams =
                new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        logoImageViewParams.setMargins(0, 0, 0, logoMarginBottom);
        logoImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        logoImageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        logoImageView.setLayoutParams(logoImageViewParams);
    }

    /**
     * Swallowing back means the splash ends only through its finish or jump paths.
     */
    @Override
    public void onBackPressed() {
        // do nothing when press back key
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the video branch sets mSplashVideo, so photo and GIF splashes skip this; it seeks
        // to the position saved by onPause before restarting.
        if (mSplashVideo != null) {
            mSplashVideo.seekTo(mVideoPosition);
            mSplashVideo.resume();
            mSplashVideo.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position so onResume can continue from it.
        if (mSplashVideo != null) {
            mVideoPosition = mSplashVideo.getCurrentPosition();
            mSplashVideo.pause();
        }
    }

    private void playVideo(final String localSplashPath, final String jumplink) {
        // Video has no countdown, so the number label is hidden and only the flickering skip text
        // shows.
        mTVSkipSplash.setVisibility(View.GONE);
        mSplashVideo.setVisibility(View.VISIBLE);
        mSplashVideo.setVideoPath(localSplashPath);
        // Playback starts 5999 ms in (DURATION × 6 − 1).
        mSplashVideo.seekTo(DURATION * 6 - 1);
        mSplashVideo.start();
        flicker = new Flicker();
        flicker.start(mFTVSkipText);
        mLlSkipSplash.setVisibility(View.VISIBLE);

        // The natural end of the video closes the splash without recording a skip event.
        mSplashVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (flicker != null) {
                    flicker.cancel();
                }
                mSplashVideo.stopPlayback();
                onSplashScreenFinish();
            }
        });

        // Skip records SPLASH_SKIP_COUNTDOWN, then stops the flicker and playback before
        // finishing.
        mLlSkipSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params1 = new HashMap<>(1);
                params1.put("jumplink", jumplink);
                MobStatUtils.addBury("SPLASH_SKIP_COUNTDOWN", params1);

                if (flicker != null) {
                    flicker.cancel();
                }
                mSplashVideo.stopPlayback();
                onSplashScreenFinish();
            }
        });

        // Taps do nothing unless a jump link exists; with one, a click event is logged and the
        // manager is asked to jump instead of finish.
        mLlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(jumplink)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("jumplink", jumplink);
                    MobStatUtils.addBury("SPLASH_CLICK_DETAIL", params);

                    if (flicker != null) {
                        flicker.cancel();
                    }
                    mSplashVideo.stopPlayback();
                    onSplashScreenJump(jumplink);
                }
            }
        });
    }

    private void playGif(String localSplashPath, final String jumplink) {
        // Declared outside the try so it can be assigned inside it; the listeners capture the
        // final copies made below.
        GifDrawable d = null;
        try {
            d = new GifDrawable(localSplashPath);
            // In this GIF library, loop count 0 means loop without end; the completion listener
            // ends the splash the first time it is called, so one pass is shown.
            d.setLoopCount(0);
            final GifDrawable finalD = d;
            d.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    finalD.stop();
                    onSplashScreenFinish();
                }
            });
            // The drawable is set and started before the skip controls are shown.
            mSplashGif.setImageDrawable(d);
            d.start();
            mTVSkipSplash.setVisibility(View.GONE);
            mLlSkipSplash.setVisibility(View.VISIBLE);
            flicker = new Flicker();
            flicker.start(mFTVSkipText);
            final GifDrawable finalD1 = d;
            mLlSkipSplash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params1 = new HashMap<>(1);
                    params1.put("jumplink", jumplink);
                    MobStatUtils.addBury("SPLASH_SKIP_COUNTDOWN", params1);

                    if (flicker != null) {
                        flicker.cancel();
                    }
                    finalD1.stop();
                    onSplashScreenFinish();
                }
            });

            mLlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(jumplink)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("jumplink", jumplink);
                        MobStatUtils.addBury("SPLASH_CLICK_DETAIL", params);

                        if (flicker != null) {
                            flicker.cancel();
                        }
                        finalD1.stop();
                        onSplashScreenJump(jumplink);
                    }
                }
            });

        } catch (IOException e) {
            // A GIF that cannot be opened or decoded ends the splash at once.
            e.printStackTrace();
            onSplashScreenFinish();
        }
    }

    private void playPhoto(String localSplashPath,
                           final String description,
                           boolean isUserDefine,
                           final String jumplink,
                           final int countdown) {
        // All countdown and skip setup waits for Fresco to deliver the final image, so the skip
        // button stays hidden and unwired while loading.
        BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                mLlSkipSplash.setVisibility(View.VISIBLE);
                // count starts one above countdown because CountDownTimer calls onTick as soon as
                // it starts: with countdown 3 the timer runs 4000 ms and the label first shows 3.
                count = countdown + 1;
                flicker = new Flicker();
                // The photo flicker runs at 1300 ms, while the video and GIF ones keep Flicker's
                // own setting.
                flicker.setDuration(1300);
                flicker.start(mFTVSkipText);
                timer = new CountDownTimer((countdown + 1) * DURATION, DURATION) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        --count;
                        mTVSkipSplash.setText(String.valueOf(count));
                    }

                    // Reaching the end of the timer ends the splash like a skip but records no
                    // event.
                    @Override
                    public void onFinish() {
                        if (flicker != null) {
                            flicker.cancel();
                        }
                        onSplashScreenFinish();
                    }
                };
                timer.start();

                mLlSkipSplash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params1 = new HashMap<>(1);
                        params1.put("jumplink", jumplink);
                        MobStatUtils.addBury("SPLASH_SKIP_COUNTDOWN", params1);

                        // The timer is cancelled first so its onFinish cannot call
                        // onSplashScreenFinish a second time.
                        if (timer != null) {
                            timer.cancel();
                        }

                        if (flicker != null) {
                            flicker.cancel();
                        }
                        onSplashScreenFinish();
                    }
                });
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // A load failure ends the splash; no countdown or skip handler has been set up at
                // this point.
                Logger.d("playGif playPhoto：" + throwable.toString());
                onSplashScreenFinish();
            }
        };

        Uri imageUri = Uri.parse("file://" + localSplashPath);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setControllerListener(baseControllerListener)
                .build();

        // The user-defined view with its text is used only when flagged and a description exists;
        // otherwise the plain photo view shows the image.
        if (isUserDefine && !TextUtils.isEmpty(description)) {
            mRlUserDefine.setVisibility(View.VISIBLE);
            mSdvUserDefine.setController(controller);
            mTvUserDefine.setText(description);
        } else {
            mSdvSplash.setVisibility(View.VISIBLE);
            mSdvSplash.setController(controller);
        }

        mLlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(jumplink)) {
                    Map<String, String> params = new HashMap<>();
                    // Photo clicks also log the configured countdown, which video and GIF clicks
                    // do not.
                    params.put("countdown", String.valueOf(countdown));
                    params.put("jumplink", jumplink);
                    MobStatUtils.addBury("SPLASH_CLICK_DETAIL", params);

                    if (timer != null) {
                        timer.cancel();
                    }
                    if (flicker != null) {
                        flicker.cancel();
                    }

                    onSplashScreenJump(jumplink);
                }
            }
        });
    }

    /**
     * 启动页展示完毕的回调
     */
    private void onSplashScreenFinish() {
        // Also called from onCreate before any layout is set in the early exits, so it depends
        // only on the config and not on views; it finishes with a fade-in and the SDK's exit
        // animation.
        SplashSDK.getSplashConfig().getSplashManager().onSplashScreenFinish(this);
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.anim_splash_out);
    }

    /**
     * 点击启动页，进行跳转
     */
    private void onSplashScreenJump(String jumpLink) {
        // Same exit as onSplashScreenFinish, but passes the link so the manager can perform the
        // jump.
        SplashSDK.getSplashConfig().getSplashManager().onSplashScreenJump(this, jumpLink);
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.anim_splash_out);
    }
}
