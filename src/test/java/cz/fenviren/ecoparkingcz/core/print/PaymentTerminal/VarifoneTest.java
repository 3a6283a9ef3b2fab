package cz.fenviren.ecoparkingcz.core.print.PaymentTerminal;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.FiskalProTerminal;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.CalculatorPayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The card payment with the "Fiskal pro" terminal on the network: the card button of the parking pay dialog
 * sends the price to the terminal at the configured IP and port, and the attendant then tells the
 * app whether the terminal took the payment.
 */
@RunWith(RobolectricTestRunner.class)
public class VarifoneTest {

    private FiskalProTerminal terminal;

    @Before
    public void setUp() throws Exception {
        terminal = FiskalProTerminal.start();
        // the terminal as its settings screen leaves it
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal("Fiskal pro");
        PrefUtils.setConnectionTerminal("Ethernet");
        PrefUtils.setIpTerminall("127.0.0.1");
        PrefUtils.setPortTerminall(String.valueOf(terminal.getPort()));
    }

    @After
    public void tearDown() {
        terminal.stop();
    }

    @Test
    public void priceReachesTheTerminalAndTheAttendantConfirms() throws Exception {
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();

        payByCard(parking, 150.0);
        FiskalProTerminal.Transaction sale = terminal.awaitTransactions(1, 10000).get(0);
        assertFalse(sale.reversal);
        assertEquals(new BigDecimal("150.0"), sale.amount);
        assertTrue(sale.approved);
        confirm(DialogAction.POSITIVE);
        idleUntil("the car may go", () -> App.getStr(R.string.parking_result_ok).equals(ShadowToast.getTextOfLatestToast()));

        // the terminal declines an odd amount; the attendant answers no and the car may not go
        payByCard(parking, 151.0);
        assertFalse(terminal.awaitTransactions(2, 10000).get(1).approved);
        confirm(DialogAction.NEGATIVE);
        idleUntil("the car may not go", () -> App.getStr(R.string.parking_result_refused).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void payByCard(ParkingActivity parking, double price) {
        BillingEntity billing = new BillingEntity();
        billing.setWorkShiftId(ParkingActivity.getWorkShift().getId());
        billing.setType(CarType.DEFAULT.getType());
        billing.setPriceListItem(-1);
        billing.setPrice(price);
        billing.setStart(new Date(System.currentTimeMillis() - 3600000));
        billing.setEnd(new Date());
        AppStorage.StatHandler.createOrUpdateBilling(billing);
        ParkingActivity.makePayDialog(billing, false);
        ShadowLooper.idleMainLooper();
        DialogFragment pay = (DialogFragment) parking.getSupportFragmentManager().findFragmentByTag(CalculatorPayDialog.TAG);
        ((MaterialDialog) pay.getDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm(DialogAction answer) {
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(App.getStr(R.string.pyment_contetn), question.getContentView().getText().toString());
        question.getActionButton(answer).performClick();
        ShadowLooper.idleMainLooper();
    }
}
