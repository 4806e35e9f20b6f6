/*
 * Sends framed requests to a reader over the UART and turns the replies into strings, flags or raw
 * bytes. Most request methods go through exchange, which builds a frame with the shared codec,
 * writes it, and keeps reading while the decode reports an incomplete frame. It retries up to
 * three times while the decode reports 1. The decoded payload is left in the static responseBytes
 * and the last raw read in lastReadData, so a caller reads responseBytes only after exchange
 * returns. handleRequest and readInfo instead wait for a frame from the device and answer it
 * themselves.
 */
package com.fenvetix.cswiper.util;

import com.fenvetix.cswiper.protocol.ProtocolCodec;
import com.lorriren.jnilib.Uart;

import java.io.UnsupportedEncodingException;

public class ReaderCommands {

	/**
	 * Last raw read from the UART; every read overwrites it, including the extra reads that
	 * complete a split frame.
	 */
	public static Uart.ReadData lastReadData;
	/**
	 * Payload from codec.getData() after the latest decode; most callers set it to null before a
	 * request, so their null checks reject a failed exchange.
	 */
	public static byte[] responseBytes;
	/**
	 * Counts replies whose payload starts with 0 then 3; after such a reply exchange retries at
	 * the next device address.
	 */
	public static int ackCount=0;
	/**
	 * One codec used by every method; getData is read right after decode, so it reflects the most
	 * recent decode on this instance.
	 */
	public static ProtocolCodec codec = new ProtocolCodec();
	public static boolean responseFlag;
	private static DebugLog log = DebugLog.getInstance();
	/**
	 * Treats any non-empty reply to an operation 0x02 frame as presence without decoding it, then
	 * does one more read before returning true; an empty reply or an interrupt gives false.
	 */
	public static boolean isDevicePresent(int deviceAddress) {
		byte[] request = codec.buildFrame((byte) deviceAddress,(byte) 0x02, null);
		
		try {
			log.log("corresponseutil", "设备是否存在请求报文" + bytesToSpacedHex(request));
			lastReadData = Uart.WriteAndRead(request, 30, 1000, 40);
			if ((lastReadData != null) && (lastReadData.lReadLen > 0)) {
				log.log("corresponseutil", "设备是否存在应答报文" + bytesToSpacedHex(lastReadData.caReadBuf));
				Uart.read(30, 1000, 40);
				return true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns the decoded operation 0x02 payload as unspaced hex, or null when exchange fails or
	 * the payload is empty.
	 */
	public static String readDataHex(int deviceAddress){
		lastReadData = null;
		responseBytes = null;
		String text = null;
		try {
			int rsp = exchange(deviceAddress, 0x02, null, 30);
			if (rsp == 0 && responseBytes != null && responseBytes.length > 0) {
				text = bytesToHex(responseBytes);
				log.log("corresponseutil", responseBytes.length+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return text ;
	}

	/**
	 * Returns true only when exchange for operation 0x04 ends with rc 0; any exception, including
	 * a lost continuation read, gives false.
	 */
	public static boolean resetDevice(int deviceAddress) {
			lastReadData = null;
			responseBytes = null;
			try {
				int rsp = exchange(deviceAddress, 0x04, null, 20);
				if (rsp == 0) {
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
	}

	/**
	 * Waits for a frame for operation 0x05 without sending a request first. An empty read sleeps
	 * one second and does not count toward the three attempts, so the loop keeps polling until
	 * data arrives.
	 */
	public static boolean handleRequest(int deviceAddress) {
		try {
			lastReadData = null;
			int d = 1;

			int count = 0;
			while ((d == 1) && (count < 3)) {

				lastReadData = Uart.ReadFromUart(20, 1000, 40);
				if ((lastReadData != null) && (lastReadData.lReadLen > 0)) {
					log.log("corresponseutil", d+"");
					// A result of 2 means the frame continues in the next read, 1 keeps the loop
					// going and 0 ends it.
					d = codec.decodeExpected(lastReadData.caReadBuf,(byte) 0x05, (byte) deviceAddress);
					log.log("corresponseutil", d+"");
					if (2 == d) {
						// the frame continues in the next read; join both parts
						byte[] previous = lastReadData.caReadBuf;

						lastReadData = Uart.ReadFromUart(20, 1000, 40);
						if (lastReadData != null) {
							byte[] cmd = new byte[previous.length + lastReadData.lReadLen];
							System.arraycopy(previous, 0, cmd,0, previous.length);
							System.arraycopy(lastReadData.caReadBuf, 0, cmd,previous.length, lastReadData.lReadLen);
							d = codec.decodeExpected(cmd, (byte) 0x05, (byte) deviceAddress);
						}
					}

					responseBytes = codec.getData();

					count++;
				}
				log.log("corresponseutil", d+"");
				byte[] rsp = null;
				if (d == 0) {
					// A complete frame is answered with operation 0x05 and bytes 0x41, 0x00. Any
					// other result gets a reply with 0x00, 0x45 that echoes the first payload
					// byte.
					rsp = codec.buildReply((byte) deviceAddress,(byte) 0x05, (byte) 0x41, (byte) 0x00, null);
					Uart.WriteToUart(rsp);

				} else if (lastReadData != null) {
					if (responseBytes != null) {
						rsp = codec.buildReply((byte) deviceAddress,(byte) 0x00, (byte) 0x45, responseBytes[0],null);
						log.log("handleProtocol", "发送应答报文:"+bytesToSpacedHex(rsp));
						Uart.WriteToUart(rsp);
					}
				}

				if (lastReadData == null) {
					Thread.sleep(1000);
				}
			}


			// Success needs a complete frame whose payload starts with a nonzero byte followed by
			// 0.
			if (d == 0 && responseBytes[0] != 0 && responseBytes[1] == 0) {

				return true;
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Formats the operation 0x06 payload as comma-separated fields: byte 0; bytes 1 to 8 in hex;
	 * bytes 9 to 11 as signed decimals; bytes 12 to 19 in hex; the nibble digits of bytes 20 to 24
	 * around a literal mask; then bytes 25 and 26, a text field and the trailing bytes in hex. A
	 * payload too short for these offsets throws inside the try and yields null.
	 */
	public static String readReportString(int deviceAddress) {
			lastReadData = null;
			responseBytes = null;
			StringBuffer posInfo = null;
			try {
				int rsp = exchange(deviceAddress, 0x06, null, 400);
				if (rsp == 0 && responseBytes != null && responseBytes.length >0) {
					log.log("corresponseutil",responseBytes.length+"");
					StringBuffer info = new StringBuffer();
					info.append(Byte.toString(responseBytes[0])+",");

					byte[] sn = new byte[8];
					System.arraycopy(responseBytes, 1, sn, 0, 8);
					info.append(bytesToHex(sn)+",");
					info.append(Byte.toString(responseBytes[9])+",");
					info.append(Byte.toString(responseBytes[10])+",");
					info.append(Byte.toString(responseBytes[11])+",");

					byte[] deviceid = new byte[8];
					System.arraycopy(responseBytes, 12, deviceid, 0, 8);
					info.append(bytesToHex(deviceid)+",");

					for (int i = 0; i < 3; i++) {
						// Each nibble is printed as a decimal number, so 0x25 gives "25".
						int low = responseBytes[i + 20] & 0x0f;
						int high = (responseBytes[i + 20] >> 4) & 0x0f;
						info.append(high+""+low);
					}
					info.append("XXXXXXXX");
					for (int i = 0; i < 2; i++) {
						int low = responseBytes[i + 23] & 0x0f;
						int high = (responseBytes[i + 23] >> 4) & 0x0f;
						info.append(high+""+low);
					}
					int low = responseBytes[25] & 0x0f;
					int high = (responseBytes[25] >> 4) & 0x0f;
					info.append(","+high+""+low);

					low = responseBytes[26] & 0x0f;
					high = (responseBytes[26] >> 4) & 0x0f;
					info.append(high+""+low+",");

					int dataLen;
					int dataindex;
					// When bytes 25 and 26 are both 0xFF, the length byte moves from 27 to 29, and
					// the text starts right after it.
					if(responseBytes[25] == (byte) 0xFF && responseBytes[26] == (byte) 0xFF) {
						dataLen = responseBytes[29] & 0xFF;
						dataindex=30;
					}else{
						dataLen = responseBytes[27] & 0xFF;
						dataindex=28;
					}
					byte[] dataBytes=null;
					if (dataLen > 0) {
						 dataBytes = new byte[dataLen];
						System.arraycopy(responseBytes, dataindex, dataBytes, 0, dataLen);
					}

					if (dataBytes != null) {
						try {
							info.append(new String(dataBytes, "UTF-8")+",");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						info.append(",");
					}
					// Whatever follows the text becomes the last hex field. For example, a 40-byte
					// payload with text starting at 28 and length 5 leaves 7 bytes.
					byte[] lastBytes = new byte[responseBytes.length - dataLen - dataindex];
					System.arraycopy(responseBytes, dataindex+dataLen, lastBytes, 0, lastBytes.length);
					info.append(bytesToHex(lastBytes));
					posInfo = info;
				}

				if (posInfo != null) {
					log.log("corresponseutil", posInfo.toString());
					return posInfo.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	}
	/**
	 * Sends operation 0x07 and drops the result; exchange counts a reply whose payload is nonzero
	 * then 1 as success.
	 */
	public static void sendAbort(int deviceAddress) {
		lastReadData = null;
		responseBytes = null;
		try {
			exchange(deviceAddress, 0x07, null, 20);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sends operation 8 with an empty data array and returns the decoded payload itself, or null
	 * when the exchange fails or returns nothing.
	 */
	public static byte[] sendAndGetBytes(int ignored, int deviceAddress) {
		lastReadData = null;
		responseBytes = null;
		try {
			int rc = exchange(deviceAddress, 8, new byte[]{}, 30);
			if (rc == 0 && responseBytes != null && responseBytes.length > 0) {
				return responseBytes;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}
	/**
	 * Sends operation 0x81 (129) with an empty data array; returns true when exchange ends with rc
	 * 0.
	 */
	public static boolean sendCommand129(byte l,int deviceAddress) {
		lastReadData = null;
		responseBytes = null;
		try {
			int rsp = exchange(deviceAddress, 0x81, new byte[]{}, 20);

			if (rsp == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	/**
	 * Like handleRequest, waits for a device frame, here for operation 0x82, then answers it and
	 * formats its payload.
	 */
	public static String readInfo(int deviceAddress) {
		try {
			lastReadData = null;
			int d = 1;
			StringBuffer info = null;
			int count = 0;
			while ((d == 1) && (count < 3)) {
				log.log("corresponseutil", "");
				lastReadData = Uart.ReadFromUart(25, 1000, 40);

				if ((lastReadData != null) && (lastReadData.lReadLen > 0)) {

					log.log("corresponseutil", lastReadData.caReadBuf.length+"");
					d = codec.decodeExpected(lastReadData.caReadBuf, (byte) 0x82,(byte) deviceAddress);
					if (2 == d) {
						// the frame continues in the next read; join both parts
						byte[] previous = lastReadData.caReadBuf;
						lastReadData = Uart.ReadFromUart(25, 1000, 40);
						if (lastReadData != null) {
							byte[] cmd = new byte[previous.length + lastReadData.lReadLen];
							System.arraycopy(previous, 0, cmd,0, previous.length);
							System.arraycopy(lastReadData.caReadBuf, 0, cmd,previous.length, lastReadData.lReadLen);
							d = codec.decodeExpected(cmd, (byte) 0x82, (byte) deviceAddress);
						}
					}
					responseBytes = codec.getData();
					if ((d == 0) && (responseBytes != null)
							&& (responseBytes.length > 0)) {
						info = new StringBuffer();
						// Bytes 1 and 2 form a little-endian 16-bit value: 0x34 then 0x12 gives
						// 0x1234, printed as 4660. Bytes 3 to 5 follow as unsigned decimals.
						int temp = responseBytes[2] & 0xff;
						temp <<= 8;
						temp |= responseBytes[1] & 0xff;
						info.append(temp+",");
						info.append((responseBytes[3]&0xff) + ",");
						info.append((responseBytes[4]&0xff) + ",");
						info.append((responseBytes[5]&0xff));

						byte[] cmd = codec.buildReply((byte) deviceAddress,(byte) 0x82,(byte) 0x41, (byte) 0x00,null);
						 Uart.WriteToUart(cmd);
					}

					// A decode result of 1 gets a 0x45 reply that echoes the first payload byte,
					// and then the loop reads again.
					if ((1 == d)) {
						byte[] cmd = null;
						if(responseBytes != null)
							cmd = codec.buildReply((byte) deviceAddress,(byte) 0x00, (byte) 0x45, responseBytes[0],null);

						Uart.WriteToUart(cmd);
					}
					count++;

				}
				if (lastReadData == null) {
					Thread.sleep(1000);

				}
			}


			// Only a fully decoded frame with a payload sets info; in every other case the result
			// is null.
			if (info != null) {
				return info.toString();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Sends the caller's bytes as operation 0x84 data; returns true when exchange ends with rc 0.
	 */
	public static boolean writeData(byte[] dataBytes,int deviceAddress) {
		try {
			int rsp = exchange(deviceAddress, 0x84, dataBytes, 20);

			if (rsp == 0) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Sends operation 0x86 and ignores the result.
	 */
	public static void sendCommand134(int deviceAddress) {
		try {
			exchange(deviceAddress, 0x86, null, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Synchronized on the class, so exchange calls run one at a time. Returns the last decode
	 * result, or 1 if no attempt got a reply. The loop stops as soon as rc is anything other than
	 * 1, or after three attempts, or on an interrupt.
	 */
	public synchronized static int exchange(int deviceAddress, int operation, byte[] data, int timeout) throws Exception {

		int rc = 1;
		int count = 0;
		while ((rc == 1) && (count < 3)) {
			try {
				byte[] bytesToSend = codec.buildFrame((byte) deviceAddress,(byte) operation , data);
				log.log("corresponseutil",operation+"手机发送的报文:"+bytesToSpacedHex(bytesToSend));
				lastReadData = Uart.WriteAndRead(bytesToSend, timeout, 1000, 40);
				if ((lastReadData != null) && (lastReadData.lReadLen > 0)) {
					log.log("corresponseutil","手机接收的报文:"+bytesToSpacedHex(lastReadData.caReadBuf) );

					rc = codec.decode(lastReadData.caReadBuf);
					log.log("corresponseutil",rc+"");
					byte[] cmd = null;
					// previous holds everything received so far, and each pass appends the new
					// read. A frame arriving in chunks of 10, 8 and 5 bytes is decoded at 10, 18
					// and then 23 bytes.
					byte[] previous = {};
					// keep reading and appending until the frame is complete
					while (2 == rc) {
							if(cmd == null){
								previous = lastReadData.caReadBuf;
							}else{
								previous = new byte[cmd.length];
								System.arraycopy(cmd, 0, previous,0, cmd.length);
							}

							lastReadData = Uart.ReadFromUart(30, 1000, 40);
							if (lastReadData == null) {
								// A missing continuation read aborts the whole exchange with an
								// exception, which each calling method catches.
								throw new Exception("");
							}
						log.log("corresponseutil",bytesToSpacedHex(lastReadData.caReadBuf));
						cmd = new byte[previous.length + lastReadData.lReadLen];
						System.arraycopy(previous, 0, cmd,0, previous.length);
						System.arraycopy(lastReadData.caReadBuf, 0, cmd,previous.length, lastReadData.lReadLen);
						rc = codec.decode(cmd);
					}

					responseBytes = codec.getData();
					if ((1 == rc) && (responseBytes != null)
							&& (responseBytes.length > 0)) {
						// A payload starting 0 then 3 leaves rc at 1, so the next attempt goes to
						// the following device address.
						if (responseBytes[0] == 0) {
							if (responseBytes[1] == 3) {
								deviceAddress++;
								ackCount++;
							}

						} else if ((operation == 0x07)&&(1 == responseBytes[1])) {
								// For operation 0x07, a nonzero first byte followed by 1 counts as
								// success.
								rc = 0;
						}

					}

				}
				// The 60 ms pause runs after every attempt, including the last successful one.
				Thread.sleep(60);
				count++;
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		return rc;
	}

	// 将字节转换成16进制字符串,
	public static String bytesToSpacedHex(byte[] b) {
		// Each byte becomes two uppercase hex digits and a space; trim drops the final space, so
		// {0x0A, 0xFF} gives "0A FF".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			int high = ((b[i] >> 4) & 0x0F);
			int low = (b[i] & 0x0F);
			buffer.append((Integer.toHexString(high).toUpperCase()) + (Integer.toHexString(low)).toUpperCase() + " ");
		}

		return buffer.toString().trim();
	}

	/**
	 * Writes the same digits with no separators, so {0x0A, 0xFF} gives "0AFF"; an empty array
	 * gives an empty string.
	 */
	public static String bytesToHex(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			int high = ((b[i] >> 4) & 0x0F);
			int low = (b[i] & 0x0F);
			buffer.append((Integer.toHexString(high).toUpperCase()) + (Integer.toHexString(low)).toUpperCase());
		}

		return buffer.toString().trim();
	}

}
