/*
 * Rebuilds a PexesoScreenConfig from a JSON object with the keys mId, appType, deleted,
 * mScreenName and mProperties, the same names PexesoScreenConfigSerializer writes. Any key that is
 * absent leaves the new config's default value in place. Each button entry goes back through the
 * Gson context, so it is decoded by whatever setup the caller's Gson has for
 * PexesoButtonProperties.
 */
package cz.fenviren.ecoparkingcz.core.backup.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PexesoScreenConfigDeserializer implements JsonDeserializer<PexesoScreenConfig> {

	@Override
	public PexesoScreenConfig deserialize(final JsonElement elem, final Type type, final
	JsonDeserializationContext context)
		    throws JsonParseException {

		PexesoScreenConfig sc = new PexesoScreenConfig();

		// getAsJsonObject throws IllegalStateException when the element is not a JSON object.
		JsonObject jsonObject = elem.getAsJsonObject();

		if (jsonObject.has("mId")) {
			sc.setId(jsonObject.get("mId").getAsInt());
		}
		if (jsonObject.has("appType")) {
			// AppType.valueOf throws IllegalArgumentException for a name that is not a constant,
			// so an unknown app type fails the whole call.
			sc.setAppType(AppType.valueOf(jsonObject.get("appType").getAsString()));
		}
		if (jsonObject.has("deleted")) {
			sc.setDeleted(jsonObject.get("deleted").getAsBoolean());
		}
		if (jsonObject.has("mScreenName")) {
			sc.setScreenName(jsonObject.get("mScreenName").getAsString());
		}
		if (jsonObject.has("mProperties")) {
			JsonArray array = jsonObject.get("mProperties").getAsJsonArray();
			List<PexesoButtonProperties> properties = new ArrayList<>();
			for (JsonElement e : array) {
				PexesoButtonProperties bhp =
					    context.deserialize(e.getAsJsonObject(), PexesoButtonProperties.class);
				properties.add(bhp);
			}
			// Buttons are set through setButtonsNonPersistent rather than a plain setter, and an
			// empty array still sets an empty list.
			sc.setButtonsNonPersistent(properties);
		}
		return sc;
	}
}
