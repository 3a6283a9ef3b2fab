package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EmailEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.EmailParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * PostEmailRequest.java
 * Sends an e-mail (reports, bills, reminders) through the e-mail service: a form-encoded POST with
 * the sender, subject, recipient, date line and HTML body. The answer is read into EmailEntity.
 */
public class PostEmailRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH = "https://www.mail-service.example/script/send-email.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private String mFrom;
    private String mSubject;
    private String mTo;
    private String mDate;
    private String mBody;

    /**
     * @param from    sender address
     * @param subject subject of the e-mail
     * @param to      recipient address
     * @param date    date line shown above the body
     * @param body    HTML body
     */
    public PostEmailRequest(String from, String subject, String to, String date, String body) {
        mFrom = from;
        mSubject = subject;
        mTo = to;
        mDate = date;
        mBody = body;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH;
    }

    @Override
    public Response<EmailEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        EmailParser parser = new EmailParser();
        return parser.parse(inputStream);
    }

    /**
     * Form body "from=..&subject=..&to=..&date=..&body=..", each value URL-encoded as UTF-8; a
     * null value is sent empty.
     */
    @Override
    public byte[] getContent() {
        StringBuilder content = new StringBuilder();
        try {
            content.append("from=").append(encode(mFrom)).append("&")
                    .append("subject=").append(encode(mSubject)).append("&")
                    .append("to=").append(encode(mTo)).append("&")
                    .append("date=").append(encode(mDate)).append("&")
                    .append("body=").append(encode(mBody));
            return content.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    /**
     * returns hostname verifier used for HTTPS requests
     *
     * @return HostnameVerifier checking the hostname against the server certificate
     */
    @Override
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
