/*
 * Logs in to the partner service by POSTing a form-encoded body of idCounter, login and pass to
 * the login endpoint. The counter id and the login hash come from the constructor, while the
 * password is read from preferences only when getContent runs. There is no getToken override here,
 * so whatever the base class returns is used. The host is chosen by isJacOfi on each address call.
 * The response is parsed by PostConnectionParser into a PostConnectionEntity response.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC.PostConnectionParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class PostConnectionRequest extends Request {

    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH = "https://www.partner-service.example/api/login";
    private static final String REQUEST_PATH_DEV = "https://dev.partner-service.example/api/login";

    /**
     * The counter id is sent as the idCounter form field.
     */
    private String mIdCounter;
    /**
     * This value is sent as the login form field, not as a field named hash.
     */
    private String mHash;

    public PostConnectionRequest(String idCounter, String hash) {
        mIdCounter = idCounter;
        mHash = hash;
    }

    /**
     * Returns the production or development login URL; the credentials go in the body, not the
     * query string.
     */
    @Override
    public String getAddress() {
        List<Object> filterList = new LinkedList<>();

        String filterJSON = filterList.toString();
        try {
            filterJSON = URLEncoder.encode(filterJSON, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        StringBuilder sb = new StringBuilder();
        if (PrefUtils.isJacOfi()) {
            sb.append(REQUEST_PATH);
        } else {
            sb.append(REQUEST_PATH_DEV);
        }

        return sb.toString();
    }

    /**
     * The verifier delegates to the platform default verifier that is current at the time of each
     * check.
     */
    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return (HttpsURLConnection.getDefaultHostnameVerifier()).verify(hostname, session);
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If getInstance throws, the trace is printed and null is returned.
     */
    @Override
    public SSLContext getSSLContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // default trust managers
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch(KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * Example: idCounter 7, hash "a b" and stored password "p&q" give
     * idCounter=7&login=a+b&pass=p%26q.
     */
    @Override
    public byte[] getContent() {
        StringBuilder sb = new StringBuilder();

        if (true) {
            // idCounter comes first with no leading &, and each later pair adds its own separator.
            // Moving these blocks around would therefore misplace the & characters.
            sb.append("idCounter=");
            try {
                sb.append(URLEncoder.encode(mIdCounter, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, the key is still sent with an empty value; UTF-8 is always
                // available in Java, so this path is not expected to run.
                sb.append("");
            }
        }

        if (true) {
            sb.append("&");
            sb.append("login=");
            try {
                sb.append(URLEncoder.encode(mHash, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sb.append("");
            }
        }

        if (true) {
            sb.append("&");
            sb.append("pass=");
            try {
                // The password is read from preferences at this point, so a change made after
                // construction is still picked up.
                sb.append(URLEncoder.encode(PrefUtils.getJacPass(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sb.append("");
            }
        }

        // URLEncoder output is plain ASCII, so the default charset used by getBytes yields the
        // same bytes on any ASCII-compatible platform.
        return sb.toString().getBytes();
    }

    /**
     * A new PostConnectionParser reads each reply, and IO and JSON parse errors propagate to the
     * caller.
     */
    @Override
    public Response<PostConnectionEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new PostConnectionParser().parse(inputStream);
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public boolean isEET() {
        return false;
    }
}
