/*
 * Asks the trial host's generatetrial.php to create a trial for a login. It posts the device HWID,
 * stored licence key and login as a form-encoded body and parses the reply with trialParser into a
 * trialEntity. getAddress always builds an https URL, even though getHTTPS reports true only from
 * Android 5.0 (API 21). Host names are checked only by the platform default verifier.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.trialEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.trialParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrialStorageRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH = "www.trial.example/cloud/generatetrial.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    /**
     * Must not be null, because URLEncoder.encode throws NullPointerException on null.
     */
    String mLogin;

    public TrialStorageRequest(String login) {
        mLogin = login;
    }

    @Override
    public boolean getHTTPS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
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
    public Response<trialEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new trialParser().parse(inputStream);
    }

    @Override
    public byte[] getContent() {
        new StringBuilder();
        StringBuilder builderPost;
        builderPost = new StringBuilder();

        // All three values go through URLEncoder with UTF-8. Any exception is logged through
        // App.logE, and the body keeps what was built so far. With a null login, for example, it
        // ends at "hwid=...&licence=...&login=".
        try {
            builderPost.append("hwid=");
            builderPost.append(URLEncoder.encode(App.getHWID(), "UTF-8"));
            builderPost.append("&");
            builderPost.append("licence=");
            builderPost.append(URLEncoder.encode(PrefUtils.getLicenceKey(), "UTF-8"));
            builderPost.append("&");
            builderPost.append("login=");
            builderPost.append(URLEncoder.encode(mLogin, "UTF-8"));

        } catch (Exception e) {
            App.logE(e);
        }

        try {
            // Null comes back only if UTF-8 were unsupported, which the Java platform rules out.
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
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // Pins no host name, unlike the licensing requests. Whatever the default
                    // verifier accepts passes.
                    return hv.verify(s, sslSession);
                }
            };
        } catch (Exception e) {
            return null;
        }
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
