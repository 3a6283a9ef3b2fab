package cz.fenviren.ecoparkingcz.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
