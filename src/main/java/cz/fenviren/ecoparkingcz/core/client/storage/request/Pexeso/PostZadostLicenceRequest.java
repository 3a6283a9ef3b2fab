/*
 * Builds the licence-request POST for the licensing host and parses the reply with GeneralParser
 * into a GeneralEntity response. getHTTPS and getAddress both test for Android 6.0 (API 23): older
 * devices get a plain http URL and newer ones get https. getContent builds the body from the
 * device HWID, the stored licence key, the note and an optional communication value. The hostname
 * check passes only for the licensing host.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import android.os.Build;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.GeneralParser;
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

public class PostZadostLicenceRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH = "/cm/webservice.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    /**
     * Stays null unless the two-argument constructor sets it. Null leaves the komunikace pair out
     * of the body.
     */
    private String mComunicace = null;


   /**
    * Note sent as poznamka. getContent passes it to URLEncoder.encode, which throws
    * NullPointerException on null.
    */
   private String mPoznamka;
   public PostZadostLicenceRequest(String pozn){
       mPoznamka = pozn;
    }
    public PostZadostLicenceRequest(String pozn, String  comu){
        mPoznamka = pozn;
        mComunicace = comu;
    }

    @Override
    public boolean getHTTPS() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();

        // Same API 23 test as getHTTPS, so the URL scheme always agrees with what getHTTPS
        // reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            builder.append("http://").append("licensing.example").append("/zadostolicenci.php");
        } else {
            builder.append("https://").append("licensing.example").append("/zadostolicenci.php");
        }
        String temp = builder.toString();

        return builder.toString();
    }

    @Override
    public Response<GeneralEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new GeneralParser().parse(inputStream);
    }

    @Override
    public byte[] getContent() {
        StringBuilder builder = new StringBuilder();
        // Produces comma-separated "key":"value" pairs in a fixed order: action, hwid, optional
        // komunikace, licence, poznamka. With note "a b", the body ends in "poznamka":"a+b",
        // because URLEncoder turns a space into '+'.
        builder.append("\"action\":");
        builder.append("\"").append(URLEncoder.encode("zadostlicence")).append("\"");
        builder.append(",");
        builder.append("\"hwid\":");
        builder.append("\"").append(URLEncoder.encode(App.getHWID())).append("\"");

        if(mComunicace != null) {
            builder.append(",");
            builder.append("\"komunikace\":");
            // Appended as given, without the URLEncoder step applied to the other values.
            builder.append("\"").append(mComunicace).append("\"");
        }
        builder.append(",");
        builder.append("\"licence\":");
        builder.append("\"").append(URLEncoder.encode(PrefUtils.getLicenceKey())).append("\"");
        builder.append(",");
        builder.append("\"poznamka\":");
        builder.append("\"").append(URLEncoder.encode(mPoznamka)).append("\"");

        try {
            // Every Java platform must support UTF-8, so the null branch is not reached in
            // practice.
            return builder.toString().getBytes("UTF-8");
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
                    return s.equals("licensing.example") && hv.verify(s, sslSession);
                }
            };
        }catch (Exception e){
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
    @Override
    public int getTimeout() {
        // RePostEET returns 20000 here, ten times this value.
        return 2000;
    }
}
