package com.autonavi.dvr.service;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A plain HTTP file host on a free loopback port for the download tests. */
final class SvcFileServer {
    final HttpServer server;
    final List<String> ranges = new CopyOnWriteArrayList<>();

    /** Serves body at /file (with ETag and Range support) and answers 500 at /broken. */
    SvcFileServer(final byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/file", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = 0;
            if (range != null && "\"v1\"".equals(ex.getRequestHeaders().getFirst("If-Range"))) {
                from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            ex.getResponseHeaders().set("ETag", "\"v1\"");
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.createContext("/broken", ex -> {
            byte[] page = "server error".getBytes();
            ex.sendResponseHeaders(500, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }
}
