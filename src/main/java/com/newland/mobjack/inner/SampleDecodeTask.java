/*
 * Worker loop that polls the reader's sample queue every 50 ms and looks for the start of a
 * signal. Once a signal is found, it gathers samples until the signal tail is seen or the buffer
 * nears full, then passes them to the Manchester decoder. The reader's running flag stops the
 * loop, and its ended flag marks that a signal was found. Results reach the reader's listener
 * through onIdle and onPacket.
 */
package com.newland.mobjack.inner;

class SampleDecodeTask
  implements Runnable
{
  final PollingThread reader;

  SampleDecodeTask(PollingThread reader)
  {
    this.reader = reader;
  }

  public void run() {
    int trackScore = 0; int len = 0;
  // Holds one signal's samples. The 52795 limit leaves 2205 free slots, so any chunk must be at
  // most 2205 samples; a larger one makes the copy throw, and the outer catch drops it.
  short[] sampleBuffer = new short[55000];

    while (true) { if (!this.reader.running) {
        this.reader.running = false;
        return;
      }
      try
      {
        Thread.sleep(50L);
        short[] samples = this.reader.settings.dequeue();
        if (samples == null)
          continue;
        int result;
        
        // In the search phase, scanForCycles returns a value of 0 or more when a signal starts.
        // For results from 0 to 200, len is kept, so the previous chunk stays in front of this
        // one; above 200, it is dropped.
        if (!this.reader.ended) {
          result = ManchesterDecoder.scanForCycles(samples, 0, samples.length);
          
          if (result >= 0) {
            if (result > 200) 
	            len = 0;
	            
            this.reader.listener.onIdle();
            this.reader.ended = true;
            
          } else {
            // For negative results, trackScore follows rising values. A jump to -3 or above after
            // a score below -50 is only logged, and any result of -3 or above resets the score.
            // len is reset, so only the latest chunk is kept while searching.
            if (trackScore < result) {
              trackScore = result;
            } else {
              if (result >= -3 && trackScore < -50) {
                len = 0;
                System.out.println("Perheps DATA");
              }
              
              if (result >= -3)
                trackScore = 0;
            }
            len = 0;
          }
        }
        
        // Every chunk is copied, found or not, so the chunk that triggered detection is already in
        // the buffer.
        System.arraycopy(samples, 0, sampleBuffer, len, samples.length);
        len += samples.length;
        
        // Decodes once a signal has been found and either validateTail reports the end or more
        // than 52795 samples are held. Example: 52000 held plus a 1000-sample chunk gives 53000,
        // which forces decoding.
        if ((this.reader.ended) && ((ManchesterDecoder.validateTail(samples, 0, samples.length) > 0) 
          || (len > 52795)))
        {
          try
          {
            if (this.reader.listener.isSupported()) {
              System.out.printf("To decode %d samples\n", new Object[] { Integer.valueOf(len) });
            }
            
            DecodeResult decodeResult = ManchesterDecoder.decodeManchester(sampleBuffer, len);

            if (decodeResult != null) {
              result = decodeResult.status;
              this.reader.listener.onPacket(decodeResult);
            }
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          // Reset after every decode attempt, even a failed one, so the next chunk starts a fresh
          // search.
          this.reader.ended = false;
          len = 0;
        }
        
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
