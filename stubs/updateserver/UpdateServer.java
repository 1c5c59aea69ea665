// Stand-in for the app's update server: a local HTTP server (JDK com.sun.net.httpserver, bound to
// 127.0.0.1 on a free port) serving GET /version.json as {"version": "<version>", "url": "<this
// server>/app.apk"} and GET /app.apk as the package bytes (with Content-Length). Runs and tests point the
// app's update_check_url at url("/version.json"); they can replace either reply (status, body) to drive
// the error paths, read which paths were asked for, and set hold to pause the package after its first half.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateServer {
    public static final String VERSION_PATH = "/version.json";
    public static final String PACKAGE_PATH = "/app.apk";

    // Served version name and package body.
    public volatile String version;
    public volatile byte[] packageBytes;

    // Replies: status codes, and a body that replaces the version JSON when not null.
    public volatile int versionStatus = 200;
    public volatile String versionBody;
    public volatile int packageStatus = 200;
    // When set, the package reply sends its first half and waits for this latch before the rest.
    public volatile java.util.concurrent.CountDownLatch hold;

    // Paths asked for, in order.
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer server;

    public UpdateServer(String version, byte[] packageBytes) {
        this.version = version;
        this.packageBytes = packageBytes;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        created.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        created.start();
        server = created;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("server not started");
        }
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            if (!"GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (VERSION_PATH.equals(path)) {
                String body = versionBody;
                if (body == null) {
                    body = "{\"version\": \"" + escape(version) + "\", \"url\": \"" + escape(url(PACKAGE_PATH)) + "\"}";
                }
                reply(exchange, versionStatus, "application/json", body.getBytes(StandardCharsets.UTF_8));
            } else if (PACKAGE_PATH.equals(path)) {
                byte[] body = packageBytes;
                java.util.concurrent.CountDownLatch latch = hold;
                if (latch != null && body != null && body.length > 1) {
                    exchange.sendResponseHeaders(packageStatus, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    out.write(body, body.length / 2, body.length - body.length / 2);
                    out.close();
                    return;
                }
                reply(exchange, packageStatus, "application/vnd.android.package-archive",
                        body == null ? new byte[0] : body);
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (body.length == 0) {
            exchange.getResponseHeaders().set("Content-Length", "0");
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                builder.append('\\').append(c);
            } else if (c < 0x20) {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
