/*
 * Writes log text or raw bytes to files in one directory under the external storage root, opening
 * and closing the file on every call. Every I/O failure is caught and dropped, so a failed write
 * leaves no trace.
 */
package com.fenvetix.decoder.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {
	private static String logDirName = new String("LogOfSwipJar");
	
	public static void logMessage(String lableString, String message)
	{
		// All text messages share this one file.
		writeLogFile("StringLog.txt", lableString, message);

	}
	
	public static void writeLogFile(String fileName,String lableString,String message) { 

		File sdCardPath = Environment.getExternalStorageDirectory(); 
		File aLogDir = new File(sdCardPath.getPath() + File.separator+logDirName);
		File aDataFile = new File(sdCardPath.getPath() + File.separator+logDirName+File.separator + fileName); 
		// The file is created ahead only when the directory is missing; otherwise the writer below
		// creates it if it is absent.
		if (!aLogDir.exists()) { 
			aLogDir.mkdirs(); 
			try { 
				aDataFile.createNewFile(); 
			} catch (IOException e) { 
			} 
		} 

		try 
		{ 
			FileWriter writer = new FileWriter(aDataFile, true);
			// Each entry is one line of the form "[label] : message", ended by CR LF.
			writer.write("[" + lableString + "]" + " : " + message + "\r" + "\n");
			writer.close();
		} catch (IOException e) { 
	   
		} 

	} 
	
	public static void logBytes(String fileName, byte[] data)
	{
		writeBytesFile(fileName, data, true);
	}
	
	/**
	 * Passing false for append replaces the file's contents; logBytes always appends.
	 */
	public static void writeBytesFile(String fileName, byte[] data, boolean append)
	{
		File sdCardPath = Environment.getExternalStorageDirectory(); 
		File aLogDir = new File(sdCardPath.getPath() + File.separator+logDirName);
		File aDataFile = new File(sdCardPath.getPath() + File.separator+logDirName+File.separator + fileName); 
		if (!aLogDir.exists()) { 
			aLogDir.mkdirs(); 
			try { 
				aDataFile.createNewFile(); 
			} catch (IOException e) { 
			} 
		} 

		try 
		{ 
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(aDataFile, append)));   
			out.write(data);   
			out.close();  
		} catch (Exception e) { 
	   
		} 
	}
}
