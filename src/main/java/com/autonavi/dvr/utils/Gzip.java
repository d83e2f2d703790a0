/*
 * Unpacks compressed files to disk. unZip inflates one gzip stream into a single output file.
 * upZipFile walks the entries of a zip archive and copies each entry's bytes into a path built
 * from dir and outputFile. Both create any missing parent directories first and copy through a 1
 * MiB buffer.
 */
package com.autonavi.dvr.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Gzip {

    /**
     * 1024 * 1024 bytes are read and written per round; each call allocates its own buffer of this
     * size.
     */
    private static final int BUFF_SIZE = 1024 * 1024;

    public static void unZip(String inputPath, String ouputPath) throws IOException {

        InputStream inputStream = new GZIPInputStream(new FileInputStream(inputPath));
        File outfile = new File(ouputPath);

        if (!outfile.exists()) {
            File out = outfile.getParentFile();

            if (!out.exists()) {
                out.mkdirs();
            }
            outfile.createNewFile();
        }

        OutputStream outputStream = new FileOutputStream(outfile);

        byte[] buffer = new byte[BUFF_SIZE];
        int len = -1;
        // read returns -1 at end of stream, which ends the loop; until then each chunk is written
        // exactly as long as it was read.
        while ((len = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, len);
        }

        inputStream.close();
        outputStream.close();
    }

    public static void upZipFile(String zipFile, String dir, String outputFile) throws IOException {

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        ZipFile zip = new ZipFile(new File(zipFile));
        try {
            String EntryName;
            ZipEntry zipEntry;
            Enumeration<? extends ZipEntry> entries = zip.entries();

            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement();

                if (zipEntry != null) {
                    EntryName = zipEntry.getName();
                    // Processing stops at the first entry whose name contains "../", so that entry
                    // and every later one are not written.
                    if (EntryName.contains("../")) {
                        break;
                    }
                }

                InputStream inputStream = zip.getInputStream(zipEntry);

                // The target path does not use the entry name; its characters are turned into
                // ISO-8859-1 bytes and then reread as GB2312 before the file is opened.
                String outputfullfilename = new String((dir + File.separator + outputFile).getBytes("8859_1"), "GB2312");
                File outputFileName = new File(outputfullfilename);

                if (!outputFileName.exists()) {
                    File out = outputFileName.getParentFile();
                    if (!out.exists()) {
                        out.mkdirs();
                    }

                    outputFileName.createNewFile();
                }
                OutputStream outputStream = new FileOutputStream(outputFileName);

                byte[] buffer = new byte[BUFF_SIZE];
                int len = -1;
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }

                inputStream.close();
                outputStream.close();
            }
        } finally {
            // Closing in finally releases the archive even when a copy step throws.
            zip.close();
        }
    }
}
