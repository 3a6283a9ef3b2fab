/*
 * Stand-in for the backup server (tests and tries here, not part of the app). It keeps the
 * backups the app posts (BackupPOSTRequest: a multipart body whose "text" part is the JSON of
 * UploadBackupRequest or, for a support export to backup-service.php, of UploadBackupEntity with
 * the HWID, type and description, and whose "backup" part is the backup file), lists those of a
 * licence (BackUpListGETRequest: GET backup.php?licence=...) as {"backups":[{"filename", "link"}]}
 * and returns one by its link (GET backup.php?licence=...&file=...).
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackupServer implements HttpHandler {

    /** One backup as the app posted it. */
    public static class Stored {
        public final String path;
        public final String licence;
        public final String fileName;
        public final String hwid;
        public final String type;
        public final String description;
        public final byte[] file;

        Stored(String path, JsonObject text, byte[] file) {
            this.path = path;
            this.licence = string(text, "licence");
            this.fileName = string(text, "filename");
            this.hwid = string(text, "hwid");
            this.type = string(text, "type");
            this.description = string(text, "description");
            this.file = file;
        }

        public String content() {
            return new String(file, StandardCharsets.UTF_8);
        }
    }

    /** The backups received, oldest first. */
    public static final List<Stored> STORED = new CopyOnWriteArrayList<>();

    static void install() {
        BackupServer server = new BackupServer();
        StubServers.register("/backup.php", server);
        StubServers.register("/backup-service.php", server);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, byte[]> parts = multipart(exchange);
            byte[] text = parts.get("text");
            byte[] file = parts.get("backup");
            if (text == null || file == null) {
                StubServers.answer(exchange, 400, "application/json", "{\"response\":\"missing part\"}");
                return;
            }
            JsonObject json = new Gson().fromJson(new String(text, StandardCharsets.UTF_8), JsonObject.class);
            STORED.add(new Stored(path, json, file));
            StubServers.answer(exchange, 200, "application/json", "{\"response\":\"ok\"}");
            return;
        }
        Map<String, String> query = StubServers.fields(exchange.getRequestURI().getRawQuery());
        String licence = query.get("licence");
        String fileName = query.get("file");
        if (fileName != null) {
            for (Stored stored : STORED) {
                if (fileName.equals(stored.fileName) && licence != null && licence.equals(stored.licence)) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, stored.file.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(stored.file);
                    }
                    return;
                }
            }
            StubServers.answer(exchange, 404, "application/json", "{\"response\":\"no such backup\"}");
            return;
        }
        JsonArray backups = new JsonArray();
        for (Stored stored : STORED) {
            if (licence != null && licence.equals(stored.licence)) {
                JsonObject one = new JsonObject();
                one.addProperty("filename", stored.fileName);
                one.addProperty("link", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/backup.php?licence="
                        + URLEncoder.encode(licence, StandardCharsets.UTF_8) + "&file=" + URLEncoder.encode(stored.fileName, StandardCharsets.UTF_8));
                backups.add(one);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("backups", backups);
        StubServers.answer(exchange, 200, "application/json", answer.toString());
    }

    private static String string(JsonObject json, String name) {
        return json != null && json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                int name = headers.indexOf("name=\"");
                if (name >= 0) {
                    String partName = headers.substring(name + 6, headers.indexOf('"', name + 6));
                    parts.put(partName, Arrays.copyOfRange(body, headersEnd + 4, next - 2)); // less the CRLF before the delimiter
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
