/*
 * Stand-in for the Previo hotel system's hotel endpoint (tests and tries here, not part of the
 * app). It holds hotels, each with its hotel id, the login and password of its account and its
 * name. POSTHotelInfoRequest posts {"login","password","hotId"} as JSON to /x1/hotel/get; the
 * answer is read as GeneralEntity: "response" is "ok" with the hotel's id and name when the hotel
 * is held and the login and password are its own, otherwise "fail" with the reason. Each request
 * received is kept in RECEIVED.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrevioServer implements HttpHandler {

    public static final String PATH = "/x1/hotel/get";

    /** The JSON body of each request received. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    /** Hotels held, by hotel id: login, password, name. */
    private static final Map<String, String[]> HOTELS = new ConcurrentHashMap<>();

    static void install() {
        StubServers.register(PATH, new PrevioServer());
    }

    /** Holds a hotel with the account that may read it. */
    public static void addHotel(String hotId, String login, String password, String name) {
        HOTELS.put(hotId, new String[]{login, password, name});
    }

    public static void clear() {
        HOTELS.clear();
        RECEIVED.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StubServers.body(exchange);
        RECEIVED.add(body);
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServers.answer(exchange, 405, "text/plain", "Method Not Allowed");
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String hotId = request.get("hotId").getAsString();
            String[] hotel = HOTELS.get(hotId);
            if (hotel == null) {
                answer.addProperty("response", "fail");
                answer.addProperty("error", "Hotel " + hotId + " not found");
            } else if (!hotel[0].equals(request.get("login").getAsString())
                    || !hotel[1].equals(request.get("password").getAsString())) {
                answer.addProperty("response", "fail");
                answer.addProperty("error", "Invalid login or password");
            } else {
                answer.addProperty("response", "ok");
                answer.addProperty("hotId", hotId);
                answer.addProperty("name", hotel[2]);
            }
        } catch (RuntimeException e) {
            answer.addProperty("response", "fail");
            answer.addProperty("error", "Malformed request");
        }
        StubServers.answer(exchange, 200, "application/json", answer.toString());
    }
}
