/*
 * Stand-in servers for tests and tries here (not part of the app): one HTTP server on this machine
 * (127.0.0.1, a free port) that takes the place of every outside server the app calls. start()
 * points the app's request layer at it through the system property NetworkingUtils reads
 * (ecoparking.server.base), so each request arrives here with its own path and query. Each
 * outside server is a handler class beside this one, registered in start() under the paths it
 * answers; it does the real work from what the app sends (stores what is posted, answers from
 * what it stored). The helpers below read a request and write an answer.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServers {

    public static final String SERVER_BASE_PROPERTY = "ecoparking.server.base";

    private static HttpServer server;

    private StubServers() {
    }

    /** Starts the servers once and returns their base address, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            installAll();
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SERVER_BASE_PROPERTY, base);
        return base;
    }

    /** Stops the servers; the app's addresses go back to those the code has. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(SERVER_BASE_PROPERTY);
    }

    /** Each outside server's handler, one line each. */
    private static void installAll() {
        LicenceServer.install();
        EetServer.install();
        CustomerDisplayServer.install();
        EmailRelay.install();
        BackupServer.install();
        CustomersCloudServer.install();
        PrevioServer.install();
        JacServer.install();
        WaiterHandheld.install();
        CentralCounterServer.install();
        AresRegistry.install();
    }

    /** Makes handler answer every request whose path starts with path. */
    static void register(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** The fields of a query string or a form body (application/x-www-form-urlencoded). */
    static Map<String, String> fields(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The query's fields together with a form body's fields. */
    static Map<String, String> fields(HttpExchange exchange, String body) {
        Map<String, String> map = fields(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            map.putAll(fields(body));
        }
        return map;
    }

    static void answer(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
