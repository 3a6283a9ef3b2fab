package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static cz.fenviren.ecoparkingcz.DeviceTests.openSettings;
import static cz.fenviren.ecoparkingcz.DeviceTests.shownScreen;
import static cz.fenviren.ecoparkingcz.DeviceTests.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EthernetPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The printer screen of the settings host. The bill printer's address is entered, the app
 * validates it against the printer's status page and keeps its MAC; the test print then reaches
 * the network printer as ESC/POS bytes in code page 852.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintPreferenceFragmentTest {

    private EthernetPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = EthernetPrinter.start("127.0.0.1");
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    @Test
    public void enteredAddressIsValidatedAndTestPrintReachesThePrinter() throws Exception {
        PrintPreferenceFragment screen = shownScreen(openSettings(PrintPreferenceFragment.class), PrintPreferenceFragment.class);

        EditTextPreference ip = (EditTextPreference) tap(screen, PrefUtils.PRINT_BILLS_IP);
        ip.getEditText().setText("127.0.0.1");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the printer was validated", () -> printer.getMac().equals(PrefUtils.getLocalPrinterPay()));
        assertEquals("127.0.0.1", PrefUtils.getPrintBillsIP());
        idleUntil("the user is told", () -> App.getStr(R.string.printer_validation_okay).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("validation prints nothing", 0, printer.jobs.size());

        tap(screen, PrefUtils.PRINT_TEST_BILLS);
        byte[] job = printer.awaitJobs(1, 10000).get(0);
        ShadowLooper.idleMainLooper();

        // ESC t 18 selects code page 852, the text follows in it, the job ends with the cut
        assertArrayEquals(new byte[]{0x1B, 't', 18}, Arrays.copyOf(job, 3));
        String text = EthernetPrinter.text(job, "Cp852");
        assertTrue(text, text.contains(App.getStr(R.string.printer_service_test).trim()));
        assertTrue(text, text.endsWith("\n\n\n\n\n\n\u001dV1"));
    }

    /** A test print to an address where no printer answers says so in a dialog. */
    @Test
    public void testPrintWithNoPrinterAtTheAddressShowsTheError() throws Exception {
        PrefUtils.setPrintBillsIP("127.0.0.2");
        tap(shownScreen(openSettings(PrintPreferenceFragment.class), PrintPreferenceFragment.class), PrefUtils.PRINT_TEST_BILLS);
        String error = App.getStr(R.string.printer_service_error) + App.getStr(R.string.printer_service_cannot_connect);
        idleUntil("the error dialog is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
