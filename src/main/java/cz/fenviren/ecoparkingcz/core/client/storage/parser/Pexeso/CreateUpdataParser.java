/*
 * Reads a CreateUpdateCustomersResponse from the JSON reply with Gson. Unknown JSON keys are
 * ignored, so extra fields in the reply do not fail the parse.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.CreateUpdateCustomersResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class CreateUpdataParser extends Parser<CreateUpdateCustomersResponse> {
    @Override
    protected CreateUpdateCustomersResponse getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, CreateUpdateCustomersResponse.class);
    }

}
