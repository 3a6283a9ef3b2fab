package cz.fenviren.ecoparkingcz.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.CalculatorStatsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The calculator mode (no screen of the app starts CalculatorActivity, so the tests start it):
 * J88 a sale typed on the keypad and paid in cash, J89 the storno of a past bill, J90 the shift end.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Test
    public void twoAmountsPaidInCashAreStoredAndPrinted() throws Exception {
        CalculatorFlow.cashierWithShift();
        CalculatorActivity activity = CalculatorFlow.start();
        CalculatorFlow.enter(activity, "120", 1);
        CalculatorFlow.enter(activity, "80", 2);
        CalculatorFlow.pay(activity, DialogAction.POSITIVE);

        String printed = CalculatorFlow.awaitPrinted("Diky");
        assertTrue(printed, printed.contains("120") && printed.contains("80") && printed.contains("200"));
        List<CalculatorBill> paid = paidBills();
        assertEquals(1, paid.size());
        assertEquals(PaymentMethod.CASH, paid.get(0).getPaymentMethod());
        assertEquals(0, new BigDecimal("200").compareTo(paid.get(0).getTotalSum()));
        List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBill(paid.get(0));
        assertEquals(2, items.size());
        CalculatorStatsActivity stats = Robolectric.buildActivity(CalculatorStatsActivity.class).setup().get();
        CalculatorFlow.untilToday(stats);
        String total = ((TextView) stats.findViewById(R.id.total_price)).getText().toString();
        assertTrue(total, total.contains("200"));
    }

    @Test
    public void stornoOfAPastBillStoresAndPrintsTheNegatedCopy() throws Exception {
        CalculatorFlow.cashierWithShift();
        CalculatorBill past = new CalculatorBill();
        past.setPaymentMethod(PaymentMethod.CASH);
        past.setTotalSum(new BigDecimal("150"));
        past.setShiftId(AppStorage.WorkShiftHandler.getLast().getId());
        AppStorage.CalculatorHandler.createOrUpdateBill(past);
        CalculatorBillItems item = new CalculatorBillItems();
        item.setIdBill(past.getId());
        item.setItem("150");
        item.setTotal(new BigDecimal("150"));
        item.setIdVat(AppStorage.VATHandler.getAll().get(0).getId());
        AppStorage.CalculatorHandler.createOrUpdateBillItem(item);

        CalculatorActivity activity = CalculatorFlow.start();
        shadowOf(activity).clickMenuItem(R.id.pay);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        RecyclerView bills = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        bills.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        bills.layout(0, 0, 800, 800);
        assertEquals(1, bills.getChildCount());
        bills.getChildAt(0).findViewById(R.id.layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        String printed = CalculatorFlow.awaitPrinted("STORNO");
        assertTrue(printed, printed.matches("(?s).*-\\D?150.*"));
        CalculatorBill storno = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(past.getShiftId()).get(0);
        assertEquals(0, new BigDecimal("-150").compareTo(storno.getTotalSum()));
        assertEquals(0, new BigDecimal("-150").compareTo(AppStorage.CalculatorHandler.getAllBillItemsByBill(storno).get(0).getTotal()));
    }

    static List<CalculatorBill> paidBills() {
        List<CalculatorBill> paid = new ArrayList<>();
        for (CalculatorBill bill : AppStorage.CalculatorHandler.getALLBill()) {
            if (bill.getTotalSum().signum() != 0) {
                paid.add(bill);
            }
        }
        return paid;
    }
}
