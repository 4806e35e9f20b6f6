package com.lanvitor.android.sdk.camera;

import android.graphics.Bitmap;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's video encoder under Robolectric (a test shadow of MediaRecorder): when a
 * recording stops it writes an MP4 file (its "ftyp" header and the bytes the test gives as the
 * recorded stream) at the output path, and the picture the test gives becomes that video's first
 * frame for MediaMetadataRetriever.
 */
@Implements(MediaRecorder.class)
public class VideoRecorderDevice extends ShadowMediaRecorder {
    static byte[] sStream = new byte[0];
    static Bitmap sFirstFrame;

    @Override
    @Implementation
    protected void stop() {
        // The shadow is stopped first; the file is then written at the output path it holds.
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            // This is a 24-byte ftyp box: 4 size bytes + "ftyp" + "isom" + 4 version bytes +
            // "isom" + "mp41" = 24, the value in its first four bytes.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            out.write(sStream);
        } catch (IOException e) {
            // stop() cannot throw IOException, so a failed write becomes unchecked.
            throw new IllegalStateException(e);
        }
        // The first frame is registered at time 1 under the same output path.
        ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1, sFirstFrame);
    }
}
