/*
 * Builds an HTTPS GET that fetches the item list of the stored counter from the cloud web service.
 * getAddress reads the login, password and counter ID from PrefUtils each time and writes them
 * into a hand-built query; encodeValue URL-encodes the two credentials. parseResponse turns the
 * reply into a PriceListResponse through getItemsPraser. Its query matches the main-screen variant
 * except that no id parameter is sent.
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

public class GetItemsRequest extends Request {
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
                // The query is built by hand in a fixed order, for example
                // "...webservice.php?login=L&password=P&id_pokladna=7&service=getItems". The
                // login and password are URL-encoded; the counter ID goes out exactly as stored.
                builder.append("?");
                builder.append("login=");
                builder.append(encodeValue(PrefUtils.getStorageLogin()));
                builder.append("&");
                builder.append("password=");
                builder.append(encodeValue(PrefUtils.getStoragePassword()));
                builder.append("&");
                builder.append("id_pokladna=");
                builder.append(PrefUtils.getStorageCunterID());
                builder.append("&");
                builder.append("service=getItems");



            }
            return builder.toString();
        }
    }

    @Override
    public Response<PriceListResponse> parseResponse(InputStream in) throws IOException, JsonParseException {
        // The parser is shared with the main-screen request, so any change to it affects both
        // requests.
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

    /**
     * String.valueOf turns a null login or password into the text null before encoding, so the
     * query carries login=null instead of failing. For example, a space becomes + and & becomes
     * %26. The UnsupportedEncodingException cannot occur for UTF-8, so it is wrapped unchecked
     * rather than declared.
     */
    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
