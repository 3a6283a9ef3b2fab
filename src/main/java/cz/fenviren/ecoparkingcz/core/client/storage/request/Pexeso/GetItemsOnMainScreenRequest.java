/*
 * Builds an HTTPS GET that asks the cloud web service for the items of the stored counter with a
 * fixed id of -1. getAddress reads the login, password and counter ID from PrefUtils on each call
 * and writes them into a hand-built query; encodeValue URL-encodes the credentials. parseResponse
 * reads the reply as a PriceListResponse through getItemsPraser, the same parser the plain item
 * request uses. No body is sent.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.mc.response.http.PriceListResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.getItemsPraser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetItemsOnMainScreenRequest extends Request {
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    private static final String REQUEST_PATH = "/cm/webservice.php";
    private static final String REQUEST_METHOD = "GET";

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://");
        builder.append("www.cashdesk-cloud.example/cloud");
        builder.append(REQUEST_PATH);
        List<NameValuePair> qparams = new LinkedList<NameValuePair>();
        {
            {

                qparams.toString();
                try {
                    URLEncoder.encode(qparams.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            {
                // Gives
                // "...webservice.php?login=L&password=P&id_pokladna=7&service=getItems&id=-1". The
                // login and password are URL-encoded as UTF-8.
                builder.append("?");
                builder.append("login=");
                builder.append(encodeValue(PrefUtils.getStorageLogin()));
                builder.append("&");
                builder.append("password=");
                builder.append(encodeValue(PrefUtils.getStoragePassword()));
                builder.append("&");
                builder.append("id_pokladna=");
                // The counter ID is appended exactly as stored, without encoding. It must
                // therefore not contain '&' or '=', or the query would split.
                builder.append(PrefUtils.getStorageCunterID());
                builder.append("&");
                builder.append("service=getItems");
                // id=-1 selects the items shown on the main screen
                builder.append("&id=-1");
            }
            return builder.toString();
        }
    }

    /**
     * A null input is returned as null. StringBuilder.append then writes it as the text null, so
     * the query reads login=null, the same text the other requests' helpers produce. An
     * unsupported encoding is treated as impossible and rethrown unchecked.
     */
    private static String encodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Response<PriceListResponse> parseResponse(InputStream in) throws IOException, JsonParseException {
        // This shares getItemsPraser with GetItemsRequest, so the service must answer both
        // requests in the shape that parser reads.
        return new getItemsPraser().parse(in);
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public byte[] getContent() {
        return null;
    }
}
