/*
 * Stand-in for the central counter cloud (tests and tries here, not part of the app): the
 * services of cm/webservice.php that the price list import and the sales upload call. Every call
 * names its counter (id_pokladna) with the account's login and password in the query, and the
 * service in the "service" field:
 *  - getItems: the counter's price list items as {"mPriceListItems":[...]}; with id=N only those
 *    of group N, while id=-1 names no group: every item, as the till's main screen offers them
 *    (the app keeps exactly the items of that answer);
 *  - getGroups: {"mGroups":[...]}; getVats: {"mVats":[{"mID","mVat"}]};
 *  - addBill (json={"mBill":{...}}): keeps the bill, gives it the next id of the counter and
 *    answers {"mBill":[{"mBillID","mName"}]};
 *  - addBillItems (json={"mBill":{"mBillID"},"mBillItems":[...]}): adds the items to that bill;
 *  - addBillTotal (json={"mBill":{...},"mBillItems":[...]}): keeps a paid bill with its items at
 *    once, answered like addBill.
 * A counter exists once a test (or a try) opens it with counter(id, login, password) and seeds its
 * items, groups and VAT rates; a call for another counter, with other credentials or with a json
 * that does not parse gets {"message":...}, which the app reads as an error. The path is shared
 * with the customers cloud, whose handler (CustomersCloudServer) routes these services here.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CentralCounterServer {

    /** The path the central counter requests use (cashdesk-cloud and storage-service alike). */
    public static final String PATH = "/cloud/cm/webservice.php";

    /** The services this handler answers. */
    public static final List<String> SERVICES = Arrays.asList(
            "getItems", "getGroups", "getVats", "addBill", "addBillItems", "addBillTotal");

    /** One counter of an account: what was seeded for it and the bills the app posted. */
    public static class Counter {
        public final String login;
        public final String password;
        public final List<JsonObject> items = new CopyOnWriteArrayList<>();
        public final List<JsonObject> groups = new CopyOnWriteArrayList<>();
        public final List<JsonObject> vats = new CopyOnWriteArrayList<>();
        /** Posted bills in order, each with its "mBillID" and its "mBillItems". */
        public final List<JsonObject> bills = new CopyOnWriteArrayList<>();

        Counter(String login, String password) {
            this.login = login;
            this.password = password;
        }

        /** A price list item of the counter, in the fields the app reads. */
        public Counter item(int id, int groupId, int vatId, String name, String price) {
            JsonObject item = new JsonObject();
            item.addProperty("mID", id);
            item.addProperty("mGroupID", groupId);
            item.addProperty("mVatID", vatId);
            item.addProperty("mName", name);
            item.addProperty("mNameOnScreen", name);
            item.addProperty("mPrice", new BigDecimal(price));
            item.addProperty("mPrint", true);
            items.add(item);
            return this;
        }

        /** A group of the counter; superGroupId 0 is the top level. */
        public Counter group(int id, int superGroupId, String name) {
            JsonObject group = new JsonObject();
            group.addProperty("groupID", id);
            group.addProperty("superGroupID", superGroupId);
            group.addProperty("name", name);
            group.addProperty("active", true);
            groups.add(group);
            return this;
        }

        /** A VAT rate of the counter, in percent. */
        public Counter vat(int id, String rate) {
            JsonObject vat = new JsonObject();
            vat.addProperty("mID", id);
            vat.addProperty("mVat", new BigDecimal(rate));
            vats.add(vat);
            return this;
        }

        synchronized JsonObject addBill(JsonObject bill) {
            JsonObject stored = bill.deepCopy();
            stored.addProperty("mBillID", bills.size() + 1);
            if (!stored.has("mBillItems")) {
                stored.add("mBillItems", new JsonArray());
            }
            bills.add(stored);
            return stored;
        }

        JsonObject bill(int id) {
            for (JsonObject bill : bills) {
                if (bill.get("mBillID").getAsInt() == id) {
                    return bill;
                }
            }
            return null;
        }
    }

    private static final Map<String, Counter> COUNTERS = new ConcurrentHashMap<>();

    /** Opens (anew) the counter id of the account login / password and returns it to be seeded. */
    public static Counter counter(String id, String login, String password) {
        Counter counter = new Counter(login, password);
        COUNTERS.put(id, counter);
        return counter;
    }

    /** The counter id, or null when none was opened. */
    public static Counter counter(String id) {
        return COUNTERS.get(id);
    }

    public static void clear() {
        COUNTERS.clear();
    }

    /** Adds these services to the path's routing, which CustomersCloudServer serves. */
    static void install() {
        for (String service : SERVICES) {
            CustomersCloudServer.SERVICES.put(service, CentralCounterServer::serve);
        }
    }

    /** Answers one of SERVICES for the counter that the request's fields name. */
    private static int serve(Map<String, String> query, StringBuilder answer) {
        Counter counter = COUNTERS.get(String.valueOf(query.get("id_pokladna")));
        if (counter == null || !counter.login.equals(query.get("login")) || !counter.password.equals(query.get("password"))) {
            answer.append(error("Neplatné přihlášení k pokladně"));
            return 200;
        }
        try {
            answer.append(answer(counter, query.get("service"), query));
        } catch (RuntimeException e) {
            answer.append(error("Chybný požadavek: " + e.getMessage()));
        }
        return 200;
    }

    private static String answer(Counter counter, String service, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        switch (service) {
            case "getItems": {
                JsonArray items = new JsonArray();
                int group = Integer.parseInt(query.getOrDefault("id", "-1"));
                for (JsonObject item : counter.items) {
                    if (group == -1 || item.get("mGroupID").getAsInt() == group) {
                        items.add(item);
                    }
                }
                answer.add("mPriceListItems", items);
                break;
            }
            case "getGroups":
                answer.add("mGroups", array(counter.groups));
                break;
            case "getVats":
                answer.add("mVats", array(counter.vats));
                break;
            case "addBillItems": {
                JsonObject json = json(query);
                JsonObject bill = counter.bill(json.getAsJsonObject("mBill").get("mBillID").getAsInt());
                if (bill == null) {
                    return error("Účtenka neexistuje");
                }
                bill.getAsJsonArray("mBillItems").addAll(json.getAsJsonArray("mBillItems"));
                break;
            }
            default: {
                // addBill, addBillTotal
                JsonObject json = json(query);
                JsonObject bill = json.getAsJsonObject("mBill");
                if (bill == null) {
                    return error("Chybí účtenka");
                }
                bill = bill.deepCopy();
                if (json.has("mBillItems")) {
                    bill.add("mBillItems", json.getAsJsonArray("mBillItems"));
                }
                JsonObject stored = counter.addBill(bill);
                JsonObject created = new JsonObject();
                created.add("mBillID", stored.get("mBillID"));
                created.add("mName", stored.get("mName"));
                JsonArray list = new JsonArray();
                list.add(created);
                answer.add("mBill", list);
            }
        }
        return new Gson().toJson(answer);
    }

    private static JsonObject json(Map<String, String> query) {
        JsonElement json = JsonParser.parseString(String.valueOf(query.get("json")));
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("json");
        }
        return json.getAsJsonObject();
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return new Gson().toJson(error);
    }
}
