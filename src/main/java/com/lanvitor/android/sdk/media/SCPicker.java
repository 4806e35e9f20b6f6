package com.lanvitor.android.sdk.media;

import com.lanvitor.android.sdk.media.core.PhoenixOption;

/**
 * Entry to the media picker. The host app sets its image loader and uploader once; each caller
 * then sets the rest and starts a screen. All of them share one option.
 */
public final class SCPicker {
    private static final PhoenixOption OPTION = new PhoenixOption();

    private SCPicker() {
    }

    /**
     * Always the same option, so settings left by one caller reach the next.
     */
    public static PhoenixOption with() {
        return OPTION;
    }
}
