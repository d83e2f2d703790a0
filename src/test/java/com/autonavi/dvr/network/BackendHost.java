package com.autonavi.dvr.network;

import com.autonavi.common.network.NetworkManager;
import com.autonavi.dvr.AppHost;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import standin.backend.BackendStandIn;


/**
 * Starts the backend stand-in for a test with the test's own data folder. The settings come from
 * the build (backend.keystore, jdk.net.hosts.file, javax.net.ssl.trustStore: see pom.xml).
 */
public final class BackendHost {

    public final BackendStandIn backend;
    public final Path data;

    /** users.json with collector01 / road2024 (id 10001), plus the given files: path, JSON, path, JSON... */
    public BackendHost(String... files) throws Exception {
        this((Path) null, files);
    }

    /** A copy of the sample data folder stubs/backend/data, plus the given files: path, JSON, ... */
    public static BackendHost sample(String... files) throws Exception {
        return new BackendHost(Paths.get("stubs/backend/data"), files);
    }

    private BackendHost(Path sample, String... files) throws Exception {
        data = Files.createTempDirectory("backend-data");
        if (sample != null) {
            try (Stream<Path> all = Files.walk(sample)) {
                for (Path from : (Iterable<Path>) all::iterator) {
                    Path to = data.resolve(sample.relativize(from).toString());
                    if (Files.isRegularFile(from)) {
                        Files.createDirectories(to.getParent());
                        Files.copy(from, to);
                    }
                }
            }
        } else {
            write("users.json", "[{\"loginname\":\"collector01\",\"password\":\"road2024\",\"profile\":"
                    + "{\"id\":\"10001\",\"uid\":\"tb10001\",\"userName\":\"collector01\",\"nickName\":\"一号\"}}]");
        }
        for (int i = 0; i < files.length; i += 2) {
            write(files[i], files[i + 1]);
        }
        AppHost.resetPreferences();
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
}
