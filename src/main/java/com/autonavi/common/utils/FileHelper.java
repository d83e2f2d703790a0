/*
 * Static helpers for external storage: they check the card and files, create directories and
 * files, name a photo file, and append location lines to a file on the card. isExistFile checks
 * StorageHelper.isExistSd rather than the isExistSd in this class. composeLocationStr builds a
 * text line that saveToSDCard can append.
 */
package com.autonavi.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {


	public  FileHelper(Context context)
	{

	}

	public static boolean isExistSd() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}

	public static boolean isExistFile(String path)
	{
		boolean isExistSd = StorageHelper.isExistSd();
		if(isExistSd == false)
		{
			return false;
		}

		File file = new File(path);
		return file.exists();
	}

	public static File createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 确保在媒体库中不显示
		File nomediafile = new File(path + ".nomedia");
		try {
			nomediafile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir;
	}

	public static File createDirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File createFile(String path, String filename) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// This inserts File.separator itself. An IOException is only printed, so the returned File
		// may not exist.
		File file = new File(path + File.separator + filename);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	public static File createPhotoFile(File dir, String postfix) {
		String photoName = "";
		SimpleDateFormat sdf = new SimpleDateFormat("");
		photoName = sdf.format(new Date());
		// The name is the formatted current time followed by postfix; the file itself is not
		// created here.
		File file = new File(dir, photoName + postfix);
		return file;
	}
	
	/**
	 * 保存数据到说SD卡
	 * 
	 * @param filename
	 * @param xyztextcontent
	 * @throws IOException
	 */
	public static void saveToSDCard(String filename,
			String xyztextcontent) throws IOException {
		File localFile = new File(android.os.Environment
				.getExternalStorageDirectory(), filename + "");
		// Append mode makes each call add a line; the text bytes use the platform default charset.
		FileOutputStream outputStream = new FileOutputStream(localFile, true);// 设置append方式
		outputStream.write((xyztextcontent + "\r\n").getBytes());
		outputStream.close();
	}
	
	/**
	 * 组装经纬度信息
	 * 
	 * @param lat
	 * @param lot
	 * @param xyzSatellites
	 * @param xyzVelocity
	 * @param xyzAcc
	 * @return
	 */
	public static String composeLocationStr(double lat, double lot,
			int xyzGpsTime, int xyzSatellites, float xyzVelocity, float xyzAim,
			double xyzAlt, double xyzHeight, double xyzAcc) {
		DecimalFormat df = new DecimalFormat(".######");
		// Degrees become arc-seconds: 39.9 gives 143640. The ".######" pattern keeps at most six
		// decimals and drops a leading zero, so 0.5 prints as ".5".
		lat = lat * 3600;
		lot = lot * 3600;
		String la_lot = df.format(lat) + "," + df.format(lot) + ",";

		String time = "";
		SimpleDateFormat sdf = new SimpleDateFormat("");

		time = sdf.format(new Date());
		// Fields run latitude, longitude, time, xyzAcc, xyzHeight. The line ends in \r\n, and
		// saveToSDCard adds another \r\n after it.
		return la_lot + time + "," + xyzAcc + "," + xyzHeight + "\r\n";

	}
}
