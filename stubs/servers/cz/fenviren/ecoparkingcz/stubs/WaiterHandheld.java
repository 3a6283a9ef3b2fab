/*
 * Stand-in for a waiter's handheld as the till's sender reaches it (tests and tries here, not part
 * of the app): newSender sends each queued message as GetKasaRequest does, a GET of
 * http://<handheld>:<port>/?<the envelope's JSON encrypted, URL-encoded>, which the request layer
 * sends here. Like the handheld it decrypts the message (AES-128/CBC with the IV in front, Base64,
 * the key from the protocol's shared secret), keeps the envelope in RECEIVED and answers with an
 * encrypted envelope of the same idMessage, messageType and idWaiter, which tells the till the
 * message was delivered. Any other path is not the handheld's: 404.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WaiterHandheld implements HttpHandler {

    /** The envelopes the till sent, in arrival order. */
    public static final List<JsonObject> RECEIVED = new CopyOnWriteArrayList<>();

    private static final String SHARED_SECRET = "mobile-waiter-protocol";

    static void install() {
        StubServers.register("/", new WaiterHandheld());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        String query = exchange.getRequestURI().getRawQuery();
        if (!"/".equals(exchange.getRequestURI().getPath()) || query == null) {
            StubServers.answer(exchange, 404, "text/plain", "");
            return;
        }
        JsonObject envelope;
        try {
            envelope = JsonParser.parseString(decrypt(URLDecoder.decode(query, StandardCharsets.UTF_8))).getAsJsonObject();
        } catch (Exception e) {
            StubServers.answer(exchange, 500, "text/plain", "");
            return;
        }
        RECEIVED.add(envelope);
        JsonObject answer = new JsonObject();
        answer.add("idMessage", envelope.get("idMessage"));
        answer.add("messageType", envelope.get("messageType"));
        answer.add("idWaiter", envelope.get("idWaiter"));
        try {
            StubServers.answer(exchange, 200, "application/json", URLEncoder.encode(encrypt(answer.toString()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            StubServers.answer(exchange, 500, "text/plain", "");
        }
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SHARED_SECRET.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] message = Arrays.copyOf(iv, 16 + encrypted.length);
        System.arraycopy(encrypted, 0, message, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(message);
    }

    static String decrypt(String encoded) throws Exception {
        byte[] message = Base64.getDecoder().decode(encoded.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(message, 0, 16));
        return new String(cipher.doFinal(message, 16, message.length - 16), StandardCharsets.UTF_8);
    }
}
