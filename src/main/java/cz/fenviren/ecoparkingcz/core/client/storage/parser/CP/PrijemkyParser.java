/*
 * Reads the whole JSON reply straight from the reader into a PrijemkyListEntity with Gson, leaving
 * Parser.parse to close the reader and check the entity's errors and message.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.CP;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.CP.PrijemkyListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class PrijemkyParser extends Parser<PrijemkyListEntity> {
    @Override
    protected PrijemkyListEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, PrijemkyListEntity.class);
    }

}
