package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import cz.fenviren.ecoparkingcz.core.client.mc.config.MCApiCalls;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.GroupsResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the groups of the cloud price list (GetGroupsRequest). The answer has the MC server's
 * form, so it is read with MCApiCalls' parser (exposed fields and its date formats).
 */
public class getGroupsParser extends Parser<GroupsResponse> {

    @Override
    protected GroupsResponse getFromJson(final BufferedReader reader) throws IllegalStateException {
        // empty input gives null, and parse reports that as an error
        return MCApiCalls.getParser().fromJson(reader, GroupsResponse.class);
    }

}
