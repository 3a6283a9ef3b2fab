package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillListResponseEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the storage cloud's answer to a posted bill (PostBillRequest).
 */
public class postBillParser extends Parser<addBillListResponseEntity> {

    @Override
    protected addBillListResponseEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto addBillListResponseEntity; empty input gives null, and parse
        // reports that as an error.
        addBillListResponseEntity entity = gson.fromJson(reader, addBillListResponseEntity.class);

        return entity;
    }

}
