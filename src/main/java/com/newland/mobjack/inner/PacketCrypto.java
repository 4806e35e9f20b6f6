/*
 * Static helpers that take masked card fields from raw track-2 bytes and RSA-encrypt a data block
 * with a public key loaded once when the class initialises. parseTrack2 fills a SwipeResult with
 * only the first four digits, the last four digits and the expiry. encryptBlock wraps the data in
 * a length header, random bytes and a timestamp before encrypting, and it wipes its working buffer
 * afterward.
 */
package com.newland.mobjack.inner;

import com.newland.crypto.RSAUtil;

import java.security.PublicKey;
import java.security.SecureRandom;

final class PacketCrypto {
    /**
     * Stays null if key loading fails, because the static block only prints the exception.
     */
    private static PublicKey publicKey;
    private static final SecureRandom random = new SecureRandom();

    static {
        try {
            publicKey = RSAUtil.getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGvaRroOJgSRTkARokSIzpxEDm0j7ALk32qI+7nxq3SMK+YpqhFdJgxtSHtIuiWMxPnqKyz4U7w02S+0las4XoWTTmlLtFFtAgnf7Z2MTJOL+IbUnplF7LuLGEbPSsPz/nFmWrTjNA9h9l2gZQbk6ckGDp8eUMREo6UVft+0RkTQIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Scans the first capacity bytes, so capacity must not exceed data.length. The last ';' seen
     * sets start to the byte after it, and the last '=' seen sets equalPos. Without any ';', start
     * stays 0.
     */
    public static SwipeResult parseTrack2(byte[] data, int capacity) {
       if (data == null)
          return null;
       SwipeResult retSwipe = new SwipeResult();
 
       int start = 0;
       int equalPos = -1;

       // ';' (0x3b) marks the start of the track data, '=' (0x3d) the field separator
       for (int i = 0; i < capacity; ++i) {
          
          if (data[i] == 0x3b)
            start = i + 1;

          if (data[i] == 0x3d) {
             equalPos = i;
          }
       }
       
       if(start <0)
    	   return null;
       
       // Accepts 13 to 19 bytes between start and '='. A missing '=' leaves equalPos at -1 and
       // fails here. Example: ';' at 0, sixteen digits at 1–16 and '=' at 17 give 17 - 1 = 16, so
       // front is bytes 1–4 and last4 is bytes 13–16.
       if(equalPos - start <= 12 || equalPos - start > 19)
    	   return null;        

       final String cardnum = new String(data, start, 4);
       retSwipe.setFront(cardnum);
       final String last4 = new String(data, equalPos - 4, 4);
       retSwipe.setLast4(last4);
       
       // The expiry is the four bytes after '=', and it is set only when data extends more than
       // five bytes past '='. In the example above, data.length must exceed 22 for bytes 18–21 to
       // be read.
       if (equalPos + 5 < data.length) {
          final String expiryDate = new String(data, ++equalPos, 4);
          retSwipe.setExpiryDate(expiryDate);
       }
     
       return retSwipe;
    }
    
     /**
      * Builds a block of len + 18 bytes: a big-endian 16-bit len, the first len bytes of data, 8
      * random bytes, then the current time in milliseconds as 8 big-endian bytes. For example, len
      * 32 gives a 50-byte block. Returns null for null or empty data, or when building or
      * encrypting throws.
      */
     public static byte[] encryptBlock(byte[] data, int len) {
         if ((data == null) || (data.length == 0))
             return null;
         byte[] ret = null;
         // 2-byte length, data, 8 random bytes, 8 timestamp bytes
         int blockLength = len + 2 + 16;

         byte[] blockBuf = null;
         try {
             blockBuf = new byte[blockLength];

             blockBuf[0] = (byte) (len >> 8 & 0xFF);
             blockBuf[1] = (byte) (len & 0xFF);

             System.arraycopy(data, 0, blockBuf, 2, len);
   
             for (int i = 0; i < 8; i++) {
                 blockBuf[(len + 2 + i)] = (byte) random.nextInt(256);
             }

             long time = System.currentTimeMillis();
             for (int i = 0; i < 8; i++) {
                 // Filling from the last byte backwards while rotating right by 8 puts the least
                 // significant time byte last. x % 256 keeps the same low 8 bits as x even when
                 // the rotated value is negative.
                 blockBuf[(blockLength - i - 1)] = ((byte) (time % 256L));
                 time = Long.rotateRight(time, 8);
             }

             ret = RSAUtil.encrypt(blockBuf, publicKey);
         } catch (Exception ex) {
             ex.printStackTrace();
         } finally {
             // Zeroes the plaintext block on every path, including failure. The caller's data
             // array is left as it is.
             if (blockBuf != null) {
                 for (int i = 0; i < blockBuf.length; i++)
                     blockBuf[i] = 0;
             }

         }

         return ret;
     }
 }
