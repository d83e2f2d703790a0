/*
 * Helpers for building and logging Retrofit and OkHttp request parameters, setting up TLS, and
 * saving streamed responses to disk. Query strings are built from a map, with each value
 * URL-encoded through setEncodeParams. Multipart parts wrap either a file or a plain string.
 * createSSLSocketFactory accepts any X509TrustManager, such as the nested one that passes checks
 * on to the platform's default trust store. writeResponseBodyToDisk copies a ResponseBody to a
 * path in 4096-byte chunks and hands progress to MainThreadExecutor, the same executor type
 * runOnUIThread uses.
 */
package com.autonavi.cc_networklib.retrofitplugin;

import android.text.TextUtils;
import android.util.Log;

import com.autonavi.cc_networklib.core.IAnyAsyncProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class RequestParamsUtil {

    /**
     * Charset used to URL-encode values; UTF-8 is a charset that every Java platform must support.
     */
    public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * 构建get请求字符串信息
     *
     * @param params
     * @return
     */
    public static String paramMap2QueryRequest(Map<String, String> params) {
        // Keys are appended as given and only values are encoded, in the map's own iteration
        // order. For {a="x y", b=""} the result is "a=x+y&b=", because URLEncoder turns a space
        // into + and an empty value passes through unchanged.
        StringBuilder encodeParams = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            encodeParams.append(entry.getKey()).append("=");
            encodeParams.append(setEncodeParams(entry.getValue())).append("&"); // 构建GET方式参数:key=value&key=value...
        }
        // Guards the empty-map case: there is no trailing & to strip, so the result is an empty
        // string.
        if (encodeParams.length() > 0) {
            encodeParams.deleteCharAt(encodeParams.length() - 1); // 删除末尾的&符号
        }
        return encodeParams.toString();
    }

    /**
     * 编码的参数
     * @param value
     * @return
     */
    public static String setEncodeParams(String value) {
        // Null and empty values are returned as they are, without encoding.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return URLEncoder.encode(value, DEFAULT_PARAMS_ENCODING); // UTF-8
        } catch (UnsupportedEncodingException uee) {
            // The checked exception is wrapped as an unchecked one, so callers need no try block.
            throw new RuntimeException("Encoding not supported: " + DEFAULT_PARAMS_ENCODING, uee);
        }
    }

    /**
     * prepare File param
     * @param partName
     * @param file
     * @return
     */
    public static MultipartBody.Part prepareFilePart(String partName, File file) {
        // The part body streams from the file with a multipart/form-data content type. The file's
        // bare name, without its directories, becomes the part's filename.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * prepare String param
     * @param partName
     * @param descriptionString
     * @return
     */
    public static MultipartBody.Part prepareStringPart(String partName, String descriptionString) {
        // A plain form field with no filename.
        return MultipartBody.Part.createFormData(partName, descriptionString);
    }

    /**
     * 使用指定的TrustManager创建SSLSocketFactory,失败时返回null
     *
     * @param trustManager
     * @return
     */
    public static SSLSocketFactory createSSLSocketFactory(X509TrustManager trustManager) {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is offered, and the single
            // given manager alone judges peer chains.
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {
        }
        return ssfFactory;
    }

    /**
     * 使用系统默认的信任库校验ssl证书
     */
    public static class TrustAllManager implements X509TrustManager {

        /**
         * Resolved once per instance. It stays null if the platform factory fails or offers no
         * X509 manager, and in that case both check methods reject every chain.
         */
        private final X509TrustManager defaultManager = defaultTrustManager();

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // The first X509TrustManager among those returned is used.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException ignored) {
            }
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType)
                throws CertificateException {
            if (defaultManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType)
                throws CertificateException {
            if (defaultManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than the default manager's issuer list.
            return new X509Certificate[0];
        }
    }

    /**
     * Returns true only when the whole body was copied and flushed. A null path, a failure
     * creating the file, or any IOException while reading, writing or closing gives false.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, final String saveFilePath, final IAnyAsyncProgressCallback callback) {
        try {
            File saveFile = null;
            if (saveFilePath == null) {
                return false;
            } else {
                saveFile = new File(saveFilePath);
            }

            // An existing file is deleted and recreated empty before writing starts.
            if (saveFile.exists()) {
                saveFile.delete();
            }

            saveFile.createNewFile();

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the length is unknown, and that value is passed to
                // onProgress unchanged as the total.
                final long totalSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(saveFile);

                MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    // Each chunk's running total is captured in its own final variable, so every
                    // posted Runnable reports the size at its chunk even if it runs later. A
                    // 10000-byte body whose reads fill the 4096-byte buffer reports 4096, then
                    // 8192, then 10000.
                    final long currentSize = fileSizeDownloaded += read;
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The null check runs inside the task, so without a callback the copy
                            // still proceeds and the posted tasks do nothing.
                            if (callback != null) {
                                callback.onProgress(currentSize, totalSize);
                            }
                        }
                    });
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 切换到UI线程执行
     * @param runnable
     */
    public static void runOnUIThread(Runnable runnable){
        // A new executor is created on each call; nothing is kept between calls.
        MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
        mainThreadExecutor.execute(runnable);
    }

    /**
     * 打印Map<String, String>类型的参数
     * @param map
     * @param tag
     */
    public static void printStrParameters(Map<String, String> map,String tag) {
        // A null or empty map logs nothing, not even the START and END banners.
        if (map == null || map.size() == 0) {
            return;
        }

        Log.d(tag, "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " + tag + " START ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        for (String key : map.keySet()) {
            // %10s right-aligns each key in a 10-character field, so "id" is printed with eight
            // leading spaces; longer keys are printed whole.
            Log.d(tag, String.format("%10s", key) + "  -->  " + map.get(key));
        }
        Log.d(tag, "----------------------------- " + tag + "  END  -----------------------------\n");
    }

    /**
     * 打印Map<String, File>类型的参数
     * @param map
     * @param tag
     */
    public static void printFileParamsters(Map<String, File> map,String tag) {
        if (map == null || map.size() == 0) {
            return;
        }
        Log.d(tag, "\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " + tag + " START ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        for (String key : map.keySet()) {
            // Each file is shown by its absolute path.
            Log.d(tag, String.format("%10s", key) + "  -->  " + map.get(key).getAbsolutePath());
        }
        Log.d(tag, "----------------------------- " + tag + "  END  -----------------------------\n");
    }

}
