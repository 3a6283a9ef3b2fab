/*
 * Describes a fixed HTTPS GET to the storage service's time script and turns its reply into a
 * Response of GetTimeEntity. Each override answers one question of the Request contract: method,
 * address, body, expected status, HTTPS use, hostname check, TLS context and whether to follow
 * redirects. parseResponse hands the raw response stream to a new getTimeParser. Nothing depends
 * on instance state, but getSSLContext and getHostnameVerifier build new objects on each call.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GetTimeEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.getTimeParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * GetTimeRequest.java
 * Class provides request to receive the current server time
 */
public class GetTimeRequest extends Request {

    /**
     * Constants read by the overrides below; 200 is the one status code getExpectedOkResponseCode
     * reports.
     */
    private static final String REQUEST_METHOD = "GET";
    private static final String REQUEST_PATH   = "https://www.storage-service.example/script/get-time.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    public GetTimeRequest() {
        super();
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress(){
        // The address is exactly REQUEST_PATH, with no query string added.
        StringBuilder address = new StringBuilder();
        address.append(REQUEST_PATH);
        return address.toString();
    }

    @Override
    public Response<GetTimeEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        getTimeParser parser = new getTimeParser();
        return parser.parse(inputStream);
    }

    @Override
    public byte[] getContent(){
        // Always returns null, whatever the builder holds.
        StringBuilder content = new StringBuilder();
        content.append("");
        return null;
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    /**
     * HTTPS is requested unconditionally, which matches the https scheme of REQUEST_PATH.
     */
    @Override
    public boolean getHTTPS() {return true;
    }

    /**
     * returns hostname verifier used for HTTPS requests
     *
     * @return HostnameVerifier checking the hostname against the server certificate
     */
    @Override
    public HostnameVerifier getHostnameVerifier(){
        try {
            // A new verifier is built on each call. Its verify method looks up
            // HttpsURLConnection's default verifier at every check, so a default set later is also
            // used.
            return new HostnameVerifier() {
                /**
                 * default verifier for https request
                 *
                 * @param hostname host name of the server
                 * @param session SSL session of the connection
                 * @return true if the hostname matches the session
                 */
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Not an EET request; in this package only PostEET answers true.
     */
    @Override
    public boolean isEET() {
        return false;
    }

    @Override
    public SSLContext getSSLContext(){
        // Stays null if any of the three caught exceptions occurs, so after the stack trace is
        // printed the method returns null.
        SSLContext sslContext = null;
        try {
            // trust only the certificates known to the platform
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the KeyStore overload of init; passing null there makes the factory
            // use the default trust store.
            trustManagerFactory.init((KeyStore) null);
            sslContext = SSLContext.getInstance( "SSL" );
            // Null key managers leave key selection to the provider defaults, and a new
            // SecureRandom is created for each context.
            sslContext.init( null, trustManagerFactory.getTrustManagers(), new SecureRandom() );
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        return sslContext;
    }

    /**
     * Redirects are to be followed for this request.
     */
    @Override
    public boolean getRedirect() {
        return true;
    }
}
