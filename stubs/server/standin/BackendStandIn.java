/*
 * Stand-in of the app's backends (the *.example hosts its code calls), for tests and the start.
 * It listens on 127.0.0.1 (or the address -Dstandin.ip names), HTTPS on 443 and the TLS ports
 * the code's URLs name, HTTP on 80 and the plain ones; the JVM reaches it through
 * jdk.net.hosts.file (stubs/server/hosts, pointed at that address) and a trust store holding its
 * self-signed certificate, both set by the build. Each request is parsed (query, form
 * fields, JSON body or a form field "json" holding JSON) and handed to the route for its path in
 * BackendRoutes, whose reply is computed from the request and the state kept here. It runs in a
 * JVM of its own (main), as Robolectric's Conscrypt provider would break a server's TLS set-up.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {
    static final int[] TLS_PORTS = {443, 40068, 40069, 40070};
    static final int[] PLAIN_PORTS = {80, 40045, 8088};
    static final String ADDRESS = System.getProperty("standin.ip", "127.0.0.1");

    /** One parsed request. */
    public static final class Request {
        public final String method, host, path, body;
        /** The Authorization header ("Bearer ..."), "" when none was sent. */
        public String authorization = "";
        public final Map<String, String> params = new LinkedHashMap<>();
        public JsonObject json = new JsonObject();
        /** The HTTP status of the reply; a route sets it when not 200. */
        public int status = 200;

        Request(String method, String host, String path, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            if (params.containsKey(name)) return params.get(name);
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    private static final List<HttpServer> servers = new ArrayList<>();

    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        ssl.init(kmf.getKeyManagers(), null, null);
        for (int port : TLS_PORTS) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(ADDRESS, port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(server);
        }
        for (int port : PLAIN_PORTS) {
            servers.add(HttpServer.create(new InetSocketAddress(ADDRESS, port), 50));
        }
        for (HttpServer server : servers) {
            server.createContext("/", BackendStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in ready");
        // the test JVM holds this process's standard input: when it ends, so does the stand-in
        while (System.in.read() >= 0) { }
        System.exit(0);
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(), body);
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) request.authorization = authorization;
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("form-urlencoded")) parseForm(body, request.params);
        String json = type.contains("json") ? body : request.params.get("json");
        if (json != null && json.trim().startsWith("{")) request.json = JsonParser.parseString(json).getAsJsonObject();

        int code;
        String reply;
        try {
            reply = BackendRoutes.reply(request);
            code = request.status;
            if (reply == null) {
                code = 404;
                reply = "{\"status\":\"ERR\",\"code\":\"404\",\"msg\":\"no route " + request.path + "\"}";
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = "{\"status\":\"ERR\",\"code\":\"500\",\"msg\":\"" + e + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, code == 204 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
