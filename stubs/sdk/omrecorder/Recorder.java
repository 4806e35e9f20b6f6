// Stand-in for the omrecorder library (not served): only the members the audio widget calls.
package omrecorder;

import java.io.IOException;

/**
 * Records to a file until stopped.
 */
public interface Recorder {
    void startRecording();

    void stopRecording() throws IOException;
}
