/*
 * Generates 8-bit stereo PCM at 48 kHz that carries data as square-wave patterns, and streams it
 * through an AudioTrack. The constructor picks per-device settings from Build.MODEL, then
 * prebuilds a steady carrier tone and a preamble that embeds headerBytes. start sets running and
 * launches a thread running a WorkerTask for this player. playAudio writes the preamble, then
 * loops writing either the carrier or a frame that queueFrame hands over through the volatile
 * pendingBuffer. stop mutes the music stream, clears running and joins the thread; the finally
 * block of playAudio releases the track and restores the saved volume.
 */
package com.newland.mobjack.inner;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every sample buffer interleaves two bytes per stereo frame, so positions always advance by 2.
 * leftMode, rightMode, invertPhase and bufferedPlayback are static, so all instances share them.
 */
final class AudioTonePlayer {
    /**
     * Created by start and joined for up to one second by stop.
     */
    private Thread playerThread = null;

    /**
     * Carrier written whenever no frame is pending: 20000 stereo frames (40000 bytes), built once
     * in the constructor.
     */
    private byte[] toneBuffer = null;
    
    /**
     * Written once at the start of playAudio, before the loop; 57200 bytes of tone plus two
     * encodings of headerBytes.
     */
    private byte[] preambleBuffer =  null;

    private byte[] emptyBuffer =  null;
    /**
     * Handoff from queueFrame to the play loop, volatile so the worker sees the published array;
     * the worker sets it back to null after writing it. A newer call replaces a frame the worker
     * has not taken yet.
     */
    private volatile byte[] pendingBuffer =  null;
    /**
     * Set in playAudio to at least twice toneBuffer's length; until then it is 0. queueFrame uses
     * it as a minimum array size.
     */
    private int bufferSize;
    
    /**
     * Taken only around the write step in playAudio.
     */
    private Lock trackLock = new ReentrantLock();

    /**
     * leftMode picks the byte-framed segments (writeSegment with isOutput false), rightMode the
     * bit-tone frame segments: 0 writes none, 1 or 2 write one segment with isLeft true or false,
     * 3 or 4 write both in opposite orders. Being static, a value set by one constructor stays for
     * later instances.
     */
    private static int leftMode = 3;
    private static int rightMode = 0;
    
    /**
     * Only the value 2 changes behaviour: it swaps the twelve 1 bits in the output-segment lead-in
     * for mid-level samples.
     */
    private int preambleType = 0;
    
    /**
     * Set by start, cleared by stop or by a failed track setup; the play loop exits once it is
     * false.
     */
    private boolean running = false;
    /**
     * When true, the second byte of each pair copies the first; when false, it carries the
     * opposite level.
     */
    private static boolean invertPhase = false;
    /**
     * True after a queued frame was written, which makes the next wait loop skip its sleeps;
     * cleared after each tone write.
     */
    private static boolean bufferedPlayback = false;
    
    /**
     * Payload encoded twice into preambleBuffer; the constructor replaces the second byte per
     * device.
     */
    private byte[] headerBytes = new byte[] {(byte) 0x3D, (byte) 0x00};

    private AudioTrack audioTrack = null;
    private AudioManager audioManager = null;
    
    private int maxVolume = 0;
    /**
     * Music stream level captured before raising it to maximum, written back when playback ends.
     */
    private int savedVolume = 0;
    
    /**
     * Supplies the AudioManager, gates the hex debug output through isSupported, and receives
     * onError reports.
     */
    private SwipeSession playerHost = null;


    public AudioTonePlayer(SwipeSession hsPlayer) {
        playerHost = hsPlayer;

        // The model string drives three settings: headerBytes[1], the segment modes together with
        // preambleType, and invertPhase.
        String model = Build.MODEL;

        // The models "8085" and "Coolpad8198T" appear both here and in the phase-inverting branch
        // below, so they get headerBytes[1] = 1 and inverted phase.
        if (model.equalsIgnoreCase("ME525+")
            || model.equalsIgnoreCase("MB525")
            || model.equalsIgnoreCase("ME722")
            || model.equalsIgnoreCase("ME811")
            || model.equalsIgnoreCase("K-Touch T789")
            || model.equalsIgnoreCase("K-Touch S5t")
            || model.equalsIgnoreCase("8085")
            || model.equalsIgnoreCase("8720")
            || model.equalsIgnoreCase("GT-I9508")
            || model.equalsIgnoreCase("GT-I959")
            || model.equalsIgnoreCase("8185")
            || model.equalsIgnoreCase("GN136T")
            || model.equalsIgnoreCase("Coolpad8198T")
            || model.equalsIgnoreCase("Coolpad8908")
            ) {
            headerBytes[1] = 1;
        } else if (model.equalsIgnoreCase("MI 2")) {
            headerBytes[1] = 24;
        } else if (model.equalsIgnoreCase("MI 2S")) {
            headerBytes[1] = 8;
        } else {
            headerBytes[1] = 0;
        }

        // Listed models switch from the default byte-framed segments (leftMode 3) to two bit-tone
        // frame segments (rightMode 3). The final else resets only preambleType, so leftMode,
        // rightMode and invertPhase keep whatever the static fields already hold.
        if (model.equalsIgnoreCase("ZTE U887")
            || model.equalsIgnoreCase("ZTE U793")
            || model.equalsIgnoreCase("K-Touch C960t")
            || model.equalsIgnoreCase("K-Touch T760")
            || model.equalsIgnoreCase("K-free F8")
            || model.equalsIgnoreCase("P900")
            || model.equalsIgnoreCase("KAVA A8")
            || model.equalsIgnoreCase("HUAWEI Y310-T10")
            || model.equalsIgnoreCase("T586")
            || model.equalsIgnoreCase("Lenovo A298t")
            || model.equalsIgnoreCase("NOAIN A608")
            || model.equalsIgnoreCase("K-Touch T619+")
            || model.equalsIgnoreCase("HT-I619")
            || model.equalsIgnoreCase("NOAIN A902")
            || model.equalsIgnoreCase("TD818")
            || model.equalsIgnoreCase("T9105")
            || model.equalsIgnoreCase("CONOR TG99")
            || model.equalsIgnoreCase("ZTE U791")
            || model.equalsIgnoreCase("HS-T820")
            || model.equalsIgnoreCase("Haier_HT-I600")
            || model.equalsIgnoreCase("Lenovo A278t")
            || model.equalsIgnoreCase("DESAY TS808")
            || model.equalsIgnoreCase("K-Touch C666t")
            || model.equalsIgnoreCase("HS-T912")
            ) {
            leftMode = 0;
            rightMode = 3;
            preambleType = 1;
        } else if (model.equalsIgnoreCase("8085")
            || model.equalsIgnoreCase("Coolpad8198T")
            ) {
            leftMode = 0;
            rightMode = 3;
            preambleType = 1;
            invertPhase = true;
        } else if (model.equalsIgnoreCase("TD9229")) {
            leftMode = 0;
            rightMode = 3;
            preambleType = 2;
        } else {
            preambleType = 0;
        }

        // Must follow the model checks, because the tone and preamble bake in invertPhase and
        // headerBytes.
        buildBuffers();
        audioManager = playerHost.getAudioManager();
        // The maximum is used by raiseVolume; savedVolume read here is captured again when
        // playback starts.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Appends one frame as bit tones starting at p_samples and returns the position after it. The
     * frame is 0xA5, a two-byte big-endian length, the payload, a checksum and 0x5A, so n payload
     * bytes make n + 5 frame bytes. Bits go MSB first, and every bit takes 60 stereo pairs (120
     * bytes) whatever its value: a 1 is 1600 Hz and a 0 is 2400 Hz at 48 kHz. A 2-byte payload
     * thus needs 7 × 8 × 120 = 6720 bytes; writeSegment checks the space beforehand.
     */
    private int writeEncodedFrame(byte[] bytes, byte[] samples,
                                  int p_samples,
                                  boolean isLeft, boolean negtivePhase
    ) {
        int retpos = p_samples;

        byte[] manchesterEncoded = new byte[bytes.length + 5];
        manchesterEncoded[0] = (byte) 0xA5;
        manchesterEncoded[1] = (byte) ((bytes.length >> 8) & 0xFF);
        manchesterEncoded[2] = (byte) (bytes.length & 0xFF);
        System.arraycopy(bytes, 0, manchesterEncoded, 3, bytes.length);
        // The checksum is taken before the 0x5A trailer is stored, so the last byte is still 0 at
        // that moment.
        manchesterEncoded[manchesterEncoded.length - 2] = Crc8.crc8(manchesterEncoded, 1, manchesterEncoded.length - 2);
        manchesterEncoded[manchesterEncoded.length - 1] = (byte) 0x5A;
        // The hex dump goes to standard output only when the host's isSupported returns true.
        if(playerHost.isSupported()){
        	System.out.println("Sending:");
            for(int i = 0;i<manchesterEncoded.length;i++){
            	System.out.printf("%02X", manchesterEncoded[i]);
            }
            System.out.println();
        }
        // a set bit is two long periods (2 x 15 samples high/low), a clear bit three short ones (3 x 10)
        for (int len = 0; len < manchesterEncoded.length; len++) {
            for (int count1 = 7; count1 >= 0; count1--) {
                {
                    int bit = (manchesterEncoded[len] >> count1) & 1;

                    if (bit != 0) {
                        for (int count2 = 0; count2 < 2; count2++) {
                            for (int phase = 0; phase < 15; phase++) {
                                // isLeft chooses whether each period starts low (0) or high
                                // (0xFF); negtivePhase makes the second byte equal the first
                                // instead of opposite.
                                samples[retpos] = (byte) (isLeft ? 0 : -1);
                                if (negtivePhase) {
                                    samples[retpos + 1] = samples[retpos];
                                } else {
                                    samples[retpos + 1] = (samples[retpos] == 0 ? (byte) (0 - 1) : 0);
                                }
                                retpos += 2;
                            }

                            for (int phase = 0; phase < 15; phase++) {
                                samples[retpos] = (byte) (isLeft ? (0 - 1) : 0);
                                if (negtivePhase) {
                                    samples[retpos + 1] = samples[retpos];
                                } else {
                                    samples[retpos + 1] = (samples[retpos] == 0 ? (byte) (0 - 1) : 0);
                                }
                                retpos += 2;
                            }
                        }
                    } else {
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < 10; j++) {
                                samples[retpos] = (byte) (isLeft ? 0 : -1);
                                if (negtivePhase) {
                                    samples[retpos + 1] = samples[retpos];
                                } else {
                                    samples[retpos + 1] = (samples[retpos] == 0 ? (byte) (0 - 1) : 0);
                                }
                                retpos += 2;
                            }

                            for (int j = 0; j < 10; j++) {
                                samples[retpos] = (byte) (isLeft ? (0 - 1) : 0);
                                if (negtivePhase) {
                                    samples[retpos + 1] = samples[retpos];
                                } else {
                                    samples[retpos + 1] = (samples[retpos] == 0 ? (byte) (0 - 1) : 0);
                                }
                                retpos += 2;
                            }
                        }
                    }
                }
            }
        }

        return retpos;
    }


    // writes one bit as five stereo sample pairs and returns the number of bytes written
    private int writeBitLevel(byte[] samples, int samplesPos, int bit, boolean isLeft, boolean negtivePhase) {
        // Levels 0 and -1 (0xFF) are the two extremes of unsigned 8-bit PCM. Any nonzero bit
        // counts as 1, so callers may pass a masked value such as 0x80. With isLeft true, bit 1
        // gives a first byte of 0xFF, and with negtivePhase false the second byte is 0. Five pairs
        // last about 104 µs at 48 kHz.
        byte left = 0, right = 0;

        if (isLeft) {
            left = (byte) (bit == 0 ? 0 : -1);
        } else {
            left = (byte) (bit == 0 ? -1 : 0);
        }
        if (negtivePhase) {
            right = left;
        } else {
            right = (byte) (left == 0 ? -1 : 0);
        }

        for (int i = 0; i < 10; i += 2) {
            samples[samplesPos + i + 0] = left;
            samples[samplesPos + i + 1] = right;
        }

        return 10;
    }

    /**
     * Appends one encoded copy of bytes at samplesPos and returns the new position. It returns
     * samplesPos unchanged when bytes is null or the space is short. isOutput false writes the
     * byte-framed Manchester form; true writes a lead-in, sync patterns and the writeEncodedFrame
     * bit-tone frame. Both forms end with ten periods of 2400 Hz tone (400 bytes).
     */
    private int writeSegment(byte[] bytes, byte[] samples, int samplesPos, boolean isOutput, boolean isLeft, boolean negtivePhase) {
        if (bytes == null) {
            return samplesPos;
        }
        int retpos = samplesPos;

        if (!isOutput) {
            byte[] manchesterEncoded = manchesterEncode(bytes);

            // The required space assumes 2n + 17 encoded bytes where manchesterEncode produces 2n
            // + 15: 16 bits per byte plus 16 lead bits, 10 bytes per bit and 400 tail bytes. For a
            // 2-byte header that is (21 × 16 + 16) × 10 + 400 = 3920 bytes, while 3600 are
            // written; the free space must be strictly greater.
            if (samples.length - retpos > (((bytes.length + 6) * 2 + 5) * 16 + 16) * 2 * 5 + 400) {
                for (int i = 0; i < 16; i++) {
                    retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                }

                // each byte: start bit, eight data bits (LSB first), parity bit, six stop bits
                for (int i = 0; i < manchesterEncoded.length; i++) {
                    // total_time counts set data bits, and the parity bit is 1 when that count is
                    // odd, so data plus parity always hold an even number of ones. For 0xBD six
                    // bits are set, so the parity bit is 0.
                    int total_time = 0;
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                    // mask walks from 0x01 up to 0x80, while j only counts the eight rounds.
                    for (int j = 7, mask = 0x01; j >= 0; j--, mask <<= 1) {
                        int bitv = manchesterEncoded[i] & mask;
                        if (bitv != 0) {
                            total_time++;
                        }
                        retpos += writeBitLevel(samples, retpos, bitv, isLeft, negtivePhase);
                    }

                    total_time = total_time % 2;
                    retpos += writeBitLevel(samples, retpos, total_time == 0 ? 0 : 1, isLeft, negtivePhase);

                    for (int j = 0; j < 6; j++) {
                        retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                    }
                }

                // The tail tone uses fixed levels (first byte 0, then 0xFF) regardless of isLeft.
                for (int i = 0; (i < 10) && (retpos < samples.length); i++) {
                    for (int j = 0; (j < 10) && (retpos < samples.length); j++) {
                        samples[retpos] = (byte) 0;
                        samples[retpos + 1] = (byte) (negtivePhase ? (byte) 0 : (byte) -1);
                        retpos += 2;
                    }
                    for (int j = 0; (j < 10) && (retpos < samples.length); j++) {
                        samples[retpos] = (byte) -1;
                        samples[retpos + 1] = (byte) (negtivePhase ? (byte) -1 : (byte) 0);
                        retpos += 2;
                    }
                }
            } else {
                // Prints how many bytes were missing; nothing is written in this case.
                System.out.println("*************************" + ((((bytes.length + 6) * 2 + 5) * 16 + 16) * 2 * 5 + 400
                                   - samples.length + retpos));
            }
        } else {
            // Needs (n + 6) × 960 bytes of frame allowance, plus 58 lead and sync bits × 10 bytes
            // and 400 tail bytes; the frame itself uses (n + 5) × 960, leaving one byte's worth
            // spare. For n = 2 that is 7680 + 580 + 400 = 8660 bytes.
            if (samples.length - retpos > ((bytes.length + 6) * 8 * 12 + 58) * 2 * 5 + 400) {
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                }
                // 0x80 is the midpoint of unsigned 8-bit PCM, so preambleType 2 writes 60 silent
                // pairs on both bytes in place of twelve 1 bits, keeping the same length.
                if (preambleType == 2) {
                    for (int i = 0; i < 12; i++) {
                        for (int j = 0; j < 5 * 2; j += 2) {
                            samples[retpos++] = (byte) 0x80;
                            samples[retpos++] = (byte) (0x80);
                        }
                    }
                } else
                {
                    for (int i = 0; i < 12; i++) {
                        retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                    }
                }

                // sync pattern before the frame
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                }
                for (int i = 0; i < 4; i++) {
                    retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                }

                // writeEncodedFrame returns an absolute position, unlike writeBitLevel's count, so
                // its result is assigned rather than added.
                retpos = writeEncodedFrame(bytes, samples, retpos, isLeft, negtivePhase);

                // sync pattern after the frame
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 0, isLeft, negtivePhase);
                }
                for (int i = 0; i < 3; i++) {
                    retpos += writeBitLevel(samples, retpos, 1, isLeft, negtivePhase);
                }

                for (int i = 0; (i < 10) && (retpos < samples.length); i++) {
                    for (int j = 0; (j < 10) && (retpos < samples.length); j++) {
                        samples[retpos] = (byte) 0;
                        samples[retpos + 1] = (byte) (negtivePhase ? (byte) 0 : (byte) -1);
                        retpos += 2;
                    }
                    for (int j = 0; (j < 10) && (retpos < samples.length); j++) {
                        samples[retpos] = (byte) -1;
                        samples[retpos + 1] = (byte) (negtivePhase ? (byte) -1 : (byte) 0);
                        retpos += 2;
                    }
                }
            } else {
                System.out.println("***************************" + (((bytes.length + 6) * 8 * 12 + 58) * 2 * 5 + 400
                                   - samples.length + retpos));
            }
        }

        return retpos;
    }

    /**
     * Builds the same framed bytes as writeEncodedFrame, then doubles each bit: 1 becomes 10 and 0
     * becomes 01, with the high nibble going into one output byte and the low nibble into the
     * next. The output is 2 × (n + 5) + 5 bytes: two 0xBD bytes, three bytes left at zero from
     * allocation, then the encoded pairs from index 5. For example, 0xA5 (1010 0101) becomes 0x99
     * then 0x66.
     */
    private byte[] manchesterEncode(final byte[] playerBuffer) {
        byte[] manchesterEncoded = new byte[playerBuffer.length + 5];

        manchesterEncoded[0] = (byte) 0xA5;
        manchesterEncoded[1] = (byte) ((playerBuffer.length >> 8) & 0xFF);
        manchesterEncoded[2] = (byte) (playerBuffer.length & 0xFF);
        System.arraycopy(playerBuffer, 0, manchesterEncoded, 3, playerBuffer.length);

        int pos = manchesterEncoded.length - 2;
        manchesterEncoded[pos] = Crc8.crc8(manchesterEncoded, 1, manchesterEncoded.length - 2);
        manchesterEncoded[manchesterEncoded.length - 1] = (byte) 0x5A;
        if(playerHost.isSupported()){
	        System.out.println("Sending:");
	        for(int i = 0;i<manchesterEncoded.length;i++){
	        	System.out.printf("%02X", manchesterEncoded[i]);
	        }
	        System.out.println();
        }
        byte[] manchesterEncoded2 = new byte[2 * manchesterEncoded.length + 5];

        for (int i = 0; i < 2; i++) {
            manchesterEncoded2[i] = (byte) 0xBD;
        }

        for (int i = 0; i < manchesterEncoded.length; i++) {
            int k = i * 2;
            int s = 0;

            // Each input bit sets exactly one of two adjacent output bits, so every output bit
            // pair is 10 or 01.
            if ((manchesterEncoded[i] & 0x80) != 0) {
                s |= 0x80;
            } else {
                s |= 0x40;
            }
            if ((manchesterEncoded[i] & 0x40) != 0) {
                s |= 0x20;
            } else {
                s |= 0x10;
            }
            if ((manchesterEncoded[i] & 0x20) != 0) {
                s |= 0x08;
            } else {
                s |= 0x04;
            }
            if ((manchesterEncoded[i] & 0x10) != 0) {
                s |= 0x02;
            } else {
                s |= 0x01;
            }

            manchesterEncoded2[k + 5] = (byte) (s & 0xFF);

            s = 0;
            if ((manchesterEncoded[i] & 0x08) != 0) {
                s |= 0x80;
            } else {
                s |= 0x40;
            }
            if ((manchesterEncoded[i] & 0x04) != 0) {
                s |= 0x20;
            } else {
                s |= 0x10;
            }
            if ((manchesterEncoded[i] & 0x02) != 0) {
                s |= 0x08;
            } else {
                s |= 0x04;
            }
            if ((manchesterEncoded[i] & 0x01) != 0) {
                s |= 0x02;
            } else {
                s |= 0x01;
            }
            manchesterEncoded2[k + 5 + 1] = (byte) (s & 0xFF);
        }
        if(playerHost.isSupported()){
	        System.out.println("Sending Manchester:");
	        for(int i = 0;i<manchesterEncoded2.length;i++){
	        	System.out.printf("%02X", manchesterEncoded2[i]);
	        }
	        System.out.println();
        }
        return manchesterEncoded2;
    }

    // halves the amplitude of stereo pairs around level changes
    private void smoothSamples(byte[] samples) {
        // Steps over stereo pairs, comparing each first byte with the previous pair's first byte.
        // The first pair is always halved. On a change, both pairs at the edge are halved and the
        // scan resumes two pairs later. Halving maps 0 to (0 + 128) / 2 = 64 and 0xFF to (255 +
        // 128) / 2 = 191, while 0x80 stays 128, so edges pass through mid levels instead of
        // jumping from one extreme to the other.
        for (int i = 0; i < samples.length; i++, i++) {
            if (i >= 2) {
                if (samples[i] == samples[i - 2]) {
                    continue;
                }
                samples[i - 2] = (byte) (((samples[i - 2] & 0xff) + 128) / 2);
                samples[i - 0] = (byte) (((samples[i - 0] & 0xff) + 128) / 2);
                samples[i - 1] = (byte) (((samples[i - 1] & 0xff) + 128) / 2);
                i++;
                samples[i] = (byte) (((samples[i] & 0xff) + 128) / 2);
            } else {
                samples[0] = (byte) (((samples[0] & 0xff) + 128) / 2);
                samples[1] = (byte) (((samples[1] & 0xff) + 128) / 2);
                i++;
            }
            i++;
        }
    }

    /**
     * Sets the music stream to 0 with no UI flags; stop calls it before ending playback, and the
     * finally block of playAudio later restores savedVolume.
     */
    private void muteVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    /**
     * Records the current level as savedVolume before forcing the music stream to its maximum, so
     * restoreVolume can undo it.
     */
    private void raiseVolume() {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }
    }

    /**
     * Writes savedVolume back only when the stream level differs from it.
     */
    private void restoreVolume() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != savedVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }

    /**
     * Sets up a track, plays the preamble, then loops until running is false or a write reports an
     * error code. A setup failure releases any track, restores the volume, clears running and
     * reports AUDIO_TRACK_INIT_ERROR without entering the loop.
     */
    final void playAudio() {
        try {
            // Doubles the platform minimum for 48 kHz stereo 8-bit and keeps at least twice the
            // tone length, 80000 bytes; queueFrame later reads this value.
            bufferSize = AudioTrack.getMinBufferSize(48000,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_8BIT);

            bufferSize = bufferSize << 1;

            if (bufferSize < toneBuffer.length * 2) {
                bufferSize = toneBuffer.length * 2;
            }

            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_8BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);

            // Volume is raised before the first write; the error path below restores it only when
            // a track had been created.
            raiseVolume();

            audioTrack.write(preambleBuffer, 0, preambleBuffer.length);
            audioTrack.flush();
            audioTrack.play();
        }
        catch(Exception e){
        	if(playerHost.isSupported())
        		e.printStackTrace();
        	if (audioTrack != null) {
        		audioTrack.release();
        		audioTrack = null;
        		restoreVolume();
        	}
        	running = false;
        	playerHost.onError(ErrorCode.AUDIO_TRACK_INIT_ERROR);
        	return;
        }

        try {
            while (running) {
                try {
                	int ret = 0;
                	// wait a few rounds for a queued frame before writing the carrier tone
                	for(int i = 0;i<5;i++){
                		// Returning here still runs the outer finally, which releases the track
                		// and restores the volume.
                		if(!running) {
                    		return;
                		}
                		if(pendingBuffer != null){
                			break;
                		}
                		// After a queued frame was written, bufferedPlayback is true and the five
                		// checks run back to back. Otherwise each miss sleeps 40 ms, up to 200 ms
                		// before the tone is written.
                		if(!bufferedPlayback){
                			Thread.sleep(40);
                		}
                	}

                	trackLock.lock();
                	ret = -1;
                	try{

                        // A pending frame replaces the track with a new one whose buffer is
                        // exactly the frame's length, and the whole frame is handed over in one
                        // write before play starts.
                        if (pendingBuffer != null) {
                            
                            audioTrack.release();
                            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
                            	    AudioFormat.CHANNEL_OUT_STEREO,
                                AudioFormat.ENCODING_PCM_8BIT,
                                pendingBuffer.length,
                                AudioTrack.MODE_STREAM);
                            ret = audioTrack.write(pendingBuffer, 0, pendingBuffer.length);
                            // Clearing pendingBuffer marks the frame as taken; a later queueFrame
                            // call publishes the next one.
                            pendingBuffer = null;
                            bufferedPlayback = true;
                            audioTrack.flush();
                            audioTrack.play();
                        } else {
                            // In stream mode this write blocks until the tone is queued, which
                            // paces the loop while idle.
                            ret = audioTrack.write(toneBuffer, 0, toneBuffer.length);
                            bufferedPlayback = false;
                        }
                       
                    }catch(Exception e){
                    	e.printStackTrace();
                    }

                	// Unlock runs after the inner catch, so a write that threw still releases the
                	// lock.
                	trackLock.unlock();
                    // ret starts at -1 (AudioTrack.ERROR), which neither check matches, so an
                    // exception inside the write keeps the loop running. Only the two listed codes
                    // report AUDIO_TRACK_ERROR and leave the loop.
                    if (ret == AudioTrack.ERROR_INVALID_OPERATION
                        || ret == AudioTrack.ERROR_BAD_VALUE) {
                    	playerHost.onError(ErrorCode.AUDIO_TRACK_ERROR);
                        break;
                    }

                    audioTrack.flush();
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
            }
        } finally {
        	// Pauses a track that is not stopped, then releases it; failures here are printed, and
        	// the volume is still restored.
        	try{
	            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
	                audioTrack.pause();
	            }
	            audioTrack.release();
	        }catch(Exception e){
	        	System.err.println("unexcept audiotrack status!");
	        	e.printStackTrace();
	        }
        	audioTrack = null;
            restoreVolume();
        }
    }

    private void buildBuffers() {
        buildToneBuffer();
        buildPreamble();
    }

    /**
     * Fills 20000 stereo frames with a square wave. Math.round(i / 10.0) % 2 is 0 for i = 0..4, 1
     * for 5..14 and 0 again for 15..24, so after a 5-frame start each level lasts 10 frames. That
     * gives a 20-frame period, 2400 Hz at 48 kHz, for about 0.42 s.
     */
    private void buildToneBuffer() {
        int sps = (int) Math.round(20000.0);
        byte switcher = 0;

        toneBuffer = new byte[sps << 1];

        for (int i = 0; i < sps; i++) {
            int pos = i << 1;

            switcher = (byte) (Math.round(1.0 * i / 10.0) % 2);

            if (switcher == 0) {
                toneBuffer[pos] = (byte) 0;
                toneBuffer[pos + 1] = (byte) (invertPhase ? 0 : -1);
            } else {
                toneBuffer[pos] = (byte) -1;
                toneBuffer[pos + 1] = (byte) (invertPhase ? -1 : 0);
            }
        }

        smoothSamples(toneBuffer);
    }

    /**
     * Lays out 57200 bytes: 1200 tone periods (48000 bytes, half a second), then headerBytes as
     * two byte-framed segments of 3600 bytes with opposite isLeft, then tone fill, and finally
     * smoothing. The first two periods use 0x40/0xC0, half the swing of the later 0/0xFF levels.
     */
    private void buildPreamble() {
        preambleBuffer = new byte[57200];
        int retpos = 0;

        for (int i = 0; i < 1200; i++) {
            for (int j = 0; (j < 10) && (retpos < preambleBuffer.length); j++) {
                if (i < 2) {
                    preambleBuffer[retpos] = (byte) 0x40;
                    preambleBuffer[retpos + 1] = (byte) (invertPhase ? (byte) 0x40 : (byte) 0xc0);
                } else {
                    preambleBuffer[retpos] = (byte) (0);
                    preambleBuffer[retpos + 1] = (byte) (invertPhase ? (byte) 0 : (byte) (-1));
                }
                retpos += 2;
            }
            for (int j = 0; (j < 10) && (retpos < preambleBuffer.length); j++) {
                if (i < 2) {
                    preambleBuffer[retpos] = (byte) 0xc0;
                    preambleBuffer[retpos + 1] = (byte) (invertPhase ? (byte) 0xc0 : (byte) 0x40);
                } else {
                    preambleBuffer[retpos] = (byte) (-1);
                    preambleBuffer[retpos + 1] = (byte) (invertPhase ? (byte) (-1) : (byte) 0);
                }
                retpos += 2;
            }
        }

        // Each call must find more than 3920 free bytes: 9200 remain before the first and 5600
        // before the second, so both fit. A longer headerBytes would be skipped with only a
        // printed shortfall.
        retpos = writeSegment(headerBytes, preambleBuffer, retpos, false, true, invertPhase);
        retpos = writeSegment(headerBytes, preambleBuffer, retpos, false, false, invertPhase);

        // With the sizes above, this fill is 2000 bytes, 50 full tone periods.
        while (retpos < preambleBuffer.length) {
            for (int j = 0; (j < 10) && (retpos < preambleBuffer.length); j++) {
                preambleBuffer[retpos] = (byte) 0;
                preambleBuffer[retpos + 1] = (byte) (invertPhase ? (byte) 0 : (byte) (-1));
                retpos += 2;
            }
            for (int j = 0; (j < 10) && (retpos < preambleBuffer.length); j++) {
                preambleBuffer[retpos] = (byte) (-1);
                preambleBuffer[retpos + 1] = (byte) (invertPhase ? (byte) (-1) : (byte) 0);
                retpos += 2;
            }
        }

        smoothSamples(preambleBuffer);
    }

    /**
     * The guard checks running, which start sets before the worker begins.
     */
    public synchronized void start() {

        if (isRunning()){
            return;
        }
        running = true;

        // running is already true here, so a second start returns at the guard; the thread gets
        // maximum priority.
        playerThread = new Thread(new WorkerTask(this));
        playerThread.setPriority(Thread.MAX_PRIORITY);
        playerThread.start();
    }
    
    /**
     * Encodes bytes into a fresh sample array, fills its tail with tone, smooths it and publishes
     * it through pendingBuffer. Sizes mirror the space checks in writeSegment: one allowance per
     * segment plus 10 bytes each, so those strict checks pass. With the default leftMode 3,
     * rightMode 0 and a 4-byte payload, one allowance is ((10 × 2 + 5) × 16 + 16) × 10 + 400 =
     * 4560, and doubling it plus 10 gives 9130. The first segment uses 4240, leaving 4890 > 4560
     * for the second.
     */
    void queueFrame(byte[] bytes){
    	byte[] samples = null;
        int size = 0;
        {
            if (leftMode == 1 || leftMode == 2) {
                size = (((bytes.length + 6) * 2 + 5) * 16 + 16) * 2 * 5 + 400;
                size+=10;
            } else if (leftMode == 3 || leftMode == 4) {
                size = ((((bytes.length + 6) * 2 + 5) * 16 + 16) * 2 * 5 + 400) * 2;
                size+=10;
            }

            if (rightMode == 1 || rightMode == 2) {
                size += ((bytes.length + 6) * 8 * 12 + 58) * 2 * 5 + 400;
                size+=10;
            } else if (rightMode == 3 || rightMode == 4) {
                size += (((bytes.length + 6) * 8 * 12 + 58) * 2 * 5 + 400) * 2;
                size+=10;
            }
        }
        
        // Frames shorter than bufferSize are padded up to (bufferSize / 20 + 1) × 20 bytes, a
        // whole number of 20-byte half-periods; with bufferSize 80000 that is 80020. Before
        // playAudio sets bufferSize it is 0, so the array is then exactly size.
        samples = new byte[size < bufferSize ? (bufferSize / 20 + 1) * 20 : size];

        {
            int samplesPos = 0;
            if (leftMode == 1) {
                samplesPos = writeSegment(bytes, samples, samplesPos, false, true, invertPhase);
            } else if (leftMode == 2) {
                samplesPos = writeSegment(bytes, samples, samplesPos, false, false, invertPhase);
            } else if (leftMode == 3) {
                samplesPos = writeSegment(bytes, samples, samplesPos, false, true, invertPhase);
                samplesPos = writeSegment(bytes, samples, samplesPos, false, false, invertPhase);
            } else if (leftMode == 4) {
                samplesPos = writeSegment(bytes, samples, samplesPos, false, false, invertPhase);
                samplesPos = writeSegment(bytes, samples, samplesPos, false, true, invertPhase);
            }
            if (rightMode == 1) {
                samplesPos = writeSegment(bytes, samples, samplesPos, true, true, invertPhase);
            } else if (rightMode == 2) {
                samplesPos = writeSegment(bytes, samples, samplesPos, true, false, invertPhase);
            } else if (rightMode == 3) {
                samplesPos = writeSegment(bytes, samples, samplesPos, true, true, invertPhase);
                samplesPos = writeSegment(bytes, samples, samplesPos, true, false, invertPhase);
            } else if (rightMode == 4) {
                samplesPos = writeSegment(bytes, samples, samplesPos, true, false, invertPhase);
                samplesPos = writeSegment(bytes, samples, samplesPos, true, true, invertPhase);
            }
            // The remaining space gets the same 0/0xFF tone as toneBuffer, starting at whatever
            // position the segments reached.
            while(samplesPos < samples.length){
                for (int i = 0; (i < 10) && samplesPos < samples.length; i++) {	
                    samples[samplesPos] = (byte) 0;
                    samples[samplesPos + 1] = (byte) (invertPhase ? 0 : -1);
                    samplesPos += 2;
                }
                for (int i = 0; (i < 10) && samplesPos < samples.length; i++) {
                    samples[samplesPos] = (byte) -1;
                    samples[samplesPos + 1] = (byte) (invertPhase ? (byte) (-1) : (byte) 0);
                    samplesPos += 2;
                }
            }
        }
        // Smoothing runs before pendingBuffer is published, so the worker only sees smoothed
        // samples.
        smoothSamples(samples);
        pendingBuffer = samples;
    }

    
    /**
     * Mutes the stream first, then clears running so the play loop ends, and waits up to one
     * second for the thread; exceptions from join are ignored. The monitor stays held while
     * waiting, so a concurrent start blocks until stop returns.
     */
    public void stop() {
        synchronized (this) {
            try {
                if (!running) {
                    return;
                }

                muteVolume();
                running = false;
            } catch (Exception e) {
            	e.printStackTrace();
            	return;
            }

            try {
                if (playerThread.isAlive()) {
                    playerThread.join(1000);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * start uses this as its guard; a failed track setup in playAudio also makes it false.
     */
    public boolean isRunning() {
        return running;
    }



}
