/*
 * Deserialises the JSON reply into a PostExportEntity with Gson. The reader is closed afterwards
 * by Parser.parse, not here, and an empty reply becomes the general error.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostExportEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class PostAnswareParser extends Parser<PostExportEntity> {
    @Override
    protected PostExportEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, PostExportEntity.class);
    }

}
