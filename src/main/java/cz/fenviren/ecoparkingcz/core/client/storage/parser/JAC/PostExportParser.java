/*
 * Converts a JSON reply into a PostExportNewEntity using Gson and returns it unchecked, so
 * Parser.parse can inspect its errors and message and build the matching Response.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostExportNewEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class PostExportParser extends Parser<PostExportNewEntity> {
    @Override
    protected PostExportNewEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, PostExportNewEntity.class);
    }

}
