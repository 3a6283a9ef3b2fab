package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.RegistrationLicenceResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the licence server's answer to a registration (RegistrationPost).
 */
public class RegistrationParser extends Parser<RegistrationLicenceResponse> {

    @Override
    protected RegistrationLicenceResponse getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        // Maps the JSON body onto RegistrationLicenceResponse; empty input gives null, and parse
        // reports that as an error.
        RegistrationLicenceResponse entity = gson.fromJson(reader, RegistrationLicenceResponse.class);

        return entity;
    }

}
