/*
 * Deserialises a JSON reply into an EmailEntity with Gson. A JSON syntax error or an empty body
 * ends in the general error response of Parser.parse rather than an exception.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EmailEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class EmailParser extends Parser<EmailEntity> {

    @Override
    protected EmailEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, EmailEntity.class);
    }

}
