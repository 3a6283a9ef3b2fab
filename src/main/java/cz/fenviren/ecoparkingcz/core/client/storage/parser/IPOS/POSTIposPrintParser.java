/*
 * Parses a JSON reply into an IposEntity with Gson, which Parser.parse then reports as a success,
 * as its error list, or as its message.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.IPOS;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.IPOS.IposEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class POSTIposPrintParser extends Parser<IposEntity> {
    @Override
    protected IposEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, IposEntity.class);
    }

}
