/*
 * Static byte-array helpers that compare a slice, turn 16-bit values into little-endian bytes, and
 * print bytes as uppercase hex.
 */
package com.fenvetix.decoder.util;

import java.util.Arrays;

public class ByteUtils 
{

	public static boolean regionMatches(byte[] apdu, int offset,
			byte[] bitmapBytes, int length) {
		// The slice must match bitmapBytes in both length and content. An offset or length past
		// the end of apdu makes arraycopy throw.
		byte[] wannaCompare = new byte[length];
		System.arraycopy(apdu, offset, wannaCompare, 0, length);
		return Arrays.equals(wannaCompare, bitmapBytes);
	}
	
	public static byte[] shortToBytes(short src)
	{
		byte[] bytes = new byte[2];			
		// Low byte first, e.g. 0x1234 gives {0x34, 0x12}.
		bytes[0] = (byte)(src & 0xFF);
		bytes[1] = (byte)((src & 0xFF00) >> 8);
		
		return bytes;
	}
	
	public static byte[] shortsToBytes(short[] src)
	{
		byte[] bytes = new byte[2 * src.length];
		
		 for (int i = 0; i < src.length; ++i)
		 {
			 byte[] temp = ByteUtils.shortToBytes(src[i]);
			 bytes[2 * i] = temp[0];
			 bytes[2 * i + 1] = temp[1];
		 }
		 
		 return bytes;
	}
	
	
	public static String toHexString(byte[] src)
	{
		StringBuilder builder = new StringBuilder("");
		for(int i = 0; i < src.length; i++)
		{
			String str = Integer.toHexString(src[i] & 0xff);
			if(str.length() == 1)
			{
				str = "0" + str;
			}
			builder.append(str);
		}
		return builder.toString().toUpperCase().trim();
	}
}
