/*
 * Turns a JSON reply into a DodavateleListEntity with Gson. Parser.parse then sorts it into a
 * success or error Response, and an empty body gives null, which becomes the general error.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.CP;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.CP.DodavateleListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class DodavatelParser extends Parser<DodavateleListEntity> {
    @Override
    protected DodavateleListEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, DodavateleListEntity.class);
    }

}
