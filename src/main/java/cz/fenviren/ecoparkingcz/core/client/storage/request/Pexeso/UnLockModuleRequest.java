/*
 * Sends a module unlock request to the licensing host's processeshop.php. getContent form-encodes
 * the HWID, licence, e-mail and product id given to the constructor, and UnlockModuleParser parses
 * the reply into an UnlockModuleEntity. The request always uses HTTPS and supplies its own
 * SSLContext through getSSLContext. Host name checks are left to the platform default verifier,
 * and isEET reports false.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.UnlockModuleEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.UnlockModuleParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class UnLockModuleRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH = "licensing.example/processeshop.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    String mHwid;
    String mLicence;
    String email;
    String id;

    /**
     * All four values go to URLEncoder.encode, so none may be null. A null value cuts the body off
     * at its key.
     */
    public UnLockModuleRequest(String hwid, String licence, String mail, String mIds) {
        mHwid = hwid;
        mLicence = licence;
        email = mail;
        id = mIds;
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        new StringBuilder();
        new LinkedList<>();
        new Gson();
        builder.append("https://").append(REQUEST_PATH);
        String temp = builder.toString();

        return builder.toString();
    }

    @Override
    public Response<UnlockModuleEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new UnlockModuleParser().parse(inputStream);
    }

    @Override
    public byte[] getContent() {
        new StringBuilder();
        StringBuilder builderPost;
        builderPost = new StringBuilder();

        try {
            builderPost.append("hwid=");
            builderPost.append(URLEncoder.encode(mHwid, "UTF-8"));
            builderPost.append("&");
            builderPost.append("licence=");
            builderPost.append(URLEncoder.encode(mLicence, "UTF-8"));
            builderPost.append("&");
            builderPost.append("email=");
            builderPost.append(URLEncoder.encode(email, "UTF-8"));
            builderPost.append("&");
            // The key's brackets stay literal, since only the value is encoded. One id string is
            // sent, so "3,4" goes out as 3%2C4.
            builderPost.append("product_id[]=");
            builderPost.append(URLEncoder.encode(id, "UTF-8"));
        } catch (Exception e) {
            // Logs the exception, and the partly built body is still returned below.
            App.logE(e);
        }

        try {
            return builderPost.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Delegates fully to the platform default verifier, with no host name of its
                    // own.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public SSLContext getSSLContext() {

        SSLContext sc = null;
        try {
            // Requests the "SSL" protocol from the provider. If the lookup or init throws, the
            // stack trace is printed and null is returned in place of a context.
            sc = SSLContext.getInstance("SSL");
            // default trust managers of the platform
            sc.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }


        return sc;

    }

    @Override
    public boolean isEET() {
        // Returns false, where RePostEET returns true.
        return false;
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
