/*
 * Stand-in for the customer display of an IPOS device (tests and tries here, not part of the app):
 * the app posts the JSON of what the display is to show (a template name and its data, e.g.
 * {"template":"pexesoItem","data":{...}}) to /display at the device's address, which the request
 * layer sends here. Each posted screen is kept in SHOWN, the last one being what the display
 * shows now; the answer is an empty IPOS result.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomerDisplayServer implements HttpHandler {

    /** The JSON of each screen posted, in order. */
    public static final List<String> SHOWN = new CopyOnWriteArrayList<>();

    static void install() {
        StubServers.register("/display", new CustomerDisplayServer());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.getRequestBody().close();
            StubServers.answer(exchange, 405, "application/json", "{\"errors\":[\"POST only\"]}");
            return;
        }
        SHOWN.add(StubServers.body(exchange));
        StubServers.answer(exchange, 200, "application/json", "{}");
    }
}
