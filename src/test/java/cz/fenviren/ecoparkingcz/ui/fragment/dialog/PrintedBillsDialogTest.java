package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EthernetPrinter;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Reprinting an earlier bill. A parking fee paid in cash prints its receipt (48 characters a
 * line on the network printer); the printed-bills dialog lists it, and tapping it sends the same
 * lines again, marked as a copy at both ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintedBillsDialogTest {

    private EthernetPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = EthernetPrinter.start("127.0.0.1");
        PrefUtils.setPrintBillsIP("127.0.0.1");
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    @Test
    public void tappedBillIsPrintedAgainAsCopy() throws Exception {
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        BillingEntity billing = new BillingEntity();
        billing.setWorkShiftId(ParkingActivity.getWorkShift().getId());
        billing.setType(CarType.DEFAULT.getType());
        billing.setPriceListItem(-1);
        billing.setPrice(80.0);
        billing.setStart(new Date(System.currentTimeMillis() - 3600000));
        billing.setEnd(new Date());
        AppStorage.StatHandler.createOrUpdateBilling(billing);
        ParkingActivity.makePayDialog(billing, false);
        ShadowLooper.idleMainLooper();
        DialogFragment pay = (DialogFragment) parking.getSupportFragmentManager().findFragmentByTag(CalculatorPayDialog.TAG);
        ((MaterialDialog) pay.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String receipt = EthernetPrinter.paper(printer.awaitJobs(1, 10000).get(0), "Cp852");
        String total = PrinterUtils.getLine(App.getStr(R.string.print_total), BillingUtils.convert(BigDecimal.valueOf(80.0), 0), 48);
        assertTrue(receipt, receipt.contains("\n" + total + "\n"));
        assertEquals(48, total.length());

        PrintedBillsDialog.newInstance().show(parking.getSupportFragmentManager(), PrintedBillsDialog.TAG);
        ShadowLooper.idleMainLooper();
        RecyclerView bills = PrintedBillsDialog.matdit.getRecyclerView();
        // the newest bill is listed first
        bills.measure(0, 0);
        bills.layout(0, 0, 480, 800);
        bills.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
        ShadowLooper.idleMainLooper();

        String copy = EthernetPrinter.paper(printer.awaitJobs(2, 10000).get(1), "Cp852");
        String heading = App.getStr(R.string.copie_of_bill).replace("Ú", "U").replace("Č", "C");
        assertTrue(copy, copy.startsWith(heading + "\n"));
        String body = receipt.substring(0, receipt.indexOf(total) + total.length());
        assertTrue(copy, copy.contains(body));
        assertTrue(copy, copy.trim().endsWith(heading));
    }
}
