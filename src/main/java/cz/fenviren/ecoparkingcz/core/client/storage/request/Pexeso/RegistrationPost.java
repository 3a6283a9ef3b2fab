package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.RegistrationLicenceResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.RegistrationParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * RegistrationPost.java
 * Registers this device with the licence server: a form-encoded POST with the HWID, the app type
 * and the contact data of the registration form. The answer (RegistrationLicenceResponse) carries
 * the new licence key, or the text for the user when the registration was refused.
 */
public class RegistrationPost extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private String mName;
    private String mSurname;
    private String mEmail;
    private String mPhone;
    private String mPsc;

    public RegistrationPost(String name, String surname, String email, String phone, String psc) {
        mName = name;
        mSurname = surname;
        mEmail = email;
        mPhone = phone;
        mPsc = psc;
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://").append("licensing.example").append("/register.php");

        return builder.toString();
    }

    @Override
    public Response<RegistrationLicenceResponse> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new RegistrationParser().parse(inputStream);
    }

    /**
     * Form body "hwid=..&appType=..&name=..&surname=..&email=..&phone=..&psc=..", each value
     * URL-encoded as UTF-8; a null value is sent empty.
     */
    @Override
    public byte[] getContent() {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("hwid=").append(encode(App.getHWID())).append("&")
                    .append("appType=").append(encode(String.valueOf(PrefUtils.getAppType()))).append("&")
                    .append("name=").append(encode(mName)).append("&")
                    .append("surname=").append(encode(mSurname)).append("&")
                    .append("email=").append(encode(mEmail)).append("&")
                    .append("phone=").append(encode(mPhone)).append("&")
                    .append("psc=").append(encode(mPsc));
            return builder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * A host passes only when it is the licence server and the platform default verifier also
     * accepts the session.
     */
    @Override
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return s.equals("licensing.example") && hv.verify(s, sslSession);
            }
        };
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
