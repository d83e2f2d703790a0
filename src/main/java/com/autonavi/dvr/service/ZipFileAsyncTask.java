/*
 * Appends one file's bytes into a large container file through the native interface on a
 * background thread and records the outcome. mFileList[0] is the file whose bytes are inserted and
 * mFileList[1] is the large file path. Native calls must run in this order: create or open the
 * large file, insert the bytes, close. A success is saved in shared preferences under the large
 * file path as "succeed|<length>". A later run that finds a stored value returns it without
 * touching the native layer. Every failure path returns "failed|0" and saves nothing, so a failed
 * file is tried again next time.
 */
package com.autonavi.dvr.service;

import android.content.Context;
import android.os.AsyncTask;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.jni.NativeInterface;
import com.autonavi.dvr.utils.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Description 拼接文件工具类
 */
public class ZipFileAsyncTask extends AsyncTask<String, Integer, String> {
    private NativeInterface mNativeInterface;
    private Context context;
    public final static String ZIPFILE_BROADCAST = "com.autonavi.dvr.task.ZipFilebroadcast";
    private static final Logger log = Logger.getLogger("ZipFileAsyncTask");
    private List<String> mFileList;




    public ZipFileAsyncTask(Context currentContext,String pid,List<String> fileList) {
        this.mFileList = fileList;
        this.context = currentContext;
        this.mNativeInterface = new NativeInterface();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            if (Logger.DBG) log.e("开始拼接 !!");
            // The list needs at least two entries; a shorter list throws, which the catch turns
            // into "failed|0".
            String minJpg = mFileList.get(0);
            String minLarge = mFileList.get(1);
            String cmlEvent = SharedPreferencesUtil.getFileMd5Value(minLarge, context);
            String cmlEvent1 = "";
            if ("".equals(cmlEvent)) {
                int frtn = mNativeInterface.NativeCreateFile(minLarge);
                byte[] picdbbytes = FileUtil.getByteArrayFromFile(minJpg);
                // The length is read after NativeCreateFile but before the insert, so the saved
                // value is the large file's size before this file's bytes are added.
                long uzpp = new File(minLarge).length();
                log.i("picdbbytes length:" + uzpp);
                // -1 from NativeCreateFile means the large file could not be prepared, and the
                // insert is skipped.
                if (frtn != -1) {
                    long rtn = mNativeInterface.NativeInsertSmallFile(picdbbytes, picdbbytes.length);
                    // The large file is closed right after the single insert, before rtn is
                    // checked, so it is closed on both outcomes.
                    mNativeInterface.NativeCloseLargeFile();
                    if (rtn != -1) {
                        cmlEvent1 = "succeed" + "|" + uzpp;
                        SharedPreferencesUtil.saveFileMd5Values(minLarge, cmlEvent1, context);
                    } else {
                        if (Logger.DBG) log.e("ZipFileAsyncTask doInBackground  rtn==-1");
                        cmlEvent1 = "failed" + "|" + 0;
                    }
                } else {
                    if (Logger.DBG) log.e("ZipFileAsyncTask doInBackground  frtn==-1");
                    cmlEvent1 = "failed" + "|" + 0;
                    // Close is called on this failure path as well, so every path that called
                    // NativeCreateFile also calls NativeCloseLargeFile.
                    mNativeInterface.NativeCloseLargeFile();
                }
            } else {
                cmlEvent1 = cmlEvent;
            }
            return cmlEvent1;
        } catch (Exception e) {
            // Exceptions here include a bad list, a file read error and a preferences error; all
            // return the failure string and store nothing.
            if (Logger.DBG) log.e("ZipFileAsyncTask doInBackground", e);
            return "failed" + "|" + 0;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }
}
