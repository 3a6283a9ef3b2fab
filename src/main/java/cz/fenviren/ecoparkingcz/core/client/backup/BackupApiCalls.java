package cz.fenviren.ecoparkingcz.core.client.backup;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.BackUpListGETRequest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Calls of the backup server made on the caller's thread (the caller runs them in its own
 * AsyncTask). The connection is opened through NetworkingUtils like every other server call.
 */
public class BackupApiCalls {

    /**
     * Asks the backup server which backups it keeps for this licence (the address of
     * BackUpListGETRequest). Returns null when the server cannot be reached, answers with another
     * status than the request expects, or sends something that is not the list.
     */
    public static AvailableBackupsResponse getAvailableBackupsSync() {
        HttpURLConnection connection = null;
        try {
            BackUpListGETRequest request = new BackUpListGETRequest(PrefUtils.getLicenceKey());
            connection = NetworkingUtils.INSTANCE.openConnection(request.getAddress());
            if (connection instanceof HttpsURLConnection && request.getHTTPS()) {
                HostnameVerifier verifier = request.getHostnameVerifier();
                if (verifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(verifier);
                }
            }
            connection.setRequestMethod(request.getRequestMethod());
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());

            if (connection.getResponseCode() != request.getExpectedOkResponseCode()) {
                App.log("BackupApiCalls", "backup list: " + connection.getResponseCode() + " " + connection.getResponseMessage());
                return null;
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
            try {
                return new Gson().fromJson(reader, AvailableBackupsResponse.class);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            App.log(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
