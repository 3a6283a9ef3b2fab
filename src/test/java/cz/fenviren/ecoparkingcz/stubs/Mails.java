/*
 * The stand-in servers with the e-mail relay's stand-in answering, for the tests of the e-mails
 * the statistics and the calculator send.
 */
package cz.fenviren.ecoparkingcz.stubs;

import java.io.IOException;
import java.util.Map;

public final class Mails {

    private Mails() {
    }

    /** Starts the stand-ins (the relay among them) with no mail kept yet. */
    public static void start() throws IOException {
        StubServers.start();
        EmailRelay.MAILS.clear();
    }

    /** The last mail the relay took, or null. */
    public static Map<String, String> last() {
        return EmailRelay.MAILS.isEmpty() ? null : EmailRelay.MAILS.get(EmailRelay.MAILS.size() - 1);
    }
}
