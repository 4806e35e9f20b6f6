// Stand-in for the omrecorder library (not served): only the members the audio widget calls.
package omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pulls samples from a source into a stream until stopped, telling a listener of each chunk.
 */
public interface PullTransport {
    void start(OutputStream out) throws IOException;

    void stop();

    PullableSource source();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private volatile boolean pull;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        public PullableSource source() {
            return source;
        }

        public void start(OutputStream out) throws IOException {
            pull = true;
            AudioRecord record = source.preparedToBePulled();
            short[] samples = new short[source.pullSizeInBytes() / 2];
            byte[] bytes = new byte[samples.length * 2];
            try {
                while (pull) {
                    int read = record.read(samples, 0, samples.length);
                    if (read <= 0) {
                        Thread.yield();
                        continue;
                    }
                    for (int i = 0; i < read; i++) {
                        bytes[2 * i] = (byte) samples[i];
                        bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                    }
                    out.write(bytes, 0, read * 2);
                    if (listener != null) {
                        listener.onAudioChunkPulled(new AudioChunk(samples, read));
                    }
                }
            } finally {
                record.stop();
                record.release();
            }
        }

        public void stop() {
            pull = false;
        }
    }
}
