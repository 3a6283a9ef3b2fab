package cz.fenviren.ecoparkingcz.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.utils.EetTestSupport;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.CustomerDisplayServer;
import cz.fenviren.ecoparkingcz.stubs.EetServer;
import cz.fenviren.ecoparkingcz.stubs.FiskalProTerminal;
import cz.fenviren.ecoparkingcz.stubs.Mails;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.CalculatorStatsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.CalculatorPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorCalFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The calculator mode (no screen of the app starts CalculatorActivity, so the tests start it):
 * a sale typed on the keypad and paid in cash (shown on the customer display), the storno of a past bill, the shift end.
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

    /**
     * The keypad's expressions (a product, a percentage, a sum, a negated amount) become the
     * items' totals, and a discount on the whole bill lowers every item.
     */
    @Test
    public void keypadExpressionsAndTheBillDiscountMakeTheItemTotals() throws Exception {
        CalculatorFlow.cashierWithShift();
        CalculatorActivity activity = CalculatorFlow.start();
        CalculatorFlow.type(activity, "3", R.id.cal_krat, "4");
        activity.findViewById(R.id.vat_1).performClick();
        CalculatorFlow.type(activity, "200", R.id.cal_procento, "15");
        activity.findViewById(R.id.vat_1).performClick();
        CalculatorFlow.type(activity, "10", R.id.cal_plus, "5");
        activity.findViewById(R.id.vat_1).performClick();
        CalculatorFlow.type(activity, "8");
        activity.findViewById(R.id.calculator).performClick();
        activity.findViewById(R.id.vat_1).performClick();
        assertEquals(0, new BigDecimal("49").compareTo(CalculatorFragment.getBill().getTotalSum()));

        shadowOf(activity).clickMenuItem(R.id.sale);
        MaterialDialog percent = (MaterialDialog) ShadowDialog.getLatestDialog();
        percent.getInputEditText().setText("10");
        percent.getActionButton(DialogAction.POSITIVE).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();

        List<BigDecimal> totals = new ArrayList<>();
        for (CalculatorBillItems item : AppStorage.CalculatorHandler.getAllBillItemsByBill(CalculatorFragment.getBill())) {
            totals.add(item.getTotal().stripTrailingZeros());
        }
        assertEquals("[10.8, 27, 13.5, -7.2]", totals.toString());
        assertEquals(0, new BigDecimal("44.1").compareTo(CalculatorFragment.getBill().getTotalSum()));
    }

    /** Three VAT rates with their names on the keys: the keypad opens and sells at the first one. */
    @Test
    public void threeVatRatesNamedOnTheKeysSell() throws Exception {
        CalculatorFlow.cashierWithShift();
        AppStorage.VATHandler.delete(AppStorage.VATHandler.getAll().get(3));
        PrefUtils.setVatName(true);
        CalculatorActivity activity = CalculatorFlow.start();
        assertEquals("DPH 21", ((TextView) activity.findViewById(R.id.vat_1)).getText().toString());
        CalculatorFlow.enter(activity, "120", 1);
        assertEquals(0, new BigDecimal("120").compareTo(CalculatorFragment.getBill().getTotalSum()));
    }

    /** The plus key switched to minus by a long press still subtracts after the keypad pauses and resumes. */
    @Test
    public void theMinusKeySubtractsAfterTheKeypadResumes() throws Exception {
        CalculatorFlow.cashierWithShift();
        CalculatorActivity activity = CalculatorFlow.start();
        activity.findViewById(R.id.cal_plus).performLongClick();
        FragmentManager fm = activity.getSupportFragmentManager();
        for (Fragment keypad : fm.getFragments()) {
            if (keypad instanceof CalculatorCalFragment) {
                fm.beginTransaction().setMaxLifecycle(keypad, Lifecycle.State.STARTED).commitNow();
                fm.beginTransaction().setMaxLifecycle(keypad, Lifecycle.State.RESUMED).commitNow();
            }
        }
        assertEquals("-", ((TextView) activity.findViewById(R.id.cal_plus)).getText().toString());
        CalculatorFlow.type(activity, "10", R.id.cal_plus, "4");
        activity.findViewById(R.id.vat_1).performClick();
        assertEquals(0, new BigDecimal("6").compareTo(CalculatorFragment.getBill().getTotalSum()));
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

        String printed = CalculatorFlow.awaitPrinted(App.getStr(R.string.cancel_cancel).toUpperCase());
        assertTrue(printed, printed.matches("(?s).*-\\D?150.*"));
        CalculatorBill storno = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(past.getShiftId()).get(0);
        assertEquals(0, new BigDecimal("-150").compareTo(storno.getTotalSum()));
        assertEquals(0, new BigDecimal("-150").compareTo(AppStorage.CalculatorHandler.getAllBillItemsByBill(storno).get(0).getTotal()));
    }

    @Test
    public void cardPaymentGoesThroughTheTerminalAndIsPrinted() throws Exception {
        FiskalProTerminal terminal = FiskalProTerminal.start();
        try {
            PrefUtils.setTerminalUsed(true);
            PrefUtils.setTypePaymentTerminal("Fiskal pro");
            PrefUtils.setConnectionTerminal("Ethernet");
            PrefUtils.setIpTerminall("127.0.0.1");
            PrefUtils.setPortTerminall(String.valueOf(terminal.getPort()));
            CalculatorFlow.cashierWithShift();
            CalculatorActivity activity = CalculatorFlow.start();
            CalculatorFlow.enter(activity, "90", 1);
            CalculatorFlow.pay(activity, DialogAction.NEUTRAL);
            FiskalProTerminal.Transaction sale = terminal.awaitTransactions(1, 10000).get(0);
            assertEquals(sale.amount + "", 0, new BigDecimal("90").compareTo(sale.amount));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

            String printed = CalculatorFlow.awaitPrinted("Diky");
            assertTrue(printed, printed.contains("90"));
            assertEquals(PaymentMethod.CARD, paidBills().get(0).getPaymentMethod());
        } finally {
            terminal.stop();
        }
    }

    @Test
    public void billPaidInCashGoesByEmailToo() throws Exception {
        Mails.start();
        CalculatorFlow.cashierWithShift();
        CalculatorActivity activity = CalculatorFlow.start();
        CalculatorFlow.enter(activity, "75", 1);
        activity.findViewById(R.id.cal_print).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog pay = (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CalculatorPayDialog.TAG)).getDialog();
        ((CheckBox) pay.getCustomView().findViewById(R.id.pay_email)).setChecked(true);
        pay.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog address = (MaterialDialog) ShadowDialog.getLatestDialog();
        address.getInputEditText().setText("guest@example.com");
        address.getActionButton(DialogAction.POSITIVE).performClick();

        CalculatorFlow.awaitPrinted("Diky");
        DeviceTests.idleUntil("the bill is e-mailed", () -> Mails.last() != null);
        assertEquals("guest@example.com", Mails.last().get("to"));
        assertTrue(Mails.last().get("body"), Mails.last().get("body").contains("75") && Mails.last().get("body").contains("Diky"));
    }

    @Test
    public void shiftEndMailsTheStatisticsAndEndsTheShift() throws Exception {
        Mails.start();
        CalculatorFlow.cashierWithShift();
        PrefUtils.setSendEmailStat(true);
        PrefUtils.setSendEmailStatEmail("boss@example.com");
        CalculatorActivity activity = CalculatorFlow.start();
        CalculatorFlow.enter(activity, "121", 1);
        CalculatorFlow.pay(activity, DialogAction.POSITIVE);
        CalculatorFlow.awaitPrinted("Diky");
        ShadowLooper.idleMainLooper();
        shadowOf(activity).getNextStartedActivity();

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.calc_end_shift, 0);

        assertEquals(InstallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppStorage.WorkShiftHandler.getLast() == null);
        DeviceTests.idleUntil("the statistics are e-mailed", () -> Mails.last() != null);
        assertEquals("boss@example.com", Mails.last().get("to"));
        String body = Mails.last().get("body");
        // total 121, of it VAT 21 % 21 and the base 100
        assertTrue(body, body.contains("121") && body.contains("DPH 21") && body.contains("100") && body.contains("21.00"));
    }

    /** A sale the EET service refuses is still printed, with the PKP, and the payment ends. */
    @Test
    public void saleTheEetServiceRefusesIsPrintedWithThePkp() throws Exception {
        StubServers.start();
        EetServer.RECEIVED.clear();
        EetTestSupport.noEetRecords();
        File p12 = EetTestSupport.keystore(RuntimeEnvironment.getApplication().getFilesDir(), "firma.p12", "heslo1", "CZ00000019");
        PrefUtils.setEetWay(p12.getPath());
        PrefUtils.setEetPassword("heslo1");
        // a DIC of the wrong structure: the service answers with a Chyba instead of a FIK
        PrefUtils.setDic("CZ12");
        PrefUtils.setEetUse(true);
        CalculatorFlow.cashierWithShift();
        CalculatorActivity activity = CalculatorFlow.start();
        CalculatorFlow.enter(activity, "90", 1);
        CalculatorFlow.pay(activity, DialogAction.POSITIVE);

        String printed = CalculatorFlow.awaitPrinted("PKP=");
        assertTrue(printed, printed.contains("Diky"));
        assertEquals("6", EetServer.RECEIVED.get(0).get("kod"));
    }

    /** An amount typed with its VAT key shows on the IPOS customer display as an item. */
    @Test
    public void typedAmountShowsOnTheCustomerDisplay() throws Exception {
        StubServers.start();
        CustomerDisplayServer.SHOWN.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("used_customer_display", true).commit();
        PrefUtils.setTypeCustomDisplay("IPOS");
        PrefUtils.setPrintBillsIP("127.0.0.1");
        CalculatorFlow.cashierWithShift();
        CalculatorActivity activity = CalculatorFlow.start();
        CalculatorFlow.enter(activity, "80", 1);

        DeviceTests.idleUntil("the item is shown", () -> !CustomerDisplayServer.SHOWN.isEmpty());
        String shown = CustomerDisplayServer.SHOWN.get(CustomerDisplayServer.SHOWN.size() - 1);
        assertTrue(shown, shown.contains("\"template\":\"pexesoItem\"") && shown.contains("\"price\":\"80"));
    }

    @After
    public void stopServers() {
        StubServers.stop();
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
