package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Security.Security;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Test helper: a waiter's handheld talking to the till's mobile-waiter server on this machine, as
 * the handheld does: the envelope's JSON encrypted and URL-encoded as the query of a GET, the
 * answer a URL-encoded encrypted envelope.
 */
public final class Handheld {

    private final int port;
    private final int idWaiter;

    public int port() {
        return port;
    }

    public Handheld(int port, int idWaiter) {
        this.port = port;
        this.idWaiter = idWaiter;
    }

    /** A port of this machine that nothing listens on. */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Sends a message of the type with the data; returns the till's answer. */
    public GeneralEnvelope send(int messageType, String data) throws Exception {
        GeneralEnvelope envelope = new GeneralEnvelope();
        envelope.setIdMessage(UUID.randomUUID().toString());
        envelope.setMessageType(messageType);
        envelope.setIdWaiter(idWaiter);
        envelope.setData(data);
        String answer = request(URLEncoder.encode(Security.encrypt(new Gson().toJson(envelope)), "UTF-8"));
        GeneralEnvelope result = new Gson().fromJson(Security.decrypt(URLDecoder.decode(answer, "UTF-8")), GeneralEnvelope.class);
        if (!envelope.getIdMessage().equals(result.getIdMessage())) {
            throw new AssertionError("the answer is to another message");
        }
        return result;
    }

    /** Sends the query as it is; returns the body of the answer, or its status line if not 200. */
    public String request(String query) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                socket.setSoTimeout(20000);
                OutputStream out = socket.getOutputStream();
                out.write(("GET /?" + query + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                in.transferTo(all);
                String response = all.toString(StandardCharsets.UTF_8.name());
                String status = response.split("\r?\n", 2)[0];
                if (!status.contains(" 200 ")) {
                    return status;
                }
                // the headers end at the first empty line
                String[] parts = response.replace("\r\n", "\n").split("\n\n", 2);
                return parts.length < 2 ? "" : parts[1].trim();
            } catch (java.net.ConnectException e) {
                // the server thread is still starting
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
