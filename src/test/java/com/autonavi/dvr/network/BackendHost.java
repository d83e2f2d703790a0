package com.autonavi.dvr.network;

import android.os.Looper;

import com.autonavi.common.network.NetworkManager;
import com.autonavi.common.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import standin.backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for a test with the test's own data folder. The settings come from
 * the build (backend.keystore, jdk.net.hosts.file, javax.net.ssl.trustStore: see pom.xml).
 */
public final class BackendHost {

    public final BackendStandIn backend;
    public final Path data;

    /** users.json with collector01 / road2024 (id 10001), plus the given files: path, JSON, path, JSON... */
    public BackendHost(String... files) throws Exception {
        data = Files.createTempDirectory("backend-data");
        write("users.json", "[{\"loginname\":\"collector01\",\"password\":\"road2024\",\"profile\":"
                + "{\"id\":\"10001\",\"uid\":\"tb10001\",\"userName\":\"collector01\",\"nickName\":\"一号\"}}]");
        for (int i = 0; i < files.length; i += 2) {
            write(files[i], files[i + 1]);
        }
        // SharedPreferencesUtil caches the preferences of an earlier test's application
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("mUserSp");
        prefs.setAccessible(true);
        prefs.set(null, null);
        backend = new BackendStandIn(data);
        backend.start();
        NetworkManager.getInstance().init(RuntimeEnvironment.getApplication(), new AppTokenListener());
    }

    private void write(String name, String json) throws Exception {
        Path file = data.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (the requests run on OkHttp's threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
