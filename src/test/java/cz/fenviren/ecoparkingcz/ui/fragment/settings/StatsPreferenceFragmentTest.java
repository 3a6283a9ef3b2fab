package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static cz.fenviren.ecoparkingcz.DeviceTests.openSettings;
import static cz.fenviren.ecoparkingcz.DeviceTests.shownScreen;
import static cz.fenviren.ecoparkingcz.DeviceTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sunmi.impl.V1Printer;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.Mails;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatTimeActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatisticsBillActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatisticsOverviewActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatsAllBillsInWorkShiftActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatsSellsItemsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatsWorkshiftActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TransactionsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TransactionsJournalActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TurnoverGroupsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.WaiterSpeedActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * The statistics menu of the settings host (StatsPreferenceFragment) and its screens, over a shift
 * of bills paid through BillingUtils: 2 hours in cash (80), a washing by card (100).
 */
@RunWith(RobolectricTestRunner.class)
public class StatsPreferenceFragmentTest {

    private PriceListItem hour;
    private PriceListItem washing;
    private SettingsOldActivity settings;
    private StatsPreferenceFragment menu;

    @Before
    public void paidShift() throws Exception {
        Mails.start();
        V1Printer.SENT.clear();
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        user.setFullPermissions();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        Group group = AppStorage.GroupHandler.createOrUpdate(new Group("Parking", -1));
        hour = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Hour", 40, false, 0, "", ""));
        washing = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Washing", 100, false, 0, "", ""));
        pay(BillItem.PaymentMethod.CASH, hour, "2");
        pay(BillItem.PaymentMethod.CARD, washing, "1");
        PrefUtils.setPrinterTypeBills(PrinterType.CITAQV1);
        PrefUtils.setPrintingBills(true);
    }

    /** The statistics of the last 30 days, and their printed summary. */
    @Test
    public void timeRangeShowsAndPrintsTheSums() throws Exception {
        StatTimeActivity stats = open("pref_statistics_time", StatTimeActivity.class);
        assertTrue(text(stats, R.id.statistics_workshift_total_value), text(stats, R.id.statistics_workshift_total_value).contains("180"));
        assertTrue(text(stats, R.id.statistics_workshift_cash_value).contains("80"));
        assertTrue(text(stats, R.id.statistics_workshift_card_value).contains("100"));
        assertTrue(stats.findViewById(R.id.statistics_workshift_total_value).isShown());
        stats.findViewById(R.id.print_stats).performClick();
        idleUntil("the summary is printed", () -> V1Printer.getPrintedText().contains("180"));
    }

    /** The current shift, its bills, and the items of a bill. */
    @Test
    public void currentShiftShowsItsBills() throws Exception {
        StatsWorkshiftActivity shift = open(PrefUtils.PREF_STATISTICS_CURRENT, StatsWorkshiftActivity.class);
        assertTrue(text(shift, R.id.statistics_workshift_total_value), text(shift, R.id.statistics_workshift_total_value).contains("180"));
        shift.findViewById(R.id.prehled).performClick();
        StatsAllBillsInWorkShiftActivity bills = next(shift, StatsAllBillsInWorkShiftActivity.class);
        assertTrue(text(bills, R.id.stats_bills_summary), text(bills, R.id.stats_bills_summary).contains("180"));
        ((ListView) bills.findViewById(R.id.stats_bills_list)).performItemClick(null, 1, 0);
        StatisticsBillActivity bill = next(bills, StatisticsBillActivity.class);
        ListView items = bill.findViewById(R.id.billList);
        assertEquals(1, items.getAdapter().getCount());
        assertTrue(textIn(items.getAdapter().getView(0, null, items)).contains("Hour"));
    }

    /** A closed shift in the overview, its statistics and a bill's items. */
    @Test
    public void closedShiftOverviewLeadsToTheItemsOfABill() throws Exception {
        AppStorage.BillItemOldHandler.moveStats();
        AppStorage.WorkShiftHandler.endShift();
        AppStorage.WorkShiftHandler.startShift();
        StatisticsOverviewActivity overview = open(PrefUtils.PREF_STATISTICS_OLD, StatisticsOverviewActivity.class);
        RecyclerView shifts = overview.findViewById(R.id.menuList);
        idleUntil("the closed shift's total", () -> layout(shifts).getChildCount() > 0 && textIn(shifts.getChildAt(shifts.getChildCount() - 1)).contains("180"));
        shifts.getChildAt(shifts.getChildCount() - 1).findViewById(R.id.layout).performClick();
        StatsWorkshiftActivity shift = next(overview, StatsWorkshiftActivity.class);
        assertTrue(text(shift, R.id.statistics_workshift_total_value).contains("180"));
        shift.findViewById(R.id.prehled).performClick();
        StatsAllBillsInWorkShiftActivity bills = next(shift, StatsAllBillsInWorkShiftActivity.class);
        ListView list = bills.findViewById(R.id.stats_bills_list);
        list.performItemClick(null, 1, 0);
        StatisticsBillActivity bill = next(bills, StatisticsBillActivity.class);
        ListView items = bill.findViewById(R.id.billList);
        assertEquals(1, items.getAdapter().getCount());
        assertTrue(textIn(items.getAdapter().getView(0, null, items)).contains("Hour"));

        overview.findViewById(R.id.sendReport).performClick();
        MaterialDialog address = (MaterialDialog) ShadowDialog.getLatestDialog();
        address.getInputEditText().setText("boss@example.com");
        address.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil("the overview is e-mailed", () -> Mails.last() != null);
        assertEquals("boss@example.com", Mails.last().get("to"));
        assertTrue(Mails.last().get("body"), Mails.last().get("body").contains("180"));
    }

    /** A day picked for the start of the range shows on its button, also when the screen is re-created with the picker open. */
    @Test
    public void pickedStartDayIsShownOnTheButton() {
        for (Class<? extends Activity> screen : Arrays.asList(StatisticsOverviewActivity.class, TransactionsJournalActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            controller.get().findViewById(R.id.dateStart).performClick();
            ShadowLooper.idleMainLooper();
            controller.recreate();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2020, 0, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(2020, 0, 15).getTime()), text(controller.get(), R.id.dateStart));
        }
    }

    /** The items sold in the closed shifts. */
    @Test
    public void itemsSoldShowTheirAmountsAndTotal() throws Exception {
        AppStorage.BillItemOldHandler.moveStats();
        AppStorage.WorkShiftHandler.endShift();
        StatsSellsItemsActivity items = open("pref_statistics_items", StatsSellsItemsActivity.class);
        assertTrue(text(items, R.id.total_price), text(items, R.id.total_price).contains("180"));
        ListView list = items.findViewById(R.id.stats_item_scrollview);
        String rows = textIn(list.getAdapter().getView(1, null, list)) + textIn(list.getAdapter().getView(2, null, list));
        assertTrue(rows, rows.matches("(?s).*Hour\\s+2\\s+\\S*80.*") && rows.contains("Washing"));
        PrefUtils.setSendEmailStatEmail("boss@example.com");
        items.findViewById(R.id.stat_item_email).performClick();
        idleUntil("the items report is e-mailed", () -> Mails.last() != null);
        assertEquals("boss@example.com", Mails.last().get("to"));
        assertTrue(Mails.last().get("body"), Mails.last().get("body").contains("Washing"));
    }

    /** Cash put in and taken out of the till, the balance and the journal. */
    @Test
    public void cashInsertedAndWithdrawnChangeTheBalanceAndTheJournal() throws Exception {
        TransactionsActivity cash = open(PrefUtils.PREF_STATISTICS_TRANSACTIONS, TransactionsActivity.class);
        ListView menu = cash.findViewById(R.id.menuList);
        cashDialog(menu, 2, "500", "Start");
        cashDialog(menu, 1, "200", "Bank");
        idleUntil("the balance of 80 + 500 - 200", () -> textIn(menu.getAdapter().getView(4, null, menu)).contains("380"));
        menu.performItemClick(null, 0, 0);
        TransactionsJournalActivity journal = next(cash, TransactionsJournalActivity.class);
        ListView rows = journal.findViewById(R.id.menuList);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            all.append(textIn(rows.getAdapter().getView(i, null, rows)));
        }
        assertTrue(all.toString(), all.toString().contains("Start") && all.toString().contains("Bank") && all.toString().contains("500"));
    }

    /** A turnover group defined, an item in it, its printed turnover, and the print config. */
    @Test
    public void turnoverGroupIsDefinedAndItsTurnoverPrinted() throws Exception {
        TurnoverGroupsActivity groups = open("pref_statistics_turnover_groups", TurnoverGroupsActivity.class);
        groups.findViewById(R.id.button_name).performClick();
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Rentals");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = groups.findViewById(R.id.waiter_speed_listview);
        assertTrue(textIn(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).contains("Rentals"));
        GroupTurnover rentals = AppStorage.GroupTurnoverHandler.getAll().get(0);
        PriceListItem edited = AppCache.PriceListItemHandler.getItem(washing.getId());
        edited.setTurnoverGroupId(rentals.getId());
        AppStorage.PriceListItemHandler.createOrUpdate(edited);

        StatTimeActivity stats = open("pref_statistics_time", StatTimeActivity.class);
        stats.findViewById(R.id.print_stats_turnover_groups).performClick();
        idleUntil("the turnover of Rentals is printed", () -> V1Printer.getPrintedText().contains("Rentals"));
        assertTrue(V1Printer.getPrintedText(), V1Printer.getPrintedText().contains("100"));

        // the turnover configuration (here the calculator's: its period and total only; the
        // statistics menu offers it with the EET module alone)
        SettingsOldActivity calculatorStats = openSettings(CalculaterStatFragment.class);
        tap(shownScreen(calculatorStats, CalculaterStatFragment.class), "pref_statistics_turnover_config");
        MaterialDialog config = (MaterialDialog) ShadowDialog.getLatestDialog();
        config.setSelectedIndices(new Integer[]{0, 2});
        config.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("1,0,1,0,0,0,1,0,0,0,0,0", PrefUtils.getTurnoverConfig());
    }

    /** The waiters by their average order time, fastest first. */
    @Test
    public void waiterSpeedListsTheWaitersFastestFirst() throws Exception {
        for (String[] waiter : new String[][]{{"Karel", "4567"}, {"Jana", "1234"}}) {
            User user = User.UserBuilder.newBuilder().withName(waiter[0]).withPassword("x").withEmail("").withRole(User.UserRole.OBSLUHA).build();
            user.setAvarageTime(Long.parseLong(waiter[1]));
            AppStorage.UserHandler.createOrUpdate(user);
        }
        WaiterSpeedActivity speed = open(PrefUtils.CLICK_STAT, WaiterSpeedActivity.class);
        ListView list = speed.findViewById(R.id.waiter_speed_listview);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(textIn(list.getAdapter().getView(i, null, list))).append('|');
        }
        assertTrue(rows.toString(), rows.toString().matches("(?s).*Jana\\s+1,2 s.*Karel\\s+4,5 s.*"));
        idleUntil("the menu names the fastest waiter", () -> String.valueOf(menu.findPreference(PrefUtils.CLICK_STAT).getSummary()).matches(".*Jana.* 1\\.234 s"));
    }

    private static void cashDialog(ListView menu, int row, String amount, String note) {
        menu.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.price)).setText(amount);
        ((EditText) dialog.findViewById(R.id.desription)).setText(note);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    private static void pay(BillItem.PaymentMethod method, PriceListItem item, String amount) {
        Bill bill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Bill").sectionID(1).build());
        AppCache.BillItemHandler.create(new BillItem.Builder().billID(bill.getBillID()).itemID(item.getId()).amount(new BigDecimal(amount))
                .currentPrice(item.getPrice()).currentVat(new BigDecimal("21")).discount(BigDecimal.ZERO).build());
        PexesoActivity.setHelpCurrency(false);
        BillingUtils.payFromDJ(bill, method);
    }

    private <T extends Activity> T open(String key, Class<T> screen) {
        settings = openSettings(StatsPreferenceFragment.class);
        menu = shownScreen(settings, StatsPreferenceFragment.class);
        tap(menu, key);
        return next(settings, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textIn(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }

    static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1600);
        return view;
    }
}
