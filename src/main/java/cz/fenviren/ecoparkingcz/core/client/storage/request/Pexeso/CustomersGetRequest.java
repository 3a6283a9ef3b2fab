/*
 * Builds an HTTP GET that asks the cash-desk cloud web service for its customer list under the
 * stored credentials. It follows the same flow as the single-customer request: getAddress
 * form-encodes the service name, login and password into the query, reading the credentials from
 * PrefUtils on each call. parseResponse passes the body to getCustomersParser. The request reports
 * GET, an expected status of 200 and a fixed body.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.CustomersResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.getCustomersParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CustomersGetRequest extends Request {

    private static final String REQUEST_PATH = "https://www.cashdesk-cloud.example/cloud/cm/webservice.php";

    String mNumber;
    String mHWID;
    String mText;

    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    private static final String REQUEST_METHOD = "GET";

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append(REQUEST_PATH);

        String path = null;
        Gson gson;
        {
            {

                List<NameValuePair> qparams = new LinkedList<NameValuePair>();
                gson = new Gson();
                {


                    // Unlike the single-customer request, no id pair is added, so the query is not
                    // narrowed to one customer.
                    qparams.add(new BasicNameValuePair("service", "getCustomers"));
                    qparams.add(new BasicNameValuePair("login", PrefUtils.getCustomersLogin()));
                    qparams.add(new BasicNameValuePair("password", PrefUtils.getCustomersPassword()));

                    // Encodes the three pairs as UTF-8 form data in the order they were added. The
                    // result always starts with service=getCustomers, so the '?' below is always
                    // added.
                    path = URLEncodedUtils.format(qparams, "UTF-8");
                }
            }
            if (path != null && !path.isEmpty()) {
                builder.append("?");
                builder.append(path);
            }
            String request = builder.toString();
            // The query carries the login and password, so only the endpoint is logged.
            App.log("", "CustomersGetRequest: " + REQUEST_PATH);
            return request;
        }
    }

    @Override
    public Response<CustomersResponse> parseResponse(InputStream in) throws IOException, JsonParseException {
        // The double cast through the raw Response type lets the parser's result be returned as
        // Response<CustomersResponse>. Generics are erased at run time, so a payload of another
        // type would only fail, with a ClassCastException, where a caller reads it as
        // CustomersResponse.
        return (Response<CustomersResponse>) (Response) new getCustomersParser().parse(in);
    }


    @Override
    public byte[] getContent() {
        StringBuilder jsonBoduBuilder = new StringBuilder();
        jsonBoduBuilder.append("content");

        try {
            return jsonBoduBuilder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return null;
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }
}
