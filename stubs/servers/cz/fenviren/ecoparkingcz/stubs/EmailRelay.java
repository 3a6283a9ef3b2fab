/*
 * Stand-in for the e-mail relay that PostEmailRequest posts to (tests and tries here, not part of
 * the app). It takes the form the app sends (from, subject, to, date, body), keeps each mail it
 * accepts instead of sending it, so a test can read it, and answers {"ok":true}. A mail without a
 * recipient address (no '@' in "to") is not taken: it answers {"ok":false} and keeps nothing.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmailRelay implements HttpHandler {

    /** The mails accepted, each with its fields from, subject, to, date and body. */
    public static final List<Map<String, String>> MAILS = new CopyOnWriteArrayList<>();

    static void install() {
        StubServers.register("/script/send-email.php", new EmailRelay());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServers.answer(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> mail = StubServers.fields(exchange, StubServers.body(exchange));
        String to = mail.get("to");
        boolean ok = to != null && to.trim().indexOf('@') > 0;
        if (ok) {
            MAILS.add(mail);
        }
        StubServers.answer(exchange, 200, "application/json", "{\"ok\":" + ok + "}");
    }
}
