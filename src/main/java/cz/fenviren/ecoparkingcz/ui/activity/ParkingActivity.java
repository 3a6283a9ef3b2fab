package cz.fenviren.ecoparkingcz.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Days;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarMoveEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ResidentInsideEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityPaymentType;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityType;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RePostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.Varifone;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.service.BluetoothPrinterService;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.ParkingActivityFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.CalculatorPayDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Parking main screen. Hosts ParkingActivityFragment (entrance and exit buttons), starts the QR
 * and licence plate scanners, works out the fee of a ticket on exit (computeFee), takes cash or
 * card through CalculatorPayDialog, prints the receipt (with EET when it is on) and records every
 * car move and billing of the open work shift.
 */
public class ParkingActivity extends BaseActivity implements APICallListener {
    /**
     * Request code of the plate scanner on the entrance; 444 (exit) is the one QRcodeActivity uses
     * for its own plate scan.
     */
    public static final int SPZ_ENTRANCE = 555;
    public static final int SPZ_EXIT = 444;

    /**
     * Result codes of QRcodeActivity.
     */
    public static final int RESULT_TICKET = 1;
    public static final int RESULT_PENALTY = 2;
    public static final int RESULT_RESIDENT = 3;

    /**
     * Ticket type digit of a car that came after the special price start and paid the flat
     * special fee at the entrance (see makeTicket: only type 2 is billed there).
     */
    public static final int TYPE_SPECIAL = 2;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Set to the current instance in onCreate; the static helpers cast it to ParkingActivity.
     */
    public static Context context;
    /**
     * Car moves of the open work shift, loaded in onCreate and extended by makeMove.
     */
    public static List<CarMoveEntity> carMoves = new ArrayList<>();

    private static APICallManager mAPICallManager;
    private static MaterialDialog mat;
    /**
     * The billing a card payment is running for, finished by finnishCardPayment.
     */
    private static BillingEntity sCardBilling;
    private static boolean sCardSpecial;
    /**
     * The payment terminal is started on the first resume only.
     */
    private static boolean startWithCheck = true;

    static List<Eet> eet;
    static Thread eetChecker;

    /**
     * When onCreate has not yet run, this falls back to a ParkingActivity built with new.
     */
    public static Context getContext() {
        if (context == null) {
            context = new ParkingActivity();
        }
        return context;
    }

    /**
     * Each call creates and stores a fresh manager; onAPICallRespond finishes tasks on the current
     * one.
     */
    public static APICallManager getmAPICallManager() {
        mAPICallManager = new APICallManager();
        return mAPICallManager;
    }

    /**
     * The open work shift; LoginActivity opens one before this screen starts, and one is opened
     * here the same way if there is none.
     */
    public static WorkShift getWorkShift() {
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();
        if (shift == null) {
            shift = new WorkShift();
            shift.setStart(new Date());
            shift.setEnd(WorkShift.DEFAULT_END_TIME);
            shift.setAppType(PrefUtils.getAppType());
            AppStorage.WorkShiftHandler.create(shift);
        }
        return shift;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_parking);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // ParkingActivityFragment is a framework fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.parking_fragment, new ParkingActivityFragment())
                    .commit();
        }

        carMoves = new ArrayList<>(AppStorage.StatHandler.getAllMovesForShift(getWorkShift().getId()));
        setActionBar();

        // A resend thread starts on every creation unless one is already running.
        checkEET();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Ingenico terminal (mPOS over Bluetooth) is tied to this screen once per process.
        if (PrefUtils.isTerminalUsed() && "Ingenico".equals(PrefUtils.getTypePaymentTerminal()) && startWithCheck) {
            mPOSValuest.setActivity(null);
            mPOSValuest.getsMPOS().startTerminalCalculacka();
            startWithCheck = false;
        }
        setActionBar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows the logged user and how many cars are inside against the capacity of the car park.
     */
    public void setActionBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBar ab = getSupportActionBar();
                if (ab == null) {
                    return;
                }
                User user = PrefUtils.getLoggedUser();
                if (user != null) {
                    ab.setTitle(user.getName());
                }
                int capacity;
                try {
                    capacity = Integer.parseInt(PrefUtils.getVelikost().trim());
                } catch (NumberFormatException e) {
                    capacity = 0;
                }
                ab.setSubtitle(getString(R.string.parking_occupancy, getCarsInside(), capacity));
            }
        });
    }

    /**
     * Cars counted at the start of the shift (the ACTUAL stat) plus every entrance and exit of the
     * shift.
     */
    public static int getCarsInside() {
        int inside = 0;
        StatEntity stat = AppStorage.StatHandler.getStat(StatEntityType.ACTUAL);
        if (stat != null) {
            inside = stat.getCarsSum();
        }
        for (CarMoveEntity move : carMoves) {
            inside += move.getCar() + move.getVip() + move.getResident();
        }
        return inside;
    }

    /**
     * Opens the QR scanner; requestCode is also the mode: CarType.RESIDENT's code hides the
     * penalty and resident buttons.
     */
    public static void startQRScanner(int requestCode) {
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(activity, QRcodeActivity.class);
        intent.putExtra("isResident", requestCode == CarType.RESIDENT.getType());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the licence plate reader; 555 on the entrance, 444 on the exit.
     */
    public static void startSpzScanner(int requestCode) {
        Activity activity = (Activity) getContext();
        activity.startActivityForResult(new Intent(activity, OcrActivity.class), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPZ_ENTRANCE || requestCode == SPZ_EXIT) {
            if (resultCode == RESULT_OK && data != null) {
                residentByPlate(data.getStringExtra("spz"), requestCode == SPZ_ENTRANCE);
            }
            return;
        }
        // Result 4 (plate not found) was already shown by QRcodeActivity.
        if (resultCode == RESULT_TICKET && data != null) {
            exitByTicket(data.getStringExtra("reader"));
        } else if (resultCode == RESULT_PENALTY) {
            exitWithPenalty();
        } else if (resultCode == RESULT_RESIDENT && data != null) {
            try {
                residentLeave(Integer.parseInt(data.getStringExtra("reader")));
            } catch (NumberFormatException e) {
                showResult(false);
            }
        }
    }

    /**
     * Exit with a ticket: the fee is worked out, a billing of the stay is stored and the pay
     * dialog opens (a free stay lets the car out at once).
     */
    private void exitByTicket(String qr) {
        ParkingTicket ticket = ParkingTicket.parse(qr);
        if (ticket == null) {
            Toast.makeText(this, R.string.parking_ticket_invalid, Toast.LENGTH_LONG).show();
            showResult(false);
            return;
        }
        Date exit = new Date();
        double price = computeFee(qr, exit);

        // Prepaid and special tickets were billed at the entrance; that billing gets the exit time.
        Date coveredUntil = ticket.getCoveredUntil();
        BillingEntity origin = (coveredUntil != null) ? AppStorage.BillingEntityHandler.getPaymentOrigin(ticket.start.getTime()) : null;
        if (origin != null) {
            origin.setEnd(exit);
            AppStorage.BillingEntityHandler.update(origin);
        }

        BillingEntity billing = new BillingEntity();
        billing.setWorkShiftId(getWorkShift().getId());
        billing.setType(ticket.carType);
        billing.setVip(ticket.carType == CarType.VIP.getType());
        billing.setPriceListItem(ticket.priceListItem);
        billing.setPenalty(false);
        billing.setPrice(price);
        billing.setEnd(exit);
        if (origin != null) {
            if (price == 0.0) {
                // Nothing more to pay: the car leaves on its entrance billing.
                makeMove(billing.getVip() ? CarType.VIP : CarType.DEFAULT, -1, StatEntityPaymentType.CASH, 0.0);
                showResult(true);
                setActionBar();
                return;
            }
            // The time over the paid part is billed from where the paid part ended.
            billing.setStart(coveredUntil);
            billing.setPaymentSubscription(ticket.subscription == 1 ? 2 : 0);
        } else {
            billing.setStart(ticket.start);
            billing.setPaymentSubscription(0);
        }
        AppStorage.StatHandler.createOrUpdateBilling(billing);
        makePayDialog(billing, false);
    }

    /**
     * Lost ticket: the car pays the penalty from the parking settings.
     */
    private void exitWithPenalty() {
        Date now = new Date();
        BillingEntity billing = new BillingEntity();
        billing.setWorkShiftId(getWorkShift().getId());
        billing.setType(CarType.DEFAULT.getType());
        billing.setPriceListItem(-1);
        billing.setPenalty(true);
        billing.setPrice(parseAmount(PrefUtils.getPenalty()));
        billing.setStart(now);
        billing.setEnd(now);
        AppStorage.StatHandler.createOrUpdateBilling(billing);
        makePayDialog(billing, false);
    }

    /**
     * Residents are known by their licence plate (the customer's spz) and park free.
     */
    private void residentByPlate(String spz, boolean entrance) {
        Zakaznik rezident = AppStorage.RezidentHandler.getRezidentBySPZ(spz);
        if (rezident == null) {
            Toast.makeText(this, getString(R.string.spz_not_exist), Toast.LENGTH_LONG).show();
            showResult(false);
            return;
        }
        if (entrance) {
            residentEnter(rezident.getId());
        } else {
            residentLeave(rezident.getId());
        }
    }

    private void residentEnter(int residentId) {
        // A plate read twice does not count the resident in twice.
        if (AppStorage.StatHandler.isResidentInside(residentId)) {
            Toast.makeText(this, R.string.parking_resident_inside, Toast.LENGTH_LONG).show();
            return;
        }
        ResidentInsideEntity inside = new ResidentInsideEntity();
        inside.setResidentId(residentId);
        inside.setEntranceTime(new Date());
        AppStorage.StatHandler.createOrUpdateResidentInside(inside);
        makeMove(CarType.RESIDENT, 1, StatEntityPaymentType.CASH, 0.0);
        showResult(true);
        setActionBar();
    }

    /**
     * Closes the resident's open visit and stores it as a free billing of that resident (idZam,
     * price-list item 0), as the parking statistics read resident visits.
     */
    private void residentLeave(int residentId) {
        Date now = new Date();
        ResidentInsideEntity inside = AppStorage.StatHandler.getResidentInside(residentId);
        BillingEntity billing = new BillingEntity();
        billing.setWorkShiftId(getWorkShift().getId());
        billing.setIdZam(residentId);
        billing.setType(CarType.RESIDENT.getType());
        billing.setPriceListItem(0);
        billing.setPrice(0.0);
        billing.setStart(inside != null ? inside.getEntranceTime() : now);
        billing.setEnd(now);
        if (inside != null) {
            inside.setLeaveTime(now);
            AppStorage.StatHandler.createOrUpdateResidentInside(inside);
        }
        AppStorage.StatHandler.createOrUpdateBilling(billing);
        makeMove(CarType.RESIDENT, -1, StatEntityPaymentType.CASH, 0.0);
        showResult(true);
        setActionBar();
    }

    /**
     * Fee of a ticket read from its QR code (see ParkingTicket) when the car leaves at exit.
     * <ul>
     * <li>VIP and resident cars park free.</li>
     * <li>A prepaid ticket (subscription digit 1) covers the hours paid at the entrance
     * (entrance billing price / price per hour); a special ticket (type 2) paid the flat special
     * fee at the entrance and is covered to the end of that day. Only the time after that is
     * charged, without free time.</li>
     * <li>Otherwise the first free-time minutes (PrefUtils.getFree(), ms) are free.</li>
     * <li>Only time on paid days within their hours (PrefUtils.getDays(): from pracOd to pracDo)
     * is charged, per started unit (PrefUtils.getUnit() minutes) at the price-list item's price or,
     * without an item (-1), at PrefUtils.getFee().</li>
     * <li>A ticket without an item whose car came after the special start (PrefUtils.getSpecialOd())
     * pays the flat special fee (PrefUtils.getFeeSpecial()) for that day instead, when it parked in
     * paid hours that day; later days are charged per unit.</li>
     * </ul>
     *
     * @throws IllegalArgumentException when qr is not a parking ticket
     */
    public static double computeFee(String qr, Date exit) {
        ParkingTicket ticket = ParkingTicket.parse(qr);
        if (ticket == null) {
            throw new IllegalArgumentException("Not a parking ticket: " + qr);
        }
        if (ticket.carType == CarType.VIP.getType() || ticket.carType == CarType.RESIDENT.getType()) {
            return 0.0;
        }
        double unitPrice = unitPrice(ticket.priceListItem);
        long from;
        Date coveredUntil = ticket.getCoveredUntil();
        if (coveredUntil != null) {
            from = coveredUntil.getTime();
        } else {
            from = ticket.start.getTime() + parseLong(PrefUtils.getFree(), 0L);
        }
        long to = exit.getTime();
        if (to <= from) {
            return 0.0;
        }

        if (coveredUntil == null && ticket.priceListItem == -1 && isAfterSpecialStart(ticket.start)) {
            long dayEnd = startOfNextDay(ticket.start);
            double price = paidMillis(from, Math.min(to, dayEnd)) > 0 ? parseAmount(PrefUtils.getFeeSpecial()) : 0.0;
            return price + units(paidMillis(Math.max(from, dayEnd), to)) * unitPrice;
        }
        return units(paidMillis(from, to)) * unitPrice;
    }

    /**
     * Price of one unit (and of one prepaid hour): the price-list item's price, or the flat fee
     * when the ticket has no item.
     */
    private static double unitPrice(int priceListItemId) {
        if (priceListItemId != -1) {
            PriceListItem item = AppStorage.PriceListItemHandler.getItem(priceListItemId);
            if (item != null && item.getPrice() != null) {
                return item.getPrice().doubleValue();
            }
        }
        return parseAmount(PrefUtils.getFee());
    }

    /**
     * Number of started units in the given time; the unit comes from the settings in minutes.
     */
    private static long units(long millis) {
        if (millis <= 0) {
            return 0;
        }
        long unit = Math.max(1L, parseLong(PrefUtils.getUnit(), 60L)) * MINUTE;
        return (millis + unit - 1) / unit;
    }

    /**
     * Entrance strictly after the special start time of that day, the same test Testing.makeTicket
     * makes at the entrance.
     */
    private static boolean isAfterSpecialStart(Date start) {
        String[] od = PrefUtils.getSpecialOd().split(":");
        try {
            int hour = Integer.parseInt(od[0].trim());
            int minute = Integer.parseInt(od[1].trim());
            Calendar c = Calendar.getInstance();
            c.setTime(start);
            int h = c.get(Calendar.HOUR_OF_DAY);
            return h > hour || (h == hour && c.get(Calendar.MINUTE) > minute);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static long startOfNextDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * Milliseconds between from and to that fall on a paid day within its hours. A day whose
     * closing time is not after its opening time runs over midnight (equal times: all day).
     */
    private static long paidMillis(long from, long to) {
        if (to <= from) {
            return 0;
        }
        List<Days> days = PrefUtils.getDays();
        long total = 0;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startOfNextDay(new Date(from)));
        // The day before is included, its hours may run past midnight.
        day.add(Calendar.DAY_OF_MONTH, -2);
        while (day.getTimeInMillis() < to) {
            Days d = null;
            for (Days candidate : days) {
                if (candidate.getDay() == day.get(Calendar.DAY_OF_WEEK)) {
                    d = candidate;
                }
            }
            if (d != null && d.isPaid()) {
                long open = timeOfDay(day, d.getPracOd());
                long close = timeOfDay(day, d.getPracDo());
                if (close <= open) {
                    Calendar next = (Calendar) day.clone();
                    next.add(Calendar.DAY_OF_MONTH, 1);
                    close = timeOfDay(next, d.getPracDo());
                }
                total += Math.max(0, Math.min(to, close) - Math.max(from, open));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return total;
    }

    /**
     * The given day at "HH:mm"; a time that does not parse counts as midnight.
     */
    private static long timeOfDay(Calendar day, String hhmm) {
        Calendar c = (Calendar) day.clone();
        try {
            String[] x = hhmm.split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(x[0].trim()));
            c.set(Calendar.MINUTE, Integer.parseInt(x[1].trim()));
        } catch (RuntimeException e) {
            // midnight
        }
        return c.getTimeInMillis();
    }

    private static double parseAmount(String value) {
        try {
            return Double.parseDouble(value.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0.0;
        }
    }

    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Content of the ticket QR written by ParkingActivityFragment.makeTicket / makeTicketPrepaid:
     * entrance time in epoch ms, one car type digit, one subscription digit, "." and the
     * price-list item id (-1 = flat fee). Example "1700000000000" + "1" + "0" + ".-1".
     */
    static class ParkingTicket {
        Date start;
        int carType;
        int subscription;
        int priceListItem;

        static ParkingTicket parse(String qr) {
            if (qr == null) {
                return null;
            }
            int dot = qr.indexOf('.');
            if (dot < 3) {
                return null;
            }
            try {
                ParkingTicket ticket = new ParkingTicket();
                ticket.start = new Date(Long.parseLong(qr.substring(0, dot - 2)));
                ticket.carType = Character.getNumericValue(qr.charAt(dot - 2));
                ticket.subscription = Character.getNumericValue(qr.charAt(dot - 1));
                ticket.priceListItem = Integer.parseInt(qr.substring(dot + 1).trim());
                if (ticket.carType < 0 || ticket.subscription < 0) {
                    return null;
                }
                return ticket;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * End of the part paid at the entrance, or null for a ticket paid on exit. A prepaid
         * ticket covers the hours its entrance billing paid for (price = price per hour x hours,
         * as makeTicketPrepaid stores it), also when Testing made it a special one after the special
         * start; a special ticket paid the special fee and covers the rest of its entrance day.
         */
        Date getCoveredUntil() {
            if (subscription == 1) {
                BillingEntity origin = AppStorage.BillingEntityHandler.getPaymentOrigin(start.getTime());
                double hourPrice = unitPrice(priceListItem);
                if (origin != null && hourPrice > 0) {
                    long hours = Math.round(origin.getPrice() / hourPrice);
                    return new Date(start.getTime() + hours * HOUR);
                }
            }
            if (carType == TYPE_SPECIAL) {
                return new Date(startOfNextDay(start));
            }
            return null;
        }
    }

    /**
     * Adds one car move (+1 entrance, -1 exit) with its payment to the open shift.
     */
    public static void makeMove(CarType type, int move, StatEntityPaymentType paymentType, double amount) {
        CarMoveEntity newCarMove = new CarMoveEntity();
        newCarMove.setWorkShiftId(getWorkShift().getId());
        newCarMove.setMove(type, move);
        newCarMove.setPrice(paymentType, amount);
        AppStorage.StatHandler.createOrUpdateMove(newCarMove);
        carMoves.add(newCarMove);
    }

    /**
     * special is true for a payment taken at the entrance (prepaid or special ticket), false on
     * the exit. A zero price needs no payment: the result shows at once, and an exit is recorded.
     */
    public static void makePayDialog(final BillingEntity value, final boolean special) {
        final ParkingActivity activity = (ParkingActivity) getContext();
        if (value.getPrice() == 0.0) {
            activity.showResult(true);
            if (!special) {
                CarType type = value.getVip() ? CarType.VIP : CarType.DEFAULT;
                makeMove(type, -1, StatEntityPaymentType.CASH, 0.0);
                activity.setActionBar();
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CalculatorPayDialog.newInstance(value, special).show(activity.getSupportFragmentManager(), CalculatorPayDialog.TAG);
            }
        });
    }

    /**
     * Card payment of the billing. With the Ingenico terminal the mPOS pays and PosCallbackee
     * calls finnishCardPayment when the slip is printed; another terminal gets the price and the
     * user confirms the payment; without a terminal the card payment is recorded at once.
     */
    public static void payByCard(final BillingEntity billing, final boolean special) {
        sCardBilling = billing;
        sCardSpecial = special;
        final Context ctx = getContext();
        BigDecimal price = BigDecimal.valueOf(billing.getPrice());
        if (!PrefUtils.isTerminalUsed()) {
            finnishCardPayment();
            return;
        }
        if ("Ingenico".equals(PrefUtils.getTypePaymentTerminal())) {
            if (!BluetoothPrinterService.isBt()) {
                Toast.makeText(App.getContext(), R.string.error_bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
                return;
            }
            mPOSValuest.getsMPOS().payByCard(price, PrefUtils.getNumberLine(), String.valueOf(PrefUtils.getNumberLine()));
            mPOSValuest.dialogPayment = new MaterialDialog.Builder(ctx)
                    .progress(true, 0)
                    .title(R.string.payment_by_card)
                    .content(R.string.payment_by_card_contetn)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
        } else {
            new Varifone().sendPrice(price, false);
            new MaterialDialog.Builder(ctx)
                    .title(R.string.pyment)
                    .content(R.string.pyment_contetn)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finnishCardPayment();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            ((ParkingActivity) getContext()).showResult(false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Ends the card payment started by payByCard.
     */
    public static void finnishCardPayment() {
        if (sCardBilling == null) {
            return;
        }
        BillingEntity billing = sCardBilling;
        sCardBilling = null;
        finishPayment(billing, sCardSpecial, StatEntityPaymentType.CARD);
    }

    /**
     * Stores how the billing was paid, records the car move with the money and prints the
     * receipt; with EET on, a progress dialog stays until the receipt is done.
     */
    public static void finishPayment(BillingEntity billing, boolean special, StatEntityPaymentType paymentType) {
        billing.setPayment(paymentType == StatEntityPaymentType.CARD ? 2L : 1L);
        AppStorage.StatHandler.createOrUpdateBilling(billing);
        CarType type = billing.getVip() ? CarType.VIP : CarType.DEFAULT;
        makeMove(type, special ? 1 : -1, paymentType, billing.getPrice());

        if (PrefUtils.isEetUse()) {
            makeProgress();
        }
        Printer.printCalculationBill(BigDecimal.valueOf(billing.getPrice()),
                App.getStr(paymentType == StatEntityPaymentType.CARD ? R.string.card : R.string.cash_payment));

        ParkingActivity activity = (ParkingActivity) getContext();
        activity.showResult(true);
        activity.setActionBar();
    }

    /**
     * Tells the attendant whether the car may go.
     */
    public void showResult(final boolean ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ParkingActivity.this, ok ? R.string.parking_result_ok : R.string.parking_result_refused,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void makeProgress() {
        ((ParkingActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mat = new MaterialDialog.Builder(getContext()).title(R.string.wait).progress(true, 0)
                        .canceledOnTouchOutside(false).cancelable(false).autoDismiss(false).show();
            }
        });
    }

    /**
     * Any exception is ignored, including when no dialog was ever shown.
     */
    public static void dismistakeProgress() {
        try {
            mat.setCancelable(true);
            mat.dismiss();
            mat.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> basic) {
        if (task.getRequest().getClass().equals(PostEET.class)) {
            handleEetResponse((Response<EETEntity>) basic, status);
        }
        if (task.getRequest().getClass().equals(RePostEET.class)) {
            Response<EETEntity> response = (Response<EETEntity>) basic;
            if (!response.isError() && response.getResponseObject() != null) {
                AppStorage.EETHandler.odeslano(response.getResponseObject().getUuid());
            }
        }
        mAPICallManager.finishTask(task);
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
        // A receipt whose first EET send fails is finished without a FIK and resent later.
        if (task.getRequest().getClass().equals(PostEET.class)) {
            Printer.failEETCall();
            checkEET();
        }
        mAPICallManager.finishTask(task);
    }

    private void handleEetResponse(Response<EETEntity> response, ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / "
                    + response.getErrorType() + " / " + response.getErrorMessage());
            Printer.failEETCall();
            checkEET();
            return;
        }
        EETEntity ent = response.getResponseObject();
        if (ent == null) {
            dismistakeProgress();
        } else if (ent.getError() == null) {
            AppStorage.EETHandler.odeslano(ent.getUuid());
            Printer.setFikCall(ent.getFik());
        } else {
            Printer.failEETCall();
            checkEET();
        }
    }

    /**
     * Resends the oldest unsent EET record every 30 s until none is left; one checker at a time
     * and only with automatic resending on.
     */
    public static void checkEET() {
        if (eetChecker != null && eetChecker.isAlive()) {
            return;
        }
        if (!PrefUtils.isAutoResended()) {
            return;
        }
        eetChecker = new Thread(new Runnable() {
            @Override
            public void run() {
                Eet first = AppStorage.EETHandler.getAllUnsendedFirst();
                while (first != null) {
                    eet = new ArrayList<>();
                    eet.add(first);
                    try {
                        ((ParkingActivity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resendEETStuff(eet);
                            }
                        });
                    } catch (Exception e) {
                    }
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    first = AppStorage.EETHandler.getAllUnsendedFirst();
                }
            }
        });
        eetChecker.start();
    }

    /**
     * Offline the round is skipped; the checker tries again later.
     */
    private static void resendEETStuff(List<Eet> things) {
        if (!NetworkingUtils.INSTANCE.isOnline()) {
            return;
        }
        for (Eet e : things) {
            RePostEET request = new RePostEET(new EET().makeSoapFromListBillItemsCall(e).getEnvelope());
            getmAPICallManager().executeTask(request, (ParkingActivity) getContext());
        }
    }
}
