package cz.fenviren.ecoparkingcz.ui.activity;

import static android.os.Looper.getMainLooper;
import static cz.fenviren.ecoparkingcz.StartChainTests.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sunmi.impl.V1Printer;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.exception.UnresolvedAppTypeException;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillItemActionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.ConfirmPayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NextFunctionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NotesFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.TransferToBillFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of the till's bills, run through PexesoActivity's actions as its buttons send them
 * (the login ends by design in this build, so the tests go on from where it ends, with the user
 * logged in and the shift open): ringing up and the totals, paying by cash, card and meal tickets
 * from the pay screen's buttons, a discount, cancelling part of an item, moving items between
 * tables, voiding a whole table, parking from the left pane's park button, the pre-bill, returns
 * and the rating request. Bills and orders print on the built-in printer's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PexesoBillsTest {

    private PexesoActivity pos;
    private PriceListItem beer;
    private PriceListItem soup;
    private Bill table;

    @Before
    public void logIn() {
        PrefUtils.setPrinterTypeBills(PrinterType.CITAQV1);
        PrefUtils.setPrintingBills(true);
        PrefUtils.setPrinterTypeOrders(PrinterType.CITAQV1);
        PrefUtils.setPrintingOrders(true);
        V1Printer.SENT.clear();
        PosScreen.user("Eva", "123");
        pos = Robolectric.buildActivity(PexesoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PosScreen.tap(PosScreen.key(pos, 1));
        PosScreen.tap(PosScreen.key(pos, 2));
        try {
            PosScreen.tap(PosScreen.key(pos, 3));
            fail("the login ends by design");
        } catch (UnresolvedAppTypeException designedEnd) {
            // the user is logged in and the shift is open
        }

        VAT vat = new VAT();
        vat.setName("21 %");
        vat.setVat(new BigDecimal("21"));
        AppStorage.VATHandler.createOrUpdate(vat);
        Group kitchen = new Group("Kitchen", -1);
        kitchen.setPrintOrders(true);
        kitchen = AppStorage.GroupHandler.createOrUpdate(kitchen);
        beer = item(kitchen, "Beer", 45.5, vat);
        soup = item(kitchen, "Soup", 60, vat);
        Section hall = new Section();
        hall.setName("Hall");
        AppStorage.SectionHandler.createOrUpdate(hall);
        table = table("Table 1");
    }

    private static PriceListItem item(Group group, String name, double price, VAT vat) {
        PriceListItem item = new PriceListItem(group.getGroupID(), vat.getId(), name, price, false, 0, "", "");
        item.setVat(vat.getVat().doubleValue());
        return AppStorage.PriceListItemHandler.createOrUpdate(item);
    }

    private static Bill table(String name) {
        return AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name(name).sectionID(1)
                .workShiftID(AppStorage.WorkShiftHandler.getLast().getId()).permanent(true).build());
    }

    /** What a pressed button with the action does. */
    private void press(Action action) {
        pos.processAction(action);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the table and rings up the items, then sends the order. */
    private void order(Bill bill, PriceListItem... items) {
        press(ActionFactory.Account.billDetail(bill));
        for (PriceListItem item : items) {
            press(ActionFactory.Account.setPrice(item.getId(), item.getPrice().doubleValue(), false, item.getPrice().doubleValue(), item.getVatID(), item.getVat()));
        }
        press(ActionFactory.UI.confirm());
    }

    /** The unpaid items of the bill, as the left pane lists them: "amount x name". */
    private static List<String> items(Bill bill) {
        List<String> items = new ArrayList<>();
        for (BillItem item : AppCache.BillItemHandler.allNotPaidItemsByBill(bill.getBillID())) {
            items.add(item.getAmount().stripTrailingZeros().toPlainString() + "x " + item.getPriceListItem().getNameOnBill());
        }
        return items;
    }

    /** A click on the park button of the left pane's panel, which shows on the orders screen. */
    private void park() {
        PexesoButton park = PosScreen.parkButton(pos);
        assertTrue(park.isShown() && park.getWidth() > 0);
        park.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger on the left pane's pay button, with the trial's banner shown below the panes. */
    private void touchPay() {
        assertTrue(pos.findViewById(R.id.banner).isShown());
        View payButton = ((ViewGroup) pos.getLeftPanelFragmentView().findViewById(R.id.payLayout)).getChildAt(0);
        int[] finger = new int[2];
        payButton.getLocationInWindow(finger);
        long time = SystemClock.uptimeMillis();
        for (int touch : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            pos.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, touch, finger[0] + 10, finger[1] + 10, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static String money(String amount) {
        return BillingUtils.convert(new BigDecimal(amount));
    }

    /**
     * The row's note button. The screen's background task, which looks for the note field, gets
     * its thread once the screen is laid out, as a frame is on a device before its first look.
     */
    private void openNotes() {
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ListView rows = pos.getLeftPanelFragmentView().findViewById(android.R.id.list);
        rows.getChildAt(0).findViewById(R.id.button_note).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(pos.getRightPaneFragment() instanceof NotesFragment);
        tasks.forEach(task -> new Thread(task).start());
    }

    @Test
    public void ringingUpTotalsTheTableAndCashIsRoundedWhileCardPaysExactly() throws Exception {
        press(ActionFactory.Account.billDetail(table));
        assertTrue(pos.getRightPaneFragment() instanceof OrdersFragment);
        for (PriceListItem item : new PriceListItem[]{beer, beer, beer}) {
            press(ActionFactory.Account.setPrice(item.getId(), item.getPrice().doubleValue(), false, item.getPrice().doubleValue(), item.getVatID(), item.getVat()));
        }
        // the same item rung up again counts up its row, which shows in the left pane
        assertEquals("136.50", ((TextView) pos.findViewById(R.id.text_current_price)).getText().toString());
        assertEquals(List.of("3x Beer"), items(table));
        ListView rows = pos.getLeftPanelFragmentView().findViewById(android.R.id.list);
        View row = rows.getChildAt(0);
        assertTrue("rows " + rows.getHeight() + " px high", row != null && row.isShown() && row.getHeight() > 0);
        assertEquals("Beer 3", ((TextView) row.findViewById(R.id.edit_item_name_bill)).getText() + " " + ((TextView) row.findViewById(R.id.text_item_count)).getText());
        // the amount is light on its black strip
        int strip = ((ColorDrawable) row.findViewById(R.id.layout_amount_wrapper).getBackground()).getColor();
        assertTrue(Color.luminance(((TextView) row.findViewById(R.id.text_item_count)).getCurrentTextColor()) - Color.luminance(strip) > 0.5);
        press(ActionFactory.UI.confirm());
        CalculatorFlow.awaitPrinted("Beer");
        // the order screen opens again for the next round
        V1Printer.SENT.clear();
        press(ActionFactory.Account.setPrice(soup.getId(), 60, false, 60, soup.getVatID(), soup.getVat()));
        assertEquals(List.of("3x Beer", "1x Soup"), items(table));
        press(ActionFactory.UI.confirm());
        String round = CalculatorFlow.awaitPrinted("Soup");
        assertTrue(round, !round.contains("Beer"));

        touchPay();
        assertTrue(pos.getRightPaneFragment() instanceof PayFragment);
        assertEquals(new BigDecimal("196.50"), PayFragment.getPrice());
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.paid_with_cash)));
        assertTrue(pos.getRightPaneFragment() instanceof ConfirmPayFragment);
        V1Printer.SENT.clear();
        // the pay button sits on the right pane, beside the left one
        PexesoButton pay = PosScreen.button(pos, pos.getString(R.string.pay_bill));
        int[] at = new int[2];
        pay.getLocationOnScreen(at);
        int screenWidth = pos.getWindow().getDecorView().getWidth();
        assertTrue(at[0] + " of " + screenWidth, at[0] >= pos.getLeftPanelFragmentView().getWidth() && at[0] + pay.getWidth() <= screenWidth);
        PosScreen.tap(pay);

        // cash is rounded to whole crowns, the bill is closed and printed
        assertEquals(List.of(), items(table));
        for (BillItem item : AppStorage.BillItemHandler.allItemsByBill(table.getBillID())) {
            assertEquals(BillItem.PaymentMethod.CASH, item.getPaymentMethod());
        }
        Transaction cash = AppStorage.TransactionHandler.getAll().get(0);
        assertEquals(BillItem.PaymentMethod.CASH, cash.getType());
        assertEquals(0, new BigDecimal("197").compareTo(cash.getAmount()));
        String receipt = CalculatorFlow.awaitPrinted(App.getStr(R.string.print_total));
        assertTrue(receipt, receipt.contains(money("197")));

        // a card pays the exact sum
        Bill second = table("Table 2");
        order(second, beer);
        touchPay();
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.paid_with_card)));
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.pay_bill)));
        assertEquals(List.of(), items(second));
        Transaction card = AppStorage.TransactionHandler.getAll().get(1);
        assertEquals(BillItem.PaymentMethod.CARD, card.getType());
        assertEquals(0, new BigDecimal("45.50").compareTo(card.getAmount()));
    }

    /** The table in its section's cache holds the sum of every round sent, as stored. */
    @Test
    public void theSectionsCachedTableHoldsTheSumOfEveryRoundSent() {
        order(table, beer);
        order(table, soup);
        List<Bill> cached = AppCache.BillHandler.allBills(table.getSectionID());
        assertEquals(1, cached.size());
        assertEquals("105.50", cached.get(0).getConfirmedMoney().toPlainString());
    }

    /** A bill paid while no user is held in memory (as after a process restart) is still printed. */
    @Test
    public void aBillPaidWithNoUserInMemoryIsPrinted() throws Exception {
        order(table, beer);
        PrefUtils.logout();
        press(ActionFactory.BillAction.payButton(table.getBillID()));
        V1Printer.SENT.clear();
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.paid_with_cash)));
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.pay_bill)));
        assertTrue(CalculatorFlow.awaitPrinted(App.getStr(R.string.print_total)).contains(money("46")));
    }

    /** The discount and a percent button lower every item; meal tickets pay the rest, rounded as cash is. */
    @Test
    public void aDiscountFromItsButtonLowersTheSumThatMealTicketsPay() throws Exception {
        order(table, beer, soup);
        press(ActionFactory.BillAction.payButton(table.getBillID()));
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.discount)));
        PosScreen.tap(PosScreen.button(pos, "10 %"));
        assertTrue(PosScreen.button(pos, "94.95").isShown());
        V1Printer.SENT.clear();
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.paid_with_meal_ticket)));
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.pay_bill)));

        assertEquals(List.of(), items(table));
        for (BillItem item : AppStorage.BillItemHandler.allItemsByBill(table.getBillID())) {
            assertEquals(BillItem.PaymentMethod.TICKET, item.getPaymentMethod());
            assertEquals(0, BigDecimal.TEN.compareTo(item.getDiscount()));
        }
        Transaction ticket = AppStorage.TransactionHandler.getAll().get(0);
        assertEquals(BillItem.PaymentMethod.TICKET, ticket.getType());
        assertEquals(0, new BigDecimal("95").compareTo(ticket.getAmount()));
        assertTrue(CalculatorFlow.awaitPrinted(App.getStr(R.string.print_total)).contains(money("95")));
    }

    /** An item discount takes a lone decimal point as no number; then it splits the row. */
    @Test
    public void anItemDiscountRefusesALoneDecimalPointAndThenSplitsTheRow() {
        order(table, beer, beer, soup, soup);
        press(ActionFactory.BillAction.payButton(table.getBillID()));
        press(ActionFactory.BillAction.discountItem());
        PosScreen.tap(PosScreen.button(pos, "10 %"));
        ListView rows = pos.getLeftPanelFragmentView().findViewById(android.R.id.list);
        long time = SystemClock.uptimeMillis();
        for (int touch : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rows.getChildAt(1).findViewById(R.id.text_view_horizontal_wrapper).dispatchTouchEvent(MotionEvent.obtain(time, time + 10, touch, 5, 5, 0));
        }
        MaterialDialog discount = latestDialog(MaterialDialog.class);
        assertEquals(pos.getString(R.string.discount_item), discount.getTitleView().getText().toString());
        TextView amount = discount.getCustomView().findViewById(R.id.edit_amount);
        amount.setText(".");
        discount.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(pos.getString(R.string.not_number), ShadowToast.getTextOfLatestToast());
        amount.setText("1");
        discount.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("1x Beer", "1x Beer", "2x Soup"), items(table).stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    /** Paid in the second currency with no amount typed, the receipt gives nothing back. */
    @Test
    public void cashInTheSecondCurrencyWithNoAmountTypedReturnsNothing() throws Exception {
        PrefUtils.setModulFakturace(true);
        PrefUtils.setOtherCurrencyRate(new BigDecimal("25"));
        order(table, beer, soup);
        press(ActionFactory.BillAction.payButton(table.getBillID()));
        press(ActionFactory.BillAction.helpCurrency());
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.paid_with_cash)));
        V1Printer.SENT.clear();
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.pay_bill)));

        String receipt = CalculatorFlow.awaitPrinted(App.getStr(R.string.return_money));
        assertTrue(receipt, receipt.matches("(?s).*" + App.getStr(R.string.return_money) + " *\\D?0[.,]00\\s.*"));
    }

    /** The tenth payment asks for a rating; declining it opens the feedback page for good. */
    @Test
    public void theTenthPaymentAsksForARatingAndDecliningOpensTheFeedbackPage() {
        for (int i = 1; i <= 10; i++) {
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
            Bill bill = table("Table " + (i + 1));
            order(bill, beer);
            press(ActionFactory.BillAction.payButton(bill.getBillID()));
            press(ActionFactory.BillAction.payCash(bill.getBillID(), pos.getLeftPaneFragment().getVirtualBill().getBillID()));
            PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.pay_bill)));
        }
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pos.getString(R.string.rate_content), shadowOf(rate).getMessage().toString());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(pos).getNextStartedActivity().getDataString().matches("https://feedback-(cz|en)\\.example/.*"));
        assertTrue(PrefUtils.isRatedOnGP());
    }

    @Test
    public void itemsMoveBetweenTablesOneByOneOrAllAndBack() {
        Bill other = table("Table 2");
        order(table, beer, beer, beer, soup);

        press(ActionFactory.BillAction.billSelectedInTransferMode(table.getBillID()));
        assertEquals(pos.getString(R.string.error_cannot_transfer_to_same_bill), ShadowToast.getTextOfLatestToast());
        assertTrue(pos.getRightPaneFragment() instanceof OrdersFragment);

        press(ActionFactory.BillAction.billSelectedInTransferMode(other.getBillID()));
        TransferToBillFragment transfer = (TransferToBillFragment) pos.getRightPaneFragment();
        TextView from = transfer.getView().findViewById(R.id.text_current_price);
        TextView to = transfer.getView().findViewById(R.id.text_current_price2);
        assertEquals(money("196.50") + " " + money("0"), from.getText() + " " + to.getText());

        BillItem beers = AppCache.BillItemHandler.allNotPaidItemsByBill(table.getBillID()).get(0);
        press(ActionFactory.BillAction.transferBillItem(beers, 1));
        assertEquals(money("151") + " " + money("45.50"), from.getText() + " " + to.getText());
        assertEquals(List.of("2x Beer", "1x Soup"), items(table));
        assertEquals(List.of("1x Beer"), items(other));

        press(ActionFactory.BillAction.transferWholeBill());
        assertEquals(List.of(), items(table));
        assertEquals(List.of("3x Beer", "1x Soup"), items(other));

        press(ActionFactory.BillAction.transferBack());
        assertEquals(List.of("3x Beer", "1x Soup"), items(table));
        assertEquals(List.of(), items(other));

        // two beers go over; confirming leaves the transfer for the tables, each with its sum
        press(ActionFactory.BillAction.transferBillItem(beers, 2));
        press(ActionFactory.UI.confirm());
        assertTrue(pos.getRightPaneFragment() instanceof SectionFragment);
        assertEquals(List.of("1x Beer", "1x Soup"), items(table));
        assertEquals(List.of("2x Beer"), items(other));
        assertEquals(0, new BigDecimal("105.50").compareTo(AppStorage.BillHandler.getBill(table.getBillID()).getConfirmedMoney()));
        assertEquals(0, new BigDecimal("91").compareTo(AppStorage.BillHandler.getBill(other.getBillID()).getConfirmedMoney()));
    }

    /** A weighed amount with a fraction moves with the whole table. */
    @Test
    public void aFractionalAmountMovesWithTheWholeTable() {
        soup.setmDependPrice(true);
        AppStorage.PriceListItemHandler.createOrUpdate(soup);
        Bill other = table("Table 2");
        press(ActionFactory.Account.billDetail(table));
        press(ActionFactory.Account.setPrice(soup.getId(), 60, false, 60, soup.getVatID(), soup.getVat()));
        MaterialDialog amount = latestDialog(MaterialDialog.class);
        amount.getInputEditText().setText("2.5");
        amount.getActionButton(DialogAction.POSITIVE).performClick();
        press(ActionFactory.UI.confirm());

        press(ActionFactory.BillAction.billSelectedInTransferMode(other.getBillID()));
        press(ActionFactory.BillAction.transferWholeBill());
        assertEquals(List.of(), items(table));
        assertEquals(List.of("2.5x Soup"), items(other));
    }

    @Test
    public void stornoVoidsEveryItemOfTheTableAndPrintsTheCancellation() throws Exception {
        press(ActionFactory.Account.billDetail(table));
        press(new Action(69));
        assertEquals(pos.getString(R.string.error_no_items_to_pay), ShadowToast.getTextOfLatestToast());

        order(table, beer, soup);
        CalculatorFlow.awaitPrinted("Soup");
        V1Printer.SENT.clear();
        press(new Action(69));
        MaterialDialog dialog = latestDialog(MaterialDialog.class);
        assertEquals(pos.getString(R.string.storno_content), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(pos.getRightPaneFragment() instanceof SectionFragment);
        assertTrue(PosScreen.tableButton(pos, table).isShown());
        assertEquals(0, BigDecimal.ZERO.compareTo(BillingUtils.sumOfBill(table.getBillID())));
        List<String> cancelled = new ArrayList<>();
        for (BillItem item : AppStorage.BillItemHandler.allItemsByBill(table.getBillID())) {
            if (item.isCancelled()) {
                cancelled.add(item.getAmount().stripTrailingZeros().toPlainString() + "x " + item.getPriceListItem().getNameOnBill());
            }
        }
        assertEquals(List.of("1x Beer", "1x Soup"), cancelled);
        String slip = CalculatorFlow.awaitPrinted("Soup");
        assertTrue(slip, slip.contains(App.getStr(R.string.cancel_cancel).toUpperCase()) && slip.contains("Beer"));
    }

    @Test
    public void aParkedBillTakesTheNextFreeNumberAndIsRecalledOntoTheTableAndPreBilled() throws Exception {
        press(ActionFactory.Account.billDetail(table));
        park();
        assertEquals(pos.getString(R.string.no_billitems_to_park), ShadowToast.getTextOfLatestToast());

        for (PriceListItem item : new PriceListItem[]{beer, soup}) {
            press(ActionFactory.Account.setPrice(item.getId(), item.getPrice().doubleValue(), false, item.getPrice().doubleValue(), item.getVatID(), item.getVat()));
        }
        park();
        latestDialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<Bill> parked = AppStorage.BillHandler.allParkedBills();
        assertEquals(1, parked.size());
        assertEquals("1", PosScreen.parkButton(pos).getStyle().getDescription());
        assertEquals("1", parked.get(0).getParkedNote());
        assertEquals(Set.of("1x Beer", "1x Soup"), new HashSet<>(items(parked.get(0))));
        assertEquals(List.of(), items(table));

        // with the table empty, parking offers the parked bills; the chosen one comes back
        park();
        MaterialDialog chooser = latestDialog(MaterialDialog.class);
        assertEquals(pos.getString(R.string.choose_paked_bill), chooser.getTitleView().getText().toString());
        ShadowLooper.idleMainLooper();
        chooser.getRecyclerView().getChildAt(0).findViewById(R.id.layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), AppStorage.BillHandler.allParkedBills());
        assertEquals(Set.of("1x Beer", "1x Soup"), new HashSet<>(items(table)));

        // the pre-bill prints the table's items and the sum rounded as cash is
        V1Printer.SENT.clear();
        press(ActionFactory.predtisk(table.getBillID(), -1));
        String preBill = CalculatorFlow.awaitPrinted(money("106"));
        assertTrue(preBill, preBill.contains("Beer") && preBill.contains("Soup") && preBill.contains(money("106")));
        assertEquals(2, items(table).size());
    }

    @Test
    public void aReturnedItemIsPaidBackAsANegativeSum() throws Exception {
        // the returns tile of the extra functions
        press(ActionFactory.UI.pexeso());
        assertTrue(pos.getRightPaneFragment() instanceof NextFunctionsFragment);
        GridView tiles = pos.getRightPaneFragment().getView().findViewById(R.id.funkcion_grid);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (pos.getString(R.string.items_return).equals(((TextView) tile.findViewById(R.id.text_nf)).getText().toString())) {
                tile.findViewById(R.id.nf_button_layout).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(PrefUtils.getItemsReturnActive());
        Bill returns = PexesoBaseFragment.getmActualBill();
        assertEquals(pos.getString(R.string.returns), returns.getName());
        press(ActionFactory.Account.setPrice(beer.getId(), 45.5, false, 45.5, beer.getVatID(), beer.getVat()));
        press(ActionFactory.UI.confirm());

        press(ActionFactory.BillAction.payButton(returns.getBillID()));
        press(ActionFactory.BillAction.payCash(returns.getBillID(), pos.getLeftPaneFragment().getVirtualBill().getBillID()));
        V1Printer.SENT.clear();
        PosScreen.tap(PosScreen.button(pos, pos.getString(R.string.pay_bill)));
        assertEquals(List.of(), items(returns));
        Transaction back = AppStorage.TransactionHandler.getAll().get(0);
        assertEquals(0, new BigDecimal("-46").compareTo(back.getAmount()));
        CalculatorFlow.awaitPrinted(money("-46"));
    }

    @Test
    public void cancellingPartOfAnOrderedItemLowersTheSumAndPrintsACancelSlip() throws Exception {
        order(table, beer, beer, beer, soup);
        CalculatorFlow.awaitPrinted("Soup");
        BillItem beers = AppCache.BillItemHandler.allNotPaidItemsByBill(table.getBillID()).get(0);
        V1Printer.SENT.clear();
        press(ActionFactory.BillAction.cancelItem(beers.getBillItemID()));
        assertTrue(pos.getRightPaneFragment() instanceof BillItemActionsFragment);
        PosScreen.tap(PosScreen.key(pos, 2));
        PosScreen.tap(PosScreen.itemButton(pos, beers.getBillItemID()));

        assertEquals(List.of("1x Beer", "1x Soup"), items(table));
        assertEquals(0, new BigDecimal("105.50").compareTo(BillingUtils.sumOfBill(table.getBillID())));
        String slip = CalculatorFlow.awaitPrinted("Beer");
        assertTrue(slip, slip.contains(App.getStr(R.string.cancel_cancel).toUpperCase()) && slip.contains("Beer") && !slip.contains("Soup"));
    }

    /** An item's note, written from a note tile, is in the note field when its notes screen opens again. */
    @Test
    public void anItemsNoteIsInTheNoteFieldWhenItsNotesScreenOpensAgain() throws Exception {
        Note noIce = new Note();
        noIce.setNote("no ice");
        AppStorage.NoteHandler.create(noIce);
        press(ActionFactory.Account.billDetail(table));
        press(ActionFactory.Account.setPrice(beer.getId(), 45.5, false, 45.5, beer.getVatID(), beer.getVat()));
        openNotes();
        press(ActionFactory.addNoteAction(noIce));
        press(ActionFactory.UI.confirm());
        assertEquals("no ice", AppCache.BillItemHandler.allNotPaidItemsByBill(table.getBillID()).get(0).getNote());

        openNotes();
        TextView field = pos.getRightPaneFragment().getView().findViewById(R.id.edit_note);
        DeviceTests.idleUntil("the note in its field", () -> "no ice".equals(field.getText().toString()));
    }

    /** The personal bill action opens the user's one personal bill each time. */
    @Test
    public void thePersonalBillActionOpensTheSamePersonalBillAgain() {
        press(new Action(77));
        press(new Action(77));
        List<Bill> personal = AppStorage.BillHandler.allBills(-12);
        assertEquals(1, personal.size());
        assertEquals(personal.get(0).getBillID(), PexesoActivity.getID_bill());
    }

    @Test
    public void aSecondTapOnTheSameItemASecondLaterRingsItUpAgain() throws Exception {
        press(ActionFactory.Account.billDetail(table));
        press(ActionFactory.UI.createGroup(-1, false, beer.getGroupID()));
        PosScreen.tap(PosScreen.button(pos, "Beer"));
        // longer than a long press, on the clock the screen reads
        Thread.sleep(PrefUtils.getLongClickInt() + 100);
        PosScreen.tap(PosScreen.button(pos, "Beer"));
        assertTrue(pos.getRightPaneFragment() instanceof OrdersFragment);
        assertEquals(List.of("2x Beer"), items(table));
    }
}
