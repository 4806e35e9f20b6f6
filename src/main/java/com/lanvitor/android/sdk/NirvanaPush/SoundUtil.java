/*
 * Plays raw sound resources through one SoundPool that is created lazily and then shared.
 * loadAndPlay loads a resource and plays it once loading finishes. API 21 and later use the
 * notification usage, and older versions use the music stream.
 */
package com.lanvitor.android.sdk.NirvanaPush;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

/**
 * Tips:音频工具
 */

public class SoundUtil {

    private SoundUtil() {

    }

    /**
     * Created on first use by create and reused by every later call.
     */
    private static SoundPool sSoundPool;


    public static SoundPool create() {

        if (sSoundPool == null) {
            // API 21 and later build the pool with AudioAttributes and older versions use the
            // legacy constructor; both allow up to 4 streams at once.
            if (Build.VERSION.SDK_INT >= 21) {
                // 音频属性设置
                AudioAttributes.Builder builder = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                sSoundPool =  new SoundPool.Builder()
                        .setAudioAttributes(builder.build())
                        .setMaxStreams(4).build();
            } else {
                sSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            }
        }

        return sSoundPool;
    }

    public static void loadAndPlay(Context context, int resId) {
        sSoundPool = create();

        // load is asynchronous, so playback has to wait for the load-complete callback.
        final int soundId = sSoundPool.load(context, resId, 1);

        // Once loading completes, the sound plays at full volume on both channels, priority 1,
        // with no loop and at normal rate.
        sSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                sSoundPool.play(soundId, 1, 1, 1, 0, 1f);
            }
        });
    }
}
