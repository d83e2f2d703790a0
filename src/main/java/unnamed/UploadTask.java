package unnamed;

import java.io.File;

/**
 * Runs on the upload handler thread: joins all saved files into one body, posts it, and deletes
 * them on success.
 */
class UploadTask implements Runnable {
    final AudioUploader uploader;

    UploadTask(AudioUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        if (this.uploader.savedCount > 0) {
            try {
                String path = this.uploader.context.getApplicationInfo().dataDir + AudioUploader.UPLOAD_FILE_PATH;
                File file = new File(path);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    // For example, bufferSize 640 gives 8320 bytes per file; three files make a
                    // 24960-byte body.
                    int totalSize = AudioUploader.CHUNK_NUM * this.uploader.fallback.bufferSize;
                    byte[] buf = new byte[totalSize * files.length];
                    int offset = 0;
                    File[] arrFile = files;
                    int len = files.length;

                    for (int i = 0; i < len; ++i) {
                        File currentFile = arrFile[i];
                        byte[] data = FileUtils2.readFile(currentFile.getAbsolutePath());
                        if (data == null) {
                            // An unreadable file stops the copy; the rest of buf stays zero but is
                            // still sent.
                            break;
                        }

                        int newOffset = offset + totalSize;
                        if (newOffset > buf.length) {
                            break;
                        }

                        // A file shorter than totalSize makes arraycopy throw, which skips the
                        // upload.
                        System.arraycopy(data, 0, buf, offset, totalSize);
                        offset = newOffset;
                    }

                    if (this.uploader.upload(buf)) {
                        arrFile = files;
                        len = files.length;

                        // Deletes every listed file, including any not copied into buf.
                        for (int i = 0; i < len; ++i) {
                            file = arrFile[i];
                            file.delete();
                            synchronized (this.uploader) {
                                this.uploader.savedCount--;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error("upload error " + e);
            }
        }
    }
}
