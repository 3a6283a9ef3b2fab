/*
 * Deserialises a JSON reply into a ComercialList using Gson, so Parser.parse can return it as a
 * success or report its errors or message as a failure.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class ComercialParser extends Parser<ComercialList> {
    @Override
    protected ComercialList getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, ComercialList.class);
    }

}
