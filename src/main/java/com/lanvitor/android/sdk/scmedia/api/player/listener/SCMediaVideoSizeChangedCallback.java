package com.lanvitor.android.sdk.scmedia.api.player.listener;

import com.lanvitor.android.sdk.scmedia.api.player.SCMediaPlayer;

public interface SCMediaVideoSizeChangedCallback {
    /**
     * sarNum/sarDen is the sample aspect ratio. Display width is width × sarNum / sarDen, so 720
     * with 4/3 gives 960.
     */
    void onVideoSizeChanged(SCMediaPlayer player, int width, int height, int sarNum, int sarDen);
}
