/*
 * Writes a PexesoScreenConfig as a JSON object with the keys mId, appType, deleted, mScreenName
 * and mProperties, which PexesoScreenConfigDeserializer reads back. Buttons are copied into a new
 * list, each after its onRestore hook has run, and that list is then serialized through the Gson
 * context.
 */
package cz.fenviren.ecoparkingcz.core.backup.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PexesoScreenConfigSerializer implements JsonSerializer<PexesoScreenConfig> {

	@Override
	public JsonElement serialize(final PexesoScreenConfig src, final Type type, final
	JsonSerializationContext context) {
		JsonObject elem = new JsonObject();
		elem.addProperty("mId", src.getId());
		// getAppType().name() throws NullPointerException when the config has no app type.
		elem.addProperty("appType", src.getAppType().name());
		elem.addProperty("deleted", src.isDeleted());
		elem.addProperty("mScreenName", src.getScreenName());
		List<PexesoButtonProperties> properties = new ArrayList<>();
		for (PexesoButtonProperties bhp : src.getProperties()) {
			bhp.onRestore();
			properties.add(bhp);
		}
		elem.add("mProperties", context.serialize(properties));
		return elem;
	}
}
