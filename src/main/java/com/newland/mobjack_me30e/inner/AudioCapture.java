/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz and turns it into 2205-sample frames
 * for a SampleQueue. start() sets the volatile recording flag and runs recordLoop on a new thread
 * through CaptureTask. stop() clears the flag and waits up to one second for the loop to end. Each
 * frame is de-spiked by smoothSamples and carries the last four samples of the previous read at
 * its front. With debugging enabled through the ResponseWaiter, each frame is also appended to a
 * log file.
 */
package com.newland.mobjack_me30e.inner;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;

final class AudioCapture
{
  final int sampleRate = 44100;
  private Thread thread;
  /**
   * Written by start/stop on the caller's thread and read by the capture loop, so it is volatile;
   * the loop's finally block also clears it when capture ends on its own.
   */
  private volatile boolean recording = false;
  private String logDir = null;
  AudioRecord audioRecord = null;
  private SampleQueue queue;
  private ResponseWaiter responseWaiter;

  public AudioCapture(ResponseWaiter responseWaiter, SampleQueue queue)
  {
    this.queue = queue;
    this.responseWaiter = responseWaiter;
    this.logDir = this.responseWaiter.getLogDir();
  }

  /**
   * Runs on the capture thread until recording is cleared. Early exits also pass through the
   * finally block, so the recorder is always stopped and released and the log stream closed.
   */
  final void recordLoop()
  {
    FileOutputStream logStream = null;
    if (this.responseWaiter.isDebugEnabled()) {
      try {
        System.out.println(this.logDir);
        File dir = new File(this.logDir);
        if (!dir.exists()) {
          if (!dir.mkdirs())
            System.err.println("Create Dir error");
        }
        Time now = new Time();
        now.setToNow();
        String timestamp = String.format("%04d-%02d-%02d_%02d-%02d-%02d", new Object[] { Integer.valueOf(now.year), Integer.valueOf(1 + now.month), Integer.valueOf(now.monthDay), Integer.valueOf(now.hour), Integer.valueOf(now.minute), Integer.valueOf(now.second) });

        // Name is model plus second-resolution timestamp; an existing file with that name is
        // replaced.
        File logFile = new File(this.logDir + "/" + Build.MODEL + "_" + timestamp + ".log");
        if (logFile.exists()) {
          logFile.delete();
        }
        logFile.createNewFile();
        System.out.println(logFile.getAbsolutePath());
        logStream = new FileOutputStream(logFile, true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    try
    {
      int bufferSize;
      // The floor of 8820 bytes is 4410 16-bit mono samples, about 100 ms at 44100 Hz. The
      // recorder then gets twice the chosen size, so 17640 bytes when the minimum is smaller.
      int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
      if (minBufferSize < 8820) {
        bufferSize = 8820;
      }
      else {
        bufferSize = minBufferSize;
      }
      int recordBufferSize = bufferSize << 1;

      // A recorder left from an earlier run is released before a new one replaces it.
      if ((this.audioRecord != null) && 
        (this.audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED)) {
        this.audioRecord.release();
      }

      this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);

      int count = 0;
      // Polls the state up to five times, 50 ms apart, so initialization gets about 250 ms before
      // RECORD_INIT_FAILED is reported.
      for (count = 0; count < 5; count++) {
        if (this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
          break;
        }
        try {
          Thread.sleep(50L);
        } catch (Exception ignored) {
        }
      }
      if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
        this.responseWaiter.report(ErrorCode.RECORD_INIT_FAILED);
        return;
      }

      this.audioRecord.startRecording();

      // 2205 samples is 50 ms at 44100 Hz. The working buffer holds 2209 samples: four
      // carried-over samples followed by the fresh read.
      int frameSize = 2205;
      int overlap = 4;

      short[] frame = new short[frameSize];
      short[] tail = new short[overlap];
      short[] buffer = new short[frameSize + overlap];

      int failedReads = 0;

      while (this.recording) {
        Thread.sleep(5L);
        // Fills indices 4..2208, leaving 0..3 for the previous tail.
        count = this.audioRecord.read(buffer, overlap, frameSize);
        if (count <= 0) {
          failedReads++;
          // Only reports once more than five reads in a row fail; the loop keeps running and
          // reports again on each further failure.
          if (failedReads > 5) {
            this.responseWaiter.report(ErrorCode.RECORD_READ_FAILED);
          }
        } else {
          failedReads = 0;
          // The last samples of the previous block lead the buffer so the filters span block boundaries
          System.arraycopy(tail, 0, buffer, 0, overlap);

          smoothSamples(buffer, 3);
          smoothSamples(buffer, overlap);

          // The frame is buffer[0..2204], so output lags the input by four samples.
          // buffer[2205..2208] become the next tail.
          short[] samples = new short[frame.length];
          System.arraycopy(buffer, 0, samples, 0, samples.length);

          System.arraycopy(buffer, buffer.length - overlap, tail, 0, overlap);
          // More than 50 pending frames, about 2.5 s of audio, are dropped at once so the consumer
          // works on fresh data.
          if (this.queue.size() > 50) {
            System.out.println("Incoming Queue full!, Clear It!\n");
            this.queue.clear();
          }
          this.queue.enqueue(samples);
          byte[] bytes;
          if (logStream != null)
            try {
              // Little-endian: low byte first, then the high byte via an unsigned shift. For
              // example, -2 (0xFFFE) is written as FE FF.
              bytes = new byte[samples.length << 1];
              for (int i = 0; i < samples.length; i++) {
                bytes[(i * 2)] = ((byte)(samples[i] & 0xFF));
                bytes[(i * 2 + 1)] = ((byte)(samples[i] >>> 8));
              }
              logStream.write(bytes);
              logStream.flush();
            } catch (Exception ex) {
              ex.printStackTrace();
              try {
                logStream.close();
              }
              catch (Exception ignored) {
              }
              logStream = null;
            }
          Thread.sleep(10L);
        }
      }
      return;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally
    {
      this.recording = false;
      if (this.audioRecord != null) {
        try {
          if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
          {
            this.audioRecord.stop();
          }
        } catch (Exception ex) {
          System.err.println("unexcept recorder status!");
          ex.printStackTrace();
        }
        this.audioRecord.release();
      }
      if (logStream != null)
        try {
          logStream.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
    }
  }

  // Flattens one-sample (mode 3) or two-sample (mode 4) spikes around zero crossings
  private static void smoothSamples(short[] samples, int mode)
  {
    // Mode 3 replaces a sample whose sign differs from both neighbours with their mean. For
    // example, -100, 50, -20 becomes -100, -60, -20. The index then skips ahead so the repaired
    // sample is not tested again.
    if (mode < 3)
      return;
    int i;
    if (mode == 3) {
      for (i = 1; i < samples.length - 1; i++)
        if (((samples[(i - 1)] < 0) && (samples[i] > 0) && (samples[(i + 1)] <= 0)) || ((samples[(i - 1)] > 0) && (samples[i] < 0) && (samples[(i + 1)] >= 0)))
        {
          samples[i] = ((short)((samples[(i - 1)] + samples[(i + 1)]) / 2));
          i++;
        }
    } else if (mode == 4) {
      for (i = 1; i < samples.length - 2; i++) {
        if (((samples[(i - 1)] < 0) && (samples[i] > 0) && (samples[(i + 1)] > 0) && (samples[(i + 2)] <= 0)) || ((samples[(i - 1)] > 0) && (samples[i] < 0) && (samples[(i + 1)] < 0) && (samples[(i + 2)] > 0)))
        {
          // Mode 4 sets both inner samples to the mean of the outer pair. For example, -80, 30,
          // 40, -20 becomes -80, -50, -50, -20.
          samples[i] = ((short)((samples[(i - 1)] + samples[(i + 2)]) / 2));

          samples[(i + 1)] = samples[i];
          i += 2;
        }
      }
    }
  }

  public void start() {
    // Synchronized so two concurrent calls cannot start two capture threads; the flag is set
    // before the thread starts so the loop's first check sees it.
    synchronized (this) {
      if (isRecording()) return;
      this.recording = true;
      this.thread = new Thread(new CaptureTask(this));
      this.thread.setPriority(Thread.NORM_PRIORITY);

      this.thread.start();
    }
  }

  /**
   * Waits at most one second. The loop may still be inside a read or sleep when this returns.
   */
  public void stop() {
    synchronized (this) {
      if (this.recording) {
        this.recording = false;
      }
      try
      {
        if (this.thread.isAlive())
          this.thread.join(1000L);
      }
      catch (Exception ignored)
      {
      }
    }
  }

  public boolean isRecording() {
    return this.recording;
  }
}
