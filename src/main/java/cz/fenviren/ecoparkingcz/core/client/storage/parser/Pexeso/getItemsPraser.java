package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import cz.fenviren.ecoparkingcz.core.client.mc.config.MCApiCalls;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.PriceListResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

/**
 * Reads the price list items of the cloud (GetItemsRequest, GetItemsOnMainScreenRequest). The
 * answer has the MC server's form, so it is read with MCApiCalls' parser (exposed fields and its
 * date formats).
 */
public class getItemsPraser extends Parser<PriceListResponse> {

    @Override
    protected PriceListResponse getFromJson(final BufferedReader reader) throws IllegalStateException {
        // empty input gives null, and parse reports that as an error
        return MCApiCalls.getParser().fromJson(reader, PriceListResponse.class);
    }

}
