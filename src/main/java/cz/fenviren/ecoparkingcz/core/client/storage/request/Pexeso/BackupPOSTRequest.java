/*
 * Describes an HTTPS POST to the licence server's backup scripts. It uploads a file name as the
 * multipart file bytes and a backup name as UTF-8 content. The backup flag chosen at construction
 * decides which of two endpoints getAddress returns, and the response stream goes to
 * BackupPOSTParser. This class also supplies its own SSLContext, and its hostname verifier defers
 * wholly to the platform default without limiting the host name.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.BackupGetEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.BackupPOSTParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * Class that define a Request (handles API call) in this app
 */
public class BackupPOSTRequest extends Request {

    /**
     * Http method in use. e.g. POST, GET, ...
     */
    private static final String REQUEST_METHOD = "POST";

    /**
     * Response code that represents successful API call.
     */
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    /**
     * Name of the backup file
     */
    private String mFileName;

    /**
     * Application request body
     */
    private String mBody;

    /**
     * Selects the endpoint: true targets the backup-service script, false the plain backup script.
     */
    private boolean mBackup = false;





    /**
     * backupName becomes the body returned by getContent; fileName is only turned into bytes in
     * getFile, so a null fileName fails there rather than here.
     */
    public BackupPOSTRequest(String fileName, String backupName, boolean backup){
        mFileName = fileName;
        mBody = backupName;
        mBackup = backup;
    }

    @Override
    public String getAddress() {
        StringBuilder sb = new StringBuilder();

        if (mBackup) sb.append("https://licence.example/backup-service.php"); else
        sb.append("https://licence.example/backup.php");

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

    @Override
    public Response<BackupGetEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new BackupPOSTParser().parse(inputStream);
    }

    /**
     * Encodes the stored file name with the platform default charset, whereas getContent forces
     * UTF-8.
     */
    @Override
    public byte[] getFile() {
        return mFileName.getBytes();
    }

    @Override
    public boolean isMultipart() {
        return true;
    }

    /**
     * On an encoding failure the trace is printed and null is returned, so callers must cope with
     * a missing body.
     */
    @Override
    public byte[] getContent() {
        try {
            return mBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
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
                    // Accepts any host that the platform default verifier accepts.
                    return hv.verify(hostname, session);
                }
            };

        } catch (Exception ignored) {
            return null;
        }
    }


    /**
     * Passing null key and trust managers to init makes the context use the installed defaults. If
     * getInstance or init throws, the trace is printed and whatever sc holds at that point,
     * possibly null, is returned.
     */
    @Override
    public SSLContext getSSLContext() {
        // Use the platform's default trust managers
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sc;
    }



}
