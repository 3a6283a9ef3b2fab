package cz.fenviren.ecoparkingcz.ui.activity;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sunmi.impl.V1Printer;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarMoveEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.monetplus.blueterm.MonetBTAPI;
import cz.monetplus.blueterm.TransactionIn;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the parking screen, each from LoginActivity: entry tickets (classic, prepaid, VIP),
 * residents by plate, exit by the ticket's QR code with its fee or the lost-ticket penalty, and
 * the payment in cash or by card with the receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingActivityTest {

    @Before
    public void setUp() {
        ParkingFlow.freshDevice();
    }

    private static List<CarMoveEntity> moves(ParkingActivity parking) {
        return AppStorage.StatHandler.getAllMovesForShift(ParkingActivity.getWorkShift().getId());
    }

    @Test
    public void classicEntryPrintsTicketAndCountsTheCar() {
        ParkingActivity parking = ParkingFlow.login();

        String qr = enter(parking, 0);
        assertTrue(qr, qr.matches("\\d{13}10\\.-1"));
        assertTrue(V1Printer.getPrintedText().contains("Parkovaci listek"));
        List<CarMoveEntity> moves = moves(parking);
        assertEquals(1, moves.size());
        assertEquals(1, moves.get(0).getCar());
        assertEquals(0.0, moves.get(0).getCash(), 0.0);
        assertEquals(parking.getString(R.string.parking_occupancy, 1, 150), parking.getSupportActionBar().getSubtitle());
    }

    /**
     * Classic entry of a customer (0) or a VIP (2); the content of the printed ticket's QR code.
     */
    private static String enter(ParkingActivity parking, int customerType) {
        ParkingFlow.click(parking, R.id.vjezd);
        ParkingFlow.positive(ParkingFlow.latestDialog()); // classic
        ParkingFlow.pick(ParkingFlow.latestDialog(), customerType);
        return ParkingFlow.lastPrintedQr();
    }

    /**
     * Exit: the customer's ticket QR is scanned, the fee of the stay is stored as a billing and the
     * pay dialog shows it.
     */
    private static MaterialDialog leave(ParkingActivity parking, int customerType, String qr) {
        ParkingFlow.click(parking, R.id.odjezd);
        ParkingFlow.pick(ParkingFlow.latestDialog(), customerType);
        ParkingFlow.scan(parking, qr);
        return ParkingFlow.latestDialog();
    }

    private static String money(double value) {
        return BillingUtils.convert3(BigDecimal.valueOf(value), false);
    }

    @Test
    public void exitByTicketQrShowsTheFeeOfTheStay() {
        ParkingActivity parking = ParkingFlow.login();
        String qr = enter(parking, 0);

        MaterialDialog pay = leave(parking, 0, qr);

        // a started hour at 40
        assertEquals(money(40), ((TextView) pay.getCustomView().findViewById(R.id.pay_sum)).getText().toString());
        List<BillingEntity> bills = AppStorage.StatHandler.getAllBillsForShift(ParkingActivity.getWorkShift().getId());
        assertEquals(1, bills.size());
        assertEquals(40.0, bills.get(0).getPrice(), 0.0);
        assertEquals(Long.parseLong(qr.substring(0, 13)), bills.get(0).getStart().getTime());
    }

    @Test
    public void cashPaymentPrintsTheReceiptAndStoresTheTakings() throws Exception {
        ParkingActivity parking = ParkingFlow.login();
        MaterialDialog pay = leave(parking, 0, enter(parking, 0));

        ((EditText) pay.getCustomView().findViewById(R.id.pay_received)).setText("100");
        assertEquals(money(60), ((TextView) pay.getCustomView().findViewById(R.id.pay_change)).getText().toString());
        ParkingFlow.positive(pay);

        String receipt = CalculatorFlow.awaitPrinted(App.getStr(R.string.cash_payment));
        assertTrue(receipt, receipt.contains(App.getStr(R.string.parkovne)) && receipt.contains(money(40)));
        assertEquals(parking.getString(R.string.parking_result_ok), ShadowToast.getTextOfLatestToast());
        List<CarMoveEntity> moves = moves(parking);
        assertEquals(-1, moves.get(1).getCar());
        assertEquals(40.0, moves.get(1).getCash(), 0.0);
        assertEquals(1L, AppStorage.StatHandler.getAllBillsForShift(ParkingActivity.getWorkShift().getId()).get(0).getPayment());
    }

    @Test
    public void prepaidEntryIsPaidAtTheEntranceAndLeavesFree() throws Exception {
        ParkingActivity parking = ParkingFlow.login();
        ParkingFlow.click(parking, R.id.vjezd);
        ParkingFlow.negative(ParkingFlow.latestDialog()); // prepaid
        ParkingFlow.positive(ParkingFlow.latestDialog()); // 3 hours, as the picker shows
        ParkingFlow.pick(ParkingFlow.latestDialog(), 0);

        String qr = ParkingFlow.lastPrintedQr();
        assertTrue(qr, qr.matches("\\d{13}11\\.-1"));
        MaterialDialog pay = ParkingFlow.latestDialog();
        assertEquals(money(120), ((TextView) pay.getCustomView().findViewById(R.id.pay_sum)).getText().toString());
        ParkingFlow.positive(pay);
        CalculatorFlow.awaitPrinted(money(120));
        assertEquals(1, moves(parking).get(0).getCar());
        assertEquals(120.0, moves(parking).get(0).getCash(), 0.0);

        // within the paid hours the car leaves without paying
        ParkingFlow.click(parking, R.id.odjezd);
        ParkingFlow.pick(ParkingFlow.latestDialog(), 0);
        ParkingFlow.scan(parking, qr);
        assertEquals(-1, moves(parking).get(1).getCar());
        BillingEntity entrance = AppStorage.BillingEntityHandler.getPaymentOrigin(Long.parseLong(qr.substring(0, 13)));
        assertEquals(1, entrance.getPaymentSubscription());
        assertEquals(1L, entrance.getPayment());
        assertTrue(entrance.getEnd().getTime() >= entrance.getStart().getTime());
    }

    @Test
    public void longTermPrepaidChargesTheDaysTheWheelShows() {
        ParkingActivity parking = ParkingFlow.login();
        ParkingFlow.click(parking, R.id.vjezd);
        ParkingFlow.negative(ParkingFlow.latestDialog()); // prepaid
        MaterialDialog hours = ParkingFlow.latestDialog();
        NumberPicker wheel = (NumberPicker) ((ViewGroup) hours.getCustomView()).getChildAt(0);
        wheel.setValue(5);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 3, 5);
        hours.getActionButton(DialogAction.NEUTRAL).performClick(); // long term
        ParkingFlow.positive(ParkingFlow.latestDialog()); // 3 days, as the wheel shows
        ParkingFlow.pick(ParkingFlow.latestDialog(), 0);

        MaterialDialog pay = ParkingFlow.latestDialog();
        assertEquals(money(72 * 40), ((TextView) pay.getCustomView().findViewById(R.id.pay_sum)).getText().toString());
    }

    @Test
    public void vipEntersAndLeavesFree() {
        ParkingActivity parking = ParkingFlow.login();
        String qr = enter(parking, 2); // VIP
        assertTrue(qr, qr.matches("\\d{13}30\\.-1"));
        assertTrue(V1Printer.getPrintedText().contains("VIP"));
        ParkingFlow.click(parking, R.id.odjezd);
        ParkingFlow.pick(ParkingFlow.latestDialog(), 2);
        ParkingFlow.scan(parking, qr);

        List<CarMoveEntity> moves = moves(parking);
        assertEquals(1, moves.get(0).getVip());
        assertEquals(-1, moves.get(1).getVip());
        BillingEntity bill = AppStorage.StatHandler.getAllBillsForShift(ParkingActivity.getWorkShift().getId()).get(0);
        assertTrue(bill.getVip());
        assertEquals(0.0, bill.getPrice(), 0.0);
        assertEquals(parking.getString(R.string.parking_occupancy, 0, 150), parking.getSupportActionBar().getSubtitle());
    }

    @Test
    public void cardPaymentGoesThroughTheTerminalAndPrintsBothSlips() throws Exception {
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal("Ingenico");
        PrefUtils.setMACTerminal("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ParkingActivity parking = ParkingFlow.login();
        MaterialDialog pay = leave(parking, 0, enter(parking, 0));

        pay.getActionButton(DialogAction.NEUTRAL).performClick(); // card

        String printed = CalculatorFlow.awaitPrinted(App.getStr(R.string.card));
        assertTrue(printed, printed.contains("40.00 CZK") && printed.contains("SCHVALENO"));
        TransactionIn sale = MonetBTAPI.REQUESTS.get(MonetBTAPI.REQUESTS.size() - 1);
        assertEquals(4000, sale.getAmount());
        List<CarMoveEntity> moves = moves(parking);
        assertEquals(-1, moves.get(1).getCar());
        assertEquals(40.0, moves.get(1).getCard(), 0.0);
        assertEquals(2L, AppStorage.StatHandler.getAllBillsForShift(ParkingActivity.getWorkShift().getId()).get(0).getPayment());
    }

    /**
     * The developer's Testing screen (nothing in the app starts it) prints a ticket of a car that
     * came some hours ago; the parking screen then charges those hours at the price-list item's
     * price.
     */
    @Test
    public void testingScreenPrintsATicketFromHoursAgo() {
        PriceListItem car = AppStorage.PriceListItemHandler.create(new PriceListItem(0, 0, "Osobni", 30, false, 0, "", ""));
        ParkingActivity parking = ParkingFlow.login();
        Testing testing = Robolectric.buildActivity(Testing.class).setup().get();

        ((SeekBar) testing.findViewById(R.id.seekbar)).setProgress(2);
        testing.findViewById(R.id.test_classic).performClick();
        ParkingFlow.pick(ParkingFlow.latestDialog(), 0);

        String qr = ParkingFlow.lastPrintedQr();
        assertTrue(qr, qr.endsWith("10." + car.getId()));
        long hoursAgo = System.currentTimeMillis() - Long.parseLong(qr.substring(0, 13));
        assertTrue(hoursAgo >= 2 * 3600_000L && hoursAgo < 2 * 3600_000L + 60_000L);
        assertEquals(1, moves(parking).get(0).getCar());
        // two hours and a few moments: three started hours at 30
        MaterialDialog pay = leave(parking, 0, qr);
        assertEquals(money(90), ((TextView) pay.getCustomView().findViewById(R.id.pay_sum)).getText().toString());
    }

    /**
     * The plate reader the parking screen started returns the plate in its field (the camera's
     * text recognition needs Google Play services, which this host lacks: the attendant types it).
     */
    static void readPlate(ParkingActivity parking, int requestCode, String plate) {
        ShadowActivity.IntentForResult request = shadowOf(parking).getNextStartedActivityForResult();
        assertEquals(OcrActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        OcrActivity ocr = Robolectric.buildActivity(OcrActivity.class, request.intent).setup().get();
        ((EditText) ocr.findViewById(R.id.output)).setText(plate);
        ocr.findViewById(R.id.ocr_confirm).performClick();
        ParkingFlow.returnResult(parking, request, ocr);
    }

    @Test
    public void residentEntersAndLeavesByPlate() {
        Zakaznik resident = new Zakaznik();
        resident.setJmeno("Jan");
        resident.setPrijmeni("Novak");
        resident.setSpz("1A23456");
        AppStorage.createOrUpdateZakaznik(resident);
        ParkingActivity parking = ParkingFlow.login();

        ParkingFlow.click(parking, R.id.vjezd);
        ParkingFlow.positive(ParkingFlow.latestDialog());
        ParkingFlow.pick(ParkingFlow.latestDialog(), 1); // resident
        readPlate(parking, ParkingActivity.SPZ_ENTRANCE, "1A23456");
        assertTrue(AppStorage.StatHandler.isResidentInside(resident.getId()));
        assertEquals(1, moves(parking).get(0).getResident());

        ParkingFlow.click(parking, R.id.odjezd);
        ParkingFlow.pick(ParkingFlow.latestDialog(), 1);
        readPlate(parking, ParkingActivity.SPZ_EXIT, "1A23456");
        assertFalse(AppStorage.StatHandler.isResidentInside(resident.getId()));
        assertEquals(-1, moves(parking).get(1).getResident());
        BillingEntity visit = AppStorage.StatHandler.getAllBillsForShift(ParkingActivity.getWorkShift().getId()).get(0);
        assertEquals(resident.getId(), visit.getIdZam());
        assertEquals(0, visit.getPriceListItem());
        assertEquals(parking.getString(R.string.parking_result_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostTicketPaysThePenaltyAndAnUnknownCodeIsRefused() throws Exception {
        ParkingActivity parking = ParkingFlow.login();

        ParkingFlow.click(parking, R.id.odjezd);
        ParkingFlow.pick(ParkingFlow.latestDialog(), 0);
        ParkingFlow.scan(parking, "https://example.com/not-a-ticket");
        assertEquals(parking.getString(R.string.parking_result_refused), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppStorage.StatHandler.getBillsCountForShift(ParkingActivity.getWorkShift().getId()));

        ParkingFlow.click(parking, R.id.odjezd);
        ParkingFlow.pick(ParkingFlow.latestDialog(), 0);
        ShadowActivity.IntentForResult request = shadowOf(parking).getNextStartedActivityForResult();
        QRcodeActivity scanner = Robolectric.buildActivity(QRcodeActivity.class, request.intent).setup().get();
        scanner.findViewById(R.id.penalty).performClick();
        ParkingFlow.returnResult(parking, request, scanner);
        MaterialDialog pay = ParkingFlow.latestDialog();
        assertEquals(money(1000), ((TextView) pay.getCustomView().findViewById(R.id.pay_sum)).getText().toString());
        ParkingFlow.positive(pay);

        CalculatorFlow.awaitPrinted(money(1000));
        assertEquals(1000.0, moves(parking).get(0).getCash(), 0.0);
        assertTrue(AppStorage.StatHandler.getAllBillsForShift(ParkingActivity.getWorkShift().getId()).get(0).getPenalty());
    }

    @Test
    public void unpaidCarsDoNotLeave() throws Exception {
        ParkingFlow.tariff("60", "41", "0", "23:59", "50", "1000", "00:00", "00:00");
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal("Ingenico");
        PrefUtils.setMACTerminal("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ParkingActivity parking = ParkingFlow.login();
        String qr = enter(parking, 0);

        // too little cash keeps the dialog open; cancelling refuses the exit
        MaterialDialog pay = leave(parking, 0, qr);
        ((EditText) pay.getCustomView().findViewById(R.id.pay_received)).setText("10");
        ParkingFlow.positive(pay);
        assertTrue(pay.isShowing());
        assertEquals(parking.getString(R.string.calc_pay_not_enough), ShadowToast.getTextOfLatestToast());
        ParkingFlow.negative(pay);
        assertEquals(parking.getString(R.string.parking_result_refused), ShadowToast.getTextOfLatestToast());

        // the terminal declines 41 (odd crowns)
        pay = leave(parking, 0, qr);
        int sales = MonetBTAPI.REQUESTS.size();
        pay.getActionButton(DialogAction.NEUTRAL).performClick();
        CalculatorFlow.awaitPrinted("ZAMITNUTO");
        idleUntil("the terminal's answer is shown", () -> "Zamítnuto".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sales + 1, MonetBTAPI.REQUESTS.size());
        assertEquals(1, moves(parking).size());
        assertFalse(V1Printer.getPrintedText().contains(App.getStr(R.string.card)));
    }
}
