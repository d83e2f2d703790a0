package com.autonavi.dvr.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件（zip），可由另一线程中止
 */
public class ZipUtil {

    private static final int BUFFER_SIZE = 8 * 1024;

    private static volatile boolean stopZip = false;

    /** Progress of zipFiles: bytes written so far of the total size of the files. */
    public interface ZipListener {
        void onProgress(long done, long total);
    }

    /** true makes a running zipFiles stop at the next buffer and throw IOException. */
    public static void setStopZipFlag(boolean stop) {
        stopZip = stop;
    }

    /**
     * Zips the files (folders with their contents) into zipFile, each under its own name.
     */
    public static void zipFiles(List<File> files, File zipFile, ZipListener listener) throws IOException {
        long total = 0;
        for (File file : files) {
            total += size(file);
        }
        long[] done = {0, total};
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                zipFile(file, "", out, listener, done);
            }
        } finally {
            out.close();
        }
    }

    private static void zipFile(File file, String parent, ZipOutputStream out, ZipListener listener,
                                long[] done) throws IOException {
        String name = parent + file.getName();
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                zipFile(children[i], name + "/", out, listener, done);
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (stopZip) {
                    throw new IOException("zip stopped");
                }
                out.write(buffer, 0, len);
                done[0] += len;
                if (listener != null) {
                    listener.onProgress(done[0], done[1]);
                }
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    private static long size(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            size += size(children[i]);
        }
        return size;
    }
}
