// Stand-in for the in-house ffmpeg player (an ijkplayer-style native player, not served): only the
// members the SDK calls. It plays through the system MediaPlayer; the engine options and log
// level it is given are kept and otherwise unused.
package com.lanvitor.android.sdk.scmedia.player.player;

import java.util.HashMap;
import java.util.Map;

public class SCFFPlayer extends AndroidPlayer {
    private final Map<String, Object> options = new HashMap<>();
    private int logLevel;

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
