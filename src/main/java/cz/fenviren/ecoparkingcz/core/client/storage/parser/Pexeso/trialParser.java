package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.trialEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the answer of the storage trial script (TrialStorageRequest).
 */
public class trialParser extends Parser<trialEntity> {

    @Override
    protected trialEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto trialEntity; empty input gives null, and parse reports that as an
        // error.
        trialEntity entity = gson.fromJson(reader, trialEntity.class);

        return entity;
    }

}
