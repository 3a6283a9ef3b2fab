/*
 * Builds an HTTP GET that asks the cash-desk cloud web service for one customer by the ID given to
 * the constructor. getAddress form-encodes four pairs into the query: service, login, password and
 * id. The login and password are read from PrefUtils each time the address is built, not stored in
 * the object. parseResponse passes the body to getCustomerParser. The other overrides report GET,
 * an expected status of 200 and a fixed body.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GetCustomerResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.getCustomerParser;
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

public class CustomerGetRequest extends Request {

    private static final String REQUEST_PATH = "https://www.cashdesk-cloud.example/cloud/cm/webservice.php";

    private String sID;
    String mHWID;
    String mText;

    public CustomerGetRequest(String ID) {
        sID = ID;
    }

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


                    qparams.add(new BasicNameValuePair("service", "getCustomer"));
                    qparams.add(new BasicNameValuePair("login", PrefUtils.getCustomersLogin()));
                    qparams.add(new BasicNameValuePair("password", PrefUtils.getCustomersPassword()));
                    qparams.add(new BasicNameValuePair("id",sID));

                    // URLEncodedUtils joins the pairs with '&' in the order they were added and
                    // form-encodes each name and value as UTF-8, for example
                    // service=getCustomer&login=L&password=P&id=42. A space in a value becomes '+'
                    // and '&' becomes %26.
                    path = URLEncodedUtils.format(qparams, "UTF-8");
                }
            }
            // The query always starts with service=getCustomer, so it is never empty here and the
            // '?' is always appended.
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
    public Response<GetCustomerResponse> parseResponse(InputStream in) throws IOException, JsonParseException {
        // A new parser is made for each call, so no parse state carries over between responses. An
        // IOException or JsonParseException it throws reaches the caller unchanged.
        return new getCustomerParser().parse(in);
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
