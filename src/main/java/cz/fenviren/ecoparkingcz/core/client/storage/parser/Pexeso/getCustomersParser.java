package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillItemsListResponsCustomersEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the customer list from the customers cloud (CustomersGetRequest).
 */
public class getCustomersParser extends Parser<addBillItemsListResponsCustomersEntity> {

    @Override
    protected addBillItemsListResponsCustomersEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto addBillItemsListResponsCustomersEntity; empty input gives null,
        // and parse reports that as an error.
        addBillItemsListResponsCustomersEntity entity = gson.fromJson(reader, addBillItemsListResponsCustomersEntity.class);

        return entity;
    }

}
