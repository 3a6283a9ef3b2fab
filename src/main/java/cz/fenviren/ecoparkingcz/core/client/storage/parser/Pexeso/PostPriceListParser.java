/*
 * Deserialises a JSON reply into a PostPriceListItemRespond using Gson and returns it to
 * Parser.parse, which closes the reader and checks the entity's errors before its message.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PostPriceListItemRespond;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class PostPriceListParser extends Parser<PostPriceListItemRespond> {
    @Override
    protected PostPriceListItemRespond getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, PostPriceListItemRespond.class);
    }

}
