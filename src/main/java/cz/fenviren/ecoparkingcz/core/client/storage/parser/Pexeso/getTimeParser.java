package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GetTimeEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the storage server's time (GetTimeRequest).
 */
public class getTimeParser extends Parser<GetTimeEntity> {

    @Override
    protected GetTimeEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto GetTimeEntity; empty input gives null, and parse reports that as
        // an error.
        GetTimeEntity entity = gson.fromJson(reader, GetTimeEntity.class);

        return entity;
    }

}
