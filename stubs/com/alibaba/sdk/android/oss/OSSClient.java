package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the storage service's client. Instead of a remote bucket it stores each object in
 * a local folder: the system property "oss.stub.root" names it (default: files/oss_store of the
 * app), and an object lands at root/bucket/objectKey. Uploads run in parts on a pool, report
 * progress after each part, stop at the next part when cancelled and, when the request keeps
 * uploaded parts on cancelling, resume from the part file next time.
 */
public class OSSClient implements OSS {
    public static final String ROOT_PROPERTY = "oss.stub.root";
    private static final int PART_SIZE = 256 * 1024;

    private final File root;
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        String rootSetting = System.getProperty(ROOT_PROPERTY);
        this.root = rootSetting != null ? new File(rootSetting) : new File(context.getFilesDir(), "oss_store");
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.executor = Executors.newFixedThreadPool(Math.max(1, conf.getMaxConcurrentRequest()), runnable -> {
            Thread thread = new Thread(runnable, "oss-stand-in");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public OSSAsyncTask<ResumableUploadResult> asyncResumableUpload(final ResumableUploadRequest request,
            final OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback) {
        final OSSAsyncTask<ResumableUploadResult> task = new OSSAsyncTask<>();
        task.setFuture(executor.submit(new Runnable() {
            @Override
            public void run() {
                upload(request, completedCallback, task);
            }
        }));
        return task;
    }

    private void upload(ResumableUploadRequest request,
                        OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback,
                        OSSAsyncTask<ResumableUploadResult> task) {
        if (credentialProvider instanceof OSSFederationCredentialProvider
                && ((OSSFederationCredentialProvider) credentialProvider).getValidFederationToken() == null) {
            fail(request, completedCallback, new ClientException("no valid federation token", null, false));
            return;
        }
        File source = new File(request.getUploadFilePath());
        if (!source.isFile()) {
            fail(request, completedCallback, new ClientException("file not found: " + source, null, false));
            return;
        }
        File target = new File(new File(root, request.getBucketName()), request.getObjectKey());
        File part = new File(target.getPath() + ".part");
        long total = source.length();
        long done = part.isFile() && part.length() <= total ? part.length() : 0;
        OSSLog.logDebug("upload " + source + " -> " + endpoint + " " + target + " from " + done);
        InputStream in = null;
        OutputStream out = null;
        boolean canceled = false;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            in = new FileInputStream(source);
            long skipped = 0;
            while (skipped < done) {
                long n = in.skip(done - skipped);
                if (n <= 0) {
                    throw new IOException("cannot skip to " + done);
                }
                skipped += n;
            }
            out = new FileOutputStream(part, done > 0);
            OSSProgressCallback<ResumableUploadRequest> progress = request.getProgressCallback();
            byte[] buffer = new byte[PART_SIZE];
            int read;
            while (!(canceled = task.isCanceled()) && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
                done += read;
                if (progress != null) {
                    progress.onProgress(request, done, total);
                }
            }
        } catch (IOException e) {
            close(in, out);
            fail(request, completedCallback, new ClientException(e.getMessage(), e, false));
            return;
        }
        close(in, out);
        if (canceled) {
            if (!Boolean.FALSE.equals(request.getDeleteUploadOnCancelling())) {
                part.delete();
            }
            fail(request, completedCallback, new ClientException("upload canceled", null, true));
            return;
        }
        if (target.exists() && !target.delete() || !part.renameTo(target)) {
            fail(request, completedCallback, new ClientException("cannot store " + target, null, false));
            return;
        }
        if (completedCallback != null) {
            completedCallback.onSuccess(request, new ResumableUploadResult(request.getBucketName(), request.getObjectKey()));
        }
    }

    private static void fail(ResumableUploadRequest request,
                             OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback,
                             ClientException e) {
        OSSLog.logDebug("upload failed: " + e.getMessage());
        if (completedCallback != null) {
            completedCallback.onFailure(request, e, null);
        }
    }

    private static void close(InputStream in, OutputStream out) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
    }
}
