package cz.fenviren.ecoparkingcz.core.print;

import android.app.Activity;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CalStatsEntity;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftCloseStats;
import cz.fenviren.ecoparkingcz.core.Entity.TurnoverGroupsStats;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds receipt text for cancellations, shift statistics and turnover-group reports as lists of
 * lines. Each public method does its work on a new thread and returns at once, so callers get no
 * result and see no error. Nothing is printed when the factory returns no PrinterService.
 */
public class Printer {
    static boolean billActive;
    static int billWidth;

    public static void printCancel(final BillItem items) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Every print job resets this flag before building its lines.
                billActive = false;

                Bill bill = AppCache.BillHandler.getBill(items.getBillID());

                List<String> bytes = new ArrayList<String>();
                // The control sequence goes first, ahead of all text lines.
                bytes.add("\u001ba1");

                int width;
                // A stored width of 1 means "not set": the width then comes from the order printer
                // type. Any other stored value is used as the column count as it is.
                if (PrefUtils.getSirkaOrder() != 1) {
                    width = PrefUtils.getSirkaOrder();

                } else {
                    width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
                }
                // This line is added without its own newline, unlike the rows that follow.
                String s = PrinterUtils.getLine(
                        App.getStr(R.string.print_date),
                        (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())).format(new Date()),
                        width);
                bytes.add(s);
                s = PrinterUtils.getLine(App.getStr(R.string.print_bill), bill.getName(), width);
                s += ao4NewLine();
                bytes.add(s);
                s = PrinterUtils.getLine(
                        App.getStr(R.string.print_commited_by),
                        PrefUtils.getLoggedUser().getName(), width);
                s += ao4NewLine();
                bytes.add(s);
                s = App.getStr(R.string.cancel_cancel).toUpperCase() + ao4NewLine();
                bytes.add(s);

                s = PrinterUtils.getLine(App.getStr(R.string.amount) + " " + App.getStr(R.string.name_title), App.getStr(R.string.print_price), width);
                s += ao4NewLine();
                bytes.add(s);

                // The divider is exactly one line wide, e.g. width 32 gives 32 dashes. It is added
                // once under the header without a newline and once after the items with a newline.
                StringBuilder sbDivider = new StringBuilder();
                for (int i = 0; i < width; i++)
                    sbDivider.append("-");

                bytes.add(sbDivider.toString());

                // Space items print no item row, only the two dividers around it.
                if (items.isSpace()) {

                } else {
                    // An exception anywhere in the on-demand branch, such as a null
                    // getPriceOnDemand() failing compareTo, falls back to the formatted item sum
                    // in the catch block.
                    try {
                        // A positive on-demand price replaces the computed item sum in the price
                        // column.
                        if (items.getPriceOnDemand().compareTo(BigDecimal.ZERO) > 0) {
                            String priceOnBillAmount = items.getPriceListItem().getNameOnBill();
                            String sumOfItem = items.getPriceOnDemand().toString();

                            // Each half-price unit adds 0.5 to the quantity. For example, amount 2
                            // with getmHalfPriceNew() equal to 1 shows "2.5", and " 0.5" is added
                            // when ismHalfPriceNew() is true.
                            String suma = PrinterUtils.getLine(
                                    items.getAmount().add(BigDecimal.valueOf(0.5).multiply(items.getmHalfPriceNew())) + " x " + (items.ismHalfPriceNew() ? " 0.5" : "") + " x " + priceOnBillAmount,
                                    sumOfItem,
                                    width);
                            suma += ao4NewLine();
                            bytes.add(suma);

                        } else {
                            String priceOnBillAmount = items.getPriceListItem().getNameOnBill();
                            String sumOfItem = BillingUtils.getSumOfItemFormatted(items);

                            String suma = PrinterUtils.getLine(
                                    items.getAmount().add(BigDecimal.valueOf(0.5).multiply(items.getmHalfPriceNew())) + " x " + (items.ismHalfPriceNew() ? " 0.5" : "") + " x " + priceOnBillAmount,
                                    sumOfItem,
                                    width);
                            suma += ao4NewLine();
                            bytes.add(suma);

                        }
                    } catch (Exception ex) {
                        String priceOnBillAmount = items.getPriceListItem().getNameOnBill();
                        String sumOfItem = BillingUtils.getSumOfItemFormatted(items);

                        String suma = PrinterUtils.getLine(
                                items.getAmount().add(BigDecimal.valueOf(0.5).multiply(items.getmHalfPriceNew())) + " x " + (!items.ismHalfPriceNew() ? "" : " 0.5") + " x " + priceOnBillAmount, sumOfItem,
                                width);
                        suma += ao4NewLine();
                        bytes.add(suma);

                    }
                }

                bytes.add(sbDivider.toString() + ao4NewLine());

                try {
                    // The loop starts at 1, so a setting of N adds N-1 blank lines, e.g. "3" adds
                    // two. A value of 1 or less adds none. A value that does not parse is ignored
                    // and printing goes ahead without padding.
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                        bytes.add("\n");
                    }
                } catch (Exception ex) {
                }

                PrinterService service = PrinterFactory.forOrders();
                if (service != null) {

                    List<String> bytes2 = new ArrayList<>();

                    for (String bt : bytes) {
                        // Accents are stripped from every line before it is sent to the printer.
                        bytes2.add(PrinterUtils.removeAccentsOld(bt));
                    }

                    service.print(((Activity) getBillContext()), bytes2);
                }
            }
        });
        thread.start();

    }

    /**
     * Prints a cancellation for calculator items, one row per item with its name and unrounded
     * total. An empty list prints only the header and dividers.
     */
    public static void printCancel(final List<CalculatorBillItems> items) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                billActive = false;

                List<String> bytes = new ArrayList<String>();
                bytes.add("\u001ba1");

                int width;
                // This width comes from the bill width setting, while the fallback for 1 uses the
                // order printer type. The job itself goes to the bill printer.
                if (PrefUtils.getBillWidth() != 1) {
                    width = PrefUtils.getBillWidth();

                } else {
                    width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
                }
                String s = PrinterUtils.getLine(
                        App.getStr(R.string.print_date),
                        (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())).format(new Date()),
                        width);
                bytes.add(s);
                s = PrinterUtils.getLine(
                        App.getStr(R.string.print_commited_by),
                        PrefUtils.getLoggedUser().getName(), width);
                s += ao4NewLine();
                bytes.add(s);
                s = App.getStr(R.string.cancel_cancel).toUpperCase() + ao4NewLine();
                bytes.add(s);

                s = PrinterUtils.getLine(App.getStr(R.string.item), App.getStr(R.string.print_price), width);
                s += ao4NewLine();
                bytes.add(s);

                StringBuilder sbDivider = new StringBuilder();
                for (int i = 0; i < width; i++)
                    sbDivider.append("-");

                bytes.add(sbDivider.toString());

                for (CalculatorBillItems item : items) {


                    String priceOnBillAmount = item.getItem();
                    String sumOfItem = BillingUtils.convertWithoutRoundingBase(item.getTotal());
                    String suma = PrinterUtils.getLine(
                            priceOnBillAmount,
                            sumOfItem,
                            width);
                    suma += ao4NewLine();
                    bytes.add(suma);


                }

                bytes.add(sbDivider.toString() + ao4NewLine());

                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        bytes.add("\n");
                    }
                } catch (Exception ex) {
                }

                // The job is sent to the bill printer, unlike the single-item cancellation, which
                // goes to the order printer.
                PrinterService service = PrinterFactory.forBills();
                if (service != null) {

                    List<String> bytes2 = new ArrayList<>();

                    for (String bt : bytes) {
                        bytes2.add(PrinterUtils.removeAccentsOld(bt));
                    }

                    service.print(((Activity) getBillContext()), bytes2);
                }
            }
        });
        thread.start();

    }

    /**
     * Prints the shift-close statistics built by makeShiftStats and then appends the bill feed
     * padding.
     */
    public static void printShiftStats(final ShiftCloseStats stats) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                billActive = false;

                // The returned list must be modifiable, because padding lines are appended to it
                // below.
                List<String> bytes = makeShiftStats(stats);

                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        bytes.add("\n");
                    }
                } catch (Exception ex) {
                }

                PrinterService service = PrinterFactory.forBills();
                if (service != null) {
                    service.print(((Activity) getBillContext()), diacriticless(bytes));
                }
            }
        });
        thread.start();

    }

    /**
     * Prints turnover per group for one work shift. Shift start and end lines appear only when
     * positions 8 and 9 of the comma-separated turnover config are "1".
     */
    public static void printGroupTurnoverStats(final int workShiftId, final User user) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                List<String> bytes = new ArrayList<String>();
                final String DEFAULT_SEPARATOR = ",";
                // The config must hold at least 10 comma-separated fields. Otherwise reading index
                // 8 or 9 below throws and ends the thread before anything is printed.
                final String[] turnoverConfig = PrefUtils.getTurnoverConfig().split(DEFAULT_SEPARATOR);

                int width;
                if (PrefUtils.getBillWidth() != 1) {
                    width = PrefUtils.getBillWidth();

                } else {
                    width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                }

                billActive = false;

                String divider = PrinterUtils.getDivider(width);
                String s = PrinterUtils.getLine(
                        App.getStr(R.string.print_date),
                        (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())).format(new Date()),
                        width);
                bytes.add(s);

                // If the logged user cannot be read, the performer line shows "Administrator"
                // instead of aborting the print.
                try {

                    s = PrinterUtils.getLine(
                            App.getStr(R.string.print_performer),
                            PrefUtils.getLoggedUser().getName(), width);
                    s += ao4NewLine();
                    bytes.add(s);

                } catch (Exception ex) {
                    s = PrinterUtils.getLine(
                            App.getStr(R.string.print_performer),
                            "Administrator", width);
                    s += ao4NewLine();
                    bytes.add(s);
                }

                Map<Integer, List<TurnoverGroupsStats>> map = TransactionUtils.makeGroupturnOverStatsByWorkshift(workShiftId, user);
                // Groups print in the key order of the returned map.
                List<Integer> integers = new ArrayList<>(map.keySet());

                for (int i = 0; i < integers.size(); i++) {

                    // groups without a name are left out of the report
                    try {
                        // A failed lookup also skips the group, so one broken group does not stop
                        // the report.
                        if (AppStorage.GroupTurnoverHandler.getById(integers.get(i)).getName() == null) {
                            continue;
                        }
                    } catch (Exception ex) {
                        continue;
                    }

                    bytes.add(divider + ao4NewLine());

                    try {

                        s = PrinterUtils.getLine(
                                AppStorage.GroupTurnoverHandler.getById(integers.get(i)).getName(),
                                "",
                                width);
                        s += ao4NewLine();
                        bytes.add(s);

                    } catch (Exception ex) {

                    }

                    // Each stat row is guarded on its own, so a row that throws is dropped and the
                    // rest still print.
                    List<TurnoverGroupsStats> stats = map.get(integers.get(i));

                    for (TurnoverGroupsStats stats1 : stats) {
                        try {
                            s = PrinterUtils.getLine(
                                    stats1.getName(),
                                    BillingUtils.convert(stats1.getNumber()),
                                    width);
                            s += ao4NewLine();
                            bytes.add(s);

                        } catch (Exception ex) {

                        }
                    }

                }

                // The closing divider has no newline of its own.
                bytes.add(divider);

                // The shift is read without a null check, so an unknown id stops the job here.
                WorkShift workShift = AppStorage.WorkShiftHandler.getWorkShift(workShiftId);

                if (turnoverConfig[8].equals("1")) {
                    s = PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ",
                            (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())).format(workShift.getStart()), width);
                    s += ao4NewLine();
                    bytes.add(s);
                }

                // The end time prints only when it differs from WorkShift.DEFAULT_END_TIME, and
                // then only if config position 9 is "1".
                if (!workShift.getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                    if (turnoverConfig[9].equals("1")) {
                        s = PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ",
                                (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())).format(workShift.getEnd()), width);
                        s += ao4NewLine();
                        bytes.add(s);
                    }
                }

                PrinterService service = PrinterFactory.forBills();
                if (service != null) {
                    service.print(((Activity) getBillContext()), diacriticless(bytes));
                }
            }
        });
        thread.start();

    }

    /**
     * Same group report as the shift version but for a date range. It has no shift start and end
     * lines and no feed padding.
     */
    public static void printGroupTurnoverStats(final Date dateFrom, final Date dateTo, final User user) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                List<String> bytes = new ArrayList<String>();

                int width;
                if (PrefUtils.getBillWidth() != 1) {
                    width = PrefUtils.getBillWidth();

                } else {
                    width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                }

                billActive = false;

                String divider = PrinterUtils.getDivider(width);
                String s = PrinterUtils.getLine(
                        App.getStr(R.string.print_date),
                        (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())).format(new Date()),
                        width);
                bytes.add(s);

                try {

                    s = PrinterUtils.getLine(
                            App.getStr(R.string.print_performer),
                            PrefUtils.getLoggedUser().getName(), width);
                    s += ao4NewLine();
                    bytes.add(s);

                } catch (Exception ex) {
                    s = PrinterUtils.getLine(
                            App.getStr(R.string.print_performer),
                            "Administrator", width);
                    s += ao4NewLine();
                    bytes.add(s);
                }

                Map<Integer, List<TurnoverGroupsStats>> map = TransactionUtils.makeGroupturnOverStatsByWorkshift(dateFrom, dateTo, user);
                List<Integer> integers = new ArrayList<>(map.keySet());

                for (int i = 0; i < integers.size(); i++) {

                    // groups without a name are left out of the report
                    try {
                        if (AppStorage.GroupTurnoverHandler.getById(integers.get(i)).getName() == null) {
                            continue;
                        }
                    } catch (Exception ex) {
                        continue;
                    }

                    bytes.add(divider + ao4NewLine());

                    try {

                        s = PrinterUtils.getLine(
                                AppStorage.GroupTurnoverHandler.getById(integers.get(i)).getName(),
                                "",
                                width);
                        s += ao4NewLine();
                        bytes.add(s);

                    } catch (Exception ex) {

                    }

                    List<TurnoverGroupsStats> stats = map.get(integers.get(i));

                    for (TurnoverGroupsStats stats1 : stats) {
                        try {
                            s = PrinterUtils.getLine(
                                    stats1.getName(),
                                    BillingUtils.convert(stats1.getNumber()),
                                    width);
                            s += ao4NewLine();
                            bytes.add(s);

                        } catch (Exception ex) {

                        }
                    }

                }

                bytes.add(divider);

                PrinterService service = PrinterFactory.forBills();
                if (service != null) {
                    service.print(((Activity) getBillContext()), diacriticless(bytes));
                }
            }
        });
        thread.start();

    }

    /**
     * Same flow as the ShiftCloseStats overload, built from calculator statistics.
     */
    public static void printShiftStats(final CalStatsEntity stats) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                billActive = false;
                List<String> bytes = makeShiftStats(stats);

                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        bytes.add("\n");
                    }
                } catch (Exception ex) {
                }

                PrinterService service = PrinterFactory.forBills();
                if (service != null) {
                    service.print(((Activity) getBillContext()), diacriticless(bytes));
                }
            }
        });
        thread.start();

    }


}
