/*
 * Wraps a native driver library behind a lazily created singleton. The static block loads the
 * library and calls init once with fixed audio settings, and records success in a flag.
 * getInstance hands out an instance only after that succeeded and otherwise returns null. Most
 * methods are native; communicate turns the raw integer test result into a CommandResult.
 */
package cn.com.melrevik.cube.util.os;

import cn.com.melrevik.cube.util.CubeHandle;

public class CubeDriverJni {

	public static String lastMessage = "";

	/**
	 * Returns true if native library could be loaded.
	 */
	public static boolean isLoaded() {
		return loaded;
	}

	/**
	 * Must stay above the static block, because static initializers run in textual order and the
	 * load reads this name.
	 */
	static protected String libraryName = "cube-jni" ;
	private static CubeDriverJni instance;

	/**
	 * Stays false if loading or init throws UnsatisfiedLinkError.
	 */
	private static boolean loaded;
	static {
		try {
			System.loadLibrary(libraryName);
			CubeDriverJni.init(44100, 44100, 0, 200);
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
			try {
				throw new Exception("could not load native library");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * init jni library
	 */
	public native static int init(int inSampleRate, int outSampleRate,int bufferFormat, int bufferSizeInFrames);
	
	public native byte[] getSpeedParam();
	
	public native boolean setSpeedParam(byte[] speedParam);
	
	public native boolean echo(CubeHandle handle , byte[] data);
	
	native int[] communicationTest(CubeHandle handle);
  
	public native boolean giveUp();
	
	public native int pushData(short[] data);
	public native byte[] execute(CubeHandle handle, byte[] command);
	public native byte[] executeExt(CubeHandle handle, byte[] command, int repeats);
	/**
	 * Returns null for a null native result and for any other length than ten.
	 */
	public CommandResult communicate(CubeHandle handle, int module, int sector) {
		int[] data = communicationTest(handle);
		if(data == null) {
			return null;
		}
		CommandResult result = new CommandResult();
		// a valid test result always carries exactly ten values
		if(data.length == 10) {
			result.setValues(data);
			return result;
		}
		return null;
		
	}
	public native byte[] processCmd(CubeHandle handle, byte[] command, int expectedResponse, int repeats);
	public native int getLastError();
	
	private CubeDriverJni() {
	}
	
	public static CubeDriverJni getInstance() {
		// After a failed load, each call prints the error again and returns null.
		if (null == instance) {
			if(CubeDriverJni.isLoaded()) {
				instance = new CubeDriverJni();
			}else {
				System.err.println("Cube-Jni Lib Load Failed!");
			}
		}
		return instance;
	}
}
