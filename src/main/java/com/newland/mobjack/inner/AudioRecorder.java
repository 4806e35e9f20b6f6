/*
 * Captures 44.1 kHz mono 16-bit PCM from the microphone on its own thread. Short single- and
 * double-sample spikes are smoothed out, and 2205-sample chunks (50 ms) are pushed into the
 * SampleQueue shared with the reader channel. When the session reports isSupported, every chunk is
 * also appended as little-endian bytes to a timestamped .log file in the session's storage
 * directory. start spawns a thread through RecorderRunnable, which calls record. stop clears the
 * running flag and joins the thread for up to 1 s. Init and read failures are reported through
 * session.onError.
 */
package com.newland.mobjack.inner;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;

final class AudioRecorder
{
    private SampleQueue queue;

    final int SAMPLE_RATE = 44100;

    private Thread thread;

    private boolean running = false;

    private SwipeSession session;

    private String saveDir = null;

    public AudioRecorder(SwipeSession session, SampleQueue queue)
    {
        this.queue = queue;
        this.session = session;
        this.saveDir = this.session.getStorageDir();
    }

    AudioRecord recorder = null;

    // Flattens one-sample (mode 3) or two-sample (mode 4) spikes between zero crossings
    private static void smooth(short[] buffer, int offset)
    {
        // Offsets below 3, or values other than 3 and 4, leave the buffer untouched.
        if (offset < 3)
        {
            return;
        }

        if (offset == 3)
        {
            for (int i = 1; i < buffer.length - 1;)
            {
                if (((buffer[(i - 1)] < 0) && (buffer[i] > 0) && (buffer[(i + 1)] <= 0))
                        || ((buffer[(i - 1)] > 0) && (buffer[i] < 0) && (buffer[(i + 1)] >= 0)))
                {
                    // Example: the samples -5, 8, -3 become -5, -4, -3, because (-5 + -3) / 2 =
                    // -4. The extra i++ skips the repaired sample so it is not tested again.
                    buffer[i] = ((short) ((buffer[(i - 1)] + buffer[(i + 1)]) / 2));
                    i++;
                }
                i++;
            }
        }
        else if (offset == 4)
        {
            for (int i = 1; i < buffer.length - 2;)
            {
                if (((buffer[(i - 1)] < 0) && (buffer[i] > 0) && (buffer[(i + 1)] > 0) && (buffer[(i + 2)] <= 0))
                        || ((buffer[(i - 1)] > 0) && (buffer[i] < 0) && (buffer[(i + 1)] < 0) && (buffer[(i + 2)] >= 0)))
                {
                    // Example: the samples -6, 4, 5, -2 become -6, -4, -4, -2, because (-6 + -2) /
                    // 2 = -4. Both spike samples get that average, and the index jumps past them.
                    buffer[i] = ((short) ((buffer[(i - 1)] + buffer[(i + 2)]) / 2));
                    buffer[(i + 1)] = buffer[i];
                    i += 2;
                }
                i++;
            }
        }
    }

    final void record()
    {
        this.running = true;
        FileOutputStream fos = null;

        if (this.session.isSupported())
        {
            try
            {
                System.out.println(this.saveDir);

                File folder = new File(this.saveDir);

                // A mkdirs failure is only logged. The later createNewFile then throws, fos stays
                // null, and recording goes on without a log file.
                if ((!folder.exists()) && (!folder.mkdirs()))
                {
                    System.err.println("Create Dir error");
                }

                Time now = new Time();
                now.setToNow();

                // Time.month is zero-based, hence the + 1. The name is built from the device model
                // and the local time down to seconds.
                String name = this.saveDir + "/" + Build.MODEL + "_"
                        + String.format("%04d-%02d-%02d_%02d-%02d-%02d",
                        new Object[] { Integer.valueOf(now.year), Integer.valueOf(now.month + 1),
                                Integer.valueOf(now.monthDay), Integer.valueOf(now.hour), Integer.valueOf(now.minute),
                                Integer.valueOf(now.second) })
                        + ".log";
                File destFile = new File(name);

                if (destFile.exists())
                {
                    destFile.delete();
                }

                destFile.createNewFile();
                System.out.println(destFile.getAbsolutePath());
                fos = new FileOutputStream(destFile, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                fos = null;
            }
        }

        try
        {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // getMinBufferSize returns bytes. The floor of 8820 bytes is 4410 samples, or 100 ms.
            // Example: a minimum of 3584 is raised to 8820, then doubled to a 17640-byte buffer.
            minSize = (minSize >= 8820) ? minSize : 8820;

            int bufferSize = minSize << 1;

            // Any earlier recorder is released before a new one replaces it.
            if ((this.recorder != null) && (this.recorder.getState() != AudioRecord.STATE_UNINITIALIZED))
            {
                this.recorder.release();
            }
            this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            int count = 0;

            // Polls for initialization up to 5 times, 50 ms apart, so at most about 250 ms.
            while (count < 5)
            {
                if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED)
                {
                    break;
                }
                try
                {
                    Thread.sleep(50L);
                }
                catch (Exception localException1)
                {
                }
                count++;
            }

            if (this.recorder.getState() != AudioRecord.STATE_INITIALIZED)
            {
                // The finally block still releases the recorder and closes the log file after this
                // early return.
                this.session.onError(ErrorCode.AUDIO_RECORD_INIT_ERROR);
                return;
            }
            this.recorder.startRecording();

            // buffer supplies only its length of 2205. temp holds 4 samples carried over from the
            // last read followed by the new read, so spikes that straddle chunk edges can still be
            // smoothed.
            short[] buffer = new short[2205];
            short[] remain = new short[4];
            short[] temp = new short[buffer.length + 4];

            int err = 0;

            while (this.running)
            {
                Thread.sleep(5L);

                int count2 = this.recorder.read(temp, 4, buffer.length);

                if (count2 <= 0)
                {
                    err++;

                    // After more than 5 failed reads in a row, onError fires again on each further
                    // failure, and the loop keeps running.
                    if (err > 5)
                    {
                        this.session.onError(ErrorCode.AUDIO_RECORD_ERROR);
                    }
                }
                else
                {
                    err = 0;
                    System.arraycopy(remain, 0, temp, 0, 4);
                    smooth(temp, 3);
                    smooth(temp, 4);

                    // tone takes temp[0..2204], and remain keeps temp[2205..2208] for the front of
                    // the next chunk. Output therefore lags the microphone by 4 samples.
                    short[] tone = new short[buffer.length];
                    System.arraycopy(temp, 0, tone, 0, tone.length);
                    System.arraycopy(temp, temp.length - 4, remain, 0, 4);

                    // More than 50 queued chunks (about 2.5 s of audio) means the consumer has
                    // fallen behind, so the whole backlog is dropped.
                    if (this.queue.size() > 50)
                    {
                        System.out.println("Incoming Queue full!, Clear It!\n");
                        this.queue.clear();
                    }

                    // A fresh array is enqueued for every chunk, so the consumer never sees temp
                    // being overwritten.
                    this.queue.enqueue(tone);

                    if (fos != null)
                    {
                        try
                        {
                            byte[] bBuffer = new byte[tone.length << 1];

                            for (int j = 0; j < tone.length; j++)
                            {
                                // Little-endian: the low byte comes first. Example: -2 (0xFFFE) is
                                // written as FE FF.
                                bBuffer[(j << 1)] = ((byte) (tone[j] & 0xFF));
                                bBuffer[((j << 1) + 1)] = ((byte) (tone[j] >>> 8));
                            }
                            fos.write(bBuffer);
                            fos.flush();
                        }
                        catch (Exception e)
                        {
                            // A write failure closes the file and stops logging, but recording
                            // continues.
                            e.printStackTrace();

                            try
                            {
                                fos.close();
                            }
                            catch (Exception localException2)
                            {
                            }

                            fos = null;
                        }
                    }

                    Thread.sleep(10L);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Cleared on every exit path, so isRunning reports false once the thread ends.
            this.running = false;

            if (this.recorder != null)
            {
                try
                {
                    // Stop is only called while recording.
                    if (this.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                    {
                        this.recorder.stop();
                    }
                }
                catch (Exception e)
                {
                    System.err.println("unexcept recorder status!");
                    e.printStackTrace();
                }
                this.recorder.release();
            }

            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void start()
    {
        if (isRunning())
        {
            return;
        }

        this.thread = new Thread(new RecorderRunnable(this));
        this.thread.setPriority(Thread.NORM_PRIORITY);
        this.thread.start();
    }

    public void stop()
    {
        synchronized (this)
        {
            if (this.running)
            {
                this.running = false;
            }

            try
            {
                if (this.thread.isAlive())
                {
                    // Waits at most 1000 ms for the recording thread to finish.
                    this.thread.join(1000L);
                }
            }
            catch (Exception localException)
            {
            }
        }
    }

    public boolean isRunning()
    {
        return this.running;
    }
}
