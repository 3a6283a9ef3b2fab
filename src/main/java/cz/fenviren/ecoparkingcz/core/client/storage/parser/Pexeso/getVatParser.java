package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.VATStorageRespond;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the VAT rates of the storage cloud (GetVatRequest).
 */
public class getVatParser extends Parser<VATStorageRespond> {

    @Override
    protected VATStorageRespond getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto VATStorageRespond; empty input gives null, and parse reports that
        // as an error.
        return gson.fromJson(reader, VATStorageRespond.class);
    }

}
