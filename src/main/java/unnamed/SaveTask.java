package unnamed;

import java.io.File;

/**
 * Writes the pending window to a file named by the current milliseconds, then returns every chunk
 * to the pool and reopens enqueue.
 */
class SaveTask implements Runnable {
    final AudioUploader uploader;

    SaveTask(AudioUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        String path = uploader.context.getApplicationInfo().dataDir + AudioUploader.UPLOAD_FILE_PATH;
        File file = new File(path);
        if (file.exists()) {
            try {
                byte[] total = new byte[uploader.fallback.bufferSize * AudioUploader.CHUNK_NUM];
                int index = 0;

                for (byte[] data : this.uploader.pendingChunks) {
                    // Only the first bufferSize bytes of each chunk are kept; fewer than 13 chunks
                    // leave a zeroed tail.
                    if (index + uploader.fallback.bufferSize > total.length) {
                        break;
                    }

                    System.arraycopy(data, 0, total, index, uploader.fallback.bufferSize);
                    index += uploader.fallback.bufferSize;
                }

                String targetPath = file.getAbsolutePath() + File.separator + System.currentTimeMillis();
                FileUtils2.writeFile(targetPath, total);
            } catch (Exception e) {
                Logger2.error("save upload data error " + e);
            }
        }

        // Chunks are returned and cleared even when writing failed.
        if (uploader.fallback != null) {
            for (byte[] data : this.uploader.pendingChunks) {
                uploader.fallback.release(data);
            }
            uploader.pendingChunks.clear();
        }

        uploader.uploading = false;
    }
}
