/*
 * Binds a JSON reply to a GETAskerEntity with Gson. Fields missing from the JSON keep their
 * defaults, and Parser.parse decides whether the result counts as an error.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.GETAskerEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class GETAskerParser extends Parser<GETAskerEntity> {
    @Override
    protected GETAskerEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, GETAskerEntity.class);
    }

}
