package cz.fenviren.ecoparkingcz.ui.activity;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EthernetPrinter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.CalculatorPayDialog;
import cz.monetplus.blueterm.MonetBTAPI;
import cz.monetplus.blueterm.TransactionCommand;
import cz.monetplus.blueterm.TransactionIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/**
 * J35: paying the parking fee by card on the Blueterm terminal from the pay dialog of the parking
 * screen. The terminal's slip is printed on the bill printer; an approved payment ends paid with
 * the receipt, a declined one unpaid with the terminal's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingActivityCardPaymentTest {

    private EthernetPrinter printer;
    private ParkingActivity parking;

    @Before
    public void setUp() throws Exception {
        DeviceTests.giveDeviceId();
        DeviceTests.pairBlueterm("00:11:22:33:44:55");
        printer = EthernetPrinter.start("127.0.0.1");
        PrefUtils.setPrintBillsIP("127.0.0.1");
        // the terminal as its settings screen leaves it (see PaymentTerminalFragmentTest)
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal("Ingenico");
        PrefUtils.setMACTerminal("00:11:22:33:44:55");
        MonetBTAPI.REQUESTS.clear();
        parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        idleUntil("the terminal was started", () -> MonetBTAPI.REQUESTS.size() == 2);
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    @Test
    public void approvedPaymentEndsPaidAndDeclinedOneUnpaid() throws Exception {
        BillingEntity billing = payByCard(150.0);

        TransactionIn sale = MonetBTAPI.REQUESTS.get(2);
        assertEquals(TransactionCommand.MBCA_PAY, sale.getCommand());
        assertEquals(15000, sale.getAmount());
        idleUntil("the car may go", () -> App.getStr(R.string.parking_result_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2L, stored(billing).getPayment());

        List<byte[]> jobs = printer.awaitJobs(2, 10000);
        String slip = EthernetPrinter.paper(jobs.get(0), "Cp852");
        assertTrue(slip, slip.startsWith("PLATBA KARTOU\n150.00 CZK\nAUT. KOD: " + PrefUtils.getLastSuccessTransaction() + "\nSCHVALENO\n"));
        String receipt = EthernetPrinter.paper(jobs.get(1), "Cp852");
        assertTrue(receipt, receipt.contains(App.getStr(R.string.card)));

        // an odd amount is declined: its slip is printed, the billing stays unpaid, no receipt
        BillingEntity declined = payByCard(151.0);
        idleUntil("the terminal's answer is shown", () -> "Zamítnuto".equals(ShadowToast.getTextOfLatestToast()));
        slip = EthernetPrinter.paper(printer.awaitJobs(3, 10000).get(2), "Cp852");
        assertTrue(slip, slip.startsWith("PLATBA KARTOU\n151.00 CZK\nZAMITNUTO\n"));
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(3, printer.jobs.size());
        assertEquals(0L, stored(declined).getPayment());
    }

    /** An exit billing as the exit stores it, its pay dialog, and the card button pressed. */
    private BillingEntity payByCard(double price) {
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
        return billing;
    }

    private static BillingEntity stored(BillingEntity billing) {
        for (BillingEntity row : AppStorage.StatHandler.getAllBillsForShift(billing.getWorkShiftId())) {
            if (row.getId() == billing.getId()) {
                return row;
            }
        }
        throw new AssertionError("the billing is not stored");
    }
}
