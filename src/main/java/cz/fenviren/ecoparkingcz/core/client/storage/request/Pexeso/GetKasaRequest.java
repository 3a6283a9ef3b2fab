/*
 * Builds a plain-HTTP GET to a host and port read from PrefUtils, whose whole query string is the
 * encrypted form of the message given to the constructor. getAddress encrypts the message with
 * Security.encrypt, URL-encodes the result and appends it after '?'. parseResponse reads the reply
 * as a GeneralEnvelope through GetKasaParser. The request also reports a timeout of 5000, no body
 * and no HTTPS.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.GetKasaParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Security.Security;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class GetKasaRequest extends Request {

    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    private static final String REQUEST_METHOD = "GET";
    String mMessage;

    /**
     * The message is stored as given. It is encrypted only when getAddress runs, so each call to
     * getAddress encrypts it anew.
     */
    public GetKasaRequest(String message) {
        mMessage = message;

    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(PrefUtils.getMWaiterIPFM() + ":" + PrefUtils.getMWaiterPortFM());
        builder.append("?");
        // If encryption or encoding throws, the error is passed on and no address is returned.
        try {
            // The whole query is the encrypted message.
            builder.append(URLEncoder.encode(Security.encrypt((mMessage)), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        return builder.toString();
    }

    @Override
    public Response<GeneralEnvelope> parseResponse(InputStream in) throws IOException, JsonParseException {
        return new GetKasaParser().parse(in);
    }

    @Override
    public int getTimeout() {
        // A fixed value of 5000 replaces whatever timeout Request would otherwise supply.
        return 5000;
    }

    @Override
    public byte[] getContent() {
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

    @Override
    public boolean getHTTPS() {
        return false;
    }


}
