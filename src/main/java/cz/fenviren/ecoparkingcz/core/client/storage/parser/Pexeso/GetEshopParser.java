/*
 * Reads an EshopListEntity from the JSON reply using Gson. Fields the JSON omits keep whatever the
 * entity initialises them to.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EshopListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class GetEshopParser extends Parser<EshopListEntity> {

    @Override
    protected EshopListEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, EshopListEntity.class);
    }


}
