/*
 * Maps a JSON reply to a cdKeyEntity with Gson and returns it as is. Parser.parse turns a null
 * result, such as one from an empty body, into its general error.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class CdkeyParser extends Parser<cdKeyEntity> {
    @Override
    protected cdKeyEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        cdKeyEntity register = gson.fromJson(reader, cdKeyEntity.class);

        return register;
    }

}
