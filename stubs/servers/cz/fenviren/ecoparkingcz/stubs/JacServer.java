/*
 * Stand-in for the JAC online-ordering service (tests and tries here, not part of the app). Both of
 * its hosts (partner service and ordering site, live or dev) answer under /api/:
 * - POST login (form idCounter, login, pass): a counter added by addCounter with that login and
 *   password gets a new token ({"proved":true,"token":...}); the counter's tokens stay valid.
 * - GET check: {"proved":true} while the service has a counter.
 * - the rest need "Authorization: Bearer <token>" of a logged-in counter, else 401:
 *   import-data (the exported menu, its tables and boxes: kept per counter, EXPORTS), get-actions
 *   (the events queued by queueEvent and not yet answered, {"data":[{id, idCounter, type, detail}]}),
 *   post-actions (the counter's answer to an event, {"proved", "id", "table", "bill"}: kept in
 *   CONFIRMATIONS, the event leaves the queue), create-order and additional-actions (orders,
 *   table changes, messages and bans from the counter, kept in ORDERS / ADDITIONAL and answered
 *   with their id), pause-order ({"active", "length", "idCounter"}: the counter's pause, PAUSES).
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class JacServer implements HttpHandler {

    /** A counter (till) of a restaurant with its login. */
    static class Counter {
        final String login;
        final String pass;
        final List<String> tokens = new CopyOnWriteArrayList<>();

        Counter(String login, String pass) {
            this.login = login;
            this.pass = pass;
        }
    }

    static final Map<String, Counter> COUNTERS = new ConcurrentHashMap<>();
    /** The last exported menu of each counter (JSON of import-data). */
    public static final Map<String, JsonObject> EXPORTS = new ConcurrentHashMap<>();
    /** Events waiting for the counter's answer, oldest first. */
    public static final List<JsonObject> EVENTS = new CopyOnWriteArrayList<>();
    /** The answers of the counters to events (post-actions), in arrival order. */
    public static final List<JsonObject> CONFIRMATIONS = new CopyOnWriteArrayList<>();
    /** Orders, table changes and payments from the counters (create-order). */
    public static final List<JsonObject> ORDERS = new CopyOnWriteArrayList<>();
    /** Messages to tables and blocked guests (additional-actions). */
    public static final List<JsonObject> ADDITIONAL = new CopyOnWriteArrayList<>();
    /** The last pause-order of each counter. */
    public static final Map<String, JsonObject> PAUSES = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_EVENT = new AtomicInteger(1000);

    static void install() {
        StubServers.register("/api/", new JacServer());
    }

    /** Adds a counter that may log in with the login (the "hash" of the settings) and password. */
    public static void addCounter(String idCounter, String login, String pass) {
        COUNTERS.put(idCounter, new Counter(login, pass));
    }

    /** The counter that was given the token at one of its logins, or null. */
    public static String counterOfToken(String token) {
        for (Map.Entry<String, Counter> counter : COUNTERS.entrySet()) {
            if (counter.getValue().tokens.contains(token)) {
                return counter.getKey();
            }
        }
        return null;
    }

    /**
     * Queues an event for the counter, as a guest's phone makes it: type "order", "pay",
     * "waiterCall", "authorization", "unauthorization" or "payProgress", detail the JSON of it.
     * Returns the event's id.
     */
    public static int queueEvent(String idCounter, String type, String detail) {
        JsonObject event = new JsonObject();
        int id = NEXT_EVENT.incrementAndGet();
        event.addProperty("id", id);
        event.addProperty("idCounter", idCounter);
        event.addProperty("type", type);
        event.addProperty("detail", detail);
        EVENTS.add(event);
        return id;
    }

    /** The JAC id of the exported table of that name, or -1. */
    public static int tableId(String idCounter, String name) {
        JsonObject export = EXPORTS.get(idCounter);
        if (export != null && export.has("tables")) {
            for (JsonElement table : export.getAsJsonArray("tables")) {
                if (name.equals(table.getAsJsonObject().get("name").getAsString())) {
                    return table.getAsJsonObject().get("id").getAsInt();
                }
            }
        }
        return -1;
    }

    /** Forgets every counter, event and what the counters sent. */
    public static void reset() {
        COUNTERS.clear();
        EXPORTS.clear();
        EVENTS.clear();
        CONFIRMATIONS.clear();
        ORDERS.clear();
        ADDITIONAL.clear();
        PAUSES.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/api/".length());
        String body = StubServers.body(exchange);
        switch (action) {
            case "login":
                login(exchange, StubServers.fields(body));
                return;
            case "check":
                JsonObject check = new JsonObject();
                check.addProperty("proved", !COUNTERS.isEmpty());
                json(exchange, 200, check);
                return;
            default:
                break;
        }
        String idCounter = counterOf(exchange);
        if (idCounter == null) {
            JsonObject refused = new JsonObject();
            refused.addProperty("message", "Unauthorized");
            json(exchange, 401, refused);
            return;
        }
        switch (action) {
            case "get-actions": {
                JsonArray data = new JsonArray();
                for (JsonObject event : EVENTS) {
                    if (idCounter.equals(event.get("idCounter").getAsString())) {
                        data.add(event);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                json(exchange, 200, answer);
                return;
            }
            case "import-data": {
                JsonObject export = parse(body);
                JsonObject answer = new JsonObject();
                if (export == null || !idCounter.equals(string(export, "idCounter"))) {
                    answer.addProperty("proved", false);
                    answer.addProperty("zprava", "Export of another counter");
                } else {
                    EXPORTS.put(idCounter, export);
                    answer.addProperty("proved", true);
                    answer.addProperty("zprava", "");
                }
                json(exchange, 200, answer);
                return;
            }
            case "post-actions": {
                JsonObject confirmation = parse(body);
                if (confirmation == null || !confirmation.has("id")) {
                    json(exchange, 400, new JsonObject());
                    return;
                }
                CONFIRMATIONS.add(confirmation);
                int id = confirmation.get("id").getAsInt();
                EVENTS.removeIf(event -> event.get("id").getAsInt() == id);
                json(exchange, 200, proved(id));
                return;
            }
            case "create-order":
            case "additional-actions": {
                JsonObject sent = parse(body);
                if (sent == null || !sent.has("id")) {
                    json(exchange, 400, new JsonObject());
                    return;
                }
                ("create-order".equals(action) ? ORDERS : ADDITIONAL).add(sent);
                json(exchange, 200, proved(sent.get("id").getAsInt()));
                return;
            }
            case "pause-order": {
                JsonObject pause = parse(body);
                if (pause == null) {
                    json(exchange, 400, new JsonObject());
                    return;
                }
                PAUSES.put(idCounter, pause);
                json(exchange, 200, new JsonObject());
                return;
            }
            default:
                json(exchange, 404, new JsonObject());
        }
    }

    private static void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String idCounter = form.get("idCounter");
        Counter counter = idCounter == null ? null : COUNTERS.get(idCounter);
        JsonObject answer = new JsonObject();
        if (counter == null || !counter.login.equals(form.get("login")) || !counter.pass.equals(form.get("pass"))) {
            answer.addProperty("proved", false);
            answer.addProperty("message", "Wrong counter, login or password");
        } else {
            String token = UUID.randomUUID().toString();
            counter.tokens.add(token);
            answer.addProperty("proved", true);
            answer.addProperty("token", token);
        }
        json(exchange, 200, answer);
    }

    /** The counter whose token the request carries, or null. */
    private static String counterOf(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return counterOfToken(authorization.substring("Bearer ".length()).trim());
    }

    private static JsonObject proved(int id) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("proved", true);
        return answer;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void json(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        StubServers.answer(exchange, code, "application/json", new Gson().toJson(answer));
    }
}
