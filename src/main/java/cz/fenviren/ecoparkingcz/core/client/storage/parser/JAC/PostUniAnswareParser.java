/*
 * Parses the JSON reply into a PostUniAnswareEntity via Gson. The entity extends
 * BaseAPICallEntity, as Parser requires, so its errors and message can drive the Response.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostUniAnswareEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class PostUniAnswareParser extends Parser<PostUniAnswareEntity> {
    @Override
    protected PostUniAnswareEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, PostUniAnswareEntity.class);
    }

}
