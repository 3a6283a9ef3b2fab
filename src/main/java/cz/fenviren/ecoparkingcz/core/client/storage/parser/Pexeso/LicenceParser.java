/*
 * Turns a JSON reply into a LicenceResponse with Gson. The type extends BaseAPICallEntity, as
 * Parser requires, and Parser.parse then builds the success or error Response from it.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.install.LicenceResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class LicenceParser extends Parser<LicenceResponse> {
    @Override
    protected LicenceResponse getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        LicenceResponse licenceResponse = gson.fromJson(reader, LicenceResponse.class);

        return licenceResponse;
    }

}
