/*
 * Maps a JSON reply to a GeneralEntity with Gson and hands it back unchanged, so Parser.parse
 * alone decides between success, error list and error message.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class GeneralParser extends Parser<GeneralEntity> {

    @Override
    protected GeneralEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        GeneralEntity entityList = gson.fromJson(reader, GeneralEntity.class);

        return entityList;
    }

}
