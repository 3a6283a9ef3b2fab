/*
 * Builds an HTTPS GET that asks the e-shop server for goods of one numeric type. The constructor
 * turns the type into text, and getAddress appends it as the only query parameter. parseResponse
 * reads the reply as an EshopListEntity through GetEshopParser. getHostnameVerifier limits TLS
 * host checks to the e-shop host, on top of the platform's default check.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EshopListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.GetEshopParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;

public class GetEshopRequest extends Request {

    private static final String REQUEST_PATH = "https://www.eshop-vendor.example/pexesozbozi.php";

    String mType;

    /**
     * Converts the int once at construction. Type 3 yields the query type=3, and -1 yields
     * type=-1. Digits and a minus sign need no URL encoding, which is why getAddress appends the
     * value raw.
     */
    public GetEshopRequest(int Type) {
        mType = String.valueOf(Type);
    }

    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    private static final String REQUEST_METHOD = "GET";

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append(REQUEST_PATH);
        List<NameValuePair> qparams = new LinkedList<>();
        {
            {
                builder.append("?");

                builder.append("type=");
                builder.append(mType);
            }
            return builder.toString();
        }
    }

    @Override
    public Response<EshopListEntity> parseResponse(InputStream in) throws IOException, JsonParseException {
        return new GetEshopParser().parse(in);
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier() {

                // Accepts only the e-shop server's host name.
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    final HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // Both tests must pass: an exact, case-sensitive match of the host name, and
                    // the default verifier's check of that name against the session. The name test
                    // runs first and short-circuits, so the default check runs only for the e-shop
                    // host.
                    return hostname.equals("www.eshop-vendor.example") && hv.verify(hostname, session);
                }
            };
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public byte[] getContent() {
        // Returns null on every call, so the GET supplies no body.
        StringBuilder jsonBoduBuilder = new StringBuilder();
        jsonBoduBuilder.append("content");

        return null;
    }

    @Override
    public boolean getHTTPS() {
        return true;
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
