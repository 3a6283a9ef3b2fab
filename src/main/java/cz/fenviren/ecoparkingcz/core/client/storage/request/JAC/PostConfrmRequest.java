/*
 * Posts a confirmation to the partner service's post-actions endpoint, authorised with a bearer
 * token from preferences. Some constructors take proved and id, plus a table or bill value;
 * getContent assembles these by hand into a JSON object stamped with the current time. Other
 * constructors take a ready body, either as a string or serialised from a PostConfirmEntity with
 * Gson. A non-null mData always takes priority, so the field values are unused for instances built
 * from a string or an entity. The reply goes through PostAnswareParser into a PostExportEntity
 * response.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.JAC;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostExportEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.PostConfirmEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC.PostAnswareParser;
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class PostConfrmRequest extends Request {

    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH = "https://www.partner-service.example/api/post-actions";
    private static final String REQUEST_PATH_DEV = "https://dev.partner-service.example/api/post-actions";

    private boolean mProved;
    private int mId;
    /**
     * These defaults are sent when a constructor leaves the value unset: the table defaults to -1
     * and the bill to a single space.
     */
    private String mTable = "-1";
    private String mBill =" ";

    /**
     * When this is set, the text is sent verbatim and every other field is ignored by getContent.
     */
    private String mData = null;

    /**
     * Only the proved flag and the id are set, so the table and bill keep their defaults.
     */
    public PostConfrmRequest(boolean proved, int id) {
        mProved = proved;
        mId = id;
    }

    public PostConfrmRequest(boolean proved, int id, String table) {
        mProved = proved;
        mId = id;
        mTable=table;
    }

    public PostConfrmRequest(boolean proved, int id, String bill, @Nullable String table) {
        mProved = proved;
        mId = id;
        mBill=bill;
    }

    /**
     * The body is exactly this string, and the field-based JSON assembly is skipped.
     */
    public PostConfrmRequest(String data) {
        mData = data;
    }

    /**
     * Gson serialises the entity into a string once, here, so later changes to the entity object
     * are not sent.
     */
    public PostConfrmRequest(PostConfirmEntity postConfirmEntity) {
        mData = new Gson().toJson(postConfirmEntity);
    }

    /**
     * The token is read from preferences on each call and prefixed with the Bearer scheme.
     */
    @Override
    public String getToken() {
        return "Bearer " + PrefUtils.getJacToken();
    }

    /**
     * Returns the production or development post-actions URL according to isJacOfi.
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
     * The body is rebuilt on each call, so two calls made at different moments carry different
     * time values.
     */
    @Override
    public byte[] getContent() {
        StringBuilder sb = new StringBuilder();

        // Worked example with proved true, id 5 and the defaults:
        // {"proved":true,"id":5,"time":"<millis>","table":-1,"bill":" "}.
        if (mData == null) {
            sb.append("{");

            if (true) {
                sb.append("\"proved\":");
                sb.append(mProved ? "true" : "false");
            }

            if (true) {
                sb.append(",");
                sb.append("\"id\":");
                sb.append(mId);
            }

            if (true) {
                sb.append(",");
                sb.append("\"time\":");
                Date date = new Date();
                // The epoch milliseconds are wrapped in quotes, so the time is sent as a JSON
                // string while the id is sent as a JSON number.
                sb.append("\"" + date.getTime() + "\"");
            }

            if (true) {
                sb.append(",");
                sb.append("\"table\":");
                try {
                    // The table is URL-encoded and written without quotes, so the default -1
                    // appears in the body as the JSON number -1.
                    sb.append(URLEncoder.encode(mTable, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append("-1");
                }
            }

            if (true) {
                sb.append(",");
                sb.append("\"bill\":");
                // The bill text is written as a JSON string, so the server reads it unchanged.
                sb.append(new Gson().toJson(mBill));
            }

            sb.append("}");
        } else {
            // A preset body bypasses all the fields above.
            sb.append(mData);
        }

        // getBytes without an argument uses the platform default charset, so the bytes sent for
        // any non-ASCII text depend on that setting.
        return sb.toString().getBytes();
    }

    @Override
    public Response<PostExportEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        // A new PostAnswareParser reads each reply, and IO and JSON errors propagate.
        return new PostAnswareParser().parse(inputStream);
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
