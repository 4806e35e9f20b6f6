// Stand-in for the omrecorder library (not served): only the members the audio widget calls.
package omrecorder;

/**
 * One block of 16-bit samples as read from the microphone.
 */
public class AudioChunk {
    private final short[] samples;
    private final int length;

    public AudioChunk(short[] samples, int length) {
        this.samples = samples;
        this.length = length;
    }

    public double maxAmplitude() {
        int max = 0;
        for (int i = 0; i < length; i++) {
            max = Math.max(max, Math.abs((int) samples[i]));
        }
        return max;
    }
}
