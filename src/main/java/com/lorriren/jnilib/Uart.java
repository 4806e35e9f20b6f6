package com.lorriren.jnilib;

import java.util.concurrent.Semaphore;

public class Uart
{

	/**
	 * Result holder filled by the native read calls; lReadLen gives the count of bytes read, so
	 * caReadBuf may be longer than the data received.
	 */
	public class ReadData
	{
		public byte[] caReadBuf;
		public int lReadLen;
	}
	static private Semaphore uartLock;
	/**
	 * The native library must load before any native method is called, so this runs once when the
	 * class is first used.
	 */
	static 
	{
		System.loadLibrary("uart_jni");
		// One permit means only one locked wrapper call reaches the port at a time; the plain
		// native open, write and read methods do not take this lock.
		uartLock = new Semaphore(1);
	}

	public static native int open(int iPort, int iBaudRate, int iParity, int iBits);
	
	public static native int close();
	
	public static native int write(byte[] cSendData);
	
	public static native ReadData read(int lMinLen, int lMaxLen, int lTimeOut);

	/**
	 * Reads from Uart buffer.
	 * @param lMinLen bytes count to wait for 
	 * @param lMaxLen max number of bytes to try reading
	 * @param lTimeOut timeout for read operation
	 * @return returns ReadData with number of bytes read and the data itself
	 * @throws InterruptedException
	 */
	public static ReadData ReadFromUart(int lMinLen, int lMaxLen, int lTimeOut) throws InterruptedException
	{
		uartLock.acquire();
        // If the native call throws, the permit is never released and later locked calls block
        // forever.
        ReadData  tmpReadData = uartReadFromUart(lMinLen, lMaxLen, lTimeOut);
        uartLock.release();
        return tmpReadData;
	}
	
	private static native ReadData uartReadFromUart(int lMinLen, int lMaxLen, int lTimeOut);
	/**
	 * Writes to Uart using native function
	 * @param cSendStr data to send
	 * @return result of the native write
	 * @throws InterruptedException
	 */
	public static int WriteToUart(byte[] cSendStr) throws InterruptedException
	{
		uartLock.acquire();
		int lLen = uartWriteToUart(cSendStr);
		uartLock.release();
		return lLen;
	}

	/**
	 * Writes to Uart and reads the reply using native function
	 * @param cSendStr data to send
	 * @return ReadData returned by the native call
	 * @throws InterruptedException
	 */
	public static ReadData WriteAndRead(byte[] cSendStr, int lMinLen, int lMaxLen, int lTimeOut) throws InterruptedException
	{
		uartLock.acquire();
		// Holding the lock across both write and read keeps another thread's traffic from slipping
		// between a request and its reply.
		ReadData tmpReadData = uartWriteAndRead(cSendStr, lMinLen, lMaxLen, lTimeOut);
		uartLock.release();
		return tmpReadData;
	}

	public static native int PowerOn();
	public static native int PowerOff();

	
	private static native int uartWriteToUart(byte[] cSendStr);
	private static native ReadData uartWriteAndRead(byte[] cSendStr, int lMinLen, int lMaxLen, int lTimeout);
	public static native int GetError();
	public static native void ClearError();
	public static native void ClearBuffer();
}
