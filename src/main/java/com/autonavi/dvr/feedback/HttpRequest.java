/*
 * Sends a string body as JSON in an HTTP POST and reports whether the server answered 200. Any
 * exception, such as a bad URL or a timeout, is logged and becomes false. The response body is
 * read only on success and only for logging.
 */
package com.autonavi.dvr.feedback;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 调用网络请求来记录log
 *
 */
public class HttpRequest {
    /**
     * Blocks for up to two 5000 ms timeouts plus transfer time, so it belongs off the main thread,
     * as submit does by running it on its pool. The body is encoded with the platform default
     * charset.
     */
    public static boolean post(String content, String url) {
        boolean success = false;
        HttpURLConnection urlConn = null;
        DataOutputStream out = null;

        try {
            // 把字符串转换为字节数组
            byte[] bytes = content.getBytes();

            // 请创建时URL连接和发送
            urlConn = (HttpURLConnection) new URL(url).openConnection();

            // 第一连接和请求超时
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(5000);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);

            // 没有缓存
            urlConn.setUseCaches(false);
            // 设置HTTP方法为POST
            urlConn.setRequestMethod("POST");
            // 跟踪HTTP重定向
            urlConn.setInstanceFollowRedirects(true);
            // 设置请求内容类型
            urlConn.setRequestProperty("Content-Type", "application/json");
            // 请求连接
            urlConn.connect();
            out = new DataOutputStream(urlConn.getOutputStream());
            out.write(bytes);
            out.flush();
            // Closed here so the status can be read; the finally block repeats the close for paths
            // that threw before this point.
            out.close(); // flush and close

            // 从服务器获得应答信息
            int responseCode = urlConn.getResponseCode();

            // 请求成功
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Only 200 counts as success, so other 2xx codes such as 201 or 204 return false.
                Log.e("HttpRequest", "HttpRequest Success，result--->"
                    + streamToString(urlConn.getInputStream()));
                success = true;
            } else {
                Log.e("HttpRequest", "HttpRequest Failure, code--->" + responseCode);
                success = false;
            }

            // 禁用http连接
            urlConn.disconnect();
        } catch (Exception e) {
            Log.e("HttpRequest", e.toString());
            success = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.e("HttpRequest", e.toString());
                }
            }
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return success;
    }

    /**
     * 数据转换，抓取输入流的数据
     *
     */
    private static String streamToString(InputStream is) {
        // Reads the stream to its end in 1024-byte chunks and decodes it with the platform default
        // charset; any read error returns null, which the caller only logs.
        String str = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // 将输入流转移到输出流
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            // 从内存中获取数据的字节数组
            byte[] byteArray = baos.toByteArray();
            str = new String(byteArray);
        } catch (Exception e) {
            Log.e("HttpRequest", e.toString());
            str = null;
        }
        return str;
    }
}
