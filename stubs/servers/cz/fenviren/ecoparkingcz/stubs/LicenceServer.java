/*
 * Stand-in for the licence server (tests and tries here, not part of the app). It refuses
 * everything, whatever is sent: a licence check answers "fail", a CD key, a registration and a
 * module unlock are not accepted, a licence request is not taken. It keeps what the app sent, so a
 * test can read it.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenceServer implements HttpHandler {

    /** The fields of each request received, with its path under the key "path". */
    public static final List<Map<String, String>> RECEIVED = new CopyOnWriteArrayList<>();

    static void install() {
        LicenceServer server = new LicenceServer();
        for (String path : new String[]{"/isValid.php", "/addcdkey.php", "/register.php", "/zadostolicenci.php",
                "/checkapp.php", "/processeshop.php"}) {
            StubServers.register(path, server);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = StubServers.fields(exchange, StubServers.body(exchange));
        fields.put("path", path);
        RECEIVED.add(fields);
        String answer;
        switch (path) {
            case "/isValid.php":
                answer = "{\"response\":\"fail\",\"response_text\":\"Licence nenalezena\",\"extenstions\":[]}";
                break;
            case "/addcdkey.php":
                answer = "{\"result\":false}";
                break;
            case "/register.php":
                answer = "{\"result\":false,\"msg\":\"Registrace odmitnuta\"}";
                break;
            case "/checkapp.php":
                answer = "{\"odpoved\":false}";
                break;
            default:
                answer = "{\"response\":\"refused\"}";
        }
        StubServers.answer(exchange, 200, "application/json", answer);
    }
}
