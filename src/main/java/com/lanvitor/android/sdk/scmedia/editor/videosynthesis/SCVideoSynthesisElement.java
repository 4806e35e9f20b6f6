package com.lanvitor.android.sdk.scmedia.editor.videosynthesis;

/**
 * A piece of a slideshow: a picture shown for a time, or a transition between two.
 */
public interface SCVideoSynthesisElement {
    String getLoopString();

    String getFilterString(int bgIndex);
}
