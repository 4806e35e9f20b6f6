// Stand-in for the omrecorder library (not served): only the members the audio widget calls.
package omrecorder;

import android.media.AudioRecord;

/**
 * A microphone to pull samples from.
 */
public interface PullableSource {
    AudioRecordConfig config();

    AudioRecord preparedToBePulled();

    int pullSizeInBytes();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int pullSizeInBytes;

        public Default(AudioRecordConfig config) {
            this.config = config;
            this.pullSizeInBytes = Math.max(2048, AudioRecord.getMinBufferSize(config.frequency(), config.channelPositionMask(), config.audioEncoding()));
        }

        public AudioRecordConfig config() {
            return config;
        }

        public AudioRecord preparedToBePulled() {
            AudioRecord record = new AudioRecord(config.source(), config.frequency(), config.channelPositionMask(), config.audioEncoding(), pullSizeInBytes);
            record.startRecording();
            return record;
        }

        public int pullSizeInBytes() {
            return pullSizeInBytes;
        }
    }
}
