package com.lanvitor.android.sdk.scmedia.core;

/**
 * The kinds the media SDK chooses between.
 */
public final class SCMediaType {
    private SCMediaType() {
    }

    public enum PlayerType {
        SYSTEM_MEDIA_PLAYER, SC_MEDIA_PLAYER
    }

    public enum VideoSynthesisAnimationType {
        FADE, DISSOLVE, MOVE_IN, PULL_DOWN, MULTI
    }
}
