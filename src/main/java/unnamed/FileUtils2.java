package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils2 {

    /**
     * With keep false an existing file is deleted and recreated empty; missing parent directories
     * are created. Failures are only logged, so the returned File may not exist.
     */
    public static File createFile(String target, boolean keep) {
        File file = new File(target);
        if (!keep && file.exists()) {
            file.delete();
        }

        if (!file.exists()) {
            try {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                Logger2.error("createFile " + target + " failed error: " + e);
            }
        }
        return file;
    }

    /**
     * Replaces any existing content; errors are logged, never thrown.
     */
    public static void writeFile(String target, byte[] data) {
        FileOutputStream fos = null;

        try {
            File file = createFile(target, false);
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (Exception e) {
            Logger2.error("saveFile error = " + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger2.error("saveFile close error = " + e);
                }
            }

        }

    }

    public static boolean fileExists(String target) {
        File file = new File(target);
        return file.exists();
    }

    /**
     * Returns null when the file is missing or a read fails; an empty file yields a zero-length
     * array.
     */
    public static byte[] readFile(String target) {
        if (!fileExists(target)) {
            return null;
        } else {
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;

            byte[] result;
            try {
                fis = new FileInputStream(target);
                bos = null;
                byte[] buf = new byte[4096];
                bos = new ByteArrayOutputStream();

                while (true) {
                    int read = fis.read(buf, 0, 4096);
                    if (read == -1) {
                        result = bos.toByteArray();
                        return result;
                    }

                    bos.write(buf, 0, read);
                }
            } catch (Exception e) {
                Logger2.error("readData error = " + e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        Logger2.error("readData error = " + e);
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        Logger2.error("readData error = " + e);
                    }
                }

            }

            return null;
        }
    }
}
