package standin.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ServerSocketFactory;

/**
 * Part of the backend stand-in: one HTTP/1.1 request and its answer, and the small server over TLS
 * that carries them. It takes the request line as the app's clients send it, raw characters such
 * as { } in the query included (the JDK's HttpServer refuses those with 400 before any handler
 * runs), reads bodies by Content-Length or chunked, and keeps connections open between requests.
 */
public final class Exchange {

    /** Answers one exchange by calling one of its send methods. */
    public interface Handler {
        void handle(Exchange ex) throws IOException;
    }

    public final String method;
    /** The path, as sent (e.g. /api/getPackagesBycityA.do). */
    public final String path;
    /** The query as sent, or null. */
    public final String rawQuery;
    private final Map<String, String> requestHeaders;
    public final byte[] body;

    int status = 500;
    final Map<String, String> responseHeaders = new LinkedHashMap<>();
    byte[] responseBody = new byte[0];

    Exchange(String method, String target, Map<String, String> requestHeaders, byte[] body) {
        this.method = method;
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.rawQuery = q < 0 ? null : target.substring(q + 1);
        this.requestHeaders = requestHeaders;
        this.body = body;
    }

    /** A request header (any case), or null. */
    public String header(String name) {
        return requestHeaders.get(name.toLowerCase(Locale.ROOT));
    }

    public void setHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    public void send(int status, byte[] body, String contentType) {
        this.status = status;
        this.responseBody = body;
        setHeader("Content-Type", contentType);
    }

    /** Listens on 127.0.0.1:port (0 = any free port), over TLS or plain, and answers each request through the handler. */
    static final class Server {
        private final ServerSocket socket;
        private final Handler handler;
        private final Set<Socket> open = ConcurrentHashMap.newKeySet();

        Server(ServerSocketFactory factory, int port, Handler handler) throws IOException {
            this.handler = handler;
            socket = factory.createServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            daemon(this::accept, "backend-accept").start();
        }

        int getPort() {
            return socket.getLocalPort();
        }

        void stop() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void accept() {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    open.add(s);
                    daemon(() -> serve(s), "backend-connection").start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket s) {
            try (Socket closing = s) {
                s.setSoTimeout(60000);
                InputStream in = new BufferedInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                    String[] request = line.split(" ");
                    Map<String, String> headers = new LinkedHashMap<>();
                    for (String h; !(h = readLine(in)).isEmpty(); ) {
                        int colon = h.indexOf(':');
                        headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                    }
                    Exchange ex = new Exchange(request[0], request[1], headers, readBody(in, headers));
                    try {
                        handler.handle(ex);
                    } catch (RuntimeException e) {
                        ex.send(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
                    }
                    boolean close = "close".equalsIgnoreCase(headers.get("connection"));
                    StringBuilder head = new StringBuilder("HTTP/1.1 ").append(ex.status).append(' ')
                            .append(ex.status < 300 ? "OK" : "Error").append("\r\n");
                    for (Map.Entry<String, String> h : ex.responseHeaders.entrySet()) {
                        head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                    }
                    boolean noBody = "HEAD".equals(ex.method);
                    head.append("Content-Length: ").append(ex.responseBody.length).append("\r\n")
                            .append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    if (!noBody) {
                        out.write(ex.responseBody);
                    }
                    out.flush();
                    if (close) {
                        break;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or the server stopped
            } finally {
                open.remove(s);
            }
        }

        private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                    body.write(in.readNBytes(size));
                    readLine(in);
                }
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
            } else if (headers.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
            }
            return body.toByteArray();
        }

        /** One CRLF-ended line, or null at the end of the stream. */
        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != '\n'; ) {
                if (b < 0) {
                    return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString(StandardCharsets.UTF_8);
        }

        private static Thread daemon(Runnable run, String name) {
            Thread t = new Thread(run, name);
            t.setDaemon(true);
            return t;
        }
    }
}
