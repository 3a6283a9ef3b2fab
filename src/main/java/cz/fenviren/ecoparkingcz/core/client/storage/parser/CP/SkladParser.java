/*
 * Deserialises a JSON reply into a SkladListEntity with Gson. A fresh Gson per call means nothing
 * is shared between parses, and Parser.parse builds the Response from the result.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.CP;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.CP.SkladListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class SkladParser extends Parser<SkladListEntity> {
    @Override
    protected SkladListEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, SkladListEntity.class);
    }

}
