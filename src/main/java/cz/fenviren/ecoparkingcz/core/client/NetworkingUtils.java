package cz.fenviren.ecoparkingcz.core.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.fenviren.ecoparkingcz.core.App;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Network helpers shared by the app: whether the device is online, and the one place where an
 * address of an outside server is opened. The system property "ecoparking.server.base" (e.g.
 * http://127.0.0.1:8080) sends every such call to that base instead, keeping the call's own path
 * and query; without it the addresses stay as the requests build them.
 */
public class NetworkingUtils {

    public static final NetworkingUtils INSTANCE = new NetworkingUtils();

    /**
     * Name of the system property that points every server call at one base address.
     */
    public static final String SERVER_BASE_PROPERTY = "ecoparking.server.base";

    private NetworkingUtils() {
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            App.log(e);
            return false;
        }
    }

    public boolean isOffline() {
        return !isOnline();
    }

    /**
     * The address to call for the given one: unchanged while the server base property is unset,
     * otherwise the base followed by the path and query of the address. For example
     * "https://licence.example/backup.php?licence=X" becomes
     * "http://127.0.0.1:8080/backup.php?licence=X" with the base "http://127.0.0.1:8080".
     */
    public String resolveAddress(String address) {
        String base = System.getProperty(SERVER_BASE_PROPERTY);
        if (address == null || base == null || base.trim().isEmpty()) {
            return address;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }

        // the path starts at the first '/', '?' or '#' after the scheme and host
        int hostStart = address.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = -1;
        for (int i = hostStart; i < address.length(); i++) {
            char c = address.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        String path = pathStart < 0 ? "/" : address.substring(pathStart);
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return base + path;
    }

    /**
     * Opens a connection to the address as resolveAddress gives it. Characters that may not stand
     * in a URL (spaces, quotes, braces, non-ASCII letters of hand-built queries) are
     * percent-encoded as UTF-8 first, as the platform's own HTTP client does; escapes already
     * present stay as they are.
     */
    public HttpURLConnection openConnection(String address) throws IOException {
        String resolved = resolveAddress(address);
        StringBuilder url = new StringBuilder();
        for (int i = 0; i < resolved.length(); i++) {
            char c = resolved.charAt(i);
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                int end = Character.isHighSurrogate(c) && i + 1 < resolved.length() ? i + 2 : i + 1;
                for (byte b : resolved.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    url.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            } else {
                url.append(c);
            }
        }
        return (HttpURLConnection) new URL(url.toString()).openConnection();
    }
}
