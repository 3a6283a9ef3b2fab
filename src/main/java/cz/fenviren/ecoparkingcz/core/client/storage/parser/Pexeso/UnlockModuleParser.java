package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.UnlockModuleEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the licence server's answer to a module purchase (UnLockModuleRequest).
 */
public class UnlockModuleParser extends Parser<UnlockModuleEntity> {

    @Override
    protected UnlockModuleEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto UnlockModuleEntity; empty input gives null, and parse reports
        // that as an error.
        UnlockModuleEntity entity = gson.fromJson(reader, UnlockModuleEntity.class);

        return entity;
    }

}
