package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static cz.fenviren.ecoparkingcz.DeviceTests.openSettings;
import static cz.fenviren.ecoparkingcz.DeviceTests.shownScreen;
import static cz.fenviren.ecoparkingcz.DeviceTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.monetplus.blueterm.MonetBTAPI;
import cz.monetplus.blueterm.TransactionCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The payment terminal screen of the settings host. The terminal is switched on, its type set
 * to the one the Blueterm serves, the paired Blueterm picked, and "try connection" reaches the terminal: it answers the info request and the
 * handshake with the bank, and the user is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTerminalFragmentTest {

    static final String TERMINAL = "00:11:22:33:44:55";

    @Before
    public void setUp() {
        DeviceTests.pairBlueterm(TERMINAL);
        MonetBTAPI.REQUESTS.clear();
    }

    @Test
    public void tryConnectionReachesTheTerminal() throws Exception {
        PaymentTerminalFragment screen = shownScreen(openSettings(PaymentTerminalFragment.class), PaymentTerminalFragment.class);

        tap(screen, "use_payment_terminal");
        assertTrue(PrefUtils.isTerminalUsed());
        tap(screen, "type_payment_terminal");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Ingenico", PrefUtils.getTypePaymentTerminal());
        tap(screen, "mac_terminal");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(TERMINAL, PrefUtils.getMACTerminal());

        tap(screen, "try_terminal");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil("the terminal answered the handshake",
                () -> App.getStr(R.string.terminal_is_connected_to_bank).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(2, MonetBTAPI.REQUESTS.size());
        assertEquals(TransactionCommand.MBCA_INFO, MonetBTAPI.REQUESTS.get(0).getCommand());
        assertEquals(TERMINAL, MonetBTAPI.REQUESTS.get(0).getAddress());
        assertEquals(TransactionCommand.MBCA_HANDSHAKE, MonetBTAPI.REQUESTS.get(1).getCommand());
    }
}
