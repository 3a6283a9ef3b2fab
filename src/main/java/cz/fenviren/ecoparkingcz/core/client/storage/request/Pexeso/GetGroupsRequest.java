/*
 * Builds an HTTPS GET that fetches the groups for the stored cash-desk counter from the cloud web
 * service. getAddress assembles the query by hand from the login, password and counter ID, all
 * read from PrefUtils each time the address is built. encodeValue URL-encodes the two credentials.
 * parseResponse turns the reply into a GroupsResponse through getGroupsParser. No body is sent.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.mc.response.http.GroupsResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.getGroupsParser;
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

public class GetGroupsRequest extends Request {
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
                // "...webservice.php?login=L&password=P&id_pokladna=7&service=getGroups". The
                // login and password are URL-encoded; the other values go out exactly as stored.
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
                builder.append("service=getGroups");



            }
            return builder.toString();
        }
    }

    /**
     * String.valueOf runs first, so a null login or password is sent as the text null rather than
     * failing. For example, a password a&b=c becomes a%26b%3Dc, so it cannot split the query into
     * extra parameters. If UTF-8 were unsupported, the raw text would be returned, but every Java
     * platform supports UTF-8.
     */
    private static String encodeValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public Response<GroupsResponse> parseResponse(InputStream in) throws IOException, JsonParseException {
        // A new parser is made per call. Its IOException or JsonParseException reaches the caller
        // unchanged.
        return new getGroupsParser().parse(in);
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
