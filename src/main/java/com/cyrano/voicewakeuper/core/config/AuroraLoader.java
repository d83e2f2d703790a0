package com.cyrano.voicewakeuper.core.config;

import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AuroraConfigFetcher;
import unnamed.Logger2;

/**
 * Fetches the engine/upload config from the server on a background thread, one fetch at a time,
 * and hands the body to its callback (AuroraConfigStore).
 */
public class AuroraLoader {
    private static final String CONFIG_URL = "https://asr.upload.example/config/?project=wakeup";

    public interface Callback2 {
        void onError();

        void onSuccess(byte[] data);
    }

    private final Callback2 callback;
    private volatile boolean loading;
    private volatile HttpURLConnection connection;

    public AuroraLoader(Callback2 callback) {
        this.callback = callback;
    }

    public synchronized void fetchRemote() {
        if (loading) {
            return;
        }
        loading = true;
        Thread thread = new Thread(new AuroraConfigFetcher(this), "AuroraConfigThread");
        thread.start();
    }

    /**
     * Called when the engine is released: a fetch still running is dropped.
     */
    public void loadLocal() {
        HttpURLConnection running = connection;
        if (running != null) {
            running.disconnect();
        }
        connection = null;
        loading = false;
    }

    private HttpURLConnection createConnection() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(8000);
            connection = conn;
            return conn;
        } catch (Exception e) {
            Logger2.error("open aurora config connection error " + e);
            loading = false;
            if (callback != null) {
                callback.onError();
            }
            return null;
        }
    }

    public static HttpURLConnection openConnection(AuroraLoader loader) {
        return loader.createConnection();
    }

    public static Callback2 getCallback(AuroraLoader loader) {
        return loader.callback;
    }

    public static void setLoading(AuroraLoader loader, boolean loading) {
        loader.loading = loading;
        loader.connection = null;
    }
}
