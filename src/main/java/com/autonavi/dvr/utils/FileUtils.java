/*
 * Thin wrappers over java.io.File that create, check, size, delete, rename and list files, plus
 * two decoders from byte arrays to bitmaps. Failures come back as -1, false or null, or as a
 * printed stack trace, rather than as exceptions.
 */
package com.autonavi.dvr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.autonavi.common.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private static final Logger log = Logger.getLogger("FileUtils");
	 /**
	   * 在SD卡上创建文件
	   */
	  public static File createSDFile(String filePath) {
	    File file = new File(filePath);
	    try {
	      // createNewFile returns false if the file already exists, and it does not create parent
	      // directories. The File is returned either way, so callers must check exists().
	      file.createNewFile();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    return file;
	  }

	  /**
	   * 在SD卡上创建目录
	   */
	  public static File createSDDir(String dirPath) {
	    File dir = new File(dirPath);
	      // mkdir creates only the last path level and its result is ignored.
	      dir.mkdir();
	    return dir;
	  }

	  /**
	   * 判断文件是否存在
	   */
	  public static boolean isFileExist(String filePath) {
		    File dir = new File(filePath);
		    return dir.exists();
		  }
	  /**
	   * 获取文件大小
	   */
	  public static long getFileSize(String filePath) {
		    File file = new File(filePath);
		    if(file.exists())
	        {
		    	return file.length();
	        }			   
		    // -1 separates a missing file from an existing empty one, which returns 0.
		    return -1;
		  }
	  /**
	   * 删除文件
	   */
	  public static boolean deleteFile(String filePath) {
		 boolean isDeleteOk = false;
		 try{
			File file = new File(filePath);
		    if(file.exists()) {
		        if (file.delete()) {
			           isDeleteOk	=true;
	        }
		    } 
		 }catch (Exception e) {
			 e.printStackTrace();
		 }
		 
		return isDeleteOk;
	  }
	  /**
	   * 获取文件修改时间
	   * 
	   * @return 1970年1月1日, 00:00:00, GMT 到文件最后修改时刻的毫秒数
	   */
	  public static long getFileLastModified(String filePath) {
		    File file = new File(filePath);
		    if(file.exists())
	        {
		    	return file.lastModified();
	        }			   
		    return -1;
		  }
		
	  /**
	   * 文件重命名
	   * @param oldPath 原文件路径
	   * @param newPath 新文件路径
	   */
	  public static boolean renameFile(String oldPath ,String newPath){
		  boolean isOkay= false;
		try{
			File oldFile= new File(oldPath);
			File newFile= new File(newPath);
			isOkay= oldFile.renameTo(newFile);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return isOkay;
	  }
        /**
         * Returns null when rootDir is missing and an empty list when it cannot be listed, for
         * example when it is a plain file. Only direct children are listed, by name.
         */
        public static List<String> getAllFiles(File rootDir) {
			if (!rootDir.exists())
				return null;
            List<String>  list = new ArrayList<String>();
			File files[] = rootDir.listFiles();
			if (files == null)
				return list;
			for (int i=0; i < files.length; i++) {
				String name = files[i].getName();
				log.i("name:" + name + "，" + files[i].getAbsolutePath());
				list.add(name);
			}

			return list;	
		}

	/**
	 * bytes to bitmap
	 * @return bitmap
	 */
	public static Bitmap byteToBitmap(byte[] b){
		Bitmap mBitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 8 decodes at 1/8 width and height: 800x600 becomes 100x75, 1/64 of the
		// pixels.
		opts.inSampleSize = 8;
		SoftReference<Bitmap> sRefer;
		InputStream isBm = new ByteArrayInputStream(b);//bitmap文件以字节流形式读出
		sRefer = new SoftReference<Bitmap>(BitmapFactory.decodeStream(isBm, null, opts));
		// get() right after construction returns the decoded bitmap, or null if decoding failed;
		// the caller then holds it strongly.
		mBitmap = sRefer.get();
		try {
			isBm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * byte to bitmap: another method
	 */
	public static Bitmap bytes2Bimap(byte[] current_di_fifle) {
	// An empty array returns null without decoding; otherwise it decodes at full size, unlike
	// byteToBitmap.
	if (current_di_fifle.length != 0) {
	return BitmapFactory.decodeByteArray(current_di_fifle, 0, current_di_fifle.length);
	} else {
	return null;
	}
	}
}
