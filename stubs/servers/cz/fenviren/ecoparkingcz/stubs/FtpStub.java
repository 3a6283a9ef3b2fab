/*
 * Stand-in for the FTP / FTPS servers the app uploads its exports to (the airport sales report,
 * the invoicing CSV): Apache FtpServer on 127.0.0.1 at a free port, with one user whose home
 * folder keeps what is uploaded. It offers explicit TLS (AUTH TLS, PBSZ, PROT P) with a key pair
 * that keytool makes at start, and takes plain FTP as well. Tests and tries here, not part of the
 * app.
 */
package cz.fenviren.ecoparkingcz.stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FtpStub {

    public static final String USER = "airport";
    public static final String PASSWORD = "s3cret";
    private static final String KEYSTORE_PASSWORD = "changeit";

    /** For each file uploaded, whether its session ran over TLS. */
    public static final Map<String, Boolean> SECURE = new ConcurrentHashMap<>();

    private static FtpServer server;
    private static File home;
    private static int port;

    private FtpStub() {
    }

    /** Starts the server once and returns its address as the settings take it, e.g. 127.0.0.1:40123. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            File dir = Files.createTempDirectory("ftpstub").toFile();
            home = new File(dir, "home");
            home.mkdirs();

            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setServerAddress("127.0.0.1");
            listenerFactory.setPort(0);
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore(dir));
            ssl.setKeystorePassword(KEYSTORE_PASSWORD);
            ssl.setKeystoreType("PKCS12");
            listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
            listenerFactory.setImplicitSsl(false);
            serverFactory.addListener("default", listenerFactory.createListener());

            BaseUser user = new BaseUser();
            user.setName(USER);
            user.setPassword(PASSWORD);
            user.setHomeDirectory(home.getAbsolutePath());
            user.setAuthorities(Collections.singletonList(new WritePermission()));
            serverFactory.getUserManager().save(user);
            Map<String, Ftplet> ftplets = new HashMap<>();
            ftplets.put("record", new DefaultFtplet() {
                @Override
                public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) {
                    SECURE.put(request.getArgument(), session.isSecure());
                    return FtpletResult.DEFAULT;
                }
            });
            serverFactory.setFtplets(ftplets);

            server = serverFactory.createServer();
            server.start();
            port = serverFactory.getListener("default").getPort();
        }
        return "127.0.0.1:" + port;
    }

    /** The folder the uploads land in. */
    public static File home() {
        return home;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A key pair for 127.0.0.1 made by the JDK's keytool, valid for two days. */
    private static File keystore(File dir) throws Exception {
        File keystore = new File(dir, "ftp.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.getAbsolutePath(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
        return keystore;
    }
}
