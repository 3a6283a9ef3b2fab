/*
 * Describes one HTTPS GET that downloads a backup. The caller supplies the full address and a byte
 * array, and the shared request machinery reads the address, method, expected 200 status,
 * multipart flag and file bytes from these overrides. It then hands the response stream to
 * BackupGetParser. The host check accepts only the licence host, and only after the platform's
 * default verifier also agrees.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.BackupGetEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.BackupGetParser;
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

/**
 * Class that define a Request (handles API call) in this app
 */
public class BackUpGETRequest extends Request {

    /**
     * Http method in use. e.g. POST, GET, ...
     */
    private static final String REQUEST_METHOD = "GET";

    /**
     * Web service endpoint path.
     */
    private static final String REQUEST_PATH = "/cm/webservice.php";

    /**
     * Response code that represents successful API call.
     */
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    /**
     * Address of the backup to download
     */
    private String URL;

    /**
     * Backup file data
     */
    private byte[] sFile;

    private static final String ADRESS = "https://licence.example/backup.php";

    /**
     * Both arguments are kept as given: path becomes the whole request address, and file is what
     * getFile returns for the multipart upload.
     */
    public BackUpGETRequest(String path, byte[] file){
        URL = path;
        sFile = file;
    }

    /**
     * Returns the constructor's path unchanged, with no query string added, so any parameters must
     * already be part of it.
     */
    @Override
    public String getAddress() {
        StringBuilder sb = new StringBuilder();
        List<String> paramsList = new LinkedList<String>();

        String params = paramsList.toString();
        try {
            params = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException ex) {}

        sb.append(URL);

        return sb.toString();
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

    /**
     * Hands decoding of the response body to BackupGetParser, which may throw IOException or
     * JsonParseException back to the caller.
     */
    @Override
    public Response<BackupGetEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new BackupGetParser().parse(inputStream);
    }

    @Override
    public byte[] getFile() {
        return sFile;
    }

    /**
     * Flags the call as multipart; since getContent returns null, the only payload this request
     * supplies is the byte array from getFile.
     */
    @Override
    public boolean isMultipart() {
        return true;
    }

    @Override
    public byte[] getContent() {
        return null;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier()
            {
                public boolean verify(String hostname, SSLSession session)
                {
                        HostnameVerifier hv =
                                HttpsURLConnection.getDefaultHostnameVerifier();

                    // Both checks must pass: any other hostname is refused even with a valid
                    // certificate, and the licence host is refused if the default verifier rejects
                    // the session.
                    boolean allow = hostname.equals("licence.example")
                            && hv.verify(hostname, session);
                    return allow;
                }
            };

        } catch (Exception ignored) {

            return null;
        }
    }



}
