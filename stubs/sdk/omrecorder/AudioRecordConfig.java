// Stand-in for the omrecorder library (not served): only the members the audio widget calls.
package omrecorder;

/**
 * What to record: source, sample format, channel mask and rate, as android.media.AudioRecord
 * takes them.
 */
public interface AudioRecordConfig {
    int source();

    int audioEncoding();

    int channelPositionMask();

    int frequency();

    /**
     * Bytes per sample of the encoding.
     */
    byte bitsPerSample();

    class Default implements AudioRecordConfig {
        private final int source;
        private final int audioEncoding;
        private final int channelPositionMask;
        private final int frequency;

        public Default(int source, int audioEncoding, int channelPositionMask, int frequency) {
            this.source = source;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        public int source() {
            return source;
        }

        public int audioEncoding() {
            return audioEncoding;
        }

        public int channelPositionMask() {
            return channelPositionMask;
        }

        public int frequency() {
            return frequency;
        }

        public byte bitsPerSample() {
            return (byte) (audioEncoding == android.media.AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
        }
    }
}
