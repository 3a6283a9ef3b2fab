package cz.fenviren.ecoparkingcz.core.utils;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.table.TableUtils;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;

import java.io.File;

/**
 * Shared by the EET tests: a PKCS#12 keystore made at test time with the JDK's keytool (an RSA key
 * and a self-signed certificate issued to the DIC) and an empty store of EET records.
 */
public final class EetTestSupport {

    private EetTestSupport() {
    }

    /**
     * Makes dir/name, one key under the alias "eet" with the password (6 characters at least) as
     * store and key password.
     */
    public static File keystore(File dir, String name, String password, String dic) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", password, "-keypass", password,
                "-alias", "eet", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + dic, "-validity", "30")
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        assertEquals("keytool: " + output, 0, keytool.waitFor());
        return file;
    }

    /**
     * Empties the table of EET records: AppStorage keeps its database open from one test to the
     * next, so records of an earlier test would be sent again.
     */
    public static void noEetRecords() throws Exception {
        TableUtils.clearTable(AppStorage.get().getConnectionSource(), Eet.class);
    }
}
