/*
 * Reads a GetGenListEntity from the JSON reply with Gson. Because Parser.parse checks errors
 * first, a reply carrying both errors and a message is reported through its error list.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.GetGenListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class GetSomethingNewParser extends Parser<GetGenListEntity> {
    @Override
    protected GetGenListEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, GetGenListEntity.class);
    }

}
