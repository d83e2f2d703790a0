/*
 * Static helpers for storage in a recording app. They copy and delete files, build storage paths,
 * read and write bytes, decode and scale bitmaps, judge a file's age from a timestamp in its name,
 * and list files of one extension newest first. The three age checks share one path: take the text
 * after the last '/', parse its start as yyyyMMddHHmmss, and compare it with now or with a
 * calendar the caller passes in. listFileSortByModifyTime collects through getFiles and then
 * sorts. No mutable state is shared between methods.
 */
package com.autonavi.dvr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.StorageHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {
	public static final String DFS_DIR = "3dfs";
	private static final Logger log = Logger.getLogger("FileUtil");
	/**
	 * 文件夹中文件超过4天作废
	 */
	public static final int OUTDATE_TIME = 4 * 24 * 60 * 60 * 1000;
	/**
	 * 用文件通道的方式复制文件
	 * 
	 * @param s
	 *            源文件
	 * @param t
	 *            复制到的新文件
	 */
	public static void fileChannelCopy(File s, File t) {
		// Copies the whole source in one channel transfer; FileOutputStream creates or truncates
		// the target. IOExceptions are printed and swallowed, so the caller cannot tell a failed
		// copy from a good one.
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fis = new FileInputStream(s);
			fos = new FileOutputStream(t);
			in = fis.getChannel();
			out = fos.getChannel();
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
					if (in != null)
						in.close();
					if (fos != null)
						fos.close();
					if (out != null)
						out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * Deletes a file or a whole directory tree depth-first; a null or missing file is a no-op.
	  * Return values of delete() are ignored, so failures stay silent.
	  */
	 public static void deleteAll(File file){

	        if(file==null||!file.exists()){
	            return;
	        }
	        // A plain file or an empty directory can be removed directly; only a non-empty
	        // directory needs the recursion below.
	        if(file.isFile()||file.list().length==0){
	            file.delete();
	            return;
	        }else{

	            File[] files = file.listFiles();
	            if(files!=null && files.length>0){
	                for(int i=0;i<files.length;i++){
	                    deleteAll(files[i]);
	                    // Deletes each child before the parent, because File.delete() only removes
	                    // a directory once it is empty.
	                    files[i].delete();
	                }
	            }
	            if(file.exists())
	                file.delete();
	        }
	    }
	 public static void deleteSomeOneFile(File file){

	        if(file==null||!file.exists()){
	            return;
	        }
	        // Logged at error level so each single deletion stays visible in the log.
	        log.e("deleteSomeOneFile:"+file.getName());
            file.delete();
	    }
	    public static boolean isPackageRoadExist(String dbVersion,Context context){
	    	// For example, dbVersion "12" looks for "p12.dat" inside the data folder from
	    	// getDBRoadPath.
	    	String fileName = "p" + dbVersion +".dat";
	    	String ffName = getDBRoadPath(context) + fileName;
	    	File f = new File(ffName);
	    	return f.exists()?true:false;
	    }
	    
	    //相对路径
		public static String getDBRoadPath(Context context) {
			 // Ends with a separator so callers can append a bare file name, as isPackageRoadExist
			 // does.
			 return  StorageHelper.getFileUploadListPath(context)  + File.separator+"data" +File.separator;
		 }

		public static String getFilePath(Context context) {
			String FilePath="";
			// Uses external storage when it is mounted and the app's internal files dir otherwise;
			// both results end in "DvRecorder/".
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				FilePath = StorageHelper.getStoragePath() + File.separator + "DvRecorder"+File.separator;
			}else {
				FilePath = context.getFilesDir().getAbsolutePath() + File.separator + "DvRecorder"+File.separator;
			}
			return FilePath;
		}
		

		
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	/*
	 * Write data to file
	 */
	public static boolean write(byte[] jpgData, String fileName){		
		// Overwrites any existing file; any exception, including a missing parent directory,
		// yields false instead of a throw.
		boolean rtn = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(fileName));
			fos.write(jpgData);
			fos.flush();
		} catch (Exception e) {
			if(Logger.DBG) log.e("write", e);
			rtn = false;
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rtn;
	}
	
	/*
	 * Get a bitmap from Pic's path
	 */
	public static Bitmap getBitmapByPath(String path) {
		if (path == null) {
			return null;
		}

		Bitmap bitmap = null;
		FileInputStream fileInput = null;
		try {
			File file = new File(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel and drops alpha, halving memory against ARGB_8888.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			fileInput = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fileInput, null, opts);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}
	/**
	 * read stream into byte array
	 */
	public static byte[] readStream(String path) throws IOException {
		// Unlike getByteArrayFromFile, a missing file throws FileNotFoundException and read errors
		// are rethrown after printing. The buffer is presized to the file length to avoid
		// regrowth.
		File dataFile = new File(path);
		if (!dataFile.exists()) {
			throw new FileNotFoundException(path);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream((int) dataFile.length());

		BufferedInputStream bis = null;
	
		try {
			bis = new BufferedInputStream(new FileInputStream(dataFile));

			byte[] tmpArray = new byte[1024];

			int readCount = 0;
			while ((readCount = bis.read(tmpArray, 0, tmpArray.length)) != -1) {
				baos.write(tmpArray, 0, readCount);
			}

			byte[] retKey = baos.toByteArray();
		
			return retKey;
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if (bis != null)
			{
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			baos.close();
		}
	}
	/**
	 * w and h are scale factors, not sizes: 0.5f, 0.5f turns a 200x100 bitmap into 100x50,
	 * filtered.
	 */
	public static Bitmap getSmallBitmap(Bitmap bitmap,float w,float h){
		Matrix matrix = new Matrix();
		matrix.postScale(w, h);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	public static boolean isMoreThanSevenDay(String fileName){
		if(fileName == null){
			return false;
		}
		try{
		// Keeps only the name; parse reads just the leading 14 digits, so a trailing extension
		// such as ".jpg" still parses.
		fileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(fileName));
		} catch (ParseException e) {
			return false;
		}
		long filecalTime = calendar.getTimeInMillis();
		
		Calendar calendarNow = Calendar.getInstance();
		long nowTime = calendarNow.getTimeInMillis();
		// Integer division floors to whole days on the device clock: 6.9 days gives 6 and false,
		// 7.0 gives true; a future timestamp gives a negative value and false.
		return (nowTime-filecalTime)/(24*60*60*1000)>=7?true:false; 
	}catch(NumberFormatException e){
		return false;
	}
	}
	/**
	 * Same name parsing as isMoreThanSevenDay, but it measures against the caller's calendar
	 * rather than the device clock, and returns false for null or unparseable input.
	 */
	public static boolean isMoreThanFourDay(String fileName,Calendar calendar){
		if(fileName == null){
			return false;
		}
		if(calendar == null){
			return false;
		}
		try{
			fileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar calendarFile = Calendar.getInstance();
			try {
				calendarFile.setTime(format.parse(fileName));
			} catch (ParseException e) {
				return false;
			}
			long filecalTime = calendarFile.getTimeInMillis();
			long nowTime = calendar.getTimeInMillis();

			// Compared in milliseconds with a strict '>', so a file exactly 4 days old is not yet
			// out of date.
			boolean isOutTime =(nowTime-filecalTime)>OUTDATE_TIME?true:false;
			if(isOutTime){
				if(Logger.DBG){
					log.e("已经过期，服务器时间：--"+calendar.get(Calendar.YEAR) +"-"+
							(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH)+"-"+calendar.get(Calendar.HOUR_OF_DAY)+
							":"+calendar.get(Calendar.MINUTE)
							);
				}
			}
			return isOutTime; 

		}catch(NumberFormatException e){
			if(Logger.DBG){
				log.d("NumberFormatException:"+e.getMessage());	
			}

			return false;
		}
	}
	/**
	 * Returns the hours left in the 96-hour window as 96 minus the whole hours elapsed. For
	 * example, 10.5 hours elapsed floors to 10, giving 86. Past the window the value goes
	 * negative. Null or unparseable input returns 0, the same as exactly 96 hours elapsed.
	 */
	public static int outTimeOurs(String fileName,Calendar calendar){
		if(fileName == null){
			return 0;
		}
		if(calendar == null){
			return 0;
		}
		try{
			fileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar calendarFile = Calendar.getInstance();
			try {
				calendarFile.setTime(format.parse(fileName));
			} catch (ParseException e) {
				return 0;
			}
			long filecalTime = calendarFile.getTimeInMillis();
			long nowTime = calendar.getTimeInMillis();
			long outTime=4*24-(nowTime-filecalTime)/(1000*60*60);
			
			return (int)outTime; 
		}catch(NumberFormatException e){
			if(Logger.DBG){
				log.d("NumberFormatException:"+e.getMessage());	
			}
			return 0;
		}
		
	}
	 /**
     * 根据文件路径读取文件为字节数组
     *
     * @param filePath 文件路径
     * @return 返回文件字节数
     */
    public static byte[] getByteArrayFromFile(String filePath) {
        File file = null;
        try {
            // A null path makes the File constructor throw, which is caught here and turned into
            // null.
            file = new File(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Missing, non-regular or unreadable files return null, as does any read failure below.
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return null;
        }
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] buffer;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) > 0) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
                fis = null;
                bos = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }
    /**
     * regex is compared with equals against an extension including its dot, such as ".mp4"; it is
     * not a regular expression. Returns bare names, never paths, and never null.
     */
    public static List<String> listFileSortByModifyTime(String parentPath,final String regex) {
		List<File> list = getFiles(parentPath,new ArrayList<File>(),regex);
		if(list!=null && list.size()>0){

			// Descending order: an older file compares as greater, so the newest file comes first.
			Collections.sort(list,new Comparator<File>() {
				@Override
				public int compare(File file, File newFile) {
					if (file.lastModified() < newFile.lastModified()) {

						return 1;
					} else if (file.lastModified() == newFile.lastModified()) {
						return 0;
					} else {
						return -1;
					}
				}
	
			});
		}
		List<String> videoList  = new ArrayList<String>();
		if(list != null){
			for(File file : list){
				videoList.add(file.getName());
			}
		}
			return videoList;
		}
    /*
	 * 得到该路径下同类型的同种文件
	 */
	public static List<File> getFiles(String realpath, List<File> files,String regex) { 
		// Looks only one level deep and appends matches to the caller's list, returning that same
		// list. A path that is not a directory leaves the list unchanged.
		File realFile = new File(realpath); 
		if (realFile.isDirectory()) { 
			File[] subfiles = realFile.listFiles(); 
			if(subfiles != null) {
				for (File file : subfiles) { 
					if (file.isFile()) { 
						String fileName = file.getName(); 
						int dotIndex = fileName.lastIndexOf(".");
						// files without an extension cannot match
						if (dotIndex < 0) {
							continue;
						}
						// Takes the text from the last dot, so "a.b.mp4" yields ".mp4"; the match
						// is case-sensitive.
						String strext = fileName.substring(dotIndex); 
						if (regex.equals(strext)) {
							files.add(file); 
						}
					}
				}		
			}		 
			
		}

		return files; 
	}
	
	
	
}
