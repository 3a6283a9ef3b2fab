/*
 * Maps a JSON reply to a RegistrUserEntity with Gson for Parser.parse.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.CP;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.CP.RegistrUserEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class RegistrUserParser extends Parser<RegistrUserEntity> {
    @Override
    protected RegistrUserEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Malformed JSON throws here; Parser.parse catches it and returns its general error
        // response, so no exception reaches the caller.
        RegistrUserEntity fetchState = gson.fromJson(reader, RegistrUserEntity.class);

        return fetchState;
    }

}
