/*
 * Loads a native library when the class initializes, and exposes static native install, uninstall
 * and crash calls. recordInLocal writes a message from that library to the local log.
 */
package com.autonavi.common.tool;

import com.autonavi.common.log.Logger;

public class dumpcrash {

	private static final Logger log = Logger.getLogger(dumpcrash.class.getSimpleName());

	static public native void install();

	static public native void uninstall();

	static public native void crash();

	/**
	 * so的错误信息,记入本地日志
	 * @param message
	 */
	static void recordInLocal(String message) {
		log.e("so crash info:"+message);
	}

	static {
		// Load failures are only printed, so the class still initializes; later calls to the
		// native methods would then throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("dumpcrash-1.1.2");
		} catch (Exception | UnsatisfiedLinkError ex) {
			ex.printStackTrace();
		}
	}
}
