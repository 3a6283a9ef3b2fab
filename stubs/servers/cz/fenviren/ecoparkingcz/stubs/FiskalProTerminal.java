/*
 * Stand-in for the "Fiskal pro" (Verifone) card terminal on the network (tests and tries here, not
 * part of the app): it listens on a port of 127.0.0.1, the IP and port the terminal settings name.
 * The app sends one frame a connection: 0x1C 'U', then '1' for a sale or '2' for a reversal, the
 * transaction id, '\', the amount (e.g. "150.0"), for a reversal '\' and the bill number, and CR LF.
 * Each frame is kept as a Transaction; a sale is approved when its amount in whole crowns is even
 * and declined when odd (as the Blueterm stand-in decides), a reversal is approved when it names
 * an approved sale. The terminal answers each frame on the same connection with the transaction
 * id, '\', "APPROVED" or "DECLINED", CR LF.
 */
package cz.fenviren.ecoparkingcz.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FiskalProTerminal {

    /** One frame the terminal received and how it answered it. */
    public static class Transaction {
        public final boolean reversal;
        public final String id;
        public final BigDecimal amount;
        public final boolean approved;

        Transaction(boolean reversal, String id, BigDecimal amount, boolean approved) {
            this.reversal = reversal;
            this.id = id;
            this.amount = amount;
            this.approved = approved;
        }
    }

    public final List<Transaction> transactions = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    private FiskalProTerminal() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread accept = new Thread(this::serve, "Fiskal pro terminal");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the terminal on a free port of 127.0.0.1. */
    public static FiskalProTerminal start() throws IOException {
        return new FiskalProTerminal();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Waits up to timeoutMillis until count transactions have arrived. */
    public List<Transaction> awaitTransactions(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (transactions.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return transactions;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    frame.write(b);
                    if (b == '\n') {
                        Transaction done = answer(frame.toByteArray());
                        if (done != null) {
                            out.write((done.id + "\\" + (done.approved ? "APPROVED" : "DECLINED") + "\r\n")
                                    .getBytes(StandardCharsets.US_ASCII));
                            out.flush();
                        }
                        frame.reset();
                    }
                }
            } catch (IOException e) {
                // closed, or the app went away: the terminal waits for the next connection
            }
        }
    }

    private Transaction answer(byte[] bytes) {
        int start = 0;
        while (start + 2 < bytes.length && !(bytes[start] == 0x1C && bytes[start + 1] == 'U')) {
            start++;
        }
        if (start + 2 >= bytes.length) {
            return null;
        }
        boolean reversal = bytes[start + 2] == '2';
        String[] fields = new String(bytes, start + 3, bytes.length - start - 3, StandardCharsets.US_ASCII).trim().split("\\\\");
        if (fields.length < 2) {
            return null;
        }
        BigDecimal amount = new BigDecimal(fields[1]);
        boolean approved;
        if (reversal) {
            approved = false;
            for (Transaction sale : transactions) {
                approved |= !sale.reversal && sale.approved && sale.id.equals(fields[0]);
            }
        } else {
            approved = amount.longValue() % 2 == 0;
        }
        Transaction transaction = new Transaction(reversal, fields[0], amount, approved);
        transactions.add(transaction);
        return transaction;
    }
}
