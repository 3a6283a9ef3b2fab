package cz.fenviren.ecoparkingcz.ui.activity;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityPaymentType;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.utils.EetTestSupport;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EetServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

/**
 * A parking payment with EET on: the receipt printed on the Ethernet printer (a socket on this
 * machine) carries the FIK the EET service's stand-in gave, or, with the service out of reach,
 * the PKP, and the sale is registered by a later resend.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingActivityEetTest {

    /** The receipt printer's address in the print settings; port 9100 as the printer's. */
    private static final String PRINTER = "127.0.31.31";

    private ServerSocket printer;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        EetServer.RECEIVED.clear();
        EetTestSupport.noEetRecords();
        printer = new ServerSocket();
        printer.bind(new InetSocketAddress(InetAddress.getByName(PRINTER), 9100));
        Thread reader = new Thread(() -> {
            while (!printer.isClosed()) {
                try (Socket socket = printer.accept(); InputStream in = socket.getInputStream()) {
                    byte[] bytes = in.readAllBytes();
                    synchronized (printed) {
                        printed.write(bytes);
                    }
                } catch (Exception closed) {
                    return;
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        PrefUtils.setPrintBillsIP(PRINTER);

        // EET as the EET settings leave it after a successful check
        File p12 = EetTestSupport.keystore(RuntimeEnvironment.getApplication().getFilesDir(), "firma.p12", "heslo1", "CZ00000019");
        PrefUtils.setEetWay(p12.getPath());
        PrefUtils.setEetPassword("heslo1");
        PrefUtils.setDic("CZ00000019");
        PrefUtils.setEetUse(true);
    }

    @After
    public void tearDown() throws Exception {
        if (ParkingActivity.eetChecker != null) {
            ParkingActivity.eetChecker.interrupt();
        }
        printer.close();
        StubServers.stop();
    }

    private String printedText() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1).replace("\n", "");
        }
    }

    /** The cash payment of a lost ticket's penalty, as the exit ends it. */
    private static void payPenalty(double price) {
        BillingEntity billing = new BillingEntity();
        billing.setWorkShiftId(ParkingActivity.getWorkShift().getId());
        billing.setType(CarType.DEFAULT.getType());
        billing.setPriceListItem(-1);
        billing.setPenalty(true);
        billing.setPrice(price);
        billing.setStart(new Date());
        billing.setEnd(new Date());
        ParkingActivity.finishPayment(billing, false, StatEntityPaymentType.CASH);
    }

    @Test
    public void receiptCarriesTheFikTheServiceGave() throws Exception {
        Robolectric.buildActivity(ParkingActivity.class).setup();
        payPenalty(50.0);

        idleUntil("the receipt was printed", () -> printedText().contains("FIK="));
        Map<String, String> sale = EetServer.RECEIVED.get(0);
        assertEquals("50.00", sale.get("celk_trzba"));
        assertTrue(printedText().contains("FIK= " + sale.get("fik")));
        assertTrue(printedText().contains("BKP= " + sale.get("bkp")));
        assertTrue(AppStorage.EETHandler.getAllUnsended().isEmpty());
    }

    @Test
    public void withTheServiceDownTheReceiptCarriesThePkpUntilAResendSucceeds() throws Exception {
        PrefUtils.setAutoResended(false);
        Robolectric.buildActivity(ParkingActivity.class).setup();
        // nothing listens on port 1
        System.setProperty(StubServers.SERVER_BASE_PROPERTY, "http://127.0.0.1:1");
        payPenalty(50.0);

        idleUntil("the receipt was printed", () -> printedText().contains("PKP="));
        Eet unsent = AppStorage.EETHandler.getAllUnsendedFirst();
        String pkp = unsent.getEnvelope().replaceAll("(?s).*<pkp[^>]*>([^<]*)</pkp>.*", "$1");
        assertTrue(printedText().contains("PKP= " + pkp));
        assertTrue(EetServer.RECEIVED.isEmpty());

        // the service is back; with automatic resending on, the parking screen sends what is left
        StubServers.start();
        PrefUtils.setAutoResended(true);
        Robolectric.buildActivity(ParkingActivity.class).setup();
        idleUntil("the sale was resent", () -> AppStorage.EETHandler.getAllUnsended().isEmpty());
        assertEquals("false", EetServer.RECEIVED.get(0).get("prvni_zaslani"));
        assertTrue(printedText().contains("BKP= " + EetServer.RECEIVED.get(0).get("bkp")));
    }

    @Test
    public void saleTheServiceRefusesKeepsThePkpAndStaysUnsent() throws Exception {
        // a DIC of the wrong structure: the service answers with a Chyba instead of a FIK
        PrefUtils.setDic("CZ12");
        Robolectric.buildActivity(ParkingActivity.class).setup();
        payPenalty(50.0);

        idleUntil("the receipt was printed", () -> printedText().contains("PKP="));
        assertEquals("6", EetServer.RECEIVED.get(0).get("kod"));
        assertFalse(printedText().contains("FIK="));
        assertEquals(1, AppStorage.EETHandler.getAllUnsended().size());
    }
}
