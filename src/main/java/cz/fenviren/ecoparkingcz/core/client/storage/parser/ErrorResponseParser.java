package cz.fenviren.ecoparkingcz.core.client.storage.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the "errors" part of an API answer into texts for the user. Plain values are taken as
 * they are, lists are read item by item, an object with a "message" gives that message, and any
 * other object gives "key: text" for each of its entries.
 */
public class ErrorResponseParser {

    public static List<String> parse(JsonElement errors) {
        List<String> result = new ArrayList<>();
        collect(errors, "", result);
        return result;
    }

    private static void collect(JsonElement element, String prefix, List<String> result) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonPrimitive()) {
            result.add(prefix + element.getAsString());
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collect(item, prefix, result);
            }
        } else {
            JsonObject object = element.getAsJsonObject();
            JsonElement message = object.get("message");
            if (message != null && message.isJsonPrimitive()) {
                result.add(prefix + message.getAsString());
            } else {
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    collect(entry.getValue(), prefix + entry.getKey() + ": ", result);
                }
            }
        }
    }
}
