package com.lanvitor.android.sdk.scmedia.api.player.listener;

import com.lanvitor.android.sdk.scmedia.api.player.SCMediaPlayer;

public interface SCMediaInfoCallback {
    /**
     * Returns whether the info was handled, as onError does.
     */
    boolean onInfo(SCMediaPlayer player, int what, int extra);
}
