/*
 * Stand-in for a network receipt printer (tests and tries here, not part of the app): a printer at
 * one address of this machine (e.g. 127.0.0.1, the address the printer setting names). Like the
 * real printer it takes raw ESC/POS bytes on TCP port 9100, each connection one job, and keeps
 * every job as it arrived, so a test can read what was printed. On port 80 of the same address it
 * serves the printer's status page /port_stat.htm, whose table "Table3" gives the printer's MAC
 * address in the second cell of its first row (what PrinterLicenseAPI.getMac reads).
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class EthernetPrinter {

    public static final int RAW_PORT = 9100;
    public static final int STATUS_PORT = 80;

    /** The jobs received, in arrival order: the bytes of one connection each. */
    public final List<byte[]> jobs = new CopyOnWriteArrayList<>();
    private final String mac;
    private final ServerSocket raw;
    private final HttpServer status;

    private EthernetPrinter(String address) throws IOException {
        InetAddress host = InetAddress.getByName(address);
        byte[] ip = host.getAddress();
        mac = String.format(Locale.US, "00-11-62-%02X-%02X-%02X", ip[1] & 0xff, ip[2] & 0xff, ip[3] & 0xff);

        raw = new ServerSocket();
        raw.setReuseAddress(true);
        raw.bind(new InetSocketAddress(host, RAW_PORT));
        Thread accept = new Thread(this::acceptJobs, "printer " + address);
        accept.setDaemon(true);
        accept.start();

        status = HttpServer.create(new InetSocketAddress(host, STATUS_PORT), 0);
        status.createContext("/port_stat.htm", exchange -> {
            exchange.getRequestBody().close();
            StubServers.answer(exchange, 200, "text/html", "<html><body><h1>Port status</h1>"
                    + "<table id=\"Table3\"><tr><td>MAC Address</td><td>" + mac + "</td></tr>"
                    + "<tr><td>Port</td><td>" + RAW_PORT + "</td></tr></table></body></html>");
        });
        status.start();
    }

    /** Starts a printer at the address, e.g. "127.0.0.1". */
    public static EthernetPrinter start(String address) throws IOException {
        return new EthernetPrinter(address);
    }

    public void stop() {
        status.stop(0);
        try {
            raw.close();
        } catch (IOException ignored) {
        }
    }

    /** The MAC address its status page gives, e.g. 00-11-62-00-00-01. */
    public String getMac() {
        return mac;
    }

    /** Waits up to timeoutMillis until count jobs have arrived; returns the jobs so far. */
    public List<byte[]> awaitJobs(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (jobs.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return jobs;
    }

    /** A job's bytes read in the charset the printer was told to use, e.g. Cp852. */
    public static String text(byte[] job, String charset) {
        return new String(job, Charset.forName(charset));
    }

    /**
     * What the job puts on paper: its text in the charset, without the ESC/POS commands (font,
     * size, code page, alignment, drawer pulse, cut, raster images).
     */
    public static String paper(byte[] job, String charset) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < job.length) {
            int b = job[i] & 0xff;
            if (b == 0x1B && i + 1 < job.length) {
                char command = (char) job[i + 1];
                i += command == 'p' ? 5 : command == '@' ? 2 : 3;
            } else if (b == 0x1D && i + 1 < job.length) {
                if (job[i + 1] == 'v' && i + 7 < job.length) {
                    int bytesPerRow = (job[i + 4] & 0xff) | (job[i + 5] & 0xff) << 8;
                    int rows = (job[i + 6] & 0xff) | (job[i + 7] & 0xff) << 8;
                    i += 8 + bytesPerRow * rows;
                } else {
                    i += 3;
                }
            } else {
                text.write(b);
                i++;
            }
        }
        return new String(text.toByteArray(), Charset.forName(charset));
    }

    private void acceptJobs() {
        while (!raw.isClosed()) {
            try (Socket socket = raw.accept(); InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                in.transferTo(job);
                if (job.size() > 0) {
                    jobs.add(job.toByteArray());
                }
            } catch (IOException e) {
                // closed, or a job broken off: the printer waits for the next one
            }
        }
    }
}
