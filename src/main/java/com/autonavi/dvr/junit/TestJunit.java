/*
 * Manual checks of the native container-file calls. Each test reads a file from external storage
 * into bytes and creates a target file through `NativeInterface` before anything else. It closes
 * the file through `NativeCloseLargeFile` and reports return codes through the log.
 */
package com.autonavi.dvr.junit;

import android.os.Environment;
import android.util.Log;

import com.autonavi.dvr.jni.NativeInterface;
import com.autonavi.dvr.utils.FileUtil;

import java.io.File;

public class TestJunit {
	
	/**
	 * Creates "test.db" and reads "1.jpg". The file is closed only when creation did not return
	 * -1, and the image bytes are only measured, never inserted.
	 */
	public void testWriteDB() {
		//测试创建db文件
		String dbPath = Environment.getExternalStorageDirectory().toString() + File.separator + "test.db";
		String videoPath = Environment.getExternalStorageDirectory().toString() + File.separator + "1.jpg";
		byte[] str = FileUtil.getByteArrayFromFile(videoPath);
		NativeInterface mNativeInterface = new NativeInterface();
		int fdtn = mNativeInterface.NativeCreateFile(dbPath);
		Log.e("TestJunit", "frtn:" + fdtn);
		if (fdtn != -1) {
			int rtn;
			rtn = str.length;
			mNativeInterface.NativeCloseLargeFile();
		}
	}
	
	/**
	 * Stores the whole .dat file as one entry inside a newly created .db of the same base name.
	 * The close call runs even when creation returned -1.
	 */
	public void testJoinDB_DAT(){
		String dbPath1 = Environment.getExternalStorageDirectory().toString() + File.separator + "20150717172533.dat";
		String newdbPath1 = Environment.getExternalStorageDirectory().toString() + File.separator + "20150717172533.db";
		NativeInterface mNativeInterface = new NativeInterface();
		int firstDtn = mNativeInterface.NativeCreateFile(newdbPath1);
		byte[] str = FileUtil.getByteArrayFromFile(dbPath1);
		Log.e("TestJunit", "frtn:" + firstDtn);
		if(firstDtn != -1){
			// The byte array and its length are passed together; the returned long is only logged.
			long rtn = mNativeInterface.NativeInsertSmallFile(str, str.length);
			Log.e("TestJunit", "rtn:" + rtn);
		}
		mNativeInterface.NativeCloseLargeFile();
	}
	
}
