/*
 * Stand-in for the customers cloud (tests and tries here, not part of the app): the web service
 * /cloud/cm/webservice.php that CreateOrUpdateCustomersRequest (POST, service=addCustomer) and
 * CustomersGetRequest / CustomerGetRequest (GET, service=getCustomers / getCustomer) call. Each
 * login is an account with its own customers (the first request of a login opens it with that
 * password; another password is refused). addCustomer stores the customer the app posts (the
 * form field "json": names, e-mail, plate, notes, addresses, phones) under a new id, or over the
 * stored one when it names an id the account has, and answers the id; getCustomers answers the
 * account's list, getCustomer one customer with its addresses and phones. The text "null" that
 * the app sends for a missing value is stored as no value.
 *
 * The central counter cloud shares this path: requests are routed by their "service" field
 * through SERVICES (service name -> handler). This class puts in the customer services only; a
 * later handler of the same path adds its own services to SERVICES (e.g. from its install(),
 * called before or after this one) instead of registering the path again. A service that no
 * handler knows is answered 400.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomersCloudServer implements HttpHandler {

    public static final String PATH = "/cloud/cm/webservice.php";

    /** Answers one service of the web service: fills the answer and returns its HTTP code. */
    public interface Service {
        int answer(Map<String, String> fields, StringBuilder answer);
    }

    /** The services of PATH by name; other handlers of the same path add theirs here. */
    public static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();

    /** The fields of each request received, with its path under the key "path". */
    public static final List<Map<String, String>> RECEIVED = new CopyOnWriteArrayList<>();

    /** Accounts by login: the password and the customers by id. */
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();

    private static final Set<String> DEFAULT_ZERO = Set.of("kredit", "id_skupina");

    private static final class Account {
        final String password;
        final Map<Integer, JsonObject> customers = new LinkedHashMap<>();
        int lastId;

        Account(String password) {
            this.password = password;
        }
    }

    static void install() {
        ACCOUNTS.clear();
        RECEIVED.clear();
        SERVICES.put("addCustomer", CustomersCloudServer::addCustomer);
        SERVICES.put("getCustomers", CustomersCloudServer::getCustomers);
        SERVICES.put("getCustomer", CustomersCloudServer::getCustomer);
        StubServers.register(PATH, new CustomersCloudServer());
    }

    /** Copies of the customers stored for login, in the order they were added. */
    public static synchronized List<JsonObject> customers(String login) {
        List<JsonObject> list = new ArrayList<>();
        Account account = ACCOUNTS.get(login);
        if (account != null) {
            for (JsonObject customer : account.customers.values()) {
                list.add(customer.deepCopy());
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields;
        try {
            fields = StubServers.fields(exchange, StubServers.body(exchange));
        } catch (IllegalArgumentException e) {
            StubServers.answer(exchange, 400, "application/json", message("Bad request"));
            return;
        }
        fields.put("path", exchange.getRequestURI().getPath());
        RECEIVED.add(fields);
        Service service = SERVICES.get(String.valueOf(fields.get("service")));
        if (service == null) {
            StubServers.answer(exchange, 400, "application/json", message("Unknown service"));
            return;
        }
        StringBuilder answer = new StringBuilder();
        int code = service.answer(fields, answer);
        StubServers.answer(exchange, code, "application/json", answer.toString());
    }

    /** The account of the request's login, opened on its first use; null for a wrong password. */
    private static Account account(Map<String, String> fields) {
        String login = fields.get("login");
        String password = fields.get("password");
        if (login == null || login.isEmpty() || password == null) {
            return null;
        }
        Account account = ACCOUNTS.computeIfAbsent(login, l -> new Account(password));
        return account.password.equals(password) ? account : null;
    }

    private static synchronized int addCustomer(Map<String, String> fields, StringBuilder answer) {
        Account account = account(fields);
        if (account == null) {
            answer.append(message("Wrong login or password"));
            return 401;
        }
        JsonObject posted;
        try {
            posted = JsonParser.parseString(fields.get("json")).getAsJsonObject();
        } catch (RuntimeException e) {
            answer.append(message("Bad customer data"));
            return 400;
        }
        JsonObject customer = withoutNullTexts(posted);
        int id = number(text(customer.get("id")));
        JsonObject stored = account.customers.get(id);
        if (stored == null) {
            id = ++account.lastId;
            for (String key : DEFAULT_ZERO) {
                customer.addProperty(key, "0");
            }
        } else {
            for (String key : DEFAULT_ZERO) {
                customer.add(key, stored.get(key));
            }
        }
        customer.addProperty("id", String.valueOf(id));
        account.customers.put(id, customer);
        JsonObject result = new JsonObject();
        result.addProperty("id", String.valueOf(id));
        answer.append(result);
        return 200;
    }

    private static synchronized int getCustomers(Map<String, String> fields, StringBuilder answer) {
        Account account = account(fields);
        if (account == null) {
            answer.append(message("Wrong login or password"));
            return 401;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> entry : account.customers.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", entry.getKey());
            for (String key : new String[]{"jmeno", "prijmeni", "email"}) {
                item.addProperty(key, text(entry.getValue().get(key)));
            }
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("customers", list);
        answer.append(result);
        return 200;
    }

    private static synchronized int getCustomer(Map<String, String> fields, StringBuilder answer) {
        Account account = account(fields);
        if (account == null) {
            answer.append(message("Wrong login or password"));
            return 401;
        }
        JsonObject stored = account.customers.get(number(fields.get("id")));
        if (stored == null) {
            answer.append(message("Customer not found"));
            return 404;
        }
        JsonObject result = stored.deepCopy();
        // a customer without a photo has an empty one
        result.addProperty("foto", text(stored.get("foto")));
        answer.append(result);
        return 200;
    }

    /** A copy of object where every text "null" (also in nested objects and lists) is left out. */
    private static JsonObject withoutNullTexts(JsonObject object) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && "null".equals(value.getAsString())) {
                continue;
            }
            if (value.isJsonObject()) {
                value = withoutNullTexts(value.getAsJsonObject());
            } else if (value.isJsonArray()) {
                JsonArray array = new JsonArray();
                for (JsonElement item : value.getAsJsonArray()) {
                    array.add(item.isJsonObject() ? withoutNullTexts(item.getAsJsonObject()) : item);
                }
                value = array;
            }
            copy.add(entry.getKey(), value);
        }
        return copy;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String message(String text) {
        JsonObject result = new JsonObject();
        result.addProperty("message", text);
        return result.toString();
    }
}
