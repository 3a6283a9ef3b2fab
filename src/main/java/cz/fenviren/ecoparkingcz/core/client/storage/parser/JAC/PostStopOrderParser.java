/*
 * Deserialises a JSON reply into a StopOrderEntity with Gson. Any Gson exception is caught by
 * Parser.parse, which answers with its general error message instead.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.StopOrderEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class PostStopOrderParser extends Parser<StopOrderEntity> {
    @Override
    protected StopOrderEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, StopOrderEntity.class);
    }

}
