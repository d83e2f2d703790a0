package com.autonavi.dvr.network;

import android.os.Looper;

import com.autonavi.common.network.NetworkManager;
import com.autonavi.common.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import standin.backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for a test with the test's own data folder. The settings come from
 * the build (backend.keystore, jdk.net.hosts.file, javax.net.ssl.trustStore); when a run lacks
 * them, they are made here with keytool and stubs/backend/hosts.
 */
public final class BackendHost {

    static {
        try {
            if (System.getProperty("backend.keystore") == null) {
                File dir = Files.createTempDirectory("backend").toFile();
                String san = "SAN=dns:service.example,dns:account.example,dns:feedback.example,dns:update.example,dns:api.example";
                keytool(dir, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-validity", "30", "-dname",
                        "CN=service.example", "-ext", san, "-keystore", "backend.p12", "-storepass", "changeit");
                keytool(dir, "-exportcert", "-alias", "backend", "-keystore", "backend.p12", "-storepass", "changeit",
                        "-file", "backend.cer");
                keytool(dir, "-importcert", "-noprompt", "-alias", "backend", "-file", "backend.cer", "-keystore",
                        "trust.p12", "-storepass", "changeit");
                System.setProperty("backend.keystore", new File(dir, "backend.p12").getPath());
                System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            }
            if (System.getProperty("jdk.net.hosts.file") == null) {
                System.setProperty("jdk.net.hosts.file", new File("stubs/backend/hosts").getAbsolutePath());
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void keytool(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        if (new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
    }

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
