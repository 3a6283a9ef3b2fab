/*
 * Posts a form-encoded report to the licensing host's checkapp.php over HTTPS and parses the reply
 * with RecommendParser into a RecommendEntity. The constructor sets the text value and the
 * recommend flag. getContent adds fixed app, konec and verze values plus the stored licence key.
 * The hostname verifier accepts only the licensing host.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.RecommendEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.RecommendParser;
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

public class RecommendRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    /**
     * Package-private. The constructor always overwrites the false default.
     */
    boolean mRecommend = false;
    private String mFileName;

    public RecommendRequest(String fileName, boolean recommend ) {
        mRecommend = recommend;
        mFileName = fileName;


    }
    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://").append("licensing.example").append("/checkapp.php");

        return builder.toString();
    }


    @Override
    public Response<RecommendEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new RecommendParser().parse(inputStream);
    }

    @Override
    public byte[] getContent() {
        StringBuilder builder = new StringBuilder();
            // Example: fileName "my file" and recommend true give
            // app=pexeso&konec=1&licence=<key>&recommend=true&text=my+file&verze=1.3.5.6.
            // StringBuilder prints the boolean as true or false.
            builder.append("app=pexeso");
        builder.append("&");
        builder.append("konec=1");
        builder.append("&");
        builder.append("licence=");
        // The licence key is appended as stored, without the URL encoding used for text and verze.
        builder.append(PrefUtils.getLicenceKey());
        builder.append("&");
        builder.append("recommend=");
        builder.append(mRecommend);
        builder.append("&");
        builder.append("text=");
        try {
            builder.append(URLEncoder.encode(mFileName,"UTF-8"));
        } catch (UnsupportedEncodingException e) { }
        builder.append("&");
        builder.append("verze=");
        try {
            builder.append(URLEncoder.encode("1.3.5.6","UTF-8"));
        } catch (UnsupportedEncodingException e) { }
        // Encoded with the platform default charset rather than a named one.
        return builder.toString().getBytes();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // Passes only for the exact licensing host name, and only when the default
                    // verifier also accepts it.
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
}
