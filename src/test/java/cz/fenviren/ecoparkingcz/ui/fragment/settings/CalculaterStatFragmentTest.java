package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static cz.fenviren.ecoparkingcz.DeviceTests.openSettings;
import static cz.fenviren.ecoparkingcz.DeviceTests.shownScreen;
import static cz.fenviren.ecoparkingcz.DeviceTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.Mails;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.CalculatorFlow;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.CalculatorItemsStatsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.CalculatorStatsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatsDepositeCalActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

/**
 * The calculator statistics menu in the settings host opens each screen, and each shows the
 * sums of the stored calculator sales: the statistics by date (with the printed summary), the
 * items sold and the cash in the till.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculaterStatFragmentTest {

    @Test
    public void eachScreenShowsTheSumsOfTheStoredSales() throws Exception {
        Mails.start();
        CalculatorFlow.cashierWithShift();
        PrefUtils.setSendEmailStatEmail("boss@example.com");
        int vat21 = AppStorage.VATHandler.getAll().get(0).getId();
        int vat15 = AppStorage.VATHandler.getAll().get(1).getId();
        sale(PaymentMethod.CASH, new String[]{"120", "80"}, new int[]{vat21, vat15});
        sale(PaymentMethod.CARD, new String[]{"50"}, new int[]{vat21});

        SettingsOldActivity settings = openSettings(CalculaterStatFragment.class);
        CalculaterStatFragment menu = shownScreen(settings, CalculaterStatFragment.class);

        CalculatorStatsActivity stats = open(settings, menu, "pref_statistics_old", CalculatorStatsActivity.class);
        CalculatorFlow.untilToday(stats);
        assertTrue(text(stats, R.id.total_price), text(stats, R.id.total_price).contains("250"));
        shadowOf(stats).clickMenuItem(R.id.print);
        String printed = CalculatorFlow.awaitPrinted("250");
        assertTrue(printed, printed.contains("200") && printed.contains("50"));
        // the 170 sold at 21 % holds 29.51 of VAT on a base of 140.49, VAT printed first
        assertTrue(printed, printed.contains("29.51") && printed.indexOf("29.51") < printed.indexOf("140.49"));

        CalculatorItemsStatsActivity items = open(settings, menu, "pref_statistics_items", CalculatorItemsStatsActivity.class);
        assertTrue(text(items, R.id.total_price), text(items, R.id.total_price).contains("250"));
        items.findViewById(R.id.stat_item_email).performClick();
        idleUntil("the items report is e-mailed", () -> Mails.last() != null);
        assertEquals("boss@example.com", Mails.last().get("to"));
        assertTrue(Mails.last().get("body"), Mails.last().get("body").contains("250"));

        StatsDepositeCalActivity till = open(settings, menu, "pref_statistics_transactions", StatsDepositeCalActivity.class);
        idleUntil("the cash in the till is shown", () -> text(till, R.id.statistics_workshift_cash_value).contains("200"));
    }

    /** In the calculator: a deposit of 500 and a withdrawal of 120 typed into the till's dialogs. */
    @Test
    public void tillStoresCashPutInAndTakenOut() throws Exception {
        CalculatorFlow.cashierWithShift();
        SettingsOldActivity settings = openSettings(CalculaterStatFragment.class);
        StatsDepositeCalActivity till = open(settings, shownScreen(settings, CalculaterStatFragment.class), "pref_statistics_transactions", StatsDepositeCalActivity.class);
        cashDialog(till, R.id.print_stats_z, "500", "Start");
        cashDialog(till, R.id.print_stats_x, "120", "Bank");
        idleUntil("the cash of 500 - 120 in the till", () -> text(till, R.id.statistics_workshift_cash_value).contains("380"));
    }

    /** A storno of 50 in the base currency lowers the total of the shift picked in the statistics. */
    @Test
    public void shiftTotalCountsItsStorno() throws Exception {
        CalculatorFlow.cashierWithShift();
        sale(PaymentMethod.CASH, new String[]{"200"}, new int[]{AppStorage.VATHandler.getAll().get(0).getId()});
        CalculatorBill storno = new CalculatorBill();
        storno.setPaymentMethod(PaymentMethod.CASH);
        storno.setShiftId(AppStorage.WorkShiftHandler.getLast().getId());
        storno.setTotalSum(new BigDecimal("-50"));
        storno.setStorno(true);
        AppStorage.CalculatorHandler.createOrUpdateBill(storno);

        SettingsOldActivity settings = openSettings(CalculaterStatFragment.class);
        CalculatorStatsActivity stats = open(settings, shownScreen(settings, CalculaterStatFragment.class), "pref_statistics_old", CalculatorStatsActivity.class);
        stats.findViewById(R.id.stat_item_email).performClick();
        RecyclerView shifts = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        shifts.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        shifts.layout(0, 0, 800, 800);
        shifts.getChildAt(0).performClick();
        assertTrue(text(stats, R.id.total_price), text(stats, R.id.total_price).contains("150"));
    }

    private static void cashDialog(Activity till, int button, String amount, String note) {
        till.findViewById(button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_receipt_item_amount)).setText(amount);
        ((EditText) dialog.findViewById(R.id.edit_receipt_item_price)).setText(note);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    private static void sale(PaymentMethod method, String[] amounts, int[] vats) {
        CalculatorBill bill = new CalculatorBill();
        bill.setPaymentMethod(method);
        bill.setShiftId(AppStorage.WorkShiftHandler.getLast().getId());
        BigDecimal total = BigDecimal.ZERO;
        for (String amount : amounts) {
            total = total.add(new BigDecimal(amount));
        }
        bill.setTotalSum(total);
        AppStorage.CalculatorHandler.createOrUpdateBill(bill);
        for (int i = 0; i < amounts.length; i++) {
            CalculatorBillItems item = new CalculatorBillItems();
            item.setIdBill(bill.getId());
            item.setIdItem(-1);
            item.setItem(amounts[i]);
            item.setTotal(new BigDecimal(amounts[i]));
            item.setIdVat(vats[i]);
            AppStorage.CalculatorHandler.createOrUpdateBillItem(item);
        }
    }

    private static <T extends Activity> T open(SettingsOldActivity settings, CalculaterStatFragment menu, String key, Class<T> screen) {
        tap(menu, key);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
