/*
 * Static factories that turn a file path into clips: a video clip starting at time zero, or an
 * image clip lasting a given duration.
 */
package com.lanvitor.android.sdk.scmedia.api.editor.helper;

import com.lanvitor.android.sdk.scmedia.api.editor.struct.SCCImageClip;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.SCCVideoClip;

public class VideoInfoHelper {

    public static SCCVideoClip createVideoClip(String filePath) {
        return new SCCVideoClip.Builder()
                .source(filePath)
                .startTime(0L)
                .build();
    }

    /**
     * The duration goes to the builder unchecked, so zero or negative values reach the clip
     * unchanged.
     */
    public static SCCImageClip createImageClip(String filePath, long duration) {
        return new SCCImageClip.Builder()
                .source(filePath)
                .duration(duration)
                .build();
    }

}
