/*
 * Plays a single audio file inside a rounded bar with a play/pause icon, a seek bar and a time
 * label, and it starts playback only when asked. setDataSource stores the path and prepares a
 * MediaPlayer asynchronously. onPrepared then sizes the bar, sets the seek range and makes the bar
 * visible. While playing, a Timer posts a UI refresh every 10 ms, and each pause, stop or
 * completion cancels it. Detaching releases the player and clears the prepared flag, and
 * re-attaching builds a new player and prepares the remembered path again.
 */
package com.lanvitor.android.sdk.media.widget.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvitor.android.sdk.media.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放控件
 * 1. 自带一个进度条
 * 2. 自带一个时长
 * 3. 自带一个播放与暂停icon
 * 4. 整体的背景色, 支持动态调整
 * 5. 控件不可见时自动暂停播放
 * 6. 不管Gone, 还是Visible, 都不会自己触发播放, 控制权给用户
 */
public class AudioPlayView extends LinearLayout implements MediaPlayer.OnPreparedListener {

    private MediaPlayer mAudioPlayer;
    private String mAudioPath;
    /**
     * Total length in whole seconds, set in onPrepared and 0 until then.
     */
    private int mAudioTotalTime;
    /**
     * Width in pixels for the bar; 0 selects the 290dp default in onPrepared.
     */
    private int mMaxWidth;
    /**
     * True only between onPrepared and the next reset or release; startPlaying does not call
     * start() while it is false.
     */
    private boolean mIsPrepare = false;

    /**
     * Inflated bar that holds the icon, seek bar and time label. It stays INVISIBLE until the
     * player is prepared.
     */
    private View mView;
    private LinearLayout mLlRoot;
    private ImageView mIvPlayControl;
    private AppCompatSeekBar mSbProgress;
    private TextView mTvTime;

    private Timer mTimer;
    private Callback mCallback;

    public AudioPlayView(Context context) {
        super(context);
        setupView();
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public AudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    /**
     * 只要控件不可见了, 就暂停音频的播放
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Covers both INVISIBLE and GONE, so a hidden view never keeps sounding.
        if (visibility != VISIBLE) {
            pausePlaying();
        }
    }

    /**
     * 解决嵌套问题, 禁止父控件拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks the parent to stop intercepting every touch that reaches this view, so a scrolling
        // container does not take over seek bar drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 在MediaPlayer初始化完成之后, 可视化进度条, 显示播放总长度
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPrepare = true;

        // getDuration is in milliseconds and the division truncates, e.g. 65,900 ms gives 65 s.
        mAudioTotalTime = mAudioPlayer.getDuration() / 1000;
        // The seek bar works in milliseconds, so timer updates and seekTo can pass positions
        // straight through.
        mSbProgress.setMax(mAudioPlayer.getDuration());

        // The 290dp default is converted to pixels, e.g. 580px at density 2, while a value from
        // setMaxWidth is used as pixels unchanged.
        float maxWidth = mMaxWidth == 0 ? 290 * getResources().getDisplayMetrics().density : mMaxWidth;
        LayoutParams layoutParams = new LayoutParams((int) maxWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mView.setLayoutParams(layoutParams);

        mSbProgress.setProgress(0);
        mTvTime.setText(formatTime(mAudioTotalTime));
        mView.setVisibility(VISIBLE);
    }

    /**
     * 强制每次请求重新布局
     */
    @Override public void requestLayout() {
        super.requestLayout();
        // Posts a forced measure and layout after each request. Without it, size changes made
        // inside the view may not be applied until some later layout pass.
        post(measureAndLayout);
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // Re-measures at the current size with EXACTLY specs, so the view keeps its size and
            // only its children are laid out again.
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * 初始化控件
     */
    private void setupView() {
        // Inflated without attaching so the bar can be made INVISIBLE before addView puts it in
        // this layout.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_audio_play, this, false);

        mLlRoot = (LinearLayout) mView.findViewById(R.id.audio_play_background);
        mIvPlayControl = (ImageView) mView.findViewById(R.id.audio_play_control);
        mSbProgress = (AppCompatSeekBar) mView.findViewById(R.id.audio_play_seek_bar);
        mTvTime = (TextView) mView.findViewById(R.id.audio_play_time);

        if (mView != null) {
            //播放器准备完成之后, 会自动将Invisible改为Visible
            mView.setVisibility(INVISIBLE);
            addView(mView);
        }

        //初始化背景颜色
        setBackground("#4DA6FF");

        //底部的播放暂停按钮
        mIvPlayControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pausePlaying();
                } else {
                    startPlaying();
                }

            }
        });

        //播放的进度条, 拖动查看播放的进度
        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar holds milliseconds, so its progress maps directly to a seekTo
                // position.
                mAudioPlayer.seekTo(seekBar.getProgress());//跳到拖动的位置
                mTvTime.setText(formatTime(mAudioPlayer.getCurrentPosition() / 1000));
            }
        });

        // Runs last because the player's completion listener calls pausePlaying, which uses the
        // icon view found above.
        createPlayer();
    }

    private void createPlayer() {
        //创建播放器
        mAudioPlayer = new MediaPlayer();
        mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the icon goes back to play, the timer stops and onPlayPause fires.
                pausePlaying();//自动播放完比, 就立即停止
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null player means the view was detached before. mAudioPath is cleared first so
        // setDataSource does not drop the same path as a duplicate, and a null path just returns.
        if (mAudioPlayer == null) {
            createPlayer();
            String audioPath = mAudioPath;
            mAudioPath = null;
            setDataSource(audioPath);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pauses before release so the callback fires and the timer stops while the player still
        // exists.
        pausePlaying();
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        mIsPrepare = false;
    }

    /**
     * 传入要播放的音频地址
     * 控件可以清楚当前播的是哪条音频, 不同就停止前一个, 准备后一个
     * 这样, 在列表中使用控件, 就不需要自己编写逻辑去判断当前播放的是哪个了
     */
    public void setDataSource(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        //第一次以后, 检查当前的数据源缓存与新提供的数据源是否相同
        if (!TextUtils.isEmpty(mAudioPath) && TextUtils.equals(mAudioPath, audioPath)) {
            return;
        }

        //第一次以后, 数据源不是自己, 那么停止之前的播放
        if (!TextUtils.isEmpty(mAudioPath)) {
            // stopPlaying resets the player to its idle state. Without this, a second
            // setDataSource call on the same player would fail.
            stopPlaying();
        }

        //更新数据源 并异步准备播放器
        mAudioPath = audioPath;
        // A detached view has no player; it prepares this source when attached again.
        if (mAudioPlayer == null) {
            return;
        }
        try {
            // Preparation runs asynchronously and ends in onPrepared. An IOException here is only
            // printed, so the bar stays invisible.
            mAudioPlayer.setDataSource(mAudioPath);
            mAudioPlayer.setOnPreparedListener(this);
            mAudioPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放开始/暂停的回调, 不是必须的
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 设置最大宽度
     */
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    /**
     * 动态的改变整体的背景颜色
     */
    public void setBackground(String backgroundColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The radius is in pixels, not dp.
        gradientDrawable.setCornerRadius(60);//圆角背景
        // parseColor throws IllegalArgumentException for text it cannot parse, such as a missing
        // '#'.
        gradientDrawable.setColor(Color.parseColor(backgroundColor));
        mLlRoot.setBackground(gradientDrawable);
    }

    /**
     * 开始播放, 这个可以被外接用户调用
     */
    public void startPlaying() {
        //当前数据源为空, 不播放
        if (TextUtils.isEmpty(mAudioPath)) {
            return;
        }
        // The icon, timer and callback change even when the player is not yet prepared, and in
        // that case no sound starts.
        mIvPlayControl.setImageResource(R.drawable.phoenix_audio_pause);

        if (mAudioPlayer != null && mIsPrepare) {
            mAudioPlayer.start();
        }

        startTimer();
        if (mCallback != null) {
            mCallback.onPlayStart();
        }
    }

    /**
     * 暂停播放, 这个可以被外接用户调用
     */
    public void pausePlaying() {
        mIvPlayControl.setImageResource(R.drawable.phoenix_audio_play);

        // isPlaying is checked first so pause is not called on a player that is not playing, such
        // as one that is released or only prepared.
        if (mAudioPlayer != null && isPlaying()) {
            mAudioPlayer.pause();
        }

        stopTimer();
        if (mCallback != null) {
            mCallback.onPlayPause();
        }
    }

    /**
     * 停止播放, 这个可以被外接用户调用
     * 停止后重置MediaPlayer
     */
    public void stopPlaying() {
        mIvPlayControl.setImageResource(R.drawable.phoenix_audio_play);

        if (mAudioPlayer != null) {
            try {
                // Stop can throw in some player states. Any failure is printed, and the player is
                // reset anyway.
                mAudioPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After reset, only a new setDataSource followed by preparation makes the player
            // usable again.
            mAudioPlayer.reset();
            //重置后需要重新准备才能播放
            mIsPrepare = false;
        }

        stopTimer();
        if (mCallback != null) {
            mCallback.onPlayStop();
        }
    }

    /**
     * 对外提供的总长度, 直接使用上面的记录
     */
    public int getDuration() {
        // Whole seconds, 0 before preparation.
        return mAudioTotalTime;
    }

    /**
     * 播放状态的回调, 播放或停止
     */
    public interface Callback {
        void onPlayStart();

        void onPlayPause();

        void onPlayStop();
    }

    /**
     * 检查当前音频是否真的在播放
     */
    public boolean isPlaying() {
        try {
            // isPlaying can throw in some player states, and that case is reported as not playing.
            return mAudioPlayer != null && mAudioPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 播放过程中, 每1/100秒刷新可视时间和进度条
     * 当Timer不再需要了, 必须立即取消, 不然会一直存在的
     */
    private void startTimer() {
        // Cancels any previous timer first so repeated start calls never leave two timers updating
        // the UI.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view updates are posted to the
                // UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The player may have been released by detaching before this posted task
                        // runs.
                        if (mAudioPlayer == null) {
                            return;
                        }
                        mTvTime.setText(formatTime(mAudioPlayer.getCurrentPosition() / 1000));
                        mSbProgress.setProgress(mAudioPlayer.getCurrentPosition());
                    }
                });
            }
        }, 0, 10);
    }

    /**
     * 每次开始计时之前, 必须取消之前一次的计时器
     */
    private void stopTimer() {
        if (mTimer != null) {
            // Cancel can be called more than once, so calling stopTimer again after the timer has
            // stopped is harmless.
            mTimer.cancel();
        }
    }

    /**
     * 返回格式化的时间: 分钟和秒
     */
    private String formatTime(int second) {
        // Minutes and seconds are zero-padded to two digits, e.g. 125 gives "02 : 05" and 605
        // gives "10 : 05".
        String minute = second / 60 == 0 ? "00" : second / 60 > 0 && second / 60 < 10 ? "0" + second / 60 : String.valueOf(second / 60);
        String rest = second % 60 == 0 ? "00" : second % 60 > 0 && second % 60 < 10 ? "0" + second % 60 : String.valueOf(second % 60);
        return minute + " : " + rest;
    }


}
