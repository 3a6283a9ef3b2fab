package cz.fenviren.ecoparkingcz.core.utils.mPOS;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static cz.fenviren.ecoparkingcz.DeviceTests.openSettings;
import static cz.fenviren.ecoparkingcz.DeviceTests.shownScreen;
import static cz.fenviren.ecoparkingcz.DeviceTests.tap;
import static org.junit.Assert.assertEquals;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PaymentTerminalFragment;
import cz.monetplus.blueterm.MonetBTAPI;
import cz.monetplus.blueterm.TransactionCommand;
import cz.monetplus.blueterm.TransactionIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The Blueterm terminal's other requests. The update from the terminal screen refers to the
 * last approved payment; balancing closes the batch, after which there is nothing to update; a
 * payment left unfinished is recovered on the next connection: the terminal's last transaction is
 * asked for and reversed before the handshake.
 */
@RunWith(RobolectricTestRunner.class)
public class mPOSTest {

    @Test
    public void updateBalancingAndRecoveryOfAnUnfinishedPayment() throws Exception {
        DeviceTests.pairBlueterm("00:11:22:33:44:55");
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal("Ingenico");
        PrefUtils.setMACTerminal("00:11:22:33:44:55");
        MonetBTAPI.REQUESTS.clear();
        PaymentTerminalFragment screen = shownScreen(openSettings(PaymentTerminalFragment.class), PaymentTerminalFragment.class);
        tryConnection(screen, DialogAction.POSITIVE);
        idleUntil("info and handshake", () -> MonetBTAPI.REQUESTS.size() == 2);

        String none = PrefUtils.getLastSuccessTransaction();
        mPOSValuest.getsMPOS().payByCard(new BigDecimal(150), 1, "1");
        idleUntil("the payment was approved", () -> MonetBTAPI.REQUESTS.size() == 3 && !PrefUtils.isPaymentActive()
                && !none.equals(PrefUtils.getLastSuccessTransaction()));
        String approved = PrefUtils.getLastSuccessTransaction();
        tryConnection(screen, DialogAction.NEUTRAL);
        idleUntil("the update was sent", () -> MonetBTAPI.REQUESTS.size() == 4);
        assertEquals(TransactionCommand.MAINTENANCE_UPDATE, MonetBTAPI.REQUESTS.get(3).getCommand());
        assertEquals(approved, MonetBTAPI.REQUESTS.get(3).getAuthCode());

        mPOSValuest.getsMPOS().ballancing();
        idleUntil("the balancing was sent", () -> MonetBTAPI.REQUESTS.size() == 5);
        tryConnection(screen, DialogAction.NEUTRAL);
        idleUntil("nothing to update", () -> App.getStr(R.string.no_succesfull_payments).equals(ShadowToast.getTextOfLatestToast()));

        // an approved payment, then one the terminal declined: the payment stays unfinished
        String balanced = PrefUtils.getLastSuccessTransaction();
        mPOSValuest.getsMPOS().payByCard(new BigDecimal(150), 1, "2");
        idleUntil("approved", () -> MonetBTAPI.REQUESTS.size() == 6 && !PrefUtils.isPaymentActive()
                && !balanced.equals(PrefUtils.getLastSuccessTransaction()));
        String last = PrefUtils.getLastSuccessTransaction();
        mPOSValuest.getsMPOS().payByCard(new BigDecimal(151), 1, "3");
        idleUntil("declined", () -> "Zamítnuto".equals(ShadowToast.getTextOfLatestToast()));
        tryConnection(screen, DialogAction.POSITIVE);
        idleUntil("recovered", () -> MonetBTAPI.REQUESTS.size() == 11);
        List<TransactionCommand> recovery = new ArrayList<>();
        for (TransactionIn request : MonetBTAPI.REQUESTS.subList(7, 11)) {
            recovery.add(request.getCommand());
        }
        assertEquals(List.of(TransactionCommand.MBCA_INFO, TransactionCommand.MBCA_LAST_TRAN,
                TransactionCommand.MBCA_REVERSAL, TransactionCommand.MBCA_HANDSHAKE), recovery);
        assertEquals(last, MonetBTAPI.REQUESTS.get(9).getAuthCode());
    }

    @Test
    public void cardPaymentWithHellersSendsTheWholeAmount() throws Exception {
        DeviceTests.pairBlueterm("00:11:22:33:44:55");
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal("Ingenico");
        PrefUtils.setMACTerminal("00:11:22:33:44:55");
        MonetBTAPI.REQUESTS.clear();
        PaymentTerminalFragment screen = shownScreen(openSettings(PaymentTerminalFragment.class), PaymentTerminalFragment.class);
        tryConnection(screen, DialogAction.POSITIVE);
        idleUntil("info and handshake", () -> MonetBTAPI.REQUESTS.size() == 2);

        mPOSValuest.getsMPOS().payByCard(new BigDecimal("150.50"), 1, "1");
        idleUntil("the payment was sent", () -> MonetBTAPI.REQUESTS.size() == 3);
        assertEquals(15050, MonetBTAPI.REQUESTS.get(2).getAmount());
    }

    private static void tryConnection(PaymentTerminalFragment screen, DialogAction button) {
        tap(screen, "try_terminal");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
    }
}
