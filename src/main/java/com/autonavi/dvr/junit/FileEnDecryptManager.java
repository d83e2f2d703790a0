/*
 * Scrambles a file so it can be restored: reads the whole file into memory, XORs each of the first
 * bytes (up to 56) with its own index, then swaps the first and last bytes. `encrypt` writes the
 * result to a sibling file with "encode" prefixed to its name, deletes the original and renames
 * the new file onto the original path. `decrypt` undoes the same steps in the reverse order, but
 * it leaves the restored bytes in the "encode"-prefixed file and does not touch its input. Both go
 * through the one instance handed out by `getInstance`.
 */
package com.autonavi.dvr.junit;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileEnDecryptManager {

    private static FileEnDecryptManager instance;

    /**
     * The instance is created lazily under the class lock, and every call takes that lock, even
     * after the instance exists.
     */
    public static FileEnDecryptManager getInstance() {
        synchronized (FileEnDecryptManager.class) {
            if (instance == null) {
                instance = new FileEnDecryptManager();
            }
        }

        return instance;
    }

    /**
     * This is how many leading bytes are XORed; a file shorter than this has all of its bytes
     * XORed.
     */
    private final int REVERSE_LENGTH = 56;

    private FileEnDecryptManager(){}

    /**
     * Ignores null and swallows the close error, so the finally blocks can call it on streams that
     * may already be closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public boolean encrypt(String fileName){
        // Inserts "encode" after the last '/', so "D:/a/b.jpg" becomes "D:/a/encodeb.jpg". With no
        // '/' at all, lastIndexOf gives -1, the prefix is empty and the result is "encodeb.jpg". A
        // backslash is not treated as a separator.
        String encodefileName = fileName.substring(0, fileName.lastIndexOf("/") + 1) +
                "encode" + fileName.substring(fileName.lastIndexOf("/") + 1);
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(fileName);
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(encodefileName);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while((len = fileInputStream.read(buffer)) != -1){
                byteArrayOutputStream.write(buffer, 0, len);
            }
            fileInputStream.close();

            byte[] imageByte = byteArrayOutputStream.toByteArray();
            // A 10-byte file gives 10 and a 1000-byte file gives 56.
            int length = imageByte.length < REVERSE_LENGTH ? imageByte.length : REVERSE_LENGTH;

            byte temp;
            for(int i = 0; i < length; i++){
                // Byte i is XORed with i, so index 0 is unchanged and index 5 holding 0x10 becomes
                // 0x15. Applying the same XOR again restores it.
                imageByte[i] = (byte) (imageByte[i] ^(i));
            }
            // The first and last bytes are swapped after the XOR. On an empty file, the index
            // length-1 is -1 and throws, so the catch path returns false. A one-byte file swaps
            // with itself.
            temp = imageByte[imageByte.length - 1];
            imageByte[imageByte.length - 1] = imageByte[0];
            imageByte[0]= temp;

            fileOutputStream.write(imageByte,0,imageByte.length);
            fileOutputStream.close();
            fileInputStream.close();
            byteArrayOutputStream.close();

                /*改变文件名称*/
            file.delete();
            // Moves the scrambled copy onto the original name, so callers find the encrypted
            // content at the path they passed in.
            File outFile = new File(encodefileName);
            outFile.renameTo(file);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partial output file is removed and the original file stays where it
            // was.
            if (fileOutputStream != null) {
                closeQuietly(fileOutputStream);
                new File(encodefileName).delete();
            }
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
        return false;
    }

    /**
     * Applies encrypt's steps in reverse: it swaps the first and last bytes back before the XOR,
     * because encrypt XORed first and swapped last. The restored bytes stay at the
     * "encode"-prefixed path.
     */
    public boolean decrypt(String fileName){
        //encode+来进行重新命名
        String encodefileName = fileName.substring(0, fileName.lastIndexOf("/") + 1) +
                "encode" + fileName.substring(fileName.lastIndexOf("/") + 1);
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try{
            File uploadFile = new File(fileName);
            fileInputStream = new FileInputStream(uploadFile);
            fileOutputStream = new FileOutputStream(encodefileName);
            ByteArrayOutputStream byteArrayOutputstream = new ByteArrayOutputStream();
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = fileInputStream.read(buf)) != -1) {
                byteArrayOutputstream.write(buf, 0, len);
            }
            fileInputStream.close();
            byte[] byteFile = byteArrayOutputstream.toByteArray();

            int length = byteFile.length < REVERSE_LENGTH ? byteFile.length : REVERSE_LENGTH;
            int temp;

            temp = byteFile[byteFile.length - 1];
            byteFile[byteFile.length - 1] = byteFile[0];
            byteFile[0] = (byte) temp;

            for (int i = 0; i < length; i++) {
                byteFile[i] = (byte) (byteFile[i] ^ (i));
            }

            fileOutputStream.write(byteFile, 0, byteFile.length);

            fileOutputStream.close();
            fileInputStream.close();
            byteArrayOutputstream.close();
            return true;


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
        return false;
    }

    /**
     * Runs a single decrypt on a fixed local path.
     */
    public static void main(String[] args) {
        FileEnDecryptManager.getInstance().decrypt("D:/testencode/encode123456789.jpg");
    }
}
