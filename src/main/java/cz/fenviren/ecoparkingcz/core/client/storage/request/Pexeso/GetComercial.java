/*
 * Builds an HTTPS GET that fetches the banner list for the pexeso app from the banner server.
 * getAddress returns a URL made only from fixed text, so every instance produces the same request.
 * parseResponse turns the reply into a ComercialList through ComercialParser. getHostnameVerifier
 * supplies a host-name check for the TLS connection. No body is sent.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.ComercialParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;

public class GetComercial extends Request {
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    private static final String REQUEST_PATH = "/cm/webservice.php";
    private static final String REQUEST_METHOD = "GET";

    @Override
    public String getAddress() {
        // The address is the scheme, then the host with getBanner.php, then REQUEST_PATH appended
        // after the script name, then the single query apps=pexeso. None of these parts depend on
        // instance state or preferences.
        StringBuilder builder = new StringBuilder();
        builder.append("https://");
        builder.append("licence.banner-vendor.example/getBanner.php");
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
                // The query is written by hand with no encoding; its fixed text needs none.
                builder.append("?");
                builder.append("apps=");
                builder.append("pexeso");


            }
            return builder.toString();
        }
    }

    @Override
    public Response<ComercialList> parseResponse(InputStream in) throws IOException, JsonParseException {
        return new ComercialParser().parse(in);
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
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        // Creating the anonymous verifier cannot throw an Exception, so the catch is not reached
        // and each call returns a new verifier rather than null.
        try {
            return new HostnameVerifier() {

                // Accepts only the banner server's host name.
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    final HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // The comparison is exact and case-sensitive, so a name that differs only in
                    // letter case, such as LICENCE.banner-vendor.example, is refused.
                    return hostname.equals("licence.banner-vendor.example");
                }
            };
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public byte[] getContent() {
        return null;
    }
}
