package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GetCustomerResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads one customer from the customers cloud (CustomerGetRequest).
 */
public class getCustomerParser extends Parser<GetCustomerResponse> {

    @Override
    protected GetCustomerResponse getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto GetCustomerResponse; empty input gives null, and parse reports
        // that as an error.
        return gson.fromJson(reader, GetCustomerResponse.class);
    }

}
