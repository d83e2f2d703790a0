/*
 * Performs one download on a pool thread. It prepares the target file, then either fetches the
 * whole resource or, when resume is enabled and an ETag is stored, asks only for the bytes after
 * the current file length. Data is copied in buffer-size chunks; progress goes out through the
 * proxy callback, and the stop flag set by DownloadService is checked before each read. Outcomes
 * are reported as onSuccess, onError or onForceStop on the proxy, which lets the service release
 * the path. The ETag from each successful response is saved to the service's data container for
 * later resumes.
 */
package com.autonavi.donwloader;

import com.autonavi.donwloader.interfaces.DownloadNonNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载器-实际下载任务
 */
class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    private DownloadParams mParams;
    private DownloadService mDownloadService;
    /**
     * Set only through setRunning; run checks it before starting, and copy checks it before each
     * read.
     */
    private boolean mIsStop;


    DownloadTask(DownloadService service, DownloadParams params) {
        mParams = params;
        mDownloadService = service;
        mIsStop = false;
    }

    @Override
    public void run() {
        //开始之前，先检测是否被停止
        if (mIsStop) {
            // A task stopped while still queued reports onForceStop without touching the file.
            mParams.getProxyCallback().onForceStop(mParams);
            return;
        }
        File file = new File(mParams.getSavedPath());
        //如果不具备断点续传，文件存在，删除本地文件
        if(!mParams.isResumeAbility) {
            if (file.exists()) {
                // Without resume, an existing file is removed so no bytes from an earlier run
                // survive.
                file.delete();
            }
        }
        //创建文件
        if (!file.exists()) {
            try {
                // createNewFile throws IOException when the parent folder is missing, so the
                // folders are made first; any failure here reaches the catch below.
                if(!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                // Returns before onStart, so this failure is reported without any start event.
                mParams.getProxyCallback().onError(mParams, new Throwable("\u9352\u6d98\u7f13\u93c2\u56e6\u6b22\u93c3\u8dfa\u3051\u7490\u30ef\u7d12"));
                return;
            }
        }
        //没有下载前需要回调开始下载事件
        mParams.getProxyCallback().onStart(mParams);
        //是否符合断点续传下载？
        if (mParams.isResumeAbility) {
            // 断点续传下载
            resumeDownload(file);
        } else {
            // 完整下载
            download(file);
        }
    }

    /**
     * 设置当前下载状态
     */
    void setRunning(boolean isRunning) {
        // DownloadService.removeTask passes false, which makes run or copy finish with
        // onForceStop.
        synchronized (this) {
            this.mIsStop = !isRunning;
        }
    }

    /**
     * 断点续传下载，从本地文件已有长度处继续下载
     */
    private void resumeDownload(@DownloadNonNull File abs) {
        //不支持断点续传时从0开始
        long localDownloadedLen = abs.length();
        if (!mParams.isResumeAbility) {
            localDownloadedLen = 0;
        }
        if (localDownloadedLen < 0) {
            localDownloadedLen = 0;
        }
        //查看本地是否有保存ETag,第一次没有
        String eTag = mDownloadService.getDataContainer().get(abs.getAbsolutePath());
        //没有ETag则完整下载
        if (eTag == null || eTag.isEmpty()) {
            // No ETag is stored yet, as on a first run, so the whole file is fetched and its ETag
            // saved for the next time.
            Log.i(TAG, "");
            download(abs);
            return;
        }

        //携带ETag和Range请求断点续传数据
        Response response = request(mParams.getUrl(), "If-Range", eTag,
                "Range", "bytes=" + localDownloadedLen + "-");
        if (response == null || !response.isSuccessful()) {
            //请求失败，回调错误
            mParams.getProxyCallback().onError(mParams, new Throwable(""));
            return;
        }
        // The local value becomes this response's ETag; saveETag leaves the stored one in place
        // when the response has none, but isContainETag below still becomes false.
        eTag = response.header("ETag");
        saveETag(mDownloadService, mParams.getSavedPath(), eTag);
        //如果返回码是206,则支持断点续传
        boolean isSupportResume = (response.code() == 206);
        //服务端返回了eTag且支持断点续传
        boolean isContainETag = eTag != null && !eTag.isEmpty() && isSupportResume;
        Log.i(TAG, isContainETag ? "" : "");
        //服务器返回的开始位置与本地文件长度是否一致
        long startPos = getStartPosition(response);
        // A 206 with an ETag must start at the local length, or appended bytes would land at the
        // wrong offset; for example, Content-Range bytes 0-999/1000 against a 300-byte file gives
        // 0 versus 300, so the whole file is requested again.
        if (isContainETag && startPos != localDownloadedLen) {
            Log.e(TAG, "" + startPos + "" + localDownloadedLen + "");
            download(abs);
            return;
        }
        // A reply that cannot be resumed is kept only if its range starts at byte 0; a plain 200
        // with no Content-Range yields -1 from getStartPosition and goes to a fresh full request
        // instead.
        if (!isContainETag && startPos != 0) {
            Log.e(TAG, "");
            download(abs);
            return;
        }
        if (!isContainETag) {
            // This is reached only when the reply starts at byte 0, so the old file is cleared and
            // progress counts from zero.
            createAfterDeleteOld(abs);
            localDownloadedLen = 0;
        }
        // For a 206 this is the length of the remaining part only, so copy adds the local length
        // back in when it computes progress.
        long contentLength = getContentLength(response);
        InputStream in = null;
        FileOutputStream out = null;
        ResponseBody body = response.body();
        try {
            //获取body
            if (body == null) {
                // A missing body is not reported as an error; the whole file is requested again
                // instead.
                download(abs);
                return;
            } else {
                in = body.byteStream();
            }
            // Appends only when a matching range is being resumed; otherwise the file is
            // truncated.
            out = new FileOutputStream(abs, isContainETag);
            long count = copy(in, out, localDownloadedLen, contentLength);
            Log.i(TAG, "" + abs.length() + ""
                    + count + ", Content-Length:" + contentLength);
        } catch (Exception e) {
            mParams.getProxyCallback().onError(mParams, e);
        } finally {
            // Closes the stream, the file and the response body whether copy finished, stopped or
            // threw; null entries are skipped.
            close(in, out, body);
        }
    }

    /**
     * 全部下载
     */
    private void download(@DownloadNonNull File abs) {
        //删除之前的文件
        createAfterDeleteOld(abs);
        // createAfterDeleteOld only prints a failed create, so the file's existence is checked
        // here before any request is sent.
        if (!abs.exists()) {
            mParams.getProxyCallback().onError(mParams, new Throwable(""));
            return;
        }
        Response response = request(mParams.getUrl());
        if (response == null || !response.isSuccessful()) {
            mParams.getProxyCallback().onError(mParams, new Throwable(""));
            return;
        }
        // Saved so that a later resumed run can send If-Range for this path.
        String eTag = response.header("ETag");
        saveETag(mDownloadService, mParams.getSavedPath(), eTag);
        ResponseBody body = null;
        InputStream in = null;
        FileOutputStream out = null;
        long contentLength = getContentLength(response);
        try {
            //获取 body
            body = response.body();
            if (body == null) {
                mParams.getProxyCallback().onError(mParams, new Throwable(""));
                return;
            } else {
                in = body.byteStream();
            }
            out = new FileOutputStream(abs);
            // A full download starts from byte 0, so the progress fraction is the bytes read over
            // Content-Length alone.
            long count = copy(in, out, 0, contentLength);
            Log.i(TAG, "[" + mParams.getSavedPath() + "" + abs.length() + ""
                    + count + ", Content-Length:" + contentLength);
        } catch (Exception e) {
            mParams.getProxyCallback().onError(mParams, e);
        } finally {
            close(in, out, body);
        }
    }

    /**
     * Copies until the end of the stream or until the stop flag is seen, and returns only the
     * bytes written during this call. readLen is the length already on disk; it makes progress
     * cover the whole file, so with readLen 300 and contentLength 700, 200 more bytes give
     * 500/1000 = 0.5.
     */
    private long copy(InputStream in, OutputStream out, long readLen, long contentLength) throws IOException {
        if (in == null || out == null) {
            throw new NullPointerException("");
        }
        if (readLen < 0) {
            readLen = 0;
        }
        // A fresh buffer is allocated on each call, sized by the positive bufferSize that Builder
        // guarantees.
        byte[] buffer = new byte[mParams.bufferSize];
        int n = 0;
        long count = 0;
        while (true) {
            // The flag is read between reads, so a stop takes effect only after the current
            // blocking read returns.
            if (!mIsStop) {
                n = in.read(buffer);
                if (n != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    // Clamped to 0..1 below, because contentLength falls back to 1024 when the
                    // real size is unknown and the ratio can then exceed 1.
                    float progress = (count + readLen) * 1.0f / (readLen + contentLength);
                    if (progress < 0) {
                        Log.i(TAG, "" + progress + ", alreadyDownloadedSize = " + readLen + ", downloadedSize = " + count
                                + ", contentLength = " + contentLength);
                        progress = 0;
                    }
                    if (progress > 1) {
                        Log.i(TAG, "" + progress + ", alreadyDownloadedSize = " + readLen + ", downloadedSize = " + count
                                + ", contentLength = " + contentLength);
                        progress = 1;
                    }
                    mParams.getProxyCallback().onProgress(mParams, progress);
                } else {
                    out.flush();
                    break;
                }
            } else {
                Log.i(TAG, "" + mParams.getSavedPath() + "");
                mParams.getProxyCallback().onForceStop(mParams);
                break;
            }
        }
        //完成调用回调
        if (n == -1) {
            mParams.getProxyCallback().onSuccess(mParams);
        }
        out.flush();
        return count;
    }


    /**
     * 关闭流
     */
    private static void close(Closeable... closeables) {
        // A failure while closing one item is printed, and the remaining items are still closed.
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取请求文件的大小，以字节返回
     */
    private static long getContentLength(@DownloadNonNull Response response) {
        long contentLength = 1024;//默认1k
        String contentLengthStr = response.header("Content-Length");
        if (contentLengthStr != null) {
            try {
                contentLength = Long.valueOf(contentLengthStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "");
        }
        // Falls back to 1024 when the header is missing, is not a number, or is zero or negative;
        // "abc" and "0" both give 1024.
        contentLength = contentLength > 0 ? contentLength : 1024;
        return contentLength;
    }

    /**
     * 用okHttp发起的同步请求，可变参数为成对的请求头键和值
     */
    private static Response request(String url, String... keyAndValues) {
        Request.Builder builder = new Request.Builder().url(url);
        // The extra arguments are read as header name and value pairs, and a pair whose value is
        // null or empty is left out, so a missing ETag sends no If-Range.
        for (int i = 0; i < keyAndValues.length; i += 2) {
            if (keyAndValues[i + 1] != null && !keyAndValues[i + 1].isEmpty()) {
                builder.addHeader(keyAndValues[i], keyAndValues[i + 1]);
            }
        }
        Request request = builder.build();
        Call call = DownloadOkHttpClient.get().newCall(request);
        Response response = null;
        try {
            // Blocks the pool thread until the response arrives; an IOException leaves null, which
            // the callers treat as a failed request.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * 将返回的eTag保存下来
     */
    private static void saveETag(DownloadService downloadService, String savePath, String eTag) {
        // A null or empty ETag leaves whatever was stored before for this path.
        if (eTag != null && !eTag.isEmpty() && downloadService != null) {
            downloadService.getDataContainer().put(savePath, eTag);
        } else {
            Log.i(TAG, "");
        }
    }

    /**
     * 文件不存在，新建一个文件。存在，删除后新建一个
     */
    private static void createAfterDeleteOld(File abs) {
        if (abs.exists()) {
            abs.delete();
        }
        try {
            // A failed create is only printed; download checks that the file exists afterward.
            abs.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取返回数据的开始位置
     */
    private static long getStartPosition(Response response) {
        String contentRang = response.header("Content-Range");
        if (contentRang == null || contentRang.isEmpty()) {
            return -1;
        }
        // Takes the first number of a header such as "bytes 300-999/1000", giving 300; an absent
        // header, or text that does not parse, returns -1.
        int startIndex = contentRang.indexOf("bytes ") + "bytes ".length();
        int endIndex = contentRang.indexOf("-");
        if (startIndex == -1 || endIndex == -1) {
            return -1;
        }
        try {
            return Long.valueOf(contentRang.substring(startIndex, endIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
