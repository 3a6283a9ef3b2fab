package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillItemsListResponsEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the storage cloud's answer to posted bill items (PostBillItemRequest,
 * PostStorageTotalRequest).
 */
public class postBillItemParser extends Parser<addBillItemsListResponsEntity> {

    @Override
    protected addBillItemsListResponsEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto addBillItemsListResponsEntity; empty input gives null, and parse
        // reports that as an error.
        addBillItemsListResponsEntity entity = gson.fromJson(reader, addBillItemsListResponsEntity.class);

        return entity;
    }

}
