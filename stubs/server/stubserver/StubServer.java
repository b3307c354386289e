// Stand-in for the outside hosts the app talks to: the ad server (api.adsdk.example, Endpoints.baseUrl),
// the cross-promotion host (www.promo.example) and the push backend (push-backend.example, TokenUploader).
// It listens on 127.0.0.1 and is reached as the JVM's HTTP proxy, so the code keeps its host names.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Answers by Host and path. Files are served from stubs/data/HOST/PATH (the system property
 * stubs.data can name another folder); GET /v1.6/SESSION/init answers the campaign in
 * api.adsdk.example/v1.6/init.json; the push backend keeps the posted token; every other ad host
 * path (events, beacon, deathstar, trackers, redirects) answers {}, but a GET for a file (a name with
 * an extension) that the folder does not hold answers 404, as a file server does. One line per
 * request goes to standard output, prefixed "server: ".
 */
public class StubServer {

    public static final String AD_HOST = "api.adsdk.example";

    /** One request as received. toString() is its log line. */
    public static class Request {
        public final String method, host, path, query, body;
        public final List<String> keys;

        Request(String method, String host, String path, String query, String body, List<String> keys) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.keys = keys;
        }

        @Override
        public String toString() {
            return method + " " + host + " " + path + (keys.isEmpty() ? "" : " " + keys);
        }
    }

    private final HttpServer server;
    private final File data;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private volatile String pushToken;

    private StubServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on an ephemeral port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer(new File(System.getProperty("stubs.data", "stubs/data")));
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy (URLConnection, Volley) at this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The device_token last posted to the push backend, or null. */
    public String pushToken() {
        return pushToken;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), host, path, uri.getRawQuery(), body,
                    keysOf(body));
            requests.add(request);
            System.out.println("server: " + request);

            File file = new File(data, host + path);
            if (path.startsWith("/service/storeGCM/")) {
                pushToken = formValue(body, "device_token");
                send(exchange, 200, "application/json", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/v1\\.6/[^/]+/init")) {
                send(exchange, 200, "application/json",
                        Files.readAllBytes(new File(data, AD_HOST + "/v1.6/init.json").toPath()));
            } else if (!path.contains("..") && file.isFile()) {
                send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
            } else if (host.equals(AD_HOST) && !(request.method.equals("GET") && path.matches(".*/[^/]+\\.\\w+"))) {
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Top-level keys of a JSON object body, or the names of a form body. */
    private static List<String> keysOf(String body) {
        List<String> keys = new ArrayList<String>();
        if (body.trim().startsWith("{")) {
            try {
                Iterator<String> it = new JSONObject(body).keys();
                while (it.hasNext()) {
                    keys.add(it.next());
                }
            } catch (Exception e) {
                keys.add("(bad json)");
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                keys.add(pair.split("=", 2)[0]);
            }
        }
        return keys;
    }

    private static String formValue(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".json")) return "application/json";
        return "text/plain; charset=utf-8";
    }
}
