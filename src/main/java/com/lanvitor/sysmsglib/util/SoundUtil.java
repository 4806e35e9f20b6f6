/*
 * Lazily builds one shared SoundPool with four streams and uses it to load a sound resource and
 * play it once loading finishes; loadAndPlay calls create itself, so the pool exists before any
 * load.
 */
package com.lanvitor.sysmsglib.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

/**
 * @Description 声音播放类
 */

public class SoundUtil {
    private static SoundPool sSoundPool;

    private SoundUtil() {
    }

    @SuppressWarnings("deprecation")
    public static SoundPool create() {
        // The pool is built on the first call and reused afterwards; API 21 and up set
        // notification usage with the music stream as legacy type, older versions use the
        // deprecated constructor with the same stream.
        if (null == sSoundPool) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                sSoundPool = new SoundPool.Builder().setAudioAttributes(attrBuilder.build())
                        .setMaxStreams(4).build();
            } else {
                sSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            }
        }
        return sSoundPool;
    }

    public static void loadAndPlay(Context context, int resId) {
        sSoundPool = create();
        final int soundId = sSoundPool.load(context, resId, 1);
        // The listener belongs to the pool, so each call replaces the one set earlier; the
        // callback plays the soundId from this call at full volume, priority 1, no loop, normal
        // rate, whatever sampleId or status it receives.
        sSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(soundId, 1.0f, 1.0f, 1, 0,  // loop 0=no loop , -1=loop
                        1.0f);
            }
        });
    }
}
