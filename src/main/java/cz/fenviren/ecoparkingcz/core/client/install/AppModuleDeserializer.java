/*
 * Gson adapter that turns a JSON string into a LicenceResponse.AppModule through recognize, which
 * accepts either the module's wire name or its enum constant name and yields null when neither
 * matches.
 */
package cz.fenviren.ecoparkingcz.core.client.install;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AppModuleDeserializer implements JsonDeserializer<LicenceResponse.AppModule> {

    @Override
    public LicenceResponse.AppModule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return LicenceResponse.AppModule.recognize(json.getAsString());
    }
}
