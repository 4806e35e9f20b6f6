// Stand-in for the omrecorder library (not served): only the members the audio widget calls.
package omrecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Makes recorders; wav() writes PCM samples after a RIFF/WAVE header that is completed on stop.
 */
public final class OmRecorder {
    private OmRecorder() {
    }

    public static Recorder wav(final PullTransport transport, final File file) {
        return new Recorder() {
            private Thread thread;
            private IOException failure;

            public void startRecording() {
                thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                            try {
                                out.write(new byte[44]);
                                transport.start(out);
                            } finally {
                                out.close();
                            }
                        } catch (IOException e) {
                            failure = e;
                        }
                    }
                }, "omrecorder");
                thread.start();
            }

            public void stopRecording() throws IOException {
                transport.stop();
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (failure != null) {
                    throw failure;
                }
                writeHeader(file, transport.source().config());
            }
        };
    }

    private static void writeHeader(File file, AudioRecordConfig config) throws IOException {
        int channels = config.channelPositionMask() == android.media.AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bits = config.bitsPerSample();
        int rate = config.frequency();
        RandomAccessFile wav = new RandomAccessFile(file, "rw");
        try {
            long dataSize = wav.length() - 44;
            wav.seek(0);
            wav.writeBytes("RIFF");
            wav.writeInt(Integer.reverseBytes((int) (dataSize + 36)));
            wav.writeBytes("WAVEfmt ");
            wav.writeInt(Integer.reverseBytes(16));
            wav.writeShort(Short.reverseBytes((short) 1));
            wav.writeShort(Short.reverseBytes((short) channels));
            wav.writeInt(Integer.reverseBytes(rate));
            wav.writeInt(Integer.reverseBytes(rate * channels * bits / 8));
            wav.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
            wav.writeShort(Short.reverseBytes((short) bits));
            wav.writeBytes("data");
            wav.writeInt(Integer.reverseBytes((int) dataSize));
        } finally {
            wav.close();
        }
    }
}
