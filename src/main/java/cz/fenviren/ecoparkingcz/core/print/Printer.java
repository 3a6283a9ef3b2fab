/*
 * Turns bills, kitchen orders, cancellations, pre-bills, calculator bills and shift or turnover
 * statistics into lists of text lines, and hands each list to a PrinterService from
 * PrinterFactory: bills go to the bill printer and orders to the order printer. Many entry points
 * build their lines on a new background thread, lay them out with PrinterUtils at a width read
 * from preferences, and convert them with diacriticless or removeAccentsOld before sending. A
 * customer bill keeps its progress in static fields (toPrint, eet, billWidth, totalString, sBill,
 * logo, payments), because its EET registration may go out online. In that case the receipt is
 * completed later by setFik, setFikCall, failEET or failEETCall, which append the FIK or PKP lines
 * to the same list, store it and print it. Printed bills are also stored through
 * AppStorage.BillPrintedHandler and saved as the last bill for printLastBill. Since the fields are
 * shared, a bill started before the previous one is completed replaces that state.
 */
package cz.fenviren.ecoparkingcz.core.print;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.google.common.base.CharMatcher;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CalStatsEntity;
import cz.fenviren.ecoparkingcz.core.Entity.CalVatStats;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftCloseStats;
import cz.fenviren.ecoparkingcz.core.Entity.TurnoverGroupsStats;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.USBPrinterService;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.CalculatorActivity;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Global class with various methods for various prints
 *
 */
public class Printer {

    /**
     * EET helper for the bill in progress. Each bill-building thread replaces it with a new
     * instance before building, so getBkp and getPkp read the values produced by this bill's
     * makeSoap call. setFik, failEET, failEETCall and makeEmailBill read it after the thread has
     * ended, so it must not be replaced between the request and the response.
     */
    static EET eet = new EET();
    /**
     * Payment method set through setPayment. printBill compares it with ONLINE and FAKTURA once
     * EET is used and included, and failEET and setFik use it to choose between printing and the
     * e-mail bill. It stays null until setPayment is first called, and the equals calls in
     * printBill need it to be set by then.
     */
    static BillItem.PaymentMethod payments = null;

    /**
     * Optional logo lines sent to the printer as a separate job before the bill itself. Each bill
     * thread resets it to null. Only the generic branch of printPredtisk fills it, for Bluetooth
     * printers, where the logo is kept apart from toPrint.
     */
    static List<String> logo = null;

    /**
     * Set to true while printBill walks the items, as soon as any item's price list entry reports
     * isEet(). With the EET module on, a bill with no such item gets no EET request, no BKP line
     * and no PKP line (see eetOK1).
     */
    static boolean stLeastOneEet = false;

    /**
     * Lines to be printed
     */
    static List<String> toPrint = new ArrayList<>();
    /**
     * Bill being printed
     */
    static Bill sBill;

    /**
     * Character width of the bill being built. It is static because setFik, setFikCall, failEET
     * and failEETCall format their closing FIK or PKP lines with it after the building thread has
     * returned.
     */
    static int billWidth;
    /**
     * Formatted total of the bill being printed
     */
    static String totalString;

    /**
     * API manager of the activity that sends the current EET request. It is fetched from
     * ParkingActivity or PexesoActivity just before the request is queued.
     */
    static APICallManager mApiCallManager;

    /**
     * Items of the last printBill call, stored on the caller's thread. makeEmailBill lists them in
     * the HTML bill after EET answers, so they must still describe that bill when setFik or
     * failEET run.
     */
    private static List<BillItem> sItemsJAC;
    /**
     * Date text printed on the last printBill receipt. It is reused in the e-mail bill header so
     * that both show the same timestamp, not the time the EET answer arrived.
     */
    private static String sDateJac;
    /**
     * Paid sum of the last printBill call. It is shown unrounded as the total of the e-mail bill.
     */
    private static BigDecimal sPaidSumJAC;
    /**
     * The class holds only static members. The private constructor keeps it from being
     * instantiated.
     */
    private Printer() {
    }

    /**
     * Activity passed as context to every print call through getBillContext. It is cached from the
     * first non-null lookup.
     */
    private static Context billContext = null;

    /**
     * True while a customer bill, pre-bill, calculator bill or reprint of the last bill is being
     * printed. False for orders, cancellations, course slips, fiscal lists and statistics. Each
     * entry point sets it before building its lines, so it reflects the kind of the most recently
     * started job.
     */
    static boolean billActive;
    /**
     * Returns billActive, which lets other code tell whether the last started print job was a
     * bill.
     */
    public static boolean getPrinter() {
        return billActive;
    }

    /**
     * Looks up PexesoActivity's running instance only while nothing is cached. After the first
     * non-null result, every later call returns that same object. Callers cast it to Activity.
     */
    public static Context getBillContext() {
        if (billContext == null) {
            billContext = PexesoActivity.getRunningInstance();
        }
        return billContext;
    }

    /**
     * Begin print of order.
     *
     * @param items items of bill to print
     */
    public static void printOrder(List<BillItem> items, boolean orderPrinter) {
        // An order slip is not a customer bill, so the flag is cleared before any line is built.
        billActive = false;

        // Local list that hides the static toPrint. An order printed while a bill is still waiting
        // for its EET answer therefore leaves that bill's lines untouched.
        List<String> toPrint = new ArrayList<String>();

        // The bill is taken from the first item's bill id, and all items are treated as part of
        // it. An empty item list fails here with an index error.
        Bill bill = AppCache.BillHandler.getBill(items.get(0).getBillID());


        // A stored order width of 1 means automatic: the column count is resolved from the order
        // printer type. Any other stored value is used directly as the number of characters per
        // line.
        int sirka = 0;
        if (PrefUtils.getSirkaOrder() == 1) {
            sirka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
        } else {
            sirka = PrefUtils.getSirkaOrder();
        }


        // The first line is the print timestamp, formatted with the dd.MM.yyyy HH:mm:ss pattern
        // used on every slip.
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), sirka));


        // When the order size setting is "3", the bill line gets a fixed literal string in front
        // of it. Other sizes add nothing. Any exception while building this line, for example from
        // reading the bill name, drops only this line.
        try {
            toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                    + PrinterUtils.getLine(App.getStr(R.string.print_bill), bill.getName(), sirka) + ao4NewLine());
        } catch (Exception e) {

        }

        // With nobody logged in, the committed-by field is printed empty instead of failing.
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by), PrefUtils.getLoggedUser() == null ? "" : PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());


        // The bill note is printed only when it is non-null, non-empty and not the literal text
        // "note".
        if (bill.getNOTE() != null && !bill.getNOTE().isEmpty() && !bill.getNOTE().equals("note")) {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note), bill.getNOTE(), sirka) + ao4NewLine());
        }

        // Column heading: the amount and name titles on the left, the note hint on the right.
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.amount) + " " + App.getStr(R.string.name_title), App.getStr(R.string.note_hint), sirka) + ao4NewLine());
        // Divider of exactly sirka dashes. It is built once and reused under the heading, for
        // space items and as the closing line.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sirka; i++) {
            sb.append("-");
        }
        toPrint.add(sb.toString() + ao4NewLine());

        // Items are walked from the end of the list to the start, so the last item of the list
        // appears first on the slip.
        for (int i = items.size() - 1; i >= 0; i--) {
            BillItem item = items.get(i);
            // A space item is printed as a divider line. Its amounts are ignored, and the loop
            // moves on to the next item.
            if (item.isSpace()) {
                toPrint.add(sb.toString() + ao4NewLine());
                continue;
            }
            // The price list entry supplies the printed name, while the item's own amount fields
            // decide which lines appear.
            PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID());
            // A nonzero whole amount gets its own line. For example, amount 2 of an item named
            // Soup prints " 2 x Soup". A zero amount skips this line, though the half-portion
            // check below still runs.
            if (item.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                // With the items-return setting on, the amount gets a leading minus and two spaces
                // before the name, e.g. "-2 x  Soup". Otherwise a leading space is used. The same
                // size-3 prefix rule applies.
                if (PrefUtils.getItemsReturnActive()) {
                    toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                            + PrinterUtils.getLine("-" + item.getAmount() + " x  " + priceListItem.getNameOnBill(), "", sirka) + ao4NewLine());
                    // The item note goes on its own line in the right column of getLine, with an
                    // empty left part. Null or empty notes are skipped.
                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                                + PrinterUtils.getLine("", item.getNote(), sirka) + ao4NewLine());
                    }
                } else {
                    toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                            + PrinterUtils.getLine(" " + item.getAmount() + " x " + priceListItem.getNameOnBill(), "", sirka) + ao4NewLine());
                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                                + PrinterUtils.getLine("", item.getNote(), sirka) + ao4NewLine());
                    }
                }
            }
            // Half portions are printed only when the half-portion count is positive: the count,
            // then " x 0.5", then the name. For example, one half portion gives " 1 x 0.5 Soup".
            // An item with both whole and half amounts prints two lines, and its note is repeated
            // under each.
            if (item.getmHalfPriceNew().compareTo(BigDecimal.ZERO) > 0) {
                if (PrefUtils.getItemsReturnActive()) {
                    // Return-mode variant of the half-portion line. It has a leading minus and no
                    // space before the count, e.g. "-1 x 0.5 Soup".
                    toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                            + PrinterUtils.getLine("-" + item.getmHalfPriceNew() + " x 0.5 " + priceListItem.getNameOnBill(), "", sirka) + ao4NewLine());

                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                                + PrinterUtils.getLine("", item.getNote(), sirka) + ao4NewLine());
                    }
                } else {
                    // Normal half-portion line with a leading space. The note follows under the
                    // same rules as for whole amounts.
                    toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                            + PrinterUtils.getLine(" " + item.getmHalfPriceNew() + " x 0.5 " + priceListItem.getNameOnBill(), "", sirka) + ao4NewLine());

                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                                + PrinterUtils.getLine("", item.getNote(), sirka) + ao4NewLine());
                    }
                }
            }
        }


        // Closing divider after the last item.
        toPrint.add(sb.toString() + ao4NewLine());



        // Accent-free copy of the slip made for the stored order record. It is taken before the
        // blank gap and the padding are added, so the record holds only the slip's content.
        List<String> toAdd = new ArrayList<String>();
        for(int i = 0; i< toPrint.size(); i++){
            toAdd.add(PrinterUtils.removeAccentsOld(toPrint.get(i)));
        }

        // If the record cannot be created, the exception is swallowed and billPrinted stays null.
        BillPrinted billPrinted = null;
        try {
            billPrinted = new BillPrinted(bill.getName(), toAdd, "0", true);
        }catch (Exception e){

        }

        // Blank gap after the slip. It is added after the record copy, so the stored record does
        // not contain it.
        toPrint.add("\n\n");

        AppStorage.BillPrintedHandler.add(billPrinted);
        // Print-twice appends a second copy of the slip. First come N-1 padding newlines for
        // padding setting N, then every entry except the last two of the list as it stands. With
        // padding 3, the two added newlines are exactly the entries left out. With padding 1, the
        // closing divider and the gap are left out instead.
        if (PrefUtils.printTwiceOrder()) {
            try {
                // Padding setting N adds N-1 newlines, so 1 adds none and 4 adds three. A setting
                // that does not parse as an integer throws, and the exception is ignored, so no
                // padding is added.
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                    toPrint.add("\n");
                }
            } catch (Exception e) {

            }
            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
        }

        // Trailing padding after the last copy, using the same N-1 rule. It is always added,
        // whether or not print-twice is on.
        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                toPrint.add("\n");
            }
        } catch (Exception e) {

        }

        // The caller chooses the target: the order printer, or the bill printer when orderPrinter
        // is false. The factory may return null when that printer is not set up.
        PrinterService printerService = null;

        if (orderPrinter) {
            printerService = PrinterFactory.forOrders();
        } else {
            printerService = PrinterFactory.forBills();
        }

        // Without a printer service nothing is printed and the last order is not saved. When a
        // service exists, the saved copy and the printed lines go through the same diacriticless
        // conversion.
        if (printerService != null) {
            PrefUtils.saveLastOrder(diacriticless((toPrint)));
            printerService.print((Activity) getBillContext(), diacriticless((toPrint)));
        }
    }

    /**
     * Prepare data to print of bill in Fiskalprint style.
     *
     * @param items items of bill to print
     */
    public static List<String> printFiskalBill(List<BillItem> items) {
        // Returns a flat list for a fiscal printer and prints nothing. Each item adds seven
        // entries in a fixed order: name, line total, VAT class letter, amount, unit price, unit
        // label and discount. One payment-method entry closes the list, so n items give 7n+1
        // entries.
        List<String> toPrint = new ArrayList<>();
        billActive = false;
        // All VAT rates are loaded once. Each item's rate is then found by a linear search on the
        // VAT id.
        List<VAT> allVAT = AppStorage.VATHandler.getAll();
        String vatKB = "";
        for (int i = 0; i <= items.size() - 1; i++) {
            toPrint.add(items.get(i).getPriceListItem().getNameOnBill());
            // The line total is the unit price times the amount, multiplied as doubles and
            // converted with String.valueOf. For example, price 12.5 and amount 2 give "25.0".
            toPrint.add(String.valueOf(items.get(i).getPriceListItem().getPrice().doubleValue() * items.get(i).getAmount().doubleValue()));
            int vatID = items.get(i).getPriceListItem().getVatID();
            String vatKapital = "";
            int count = 0;
            // When the item's VAT id matches no stored rate, vatKapital stays empty and the switch
            // below falls to its default case.
            for (int j = 0; j <= allVAT.size() - 1; j++) {
                if (vatID == allVAT.get(j).getId()) {
                    vatKapital = String.valueOf(allVAT.get(j).getVat().doubleValue());
                    break;
                }
            }
            // The rate text comes from String.valueOf of a double, so it always has a decimal
            // point. For example, a 10 % rate arrives as "10.0" and gives count 0.
            switch (vatKapital) {
                case "10.0":
                    count = 0;
                    break;
                case "10":
                    count = 1;
                    break;
                case "0.0":
                    count = 2;
                    break;
                case "0":
                    count = 3;
                    break;
                case "20.0":
                    count = 4;
                    break;
                case "20":
                    count = 5;
                    break;

                default:
                    count = -1;

            }

            // Counts map to letters: 10 % gives "B" and 0 % gives "C". Everything else gives "A",
            // including 20 %, any other rate such as 21 %, and an unknown VAT id.
            switch (count) {
                case 0:
                case 1:
                    vatKB = "B";
                    break;
                case 2:
                case 3:
                    vatKB = "C";
                    break;
                default:
                    vatKB = "A";
                    break;
            }
            toPrint.add(vatKB);

            // Amount, unit price and discount are written as double text, e.g. "2.0". The unit
            // label comes from string resources.
            toPrint.add(String.valueOf(items.get(i).getAmount().doubleValue()));
            toPrint.add(String.valueOf(items.get(i).getPriceListItem().getPrice().doubleValue()));
            toPrint.add(App.getContext().getResources().getString(R.string.unit));
            toPrint.add(String.valueOf(items.get(i).getDiscount().doubleValue()));
        }
        // The payment method is read from the first item only. An empty item list fails here with
        // an index error, after an empty loop.
        toPrint.add(PrinterUtils.resolvePaymentMethod(items.get(0)));
        return toPrint;
    }

    /**
     * Print calculation bill for the given sum and payment method on a background thread.
     */
    public static void printCalculationBill(final BigDecimal sum, final String payment) {
        // Builds and prints a parking receipt for a computed sum on a new thread. It writes the
        // shared static state, which setFikCall and failEETCall read to complete the receipt when
        // the EET request goes out online.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // A new static list and EET helper for this receipt. Lines left over from an
                // earlier bill are discarded, and any logo is cleared.
                toPrint = new ArrayList<>();
                eet = new EET();
                Eet eetCall = null;
                logo = null;
                billActive = true;

                // A stored width of 1 means automatic, and the width is then resolved from the
                // bill printer type. The result is kept in the static billWidth for the later
                // completion methods.
                billWidth = PrefUtils.getBillWidth();
                if (billWidth == 1) {
                    billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                }

                StringBuilder sb = new StringBuilder();
                String divider = PrinterUtils.getDivider(billWidth);

            // The configured header is centered across the full width and followed by a divider.
            toPrint.add(PrinterUtils.getLineCenter(PrefUtils.getBillHeader(), billWidth));
            toPrint.add(divider);
            // The current bill number is printed, then the stored counter is raised by one. For
            // example, this receipt shows 57 and the next one shows 58.
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
            PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);

            User user = PrefUtils.getLoggedUser();

                // Both tax id fields start from the stored DIC. When a logged user's isProved() is
                // true, that user's DIC and DIC_pov replace them.
                String dic = PrefUtils.getDIC();
                String dic_pov = PrefUtils.getDIC();


            if (user != null) {
                if (user.isProved()) {
                    dic = user.getDic();
                    dic_pov = user.getDicPov();
                }
            }

            // Branch and counter identifiers are printed only when EET is in use.
            if (PrefUtils.isEetUse()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));
            }


            // With the show-DIC setting on, the tax id is printed. The second tax id line appears
            // only when it differs from the first.
            if (PrefUtils.isShowDIC()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                if (!dic.equals(dic_pov)) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dic_pov, billWidth) + ao4NewLine());
                }
            }

            // A missing logged user prints an empty server name.
            User server = PrefUtils.getLoggedUser();
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), server == null ? "" : server.getName(), billWidth));

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));

                // Only VAT payers get the amount/name/VAT column heading.
                if (PrefUtils.getVatPayer()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                }

                toPrint.add(divider);

                // The whole sum is printed as a single parking-fee line, formatted by convert3
                // with the flag off.
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.parkovne), BillingUtils.convert3(sum, false), billWidth));

                toPrint.add(divider);

                sb.setLength(0);

                // The total is formatted with convert(sum, 0). It is printed and also used as the
                // amount of the stored record.
                final String total = BillingUtils.convert(sum, 0);

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), total, billWidth));

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), payment, billWidth));

                toPrint.add(PrinterUtils.getLine(" ", billWidth));

                // The VAT recap uses a fixed 21 % rate built here rather than the stored rates.
                // The VAT share is the sum times the rate's coefficient, and the base is the rest.
                // If getCoefficient returned 0.1736, a sum of 100 would print VAT 17.36 and base
                // 82.64.
                if (PrefUtils.getVatPayer()) {
                    // calculate vat rates
                    VAT vat;
                    vat = new VAT();
                    vat.setVat(new BigDecimal(21));
                    vat.setName("21 %");
                    BigDecimal vatAmount = BigDecimal.ZERO;
                    BigDecimal baseSum = BigDecimal.ZERO;

                    BigDecimal vatCoeff = vat.getCoefficient();
                    vatAmount = vatAmount.add(sum.multiply(vatCoeff));
                    baseSum = baseSum.add(sum);

                    // if base sum is not zero
                    if (!BigDecimal.ZERO.equals(baseSum)) {
                        // VAT and base lines are printed only when the summed base is not zero.
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat)
                                        + " " + BillingUtils.convertPercent(vat.getVat()),
                                BillingUtils.convert(vatAmount, 0), billWidth));
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base)
                                        + " " + BillingUtils.convertPercent(vat.getVat()),
                                BillingUtils.convert(baseSum.subtract(vatAmount), 0), billWidth));
                    }
                } else {
                    // Non-payers get the not-VAT-payer text instead of a recap.
                    toPrint.add(App.getStr(R.string.not_vat_payer));
                }
                toPrint.add(PrefUtils.getBillFooter());
                // With a logo enabled, one extra blank line is added after the footer.
                if (PrefUtils.printLogo()) {
                    toPrint.add("\n");
                }
                toPrint.add("\n");

                // With EET both used and included, the SOAP call is built from the sum first, and
                // getBkp is read after it for the BKP line.
                if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                    eetCall = eet.makeSoapFromListBillItemsCall(sum);
                    toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), billWidth));
                    toPrint.add("\n");
                }
                // Online with EET: the request is queued on ParkingActivity's API manager and this
                // thread returns without printing, storing or padding. setFikCall and failEETCall
                // complete a receipt from this state. Offline, or without EET, the receipt is
                // completed in the else branch below.
                if ((NetworkingUtils.INSTANCE.isOnline()) && PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                    mApiCallManager = ParkingActivity.getmAPICallManager();
                    PostEET eetRequest;
                    // eetCall is non-null here, because it was built under the same EET-use and
                    // EET-include conditions.
                    eetRequest = new PostEET(eetCall.getEnvelope());
                    mApiCallManager.executeTask(eetRequest, (ParkingActivity) ParkingActivity.getContext());

                } else {
                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        // Offline EET: the PKP line and the offline-registration notice go on the
                        // receipt, and ParkingActivity.checkEET is called. Its failure is ignored,
                        // so printing continues.
                        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                        try {
                            ParkingActivity.checkEET();
                        } catch (Exception e) {

                        }
                    }

                    // The stored record is named after the logged user, or "Park" when nobody is
                    // logged in. It holds the lines as they are now, before the copy and padding
                    // are added.
                    User lu = PrefUtils.getLoggedUser();
                    BillPrinted billPrinted;

                    if(lu != null) {
                        billPrinted = new BillPrinted(lu.getName(), toPrint, total, false);
                    }else{
                        billPrinted = new BillPrinted("Park", toPrint, total, false);
                    }

                    AppStorage.BillPrintedHandler.add(billPrinted);

                    // Print-twice: N-1 padding newlines for padding setting N, then a fixed marker
                    // string, then a copy of every entry except the last two. Those two are the
                    // marker and the entry just before it. With padding 3, the copy leaves out the
                    // marker and one padding newline.
                    if (PrefUtils.printTwiceBill()) {
                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        } catch (Exception e) {

                        }
                        toPrint.add("blablablabla");
                        toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                    }

                // Trailing padding, added in every case using the same N-1 rule. A non-numeric
                // setting adds nothing.
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        toPrint.add("\n");
                    }
                } catch (Exception e) {

                }

                // The printer service is used without a null check, so this path expects a bill
                // printer to be configured.
                PrinterService printerService = PrinterFactory.forBills();

                    // Entries longer than 500 characters are passed through unchanged. All shorter
                    // entries go through diacriticless.
                    List<String> tmp = new ArrayList<>();
                    for (String s : toPrint) {
                        if (s.length() > 500) {
                            tmp.add(s);
                        }else {
                            tmp.add(Printer.diacriticless(s));
                        }
                    }


                    // Every unconverted line is written to the debug log before printing.
                    for (String s : toPrint) {
                        Log.d("", s);
                    }

                    // The converted lines are saved as the last bill, so printLastBill can reprint
                    // exactly what was sent.
                    PrefUtils.saveLastBill(tmp);
                    printerService.print((Activity) getBillContext(), tmp);
                    // After printing, EET inclusion is switched back on and items-return mode off,
                    // so these per-bill settings do not carry over to the next receipt.
                    PrefUtils.setEetInclude(true);
                    PrefUtils.setItemsReturnActive(false);
                    // With EET in use, ParkingActivity runs another EET check and dismisses its
                    // progress indicator.
                    if (PrefUtils.isEetUse() ) {
                        ParkingActivity.checkEET();
                        ParkingActivity.dismistakeProgress();
                    }
                }
            }
        });
        thread.start();
    }

    public static void setPayment(BillItem.PaymentMethod payment) {
        // Must be called before printBill whenever EET may apply. printBill, failEET and setFik
        // read the value from this shared field and never set it themselves.
        payments = payment;
    }


    public static void printBill(final Bill billEntity, final List<BillItem> mBillItems, final BigDecimal mPaidSum) {
        // Stored on the caller's thread before the print thread starts, so makeEmailBill can later
        // list this bill's items and paid sum.
        sItemsJAC = mBillItems;
        sPaidSumJAC = mPaidSum;
        //New Thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets the shared bill state. setFik and failEET name the stored record after
                // sBill, and stLeastOneEet must start false because the item loop only ever sets
                // it to true.
                sBill = billEntity;
                stLeastOneEet = false;
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                billActive = true;

                // mPOP detection is done only for USB bill printers. Any exception from the check
                // counts as not mPOP.
                boolean isMpop = false;
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        isMpop = USBPrinterService.isMpop();
                    } catch (Exception e) {
                        isMpop = false;
                    }
                }

                // Bluetooth printers whose name contains "STAR", and USB mPOP printers, get the
                // layout without ESC alignment commands. Every other printer takes the else branch
                // further down.
                if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || isMpop) {
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    String deleni = PrinterUtils.getDivider(billWidth);
                    StringBuilder sb = new StringBuilder();

                    toPrint.add(PrefUtils.getBillHeader());

                    toPrint.add(deleni);

                    // With the invoicing module, the customer's name and card are printed;
                    // otherwise name, address, phone and note. Each field needs
                    // IntentUtils.active, a non-null list, a selected position other than -1 and a
                    // non-null value. Any exception skips only that field.
                    if (PrefUtils.isModulFakturace()) {
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_name != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                // Line breaks inside the stored value are replaced with spaces so
                                // the field stays on one printed line. Phone and note values are
                                // printed without this replacement.
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n" , " "),billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_card != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_card.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card), IntentUtils.zakaznik_card.get(IntentUtils.pos).replace("\n" , " "), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                    } else {

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_name != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n" , " "),billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n" , " "), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A second divider closes the customer block.
                    toPrint.add(deleni + ao4NewLine());
                    // The current number is printed and then the counter is raised. This is why
                    // makeEmailBill prints the counter minus one.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), PrefUtils.getNumberLine() + "", billWidth));

                    PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);


                    User user = PrefUtils.getLoggedUser();
                    // Both tax ids default to the stored DIC. A logged user whose isProved() is
                    // true overrides them.
                    String allDIC = PrefUtils.getDIC();
                    String povDIC = PrefUtils.getDIC();

                    if (user != null && user.isProved()) {
                        allDIC = user.getDic();
                        povDIC = user.getDicPov();
                    }

                    // Unlike printCalculationBill, branch and counter are printed whether or not
                    // EET is in use.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    // The bill's own name is printed under the print-name label.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), billEntity.getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isShowDIC()) {

                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic)+":", allDIC, billWidth) + ao4NewLine());

                        if (!allDIC.equals(povDIC)){
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov)+":", povDIC, billWidth) + ao4NewLine());
                        }
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    // The timestamp is kept in sDateJac so the e-mail bill shows the same date and
                    // time as the printed receipt.
                    sDateJac = sdf.format(new Date());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                            sDateJac, billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server),
                            user == null ? "" : user.getName(), billWidth) + ao4NewLine());

                    // With the print-motto setting on, the motto is printed under the note label.
                    if (PrefUtils.isPrintMoto())
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe),
                                PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat),
                                App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(deleni + ao4NewLine());
                    BigDecimal nakupEET = BigDecimal.ZERO;

                    // For each item the loop looks up the name, skips empty items, adds to the
                    // list value, prints two lines and notes whether the item needs EET.
                    for (BillItem billItem : mBillItems) {
                        // The name falls back to "item" when the price list entry cannot be read.
                        String nameItem = "item";
                        try {
                            nameItem = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID()).getNameOnBill();
                        } catch (Exception e) {
                        }
                        try {
                            // Items with zero amount are skipped unless ismHalfPriceNew() is true.
                            // A null amount throws, the exception is ignored, and the item is
                            // kept.
                            if(billItem.getAmount().compareTo(BigDecimal.ZERO) == 0 && !billItem.ismHalfPriceNew())continue;
                        }catch (Exception e){
                        }
                        // nakupEET adds up the undiscounted value: the on-demand price as is, or
                        // the amount times the list price. For example, 3 x 40 adds 120. It is
                        // compared with the paid sum below to decide on a discount line.
                        try {
                            if (billItem.getPriceListItem().isPriceOnDemand()) {
                                nakupEET = nakupEET.add(billItem.getPriceOnDemand());
                            } else {
                                nakupEET = nakupEET.add(billItem.getAmount().multiply((billItem.getPriceListItem().getPrice())));
                            }
                        } catch (Exception ex) {
                        }
                        // When the price list item cannot be read, the VAT id stays 0 for the
                        // lookup below.
                        int vatID = 0;
                        try {
                            vatID = billItem.getPriceListItem().getVatID();
                        } catch (Exception ex) {
                        }

                        VAT vatEntity = AppStorage.VATHandler.getVAT(vatID);

                        // First line: the name with a space and, for half portions, "0.5 x " and
                        // the half count. Second line: the formatted price, followed by the VAT
                        // entity id when the rate exists.
                        if (vatEntity != null) {
                            String suffix = " ";

                            if (billItem.ismHalfPriceNew()) {
                                suffix += "0.5 x " + billItem.getmHalfPriceNew();
                            }

                            toPrint.add(PrinterUtils.getLine(nameItem + suffix, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(billItem) + " " + vatEntity.getId(), billWidth) + ao4NewLine());
                        } else {
                            String suffix = " ";

                            if (billItem.ismHalfPriceNew()) {
                                suffix += "0.5 x " + billItem.getmHalfPriceNew();
                            }

                            toPrint.add(PrinterUtils.getLine(nameItem + suffix, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(billItem), billWidth) + ao4NewLine());
                        }
                        // Item notes are printed only when the note setting is on and the note is
                        // non-empty.
                        if (PrefUtils.isPrintNoteOnBill() && billItem.getNote() != null && !billItem.getNote().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(billItem.getNote(), "", billWidth) + ao4NewLine());
                        }
                        // One EET-relevant item is enough to set the flag for the whole bill.
                        // Errors reading the price list item leave it unchanged.
                        try {
                            if (billItem.getPriceListItem().isEet()) {
                                stLeastOneEet = true;
                            }
                        } catch (Exception ex) {
                        }


                    }

                    toPrint.add(deleni + ao4NewLine());

                    sb.setLength(0);

                    // The total text is kept static, because the stored record here and the EET
                    // completion methods both use it.
                    totalString = BillingUtils.convert(mPaidSum);

                    // The payment method is read from the first item only.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),
                            PrinterUtils.resolvePaymentMethod(mBillItems.get(0)), billWidth) + ao4NewLine());

                    // Invoicing module: the paid amount is the accepted amount when it is nonzero.
                    // Otherwise it is the amount paid in the payment's currency, taken from
                    // getPaidOther for other-currency payments and from getPaid for
                    // primary-currency ones. The returned change follows. For example, other
                    // currency, accepted 0 and paid other 20 print 20 on the other-currency line.
                    if (PrefUtils.isModulFakturace()) {
                        BigDecimal paid;
                        paid = BigDecimal.ZERO;
                        if (((PayFragment.getsOtherCurrencyHistoryForPrint()).isOtherCurrency())) {
                            if (((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted()).compareTo(BigDecimal.ZERO) == 0) {
                                try {
                                    paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getPaidOther());
                                } catch (Exception ex) {
                                }
                            } else {
                                try {
                                    paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted());
                                } catch (Exception ex) {
                                }
                            }
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_euro),
                                    BillingUtils.convert(paid, true), billWidth) + ao4NewLine());
                        } else {
                            if (((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted()).compareTo(BigDecimal.ZERO) == 0) {
                                try {
                                    paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getPaid());
                                } catch (Exception ex) {
                                }
                            } else {
                                try {
                                    paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted());
                                } catch (Exception ex) {
                                }
                            }
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_kc),
                                    BillingUtils.convert(paid, false), billWidth) + ao4NewLine());
                        }
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money),
                                BillingUtils.convert((PayFragment.getsOtherCurrencyHistoryForPrint()).getReturned(), false), billWidth) + ao4NewLine());
                    }

                    // The total is wrapped in <big> and read back through
                    // Html.fromHtml(...).toString(). That drops the tag, so only the formatted
                    // text reaches the printer.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total),
                            Html.fromHtml("<big>" + totalString + "</big>").toString(), billWidth)
                            + ao4NewLine());

                    // A blank line separates the total from the discount and VAT sections.
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());


                    // A discount line is printed when the undiscounted value exceeds the paid sum
                    // in absolute terms. For example, a value of 120 and a paid sum of 100 print a
                    // discount of 20. It is left out while help-currency mode is on.
                    if(!PexesoActivity.isHelpCurrency() && (nakupEET.abs().compareTo(mPaidSum.abs()) > 0)) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total),
                                BillingUtils.convert(nakupEET.subtract(mPaidSum)), billWidth) + ao4NewLine());
                    }

                    // VAT recap: for each stored rate, the items whose current VAT equals that
                    // rate are summed. The VAT share is each item sum times the rate's
                    // coefficient, and the base is the sum minus the VAT. Rates with no matching
                    // total are skipped.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal sumaVat = BigDecimal.ZERO;
                            BigDecimal sumaSbb = BigDecimal.ZERO;
                            BigDecimal ourVat;
                            BigDecimal cenaSbb;
                            for (BillItem item : mBillItems) {
                                if (item.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                    ourVat = VAT.calculateCoefficient(item.getCurrentVAT());
                                    cenaSbb = BillingUtils.getSumOfItem(item);
                                    sumaVat = sumaVat.add(cenaSbb.multiply(ourVat));
                                    sumaSbb = sumaSbb.add(cenaSbb);
                                }
                            }
                            if (BigDecimal.ZERO.compareTo(sumaSbb) == 0) continue;

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(),
                                    BillingUtils.convert(sumaVat), billWidth) + ao4NewLine());

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ",
                                    BillingUtils.convert(sumaSbb.subtract(sumaVat)), billWidth) + ao4NewLine());
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }
                    // The footer and a blank line are printed only when the footer is not empty.
                    if (!PrefUtils.getBillFooter().equals("")) {
                        toPrint.add(PrefUtils.getBillFooter());
                        toPrint.add("\n");
                    }

                    boolean eetOK1;
                    boolean eetOK2;
                    Eet eetToSend = null;

                    // eetOK1: without the EET module every bill qualifies. With the module on, at
                    // least one EET item is needed.
                    eetOK1 = !PrefUtils.isEetModul() || stLeastOneEet;

                    // eetOK2 is false only when isJacUsed and isEETOnlineOnly are both true and
                    // the payment is not ONLINE. payments is not read here unless both are true.
                    eetOK2 = !PrefUtils.isJacUsed() || (!PrefUtils.isEETOnlineOnly() || (payments.equals(BillItem.PaymentMethod.ONLINE)));

                    // The same five conditions gate building the request, the BKP line and the PKP
                    // path: EET used, EET included, eetOK1, eetOK2, and a payment other than
                    // FAKTURA. A FAKTURA payment never gets EET lines.
                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA)))
                        eetToSend = eet.makeSoapFromListBillItems(mBillItems);

                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA)))
                        toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), "", billWidth));


                    // Online: the request is sent through PexesoActivity's API manager with the
                    // bill context as listener, and nothing is stored or printed here. setFik and
                    // failEET complete a receipt from sBill, toPrint and totalString. Otherwise
                    // the receipt is completed in the else branch.
                    if (NetworkingUtils.INSTANCE.isOnline() && PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA))) {

                        mApiCallManager = PexesoActivity.getmAPICallManager();

                        PostEET request1 = new PostEET(eetToSend.getEnvelope());

                        mApiCallManager.executeTask(request1, (PexesoActivity) getBillContext());

                    } else {

                        // Offline EET: the PKP line and the offline notice are appended, and the
                        // running PexesoActivity checks EET. Errors from that check are ignored.
                        if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA))) {
                            toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                            try {
                                PexesoActivity.getRunningInstance().checkEET();
                            } catch (Exception ex) {
                            }
                        }

                        // The record is flagged as other currency while help-currency mode is on.
                        // Any failure while creating or storing it is printed as a stack trace and
                        // printing continues.
                        try {
                            BillPrinted billPrinted = new BillPrinted(billEntity.getName(), toPrint, totalString, false);
                            if (PexesoActivity.isHelpCurrency()) {
                                billPrinted.setOther(true);
                            } else {
                                billPrinted.setOther(false);
                            }
                            AppStorage.BillPrintedHandler.add(billPrinted);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Print-twice copy, built as in printCalculationBill: padding, a marker
                        // entry, then everything except the marker and the entry before it.
                        if(PrefUtils.printTwiceBill()) {
                            try {
                                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                    toPrint.add("\n");
                                }
                            }catch (Exception ex){}
                            toPrint.add("blablablabla");
                            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                        }

                        // Trailing padding with the N-1 rule. A non-numeric setting adds nothing.
                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        }catch (Exception ex){}


                        final PrinterService printerService = PrinterFactory.forBills();

                        // When a separate logo list is present, it is printed as its own job
                        // before the bill lines.
                        if (logo != null) {
                            printerService.print((Activity) getBillContext(), logo);
                        }

                        // Entries over 500 characters are passed through unchanged. The rest lose
                        // diacritics, and the result is saved for reprinting before it is sent.
                        List<String> clean = new ArrayList<>();
                        for (String printLine : toPrint) {
                            if (printLine.length() > 500) {
                                clean.add(printLine);
                            } else {
                                clean.add(diacriticless(printLine));
                            }
                        }
                        PrefUtils.saveLastBill(clean);
                        printerService.print((Activity) getBillContext(), clean);

                        // EET inclusion is switched back on and items-return mode off after every
                        // printed bill.
                        PrefUtils.setEetInclude(true);
                        PrefUtils.setItemsReturnActive(false);

                        // The STAR layout calls finishPayment without arguments, while the generic
                        // layout passes BillingUtils.fromJac.
                        PexesoActivity.getRunningInstance().finishPayment();
                    }

                } else {
                    // Generic layout: the same width rule, with ESC alignment commands around the
                    // centered header block.
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    String deleni = PrinterUtils.getDivider(billWidth);

                    StringBuilder sb = new StringBuilder();

                    // ESC a 1: center alignment
                    toPrint.add("\u001ba1");

                    toPrint.add(PrefUtils.getBillHeader());

                    toPrint.add(deleni);

                    // The same customer fields and rules as in the STAR layout. Without the
                    // invoicing module, this layout prints address, phone and note.
                    if (PrefUtils.isModulFakturace()) {
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_name != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n" , " "),billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_card != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_card.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card), IntentUtils.zakaznik_card.get(IntentUtils.pos).replace("\n" , " "), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                    } else {

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n" , " "), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                    }
                    toPrint.add(deleni + ao4NewLine());
                    // ESC a 0: left alignment
                    toPrint.add("\u001ba0");

                    // The bill number is printed and then the counter is raised, as in the STAR
                    // layout.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), PrefUtils.getNumberLine() + "", billWidth));

                    PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);


                    User user = PrefUtils.getLoggedUser();
                    String allDIC = PrefUtils.getDIC();
                    String povDIC = PrefUtils.getDIC();

                    if (user != null && user.isProved()) {
                        allDIC = user.getDic();
                        povDIC = user.getDicPov();
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), billEntity.getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isShowDIC()) {

                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic)+":", allDIC, billWidth) + ao4NewLine());

                        if (!allDIC.equals(povDIC)){
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov)+":", povDIC, billWidth) + ao4NewLine());
                        }
                    }
                    // As in the STAR layout, the timestamp is kept in sDateJac for the e-mail
                    // bill.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    sDateJac = sdf.format(new Date());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                            sDateJac, billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server),
                            user == null ? "" : user.getName(), billWidth) + ao4NewLine());

                    if (PrefUtils.isPrintMoto())
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe),
                                PrefUtils.getMotto(), billWidth) + ao4NewLine());

                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat),
                                App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(deleni + ao4NewLine());
                    BigDecimal nakupEET = BigDecimal.ZERO;

                    // The item loop matches the STAR layout: name fallback, skip rule, list value,
                    // two lines per item and the EET flag.
                    for (final BillItem billItem : mBillItems) {
                        String nameItem = "item";
                        try {
                            nameItem = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID()).getNameOnBill();
                        } catch (Exception ex) {
                        }
                        try {
                            if(billItem.getAmount().compareTo(BigDecimal.ZERO) == 0 && !billItem.ismHalfPriceNew())continue;
                        }catch (Exception e){
                        }
                        try {
                            if (billItem.getPriceListItem().isPriceOnDemand()) {
                                nakupEET = nakupEET.add(billItem.getPriceOnDemand());
                            } else {
                                nakupEET = nakupEET.add(billItem.getAmount().multiply((billItem.getPriceListItem().getPrice())));
                            }
                        } catch (Exception ex) {
                        }
                        int vatID = 0;
                        try {
                            vatID = billItem.getPriceListItem().getVatID();
                        } catch (Exception ex) {
                        }

                        VAT vatEntity = AppStorage.VATHandler.getVAT(vatID);

                        if (vatEntity != null) {
                            String suffix = " ";

                            if (billItem.ismHalfPriceNew()) {
                                suffix += "0.5 x " + billItem.getmHalfPriceNew();
                            }

                            toPrint.add(PrinterUtils.getLine(nameItem + suffix, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(billItem) + " " + vatEntity.getId(), billWidth) + ao4NewLine());
                        } else {

                            String suffix = " ";

                            if (billItem.ismHalfPriceNew()) {
                                suffix += "0.5 x " + billItem.getmHalfPriceNew();
                            }

                            toPrint.add(PrinterUtils.getLine(nameItem + suffix, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(billItem), billWidth) + ao4NewLine());
                        }
                        if (PrefUtils.isPrintNoteOnBill() && billItem.getNote() != null && !billItem.getNote().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(billItem.getNote(), "", billWidth) + ao4NewLine());
                        }
                        try {
                            if (billItem.getPriceListItem().isEet()) {
                                stLeastOneEet = true;
                            }
                        } catch (Exception ex) {
                        }


                    }

                    toPrint.add(deleni + ao4NewLine());

                    sb.setLength(0);

                    // Here the total is formatted by convert3 with the help-currency flag. The
                    // STAR layout uses convert for the same text.
                    totalString = BillingUtils.convert3(mPaidSum, PexesoActivity.isHelpCurrency());

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),
                            PrinterUtils.resolvePaymentMethod(mBillItems.get(0)), billWidth) + ao4NewLine());


                    // Invoicing module amounts follow the same accepted-or-paid rule as the STAR
                    // layout. The whole block sits in one try, so a missing payment record drops
                    // all three lines together.
                    if (PrefUtils.isModulFakturace()) {
                        BigDecimal paid = BigDecimal.ZERO;
                        try {
                            if (((PayFragment.getsOtherCurrencyHistoryForPrint()).isOtherCurrency())) {
                                if (((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted()).compareTo(BigDecimal.ZERO) == 0) {
                                    try {
                                        paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getPaidOther());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    try {
                                        paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_euro),
                                        BillingUtils.convert3(paid, true), billWidth) + ao4NewLine());
                            } else {
                                if (((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted()).compareTo(BigDecimal.ZERO) == 0) {
                                    try {
                                        paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getPaid());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    try {
                                        paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_kc),
                                        BillingUtils.convert3(paid, false), billWidth) + ao4NewLine());
                            }
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money),
                                    BillingUtils.convert3((PayFragment.getsOtherCurrencyHistoryForPrint()).getReturned(), false), billWidth) + ao4NewLine());
                        } catch (Exception ex) {
                        }
                    }

                    // The <h2><strong> wrapper is removed by Html.fromHtml(...).toString(), so
                    // only the total text is printed.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total),
                            Html.fromHtml("<h2><strong>" + totalString + "</strong></h2>").toString(), billWidth)
                            + ao4NewLine());

                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());
                    // Discount line under the same rule as in the STAR layout: only when the
                    // undiscounted value exceeds the paid sum in absolute terms.
                    if (!PexesoActivity.isHelpCurrency() && (nakupEET.abs().compareTo(mPaidSum.abs()) > 0)) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total),
                                BillingUtils.convert(nakupEET.subtract(mPaidSum)), billWidth) + ao4NewLine());
                    }

                    // The VAT recap works as in the STAR layout, but each item is wrapped in its
                    // own try. An item whose VAT cannot be read is left out of every rate instead
                    // of stopping the loop.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal sumaVat = BigDecimal.ZERO;
                            BigDecimal sumaSbb = BigDecimal.ZERO;
                            BigDecimal ourVat;
                            BigDecimal cenaSbb;
                            for (BillItem item : mBillItems) {
                                try {
                                    if (item.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                        ourVat = VAT.calculateCoefficient(item.getCurrentVAT());
                                        cenaSbb = BillingUtils.getSumOfItem(item);
                                        sumaVat = sumaVat.add(cenaSbb.multiply(ourVat));
                                        sumaSbb = sumaSbb.add(cenaSbb);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            if (BigDecimal.ZERO.compareTo(sumaSbb) == 0) continue;

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(),
                                    BillingUtils.convert(sumaVat), billWidth) + ao4NewLine());

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ",
                                    BillingUtils.convert(sumaSbb.subtract(sumaVat)), billWidth) + ao4NewLine());
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }

                    // Center alignment is switched back on for the footer and the EET lines.
                    toPrint.add("\u001ba1");

                    if (!PrefUtils.getBillFooter().equals("")) {
                        toPrint.add(PrefUtils.getBillFooter());
                        toPrint.add("\n");
                    }


                    boolean eetOK1;
                    boolean eetOK2;
                    Eet eetToSend = null;

                    // The EET conditions are the same as in the STAR layout: module item check,
                    // online-only rule and the FAKTURA exclusion.
                    eetOK1 = !PrefUtils.isEetModul() || stLeastOneEet;

                    eetOK2 = !PrefUtils.isJacUsed() || (!PrefUtils.isEETOnlineOnly() || (payments.equals(BillItem.PaymentMethod.ONLINE)));

                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA)))
                        eetToSend = eet.makeSoapFromListBillItems(mBillItems);

                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA)))
                        toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), "", billWidth));


                    // Online: the request goes out through PexesoActivity and the receipt is left
                    // for setFik or failEET.
                    if (NetworkingUtils.INSTANCE.isOnline() && PrefUtils.isEetUse() && eetOK2 && PrefUtils.isEETInclude() && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA))) {

                        mApiCallManager = PexesoActivity.getmAPICallManager();

                        PostEET request1 = new PostEET(eetToSend.getEnvelope());

                        mApiCallManager.executeTask(request1, (PexesoActivity) getBillContext());

                    } else {

                        if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA))) {
                            toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                            try {
                                PexesoActivity.getRunningInstance().checkEET();
                            } catch (Exception ex) {
                            }
                        }

                        try {


                            // The record is created and flagged like in the STAR layout. Failures
                            // are ignored silently here.
                            BillPrinted billPrinted = new BillPrinted(billEntity.getName(), toPrint, totalString, false);
                            if (PexesoActivity.isHelpCurrency()) {
                                billPrinted.setOther(true);
                            } else {
                                billPrinted.setOther(false);
                            }
                            AppStorage.BillPrintedHandler.add(billPrinted);

                        } catch (Exception ex) {
                        }

                        // Print-twice and padding follow the same rules as in the STAR layout.
                        if(PrefUtils.printTwiceBill()) {
                            try {
                                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                    toPrint.add("\n");
                                }
                            }catch (Exception ex){}
                            toPrint.add("blablablabla");
                            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                        }

                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        }catch (Exception ex){}

                        PrinterService printerService = PrinterFactory.forBills();

                        // Payments other than ONLINE are printed only when bill printing or EET is
                        // enabled. ONLINE payments are not printed as text: after any logo, the
                        // HTML bill goes to makeBillForJac with the PKP code, since no FIK exists
                        // on this path.
                        if (mBillItems.get(0).getPaymentMethod() != BillItem.PaymentMethod.ONLINE) {
                            if (PrefUtils.printingBills() || PrefUtils.isEetUse()) {

                                if (logo  != null) {
                                    printerService.print((Activity) getBillContext(), logo);
                                }

                                List<String> clean = new ArrayList<>();
                                for (String printLine : toPrint) {
                                    if (printLine.length() > 500) {
                                        clean.add(printLine);
                                    } else {
                                        clean.add(diacriticless(printLine));
                                    }
                                }
                                PrefUtils.saveLastBill(clean);
                                printerService.print((Activity) getBillContext(), clean);

                            }
                        } else {
                            if (mBillItems.get(0).getPaymentMethod() == BillItem.PaymentMethod.ONLINE) {
                                if (logo  != null) {
                                    printerService.print((Activity) getBillContext(), logo);
                                }
                                PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(eet.getPkp(), null, eet.getBkp()));
                            }
                        }

                        // EET inclusion is switched back on and items-return mode off before the
                        // payment is finished with BillingUtils.fromJac.
                        PrefUtils.setEetInclude(true);
                        PrefUtils.setItemsReturnActive(false);

                        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
                    }
                }
                // Help-currency mode is reset after every bill on both layouts, including the
                // online EET path where the receipt is still pending.
                PexesoActivity.setHelpCurrency(false);

            }
        });
        thread.start();
    }


    // Builds the HTML (e-mail) version of the bill; pkp is set when EET registration failed,
    // otherwise fik holds the fiscal code.
    private static String makeEmailBill(String pkp, String fik, String bkp) {
        // Builds the page by appending to one builder: a header table with bill number, date and
        // user, an item table, the total and payment method, the VAT recap, and a centered footer
        // with tax ids, branch, counter and the EET codes.
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html lang=\"cs\"><head><meta charset=\"utf-8\"><meta org.apache.http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Title Page</title><style type=\"text/css\">" +
                "html, body {font-family: Tahoma, Verdana, sans-serif;}" +
                "/*////// RESET STYLES //////*/p{margin:0 0 10px 0;}a{word-wrap:break-word;}table{border-collapse:collapse;}table, tbody, thead, tr {width: 100%;}h1, h2, h3, h4, h5, h6{display:block; margin:0; padding:0;}img, a img{border:0; height:auto; outline:none; text-decoration:none;}body, #bodyTable, #bodyCell{height:100%; margin:0; padding:0; width:100%;}" +
                "/*////// CLIENT-SPECIFIC STYLES //////*/#outlook a{padding:0;} /* Force Outlook 2007 and up to provide a \"view in browser\" message. */@-ms-viewport{width:device-width;} /* Force IE \"snap mode\" to render widths normally. */img{-ms-interpolation-mode:bicubic;} /* Force IE to smoothly render resized images. */table{mso-table-lspace:0pt; mso-table-rspace:0pt;} /* Remove spacing between tables in Outlook Desktop. */.ReadMsgBody{width:100%;} .ExternalClass{width:100%;} /* Force Outlook.com to display emails at full width. */p, a, li, td, blockquote{mso-line-height-rule:exactly;} /* Force Outlook Desktop to render line heights as they're originally set. */a[href^=\"tel\"], a[href^=\"sms\"]{color:inherit; cursor:default; text-decoration:none;} /* Force mobile devices to inherit declared link styles. */p, a, li, td, body, table, blockquote{-ms-text-size-adjust:100%; -webkit-text-size-adjust:100%;} /* Prevent Windows- and Webkit-based mobile platforms from changing declared text sizes. */.ExternalClass, .ExternalClass p, .ExternalClass td, .ExternalClass div, .ExternalClass span, .ExternalClass font{line-height:100%;} /* Force Outlook.com to display line heights normally. */a[x-apple-data-detectors]{color:inherit !important; text-decoration:none !important; font-size:inherit !important; font-family:inherit !important; font-weight:inherit !important; line-height:inherit !important;} /* Force iOS devices to heed link styles set in CSS. */" +
                "</style></head><body><div id=\"bill\" style=\"width: 90%; margin: auto;\"><table id=\"header\"><tbody>");
        sb.append("<tr>");
            sb.append("<td width=\"50%\">Daňový doklad: ");
            // The counter was already raised when the receipt was built, so one is subtracted. For
            // example, receipt 57 leaves the counter at 58, and the e-mail shows 57 followed by a
            // slash and the current year.
            sb.append(PrefUtils.getNumberLine()-1);
            sb.append("/" + new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date()) + "</td>");
            sb.append("<td width=\"50%\" style=\"text-align: right;\">");
            // Uses the timestamp stored by printBill, so it matches the printed receipt.
            sb.append(sDateJac);
            sb.append("</td></tr>");

        sb.append("<tr>");
        sb.append("<td>Tisk provedl: ");
        try {
            // Without a logged user, the name read throws and "Admin" is written instead.
            sb.append(PrefUtils.getLoggedUser().getName());
        } catch (Exception e) {
            sb.append("Admin");
        }
            sb.append("</td>\n" +
                "<td></td>" +
            "</tr></tbody></table>");

        // Two dashed rules separate the header from the item table. Another pair after the table
        // separates it from the totals.
        sb.append("<hr style=\"display: block; width: 100%;" +
                " border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");
        sb.append("<hr style=\"display: block; width: 100%;" +
                " border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");

        sb.append("<table id=\"body\"><tbody>");
        sb.append("<tr>");
            sb.append("<th width=\"50%\" style=\"text-align: left;\">Položka</th>");
            sb.append("<th width=\"10%\"></th>");
            sb.append("<th width=\"10%\">Množ</th>");
            sb.append("<th width=\"10%\">DPH</th>");
            sb.append("<th width=\"10%\">Kč/jed</th>");
            sb.append("<th width=\"10%\">Cena Kč</th>");
        sb.append("</tr>");
        // Items come from sItemsJAC, set by printBill. Zero-amount items are listed here too,
        // although the receipt skips them.
        for (BillItem bi : sItemsJAC) {
            sb.append("<tr><td>");
                sb.append(bi.getPriceListItem().getNameOnBill());
                sb.append("</td>");
                sb.append("<td style=\"text-align: center;\"></td>");
                sb.append("<td style=\"text-align: center;\">");
                    sb.append(bi.getAmount());
                sb.append("</td>");
                sb.append("<td style=\"text-align: center;\">");
                    sb.append(bi.getCurrentVAT());
                    sb.append("%");
                sb.append("</td><td style=\"text-align: center;\">");
                // The unit price is the on-demand price for on-demand items, otherwise the list
                // price. The line price is that value times the amount, e.g. 40 x 3 gives 120,
                // written with BigDecimal.toString.
                if (bi.getPriceListItem().isPriceOnDemand()) {
                    sb.append(bi.getPriceOnDemand().toString());
                } else {
                    sb.append(bi.getPriceListItem().getPrice().toString());
                }
                sb.append("</td>");
                sb.append("<td style=\"text-align: center;\">");
                if (bi.getPriceListItem().isPriceOnDemand()) {
                    sb.append(bi.getPriceOnDemand().multiply(bi.getAmount()).toString());
                } else {
                    sb.append(bi.getPriceListItem().getPrice().multiply(bi.getAmount()).toString());
                }
            sb.append("</td></tr>");
        }
        sb.append("</tbody></table>");
        sb.append("<hr style=\"display: block; width:" +
                " 100%; border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");
        sb.append("<hr style=\"display: block; width: " +
                "100%; border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");

        sb.append("<table id=\"footer\"><tbody><tr>");
            sb.append("<td><strong style=\"font-size: 1.5em;\">");
                sb.append(App.getStr(R.string.total_price));
            sb.append("</strong></td>");
            sb.append("<td style=\"text-align: right;\"><strong style=\"font-size: 1.5em\">");
                // The total is the paid sum stored by printBill, formatted without rounding.
                sb.append(BillingUtils.convertWithoutRounding(sPaidSumJAC));
            sb.append("</strong></td></tr>");
        sb.append("<tr><td colspan=\"2\" style=\"padding-top: 10px; padding-bottom: 10px;\">");
                sb.append(App.getStr(R.string.payment_method));
                sb.append(": ");
            // The payment method is the first item's enum toString, not the resolved label used on
            // the receipt.
            sb.append(sItemsJAC.get(0).getPaymentMethod().toString());
        sb.append("</td></tr>");
        // The VAT recap repeats the receipt's per-rate sums: VAT is the item sum times the rate
        // coefficient, and the base is the sum minus VAT. Items whose VAT cannot be read are
        // skipped.
        if (PrefUtils.getVatPayer()) {
            for (VAT vat : AppStorage.VATHandler.getAll()) {
                BigDecimal taxSum = BigDecimal.ZERO;
                BigDecimal priceSum = BigDecimal.ZERO;
                for (BillItem item : sItemsJAC) {
                    try {
                        if (item.getCurrentVAT()
                                .compareTo(vat.getVat()) == 0) {
                            BigDecimal coeficient = VAT.calculateCoefficient(item.getCurrentVAT());
                            BigDecimal price = BillingUtils.getSumOfItem(item);
                            taxSum = taxSum.add(price.multiply(coeficient));
                            priceSum = priceSum.add(price);
                        }
                    } catch (Exception ex) { }
                }
                if (!(BigDecimal.ZERO.compareTo(priceSum) == 0)) {
                    sb.append("<tr>");
                        sb.append("<td>");
                        sb.append(App.getStr(R.string.print_vat));
                        sb.append(" ");
                        sb.append(BillingUtils.convertPercent(vat.getVat()));
                        sb.append("<td style=\"text-align: right;\">");
                        sb.append(BillingUtils.convert(taxSum));
                    sb.append("</td></tr><tr>");
                        sb.append("<td>");
                        sb.append(App.getStr(R.string.print_vat_base));
                        sb.append(" ");
                        sb.append(BillingUtils.convertPercent(
                                vat.getVat()));
                        sb.append("</td>");
                        sb.append("<td style=\"text-align: right;\">");
                        sb.append(BillingUtils.convert(priceSum.subtract(taxSum)));
                    sb.append("</td>");
                    sb.append("</tr>");
                }
            }
        } else {
            sb.append(App.getStr(R.string.not_vat_payer));
        }
        sb.append("</tbody></table>");

        sb.append("<div style=\"text-align: center\">");
        sb.append("<p>");
        sb.append(App.getStr(R.string.dic));
        sb.append(" : ");
        // Tax ids come straight from preferences here, not from a logged user whose isProved() is
        // true as on the receipt. The second id is shown only when it differs.
        sb.append(PrefUtils.getDIC());
        sb.append("</p>");
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            sb.append("<p>");
            sb.append(App.getStr(R.string.dic_pov));
            sb.append(" : ");
            sb.append(PrefUtils.getDICPov());
            sb.append("</p>");
        }
        sb.append("<p>");
        sb.append(App.getStr(R.string.pobocka));
        sb.append(" ");
        sb.append(PrefUtils.getEetProvozovna());
        sb.append("</p>");
        sb.append("<p>");
        sb.append(App.getStr(R.string.counter));
        sb.append(" ");
        sb.append(PrefUtils.getEetPokladna());
        sb.append("</p>");
        // A BKP code means EET was attempted. A given pkp prints PKP and the offline notice.
        // Otherwise FIK is printed with an online notice whose wording depends on isEETRezim.
        // Without a BKP, only the offline notice is shown.
        if (bkp != null) {
            sb.append("<br>");
            if (pkp != null) {
                sb.append("<p><strong>");
                sb.append("PKP");
                sb.append("</strong>");
                sb.append(pkp);
                sb.append("</p>");
            }
            else {
                sb.append("<p><strong>");
                sb.append("FIK");
                sb.append("</strong>");
                sb.append(fik);
                sb.append("</p>");
            }
            sb.append("<p><strong>");
                sb.append("BKP");
                sb.append("</strong>");
                sb.append(bkp);
            sb.append("</p>");
            sb.append("<br><p>");
            if (pkp != null) {
                sb.append(App.getStr(R.string.evidate_offline));
            }
            else {
                if (PrefUtils.isEETRezim()) {
                    sb.append(App.getStr(R.string.evidate_online));
                }
                else {
                    sb.append(App.getStr(R.string.evidate_online2));
                }
            }
            sb.append("</p>");
        }
        else {
            sb.append("<br>");
            sb.append("<p>");
            sb.append(App.getStr(R.string.evidate_offline));
            sb.append("</p>");
        }
        sb.append("</div></div></body></html>");
        return sb.toString();
    }
    /**
     * Completes a pending printBill receipt after its online EET request failed. It appends PKP
     * and the offline notice to the shared list, stores the record, adds the copy and padding,
     * then prints it, or sends the e-mail bill for ONLINE payments.
     */
    public static void failEET() {
        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
        BillPrinted billPrinted;
        try {
            // The record is named after sBill. It falls back to "Ucet" when that name is null or
            // sBill cannot be read.
            if (sBill.getName()!=null) {
                billPrinted = new BillPrinted(sBill.getName(), toPrint, totalString, false);
            }
            else {
                billPrinted = new BillPrinted("Ucet", toPrint, totalString, false);
            }
        }
        catch (Exception e) {
            billPrinted = new BillPrinted("Ucet", toPrint, totalString, false);
        }
        // The other-currency flag of the record follows the current help-currency mode.
        billPrinted.setOther(PexesoActivity.isHelpCurrency());
        AppStorage.BillPrintedHandler.add(billPrinted);
        // Print-twice: padding, a marker entry, then everything except the marker and the entry
        // before it.
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                    toPrint.add("\n");
                }
            }
            catch (Exception ex) {
            }
            toPrint.add("blablablabla");
            List<String> list = toPrint.subList(0, toPrint.size()-2);
            toPrint.addAll(list);
        }
        try {
            for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                toPrint.add("\n");
            }
        }
        catch (Exception ex) { }
        PrinterService ps = PrinterFactory.forBills();
        // Payments other than ONLINE print the logo if present, convert the lines, save them as
        // the last bill, log and print them, then finish the payment and return early. ONLINE
        // payments fall through to the e-mail bill.
        if (payments != BillItem.PaymentMethod.ONLINE) {
            if (logo != null) ps.print((Activity) getBillContext(), logo);
            List<String> toSave = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    toSave.add(s);
                }
                else toSave.add(diacriticless(s));
            }
            PrefUtils.saveLastBill(toSave);
            App.logToFile(toSave.toString());
            ps.print((Activity) getBillContext(), toSave);
            PrefUtils.setItemsReturnActive(false);
            PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
            return;
        }

        if (logo != null) ps.print((Activity) getBillContext(), logo);
        // makeEmailBill gets the PKP and no FIK, so the e-mail shows the PKP code and the offline
        // notice.
        PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(eet.getPkp(), null, eet.getBkp()));
        PrefUtils.setItemsReturnActive(false);
        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
    }

    /**
     * Completes a pending printCalculationBill receipt after its online EET request failed. Unlike
     * failEET, it always prints and ends by dismissing ParkingActivity's progress instead of
     * finishing a payment.
     */
    public static void failEETCall() {
        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
        // For the stored record, the lines are joined into one string with the same fixed
        // separator literal after each line. For example, lines A and B become A, separator, B,
        // separator.
        StringBuilder sb = new StringBuilder();
        for (String s : toPrint) {
            sb.append(s);
            sb.append("rtfdkerka3");
        }
        BillPrinted billPrinted;
        // The record is named after the logged user, or "Park" when nobody is logged in.
        User u = PrefUtils.getLoggedUser();
        if (u != null) {
            billPrinted = new BillPrinted(u.getName(), sb.toString(), totalString, false);
        }
        else {
            billPrinted = new BillPrinted("Park", sb.toString(), totalString, false);
        }
        AppStorage.BillPrintedHandler.add(billPrinted);
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                    toPrint.add("\n");
                }
            }
            catch (Exception ex) {
            }
            toPrint.add("blablablabla");
            List<String> list = toPrint.subList(0, toPrint.size()-2);
            toPrint.addAll(list);
        }
        try {
            for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                toPrint.add("\n");
            }
        }
        catch (Exception ex) { }
        // The printer service is used without a null check. Entries over 500 characters are kept
        // unchanged, and the rest lose diacritics before saving and printing.
        PrinterService ps = PrinterFactory.forBills();
        List<String> toSave = new ArrayList<>();
        for (String s : toPrint) {
            if (s.length() > 500) {
                toSave.add(s);
            }
            else toSave.add(diacriticless(s));
        }
        PrefUtils.saveLastBill(toSave);
        App.logToFile(toSave.toString());
        ps.print((Activity) getBillContext(), toSave);
        PrefUtils.setItemsReturnActive(false);
        ParkingActivity.dismistakeProgress();
    }

    /**
     * Completes a pending printBill receipt once EET returned a FIK. It appends the FIK line and
     * an online notice whose text depends on isEETRezim, then stores, copies, pads and prints or
     * e-mails like failEET.
     */
    public static void setFik(String fik) {
        toPrint.add(PrinterUtils.getLine("FIK= " + fik, "", billWidth));
        if (PrefUtils.isEETRezim()) {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online), "", billWidth));
        }
        else {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online2), "", billWidth));
        }
        // The record is named after sBill and flagged by the current help-currency mode.
        BillPrinted billPrinted = new BillPrinted(sBill.getName(), toPrint, totalString, false);
        billPrinted.setOther(PexesoActivity.isHelpCurrency());
        AppStorage.BillPrintedHandler.add(billPrinted);
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                    toPrint.add("\n");
                }
            }
            catch (Exception ex) {
            }
            toPrint.add("blablablabla");
            List<String> list = toPrint.subList(0, toPrint.size()-2);
            toPrint.addAll(list);
        }
        try {
            for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                toPrint.add("\n");
            }
        }
        catch (Exception e) { }
        PrinterService ps = PrinterFactory.forBills();
        // Payments other than ONLINE are printed and finished here, and the method returns early.
        if (payments != BillItem.PaymentMethod.ONLINE) {
            if (logo != null) ps.print((Activity) getBillContext(), logo);
            List<String> toSave = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    toSave.add(s);
                }
                else toSave.add(diacriticless(s));
            }
            PrefUtils.saveLastBill(toSave);
            App.logToFile(toSave.toString());
            ps.print((Activity) getBillContext(), toSave);

            PrefUtils.setItemsReturnActive(false);
            PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
            return;
        }

        if (logo != null) ps.print((Activity) getBillContext(), logo);
        // makeEmailBill gets the FIK and no PKP, so the e-mail shows the FIK code and the online
        // notice.
        PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(null, fik, eet.getBkp()));
        PrefUtils.setItemsReturnActive(false);
        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
    }

    /**
     * Completes a pending printCalculationBill receipt with the returned FIK. It always uses the
     * evidate_online text, without the isEETRezim choice that setFik makes, and ends by dismissing
     * ParkingActivity's progress.
     */
    public static void setFikCall(String fik) {
        toPrint.add(PrinterUtils.getLine("FIK= " + fik, "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online), "", billWidth));
        // The stored record again joins all lines into one string with the fixed separator after
        // each line.
        StringBuilder sb = new StringBuilder();
        for (String s : toPrint) {
            sb.append(s);
            sb.append("rtfdkerka3");
        }
        BillPrinted billPrinted;
        User u = PrefUtils.getLoggedUser();
        if (u != null) {
            billPrinted = new BillPrinted(u.getName(), sb.toString(), totalString, false);
        }
        else {
            billPrinted = new BillPrinted("Park", sb.toString(), totalString, false);
        }
        AppStorage.BillPrintedHandler.add(billPrinted);
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                    toPrint.add("\n");
                }
            }
            catch (Exception ex) {
            }
            toPrint.add("blablablabla");
            List<String> list = toPrint.subList(0, toPrint.size()-2);
            toPrint.addAll(list);
        }
        try {
            for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                toPrint.add("\n");
            }
        }
        catch (Exception ex) { }
        PrinterService ps = PrinterFactory.forBills();
        List<String> toSave = new ArrayList<>();
        for (String s : toPrint) {
            if (s.length() > 500) {
                toSave.add(s);
            }
            else toSave.add(diacriticless(s));
        }
        PrefUtils.saveLastBill(toSave);
        App.logToFile(toSave.toString());
        ps.print((Activity) getBillContext(), toSave);
        PrefUtils.setItemsReturnActive(false);
        ParkingActivity.dismistakeProgress();
    }


    /**
     * Prints a cancellation slip for one item on the order printer, on a new thread and with its
     * own local list. The shared bill state is left untouched, apart from billActive.
     */
    public static void printCancel(final BillItem items) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                billActive = false;

                Bill bill = AppCache.BillHandler.getBill(items.getBillID());

                List<String> bytes = new ArrayList<String>();
                // The slip starts with the ESC a 1 command, which centers text.
                bytes.add("\u001ba1");

                int width;
                // The width comes from the order width setting, where 1 means it is resolved from
                // the order printer type.
                if (PrefUtils.getSirkaOrder() != 1) {
                    width = PrefUtils.getSirkaOrder();

                } else {
                    width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
                }
                String s = PrinterUtils.getLine(
                        App.getStr(R.string.print_date),
                        (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())).format(new Date()),
                        width);
                bytes.add(s);
                // The bill is found from the item's bill id and its name is printed.
                s = PrinterUtils.getLine(App.getStr(R.string.print_bill), bill.getName(), width);
                s += ao4NewLine();
                bytes.add(s);
                // The logged user's name is read directly, so this path expects someone to be
                // logged in.
                s = PrinterUtils.getLine(
                        App.getStr(R.string.print_commited_by),
                        PrefUtils.getLoggedUser().getName(), width);
                s += ao4NewLine();
                bytes.add(s);
                // The cancellation title is printed in upper case.
                s = App.getStr(R.string.cancel_cancel).toUpperCase() + ao4NewLine();
                bytes.add(s);

                s = PrinterUtils.getLine(App.getStr(R.string.amount) + " " + App.getStr(R.string.name_title), App.getStr(R.string.print_price), width);
                s += ao4NewLine();
                bytes.add(s);

                StringBuilder sbDivider = new StringBuilder();
                for (int i = 0; i < width; i++)
                    sbDivider.append("-");

                bytes.add(sbDivider.toString());

                // A space item prints nothing between the two dividers.
                if (items.isSpace()) {

                } else {
                    try {
                        // The quantity is the amount plus half the half-portion count. For
                        // example, amount 2 with one half portion shows "2.5 x  0.5 x Soup". The
                        // price column is the on-demand price when it is positive, otherwise the
                        // formatted item sum.
                        if (items.getPriceOnDemand().compareTo(BigDecimal.ZERO) > 0) {
                            String priceOnBillAmount = items.getPriceListItem().getNameOnBill();
                            String sumOfItem = items.getPriceOnDemand().toString();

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
                        // If reading the on-demand price throws, for example because it is null,
                        // the line is built from the formatted item sum instead.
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

                // Padding uses the order padding setting with the N-1 rule.
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                        bytes.add("\n");
                    }
                } catch (Exception ex) {
                }

                PrinterService service = PrinterFactory.forOrders();
                if (service != null) {

                    List<String> bytes2 = new ArrayList<>();

                    // Every line goes through removeAccentsOld, whatever the diacritic setting
                    // says.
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
     * Prints a cancellation slip for calculator items on the bill printer, on a new thread. Each
     * item gets one line with its text and its unrounded total.
     */
    public static void printCancel(final List<CalculatorBillItems> items) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                billActive = false;

                List<String> bytes = new ArrayList<String>();
                bytes.add("\u001ba1");

                int width;
                // The width comes from the bill width setting. A setting of 1 is resolved from the
                // order printer type.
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
                // The logged user's name is read directly, so a logged-in user is expected here.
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

                // Each calculator item prints its own text on the left and its total, formatted
                // without rounding, on the right.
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

                // Padding uses the bill padding setting with the N-1 rule.
                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        bytes.add("\n");
                    }
                } catch (Exception ex) {
                }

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
     * Prints the shift close report on a new thread. makeShiftStats builds the lines, bill padding
     * is added, and the result goes to the bill printer.
     */
    public static void printShiftStats(final ShiftCloseStats stats) {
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
                    // The lines are passed through diacriticless again, although makeShiftStats
                    // already returned them converted.
                    service.print(((Activity) getBillContext()), diacriticless(bytes));
                }
            }
        });
        thread.start();

    }

    /**
     * Prints turnover per product group for one work shift on a new thread: date and performer, a
     * divider and name line for each group, then its stat lines, and the shift start and end when
     * the config enables them.
     */
    public static void printGroupTurnoverStats(final int workShiftId, final User user) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                List<String> bytes = new ArrayList<String>();
                final String DEFAULT_SEPARATOR = ",";
                // The turnover config is a comma-separated flag list. Here entries 8 and 9 switch
                // the shift start and end lines, so the list needs at least ten entries.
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

                // With no logged user, the name read throws and "Administrator" is printed
                // instead.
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

                // Stats are grouped by group id. Groups are printed in the iteration order of the
                // map's key set.
                Map<Integer, List<TurnoverGroupsStats>> map = TransactionUtils.makeGroupturnOverStatsByWorkshift(workShiftId, user);
                List<Integer> integers = new ArrayList<>(map.keySet());

                for (int i = 0; i < integers.size(); i++) {

                    // groups without a name are left out of the report
                    try {
                        if (AppStorage.GroupTurnoverHandler.getById(integers.get(i)).getName() == null) {
                            continue;
                        }
                    } catch (Exception ex) {
                        // A group lookup that throws skips the group too.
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

                    // Each stat prints its name and its number formatted by convert. A stat that
                    // fails to format is skipped.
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

                // The work shift is read once for both time lines. Entry 8 prints the start with
                // the fixed date pattern.
                WorkShift workShift = AppStorage.WorkShiftHandler.getWorkShift(workShiftId);

                if (turnoverConfig[8].equals("1")) {
                    s = PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ",
                            (new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())).format(workShift.getStart()), width);
                    s += ao4NewLine();
                    bytes.add(s);
                }

                // The end line is left out while the shift end still equals
                // WorkShift.DEFAULT_END_TIME, and otherwise depends on entry 9.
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
     * The same group report for a date range and user. It has no config flags and no shift times,
     * and adds no padding after the final divider.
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

                // Stats come from the date-range variant of the grouping helper.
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
     * Calculator variant of the shift report: lines from makeShiftStats(CalStatsEntity), bill
     * padding, and the bill printer.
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


    /**
     * Builds printable receipt lines; {@link #makeShiftStats} builds the lines of the shift
     * statistics receipt, with either the STAR-specific or the generic layout.
     */

            
    
    //tisk uzaveerky
    
    public static List<String> makeShiftStats(ShiftCloseStats stats){
        // Entries of the turnover config select sections: 0 date, 1 performer, 2 total, 3 without
        // VAT, 4 per-rate VAT, 5 cancelled, 6 discount, 7 payment methods, 8 shift start, 9 shift
        // end. A section is shown only when its entry is exactly "1".
        List<String> lines = new ArrayList<>();
        String[] configs=PrefUtils.getTurnoverConfig().split(",");
        
        
        // The STAR layout here applies only to Bluetooth printers whose name contains "STAR". USB
        // mPOP printers take the generic layout, unlike in printBill.
        if(PrefUtils.getPrinterTypeBills()==PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")){
            int billWidth=PrefUtils.getBillWidth() != 1 ? PrefUtils.getBillWidth() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            billActive=false;
            String divider=PrinterUtils.getDivider(billWidth);

            // The date line needs entry 0, and the performer line entry 1. With no logged user,
            // the performer line uses "Administrator".
            if(configs[0].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date),new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
            try{
                if(configs[1].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), billWidth)+ao4NewLine());
            }catch(Exception e){
                if(configs[1].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", billWidth)+ao4NewLine());
            }
            
            // Invoicing module: totals from the stored payment history. Manual entries are summed
            // separately per currency. For the other entries, the accepted amount counts when it
            // is nonzero and the paid amount otherwise. Returned change is rounded to the
            // configured digits and mode and summed.
            if(PrefUtils.isModulFakturace()){
                lines.add(divider+ao4NewLine());
                BigDecimal manualPaid = BigDecimal.ZERO,manualPaidOtherCurrency = BigDecimal.ZERO,acceptedOtherCurrencyTotal=BigDecimal.ZERO,acceptedTotal = BigDecimal.ZERO,retTotal = BigDecimal.ZERO;
                BigDecimal totalP = BigDecimal.ZERO, otherCurrencyP = BigDecimal.ZERO;

                List<OtherCurrencyHistory> paidDictionary = AppStorage.PaidDictionary.getAll();
                if(paidDictionary != null){
                    for(OtherCurrencyHistory ach : paidDictionary){
                        // manual payments are summed separately and added to the totals at the end
                        if(ach.isManual()){
                            if(ach.isOtherCurrency()) manualPaidOtherCurrency = manualPaidOtherCurrency.add(ach.getPaidOther());
                            else manualPaid = manualPaid.add(ach.getPaid());
                            continue;
                        }
                        try{
                            if(ach.isOtherCurrency()) otherCurrencyP = otherCurrencyP.add(ach.getPaidOther());
                            else totalP = totalP.add(ach.getPaid());
                        }catch (Exception e){}

                        if(ach.isOtherCurrency()){
                            if(ach.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                                try{
                                    acceptedOtherCurrencyTotal = acceptedOtherCurrencyTotal.add(ach.getPaidOther());
                                }catch (Exception e){}
                            } else {
                                try{
                                    acceptedOtherCurrencyTotal = acceptedOtherCurrencyTotal.add(ach.getAccepted());
                                }catch (Exception e){}
                            }
                        } else {
                            if(ach.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                                try{
                                    acceptedTotal = acceptedTotal.add(ach.getPaid());
                                }catch(Exception e){}
                            }else{
                                try{
                                    acceptedTotal = acceptedTotal.add(ach.getAccepted());
                                }catch(Exception e){}
                            }
                        }
                        try{
                            retTotal = retTotal.add(ach.getReturned().setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode()));
                        }catch (Exception e){}
                    }
           
                    // Primary total is accepted minus returned plus manual. For example, accepted
                    // 500, returned 20 and manual 100 give 580. The other-currency total is
                    // accepted plus manual, with no returns subtracted. Both replace the running
                    // sums built in the loop.
                    totalP=(acceptedTotal.subtract(retTotal)).add(manualPaid);
                    otherCurrencyP=acceptedOtherCurrencyTotal.add(manualPaidOtherCurrency);
                }
                // Primary and other-currency totals, followed by returned change. Only this layout
                // prints the returned-change line.
                lines.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_primary),BillingUtils.convert3(totalP,false),billWidth)+ ao4NewLine());
                lines.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_secondary),BillingUtils.convert3(otherCurrencyP,true),billWidth)+ ao4NewLine());
                lines.add(PrinterUtils.getLine(App.getStr(R.string.return_ss),BillingUtils.convert3(retTotal,false),billWidth)+ ao4NewLine());

                
                
            }
            lines.add(divider+ao4NewLine());

            try{
                    if(configs[2].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(stats.getWorkShiftTotal()),billWidth)+ ao4NewLine());
                    }catch(Exception e){
                       
                    }        
            // The VAT-less total is the shift total minus each rate's VAT sum. For example, 1210
            // minus 210 gives 1000. If a subtraction throws, whatever was subtracted before it is
            // kept.
            BigDecimal withoutVatTotal = new BigDecimal(stats.getWorkShiftTotal().toString());
            try{
                for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : stats.getVatRates().entrySet())
                   withoutVatTotal = withoutVatTotal.subtract(entry.getValue().getVatSum());
                   }catch(Exception e){}
           
                    if(PrefUtils.getVatPayer()) { 
                        if(configs[3].equals("1")) lines.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(withoutVatTotal),billWidth)+ ao4NewLine());
                        // Per-rate lines here show the rate as a percentage and its VAT sum only.
                        if(configs[4].equals("1")) for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : stats.getVatRates().entrySet())
                            lines.add(PrinterUtils.getLine(BillingUtils.convertPercent(entry.getKey()), BillingUtils.convert(entry.getValue().getVatSum()),billWidth)+ ao4NewLine());
                    }
            if(configs[5].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(stats.getCancelled()),billWidth)+ ao4NewLine());
            if(configs[6].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_discount), BillingUtils.convert(stats.getDiscount()),billWidth)+ ao4NewLine());


            lines.add(divider);
                
            // The payment-method heading is followed by one line per method present in the stats,
            // with its resolved label and amount.
            if(configs[7].equals("1")){
                lines.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),billWidth)+ao4NewLine());
                for(Map.Entry<BillItem.PaymentMethod,BigDecimal> entry:stats.getPaymentMethods().entrySet()){                    
                    lines.add(PrinterUtils.getLine(PrinterUtils.resolvePaymentMethod(entry.getKey()),BillingUtils.convert(entry.getValue()),billWidth)+ao4NewLine());
                }
            }
            
            lines.add(divider);            
            
                // Shift times here use the default locale's date-time format, not the fixed
                // pattern used elsewhere. An end time equal to DEFAULT_END_TIME is not printed.
                if(configs[8].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", DateFormat.getDateTimeInstance().format(stats.getWorkShift().getStart()),billWidth)+ ao4NewLine());
                if(!stats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME))
                    if(configs[9].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", DateFormat.getDateTimeInstance().format(stats.getWorkShift().getEnd()),billWidth)+ ao4NewLine());
        }else{
            int width=PrefUtils.getBillWidth()!= 1 ? PrefUtils.getBillWidth() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            billActive=false;
            String divider=PrinterUtils.getDivider(width);

            // Center and then left alignment are sent back to back, so the report is left-aligned
            // from its first line.
            lines.add("\u001ba1");
            lines.add("\u001ba0");
            if(configs[0].equals("1")) lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date),new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), width));
            
            // If even the fallback performer line fails, only its stack trace is printed.
            try{
                if(configs[1].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), width)+ao4NewLine());
            }catch(Exception e){
                try{
                    if(configs[1].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", width)+ao4NewLine());
                }catch(Exception ee){ee.printStackTrace();}

             }
            // Invoicing totals use the same rules as the STAR layout. Only the primary and
            // other-currency totals are printed, with no returned-change line.
            if(PrefUtils.isModulFakturace()){
                lines.add(divider+ao4NewLine());
                BigDecimal manualPaid = BigDecimal.ZERO,manualPaidOtherCurrency = BigDecimal.ZERO,acceptedOtherCurrencyTotal=BigDecimal.ZERO,acceptedTotal = BigDecimal.ZERO,retTotal = BigDecimal.ZERO;
                BigDecimal totalP = BigDecimal.ZERO, otherCurrencyP = BigDecimal.ZERO;

                List<OtherCurrencyHistory> paidDictionary = AppStorage.PaidDictionary.getAll();
                if(paidDictionary != null){
                    for(OtherCurrencyHistory ach : paidDictionary){
                        // manual payments are summed separately and added to the totals at the end
                        if(ach.isManual()){
                            if(ach.isOtherCurrency()) manualPaidOtherCurrency = manualPaidOtherCurrency.add(ach.getPaidOther());
                            else manualPaid = manualPaid.add(ach.getPaid());
                            continue;
                        }
                        if(ach.isOtherCurrency()){
                            try{
                                otherCurrencyP = otherCurrencyP.add(ach.getPaidOther());
                            }catch (Exception e){e.printStackTrace();}
                        } else {
                            try{
                                totalP = totalP.add(ach.getPaid());
                            }catch (Exception e){e.printStackTrace();}
                        }

                        if(ach.isOtherCurrency()){
                            if(ach.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                                try{
                                    acceptedOtherCurrencyTotal = acceptedOtherCurrencyTotal.add(ach.getPaidOther());
                                }catch (Exception e){e.printStackTrace();}
                            } else {
                                try{
                                    acceptedOtherCurrencyTotal = acceptedOtherCurrencyTotal.add(ach.getAccepted());
                                }catch (Exception e){e.printStackTrace();}
                            }
                        } else {
                            if(ach.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                                try{
                                    acceptedTotal = acceptedTotal.add(ach.getPaid());
                                }catch(Exception e){e.printStackTrace();}
                            }else{
                                try{
                                    acceptedTotal = acceptedTotal.add(ach.getAccepted());
                                }catch(Exception e){e.printStackTrace();}
                            }
                        }
                        try{
                            retTotal = retTotal.add(ach.getReturned().setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode()));
                        }catch (Exception e){e.printStackTrace();}
                    }
           
                    totalP=(acceptedTotal.subtract(retTotal)).add(manualPaid);
                    otherCurrencyP=acceptedOtherCurrencyTotal.add(manualPaidOtherCurrency);
                }
                lines.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_primary),BillingUtils.convert3(totalP,false),width)+ ao4NewLine());
                lines.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_secondary),BillingUtils.convert3(otherCurrencyP,true),width)+ ao4NewLine());

                
                
            }
            lines.add(divider+ao4NewLine());

            // The shift total line needs entry 2. A failure reading it drops only that line.
            try{
                if(configs[2].equals("1")) lines.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(stats.getWorkShiftTotal()),width)+ ao4NewLine());
            }catch(Exception e){
            }        
            
            // The VAT-less total is derived the same way as in the STAR layout: shift total minus
            // the rate VAT sums.
            BigDecimal withoutVatTotal = new BigDecimal(stats.getWorkShiftTotal().toString());
            try{
                for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : stats.getVatRates().entrySet())
                   withoutVatTotal = withoutVatTotal.subtract(entry.getValue().getVatSum());
                   }catch(Exception e){
                   }           
            
            

                    if(PrefUtils.getVatPayer()) { 
                        if(configs[3].equals("1")) lines.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(withoutVatTotal) ,width)+ ao4NewLine());
                        // For each rate, the gross sum is the VAT sum divided by the rate
                        // coefficient, rounded by the configured settings, and the base is gross
                        // minus VAT. For example, VAT 30 with coefficient 0.25 gives gross 120 and
                        // base 90. A coefficient of 0 makes the division throw, and that rate's
                        // three lines are skipped.
                        if(configs[4].equals("1")) try{
                            for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : stats.getVatRates().entrySet()){
                                BigDecimal entryKoef;
                                BigDecimal sum;
                                try{
                                    entryKoef = VAT.calculateCoefficient(entry.getKey());
                                }catch (Exception e){
                                    entryKoef = BigDecimal.ZERO;
                                }
                                try{
                                    sum = entry.getValue().getVatSum().divide(entryKoef,PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode());
                                    
                                    lines.add(PrinterUtils.getLine(BillingUtils.convertPercent(entry.getKey()), BillingUtils.convert(sum),width)+ ao4NewLine());
                                    lines.add(PrinterUtils.getLine(" "+App.getStr(R.string.print_vat_base), BillingUtils.convert(sum.subtract(entry.getValue().getVatSum())),width)+ ao4NewLine());
                                    lines.add(PrinterUtils.getLine(" "+App.getStr(R.string.vat), BillingUtils.convert(entry.getValue().getVatSum()),width)+ ao4NewLine());
                                }catch (Exception e){
                                
                                }    
                            }
                        }catch (Exception e){}
                    }
            // Cancelled and discount totals, controlled by entries 5 and 6.
            if(configs[5].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(stats.getCancelled()),width)+ ao4NewLine());
            if(configs[6].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_discount), BillingUtils.convert(stats.getDiscount()),width)+ ao4NewLine());


            lines.add(divider);
                
            // Payment-method section: one line per method, then the help-currency amount with, in
            // parentheses, the same amount multiplied by the stored rate. For example, 10 at rate
            // 25 shows 10 and (250), each formatted by convert3.
            if(configs[7].equals("1")){
                lines.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),width)+ao4NewLine());
                for(Map.Entry<BillItem.PaymentMethod,BigDecimal> entry:stats.getPaymentMethods().entrySet()){   
                    
                    lines.add(PrinterUtils.getLine(PrinterUtils.resolvePaymentMethod(entry.getKey()),BillingUtils.convert(entry.getValue()),width)+ao4NewLine());
                }
                lines.add(PrinterUtils.getLine(App.getStr(R.string.other_currency),BillingUtils.convert3(stats.getmHelpCurrecy(),true)+"("+BillingUtils.convert3(stats.getmHelpCurrecy().multiply(PrefUtils.getOtherCurrencyRate()),false)+")",width)+ao4NewLine());
            }
            
            lines.add(divider);    
                // Each time line is guarded separately, so a missing work shift drops only the
                // start or end line.
                try{
                if(configs[8].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", DateFormat.getDateTimeInstance().format(stats.getWorkShift().getStart()),width)+ ao4NewLine());
                }catch(Exception e) 
                {
                }
                try{
                if(!stats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME))
                    if(configs[9].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", DateFormat.getDateTimeInstance().format(stats.getWorkShift().getEnd()),width)+ ao4NewLine());
                }catch (Exception e) 
                {
                }
        }
 
        // The whole list goes through diacriticless before it is returned.
        return diacriticless(lines);
    }


    /**
     * Generates the statistics of a shift and returns the lines to display or print.
     * Each item of the turnover config set to "1" enables the matching section.
     */
    public static List<String> makeShiftStats(CalStatsEntity data) {
        List<String> result = new ArrayList<>();
        // Entries used here: 0 range, 1 performer, 2 total, 3 without VAT, 4 rate breakdown, 5
        // cancelled, 7 payment methods, 8 groups, 9 start, 10 end. Entries 0, 3, 4, 5, 7, 8 and 9
        // are read outside any try.
        String[] checkedValues = PrefUtils.getTurnoverConfig().split(",");
        // Width setting 1 means the width is resolved from the bill printer type.
        int sirka_uctenka;
        if (PrefUtils.getBillWidth() != 1) {
            sirka_uctenka = PrefUtils.getBillWidth();
        } else {
            sirka_uctenka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
        }

        billActive = false;

        String shortLine = PrinterUtils.getDivider(sirka_uctenka);

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        // The from-to range line is printed only when entry 0 is "1" and the start lies later than
        // one millisecond after the epoch.
        if (checkedValues[0].equals("1") && data.getFrom().after(new Date(1))) {
            result.add((PrinterUtils.getLine(sdf.format(data.getFrom()), sdf.format(data.getTo()), sirka_uctenka)));
        }
        // The print timestamp is always printed, whatever the flags say.
        result.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), sirka_uctenka));

        try {
            if (checkedValues[1].equals("1")) {
                result.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka_uctenka) + ao4NewLine());
            }
        } catch (Exception e) {
            if (checkedValues[1].equals("1")) {
                result.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", sirka_uctenka) + ao4NewLine());
            }
        }

        // A divider separates the header from the totals.
        result.add(shortLine + ao4NewLine());
        try {
            if (checkedValues[2].equals("1")) {
                result.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(data.getTotal()), sirka_uctenka) + ao4NewLine());
            }
        } catch (Exception e) {
        }

        // The VAT-less total is copied from the data, not computed here as in the other variant.
        BigDecimal amount = new BigDecimal(data.getTotalVatless().toString());
        if (PrefUtils.getVatPayer()) {
            if (checkedValues[3].equals("1")) {
                result.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(amount), sirka_uctenka) + ao4NewLine());
            }
            if (checkedValues[4].equals("1")) {
                try {
                    // Each of the four rates prints its name, its amount, then VAT and base
                    // derived from the rate number in the name. Any failure inside a rate's block
                    // drops the rest of that block only.
                    result.add(PrinterUtils.getLine(data.getVat1Name(), "", sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine("", BillingUtils.convert(data.getVat1()), sirka_uctenka) + ao4NewLine());
                    BigDecimal vatkoeff;
                    try {
                        // The rate is taken from the name's part after the last '(', as the
                        // statistics label each rate "name (21.00%)", by keeping only digits, '.'
                        // and ','. BigDecimal does not accept ',', so "10,5" fails to parse here.
                        String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(data.getVat1Name().substring(data.getVat1Name().lastIndexOf('(') + 1));
                        BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                        vatkoeff = VAT.calculateCoefficient(vatVelID);
                    } catch (Exception e) {
                        vatkoeff = BigDecimal.ZERO;
                    }
                    BigDecimal vatRate = data.getVat1();
                    // The product of the amount and the coefficient is the VAT, and the remainder
                    // the base. For example, an amount of 100 with a coefficient of 0.2 prints
                    // VAT 20 and base 80.
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                // Second rate, handled like the first. A coefficient parse failure makes VAT 0 and
                // the base the full amount.
                try {
                    result.add(PrinterUtils.getLine(data.getVat2Name(), "", sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine("", BillingUtils.convert(data.getVat2()), sirka_uctenka) + ao4NewLine());
                    BigDecimal vatkoeff;
                    try {
                        String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(data.getVat2Name().substring(data.getVat2Name().lastIndexOf('(') + 1));
                        BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                        vatkoeff = VAT.calculateCoefficient(vatVelID);
                    } catch (Exception e) {
                        vatkoeff = BigDecimal.ZERO;
                    }
                    BigDecimal vatRate = data.getVat2();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                // Third rate, same steps.
                try {
                    result.add(PrinterUtils.getLine(data.getVat3Name(), "", sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine("", BillingUtils.convert(data.getVat3()), sirka_uctenka) + ao4NewLine());
                    BigDecimal vatkoeff;
                    try {
                        String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(data.getVat3Name().substring(data.getVat3Name().lastIndexOf('(') + 1));
                        BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                        vatkoeff = VAT.calculateCoefficient(vatVelID);
                    } catch (Exception e) {
                        vatkoeff = BigDecimal.ZERO;
                    }
                    BigDecimal vatRate = data.getVat3();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                // Fourth rate, same steps.
                try {
                    result.add(PrinterUtils.getLine(data.getVat4Name(), "", sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine("", BillingUtils.convert(data.getVat4()), sirka_uctenka) + ao4NewLine());
                    BigDecimal vatkoeff;
                    try {
                        String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(data.getVat4Name().substring(data.getVat4Name().lastIndexOf('(') + 1));
                        BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                        vatkoeff = VAT.calculateCoefficient(vatVelID);
                    } catch (Exception e) {
                        vatkoeff = BigDecimal.ZERO;
                    }
                    BigDecimal vatRate = data.getVat4();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
            }
        }

        // The cancelled total needs entry 5.
        if (checkedValues[5].equals("1")) {
            result.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(data.getStorno()), sirka_uctenka) + ao4NewLine());
        }
        result.add(shortLine);
        // Payment lines are fixed to CASH, CARD and TICKET, using the enum names as labels instead
        // of resolved texts.
        if (checkedValues[7].equals("1")) {
            result.add((PrinterUtils.getLine(App.getStr(R.string.payment_method), sirka_uctenka) + ao4NewLine()));
            result.add(PrinterUtils.getLine(BillItem.PaymentMethod.CASH.toString(), BillingUtils.convert(data.getCash()), sirka_uctenka) + ao4NewLine());
            result.add(PrinterUtils.getLine(BillItem.PaymentMethod.CARD.toString(), BillingUtils.convert(data.getCard()), sirka_uctenka) + ao4NewLine());
            result.add(PrinterUtils.getLine(BillItem.PaymentMethod.TICKET.toString(), BillingUtils.convert(data.getTicket()), sirka_uctenka) + ao4NewLine());
        }
        if (checkedValues[8].equals("1")) {
            result.add(shortLine);
            result.add(shortLine);
            // Group section: each named group prints its name, then for each of the four rates a
            // percentage line with the amount, a base line and a VAT line. The out-of-groups entry
            // is held back and printed last.
            Set<String> keys = data.getGroups().keySet();
            CalVatStats outOfGroup = null;
            for (String groupName : keys) {
                result.add("\n");
                // The group whose name equals the out-of-groups text is only remembered here, so
                // it appears after all named groups.
                if (groupName.equals(App.getStr(R.string.out_of_groups))) {
                    outOfGroup = data.getGroups().get(groupName);
                    continue;
                }
                CalVatStats group = data.getGroups().get(groupName);
                result.add(PrinterUtils.getLine(groupName, "", sirka_uctenka) + ao4NewLine());

                //ovelikost sazby dan
                result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat1Name().substring(group.getVat1Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat1()), sirka_uctenka) + ao4NewLine());
                // The rate number is taken from the text after the last "(" of the rate name. For
                // example, "21.00%)" keeps "21.00", which gives the coefficient.
                String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat1Name().substring(group.getVat1Name().lastIndexOf('(') + 1));
                BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                BigDecimal vatRate = group.getVat1();
                BigDecimal vatBase = vatRate.multiply(vatkoeff);
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());

                //ovelikost sazby dan
                result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat2Name().substring(group.getVat2Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat2()), sirka_uctenka) + ao4NewLine());
                // Second rate of the group, same steps.
                numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat2Name().substring(group.getVat2Name().lastIndexOf('(') + 1));
                vatVelID = new BigDecimal(numberOnlyString);
                vatkoeff = VAT.calculateCoefficient(vatVelID);
                vatRate = group.getVat2();
                vatBase = vatRate.multiply(vatkoeff);
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());

                //ovelikost sazby dan
                result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat3Name().substring(group.getVat3Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat3()), sirka_uctenka) + ao4NewLine());
                // Third rate of the group, same steps.
                numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat3Name().substring(group.getVat3Name().lastIndexOf('(') + 1));
                vatVelID = new BigDecimal(numberOnlyString);
                vatkoeff = VAT.calculateCoefficient(vatVelID);
                vatRate = group.getVat3();
                vatBase = vatRate.multiply(vatkoeff);
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());

                //ovelikost sazby dan
                result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat4Name().substring(group.getVat4Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat4()), sirka_uctenka) + ao4NewLine());
                // Fourth rate of the group, same steps.
                numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat4Name().substring(group.getVat4Name().lastIndexOf('(') + 1));
                vatVelID = new BigDecimal(numberOnlyString);
                vatkoeff = VAT.calculateCoefficient(vatVelID);
                vatRate = group.getVat4();
                vatBase = vatRate.multiply(vatkoeff);
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
            }
            // The out-of-groups block comes after a blank line. Each of its rates is guarded
            // separately, so a bad rate name drops only that rate.
            if (outOfGroup != null) {
                result.add("\n");
                result.add(PrinterUtils.getLine(App.getStr(R.string.out_of_groups), "", sirka_uctenka) + ao4NewLine());

                try {
                    result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat1Name().substring(outOfGroup.getVat1Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroup.getVat1()), sirka_uctenka) + ao4NewLine());
                    String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat1Name().substring(outOfGroup.getVat1Name().lastIndexOf('(') + 1));
                    BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                    BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                    BigDecimal vatRate = outOfGroup.getVat1();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat2Name().substring(outOfGroup.getVat2Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroup.getVat2()), sirka_uctenka) + ao4NewLine());
                    String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat2Name().substring(outOfGroup.getVat2Name().lastIndexOf('(') + 1));
                    BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                    BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                    BigDecimal vatRate = outOfGroup.getVat2();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat3Name().substring(outOfGroup.getVat3Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroup.getVat3()), sirka_uctenka) + ao4NewLine());
                    String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat3Name().substring(outOfGroup.getVat3Name().lastIndexOf('(') + 1));
                    BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                    BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                    BigDecimal vatRate = outOfGroup.getVat3();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat4Name().substring(outOfGroup.getVat4Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroup.getVat4()), sirka_uctenka) + ao4NewLine());
                    String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat4Name().substring(outOfGroup.getVat4Name().lastIndexOf('(') + 1));
                    BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                    BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                    BigDecimal vatRate = outOfGroup.getVat4();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
            }
        }
        // Two dividers end the main body before the shift times.
        result.add(shortLine);
        result.add(shortLine);

        // The start time needs entry 9. A missing work shift skips the line.
        if (checkedValues[9].equals("1")) {
            try {
                result.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(data.getWorkShift().getStart()), sirka_uctenka) + ao4NewLine());
            } catch (Exception e) {
            }
        }
        try {
            // The end time needs entry 10 and a shift end different from DEFAULT_END_TIME. Both
            // checks sit in one try.
            if (!data.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                if (checkedValues[10].equals("1")) {
                    result.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(data.getWorkShift().getEnd()), sirka_uctenka) + ao4NewLine());
                }
            }
        } catch (Exception e) {
        }

        // The result is converted by diacriticless before it is returned.
        return diacriticless(result);
    }

    /**
     * Prints last bill whatever it is.
     */
    public static void printLastBill() {
        // Reprints the saved lines unchanged. They were already converted when they were saved,
        // and nothing is sent when either the printer or the saved lines are missing.
        billActive = true;
        PrinterService lastBill;
        lastBill = PrinterFactory.forBills();

        List<String> lines = PrefUtils.getLastBill();
        if (lastBill != null && lines != null) {
            lastBill.print((Activity) getBillContext(), lines);
        }
    }

    /*
    Prints a next-course slip for the given bill on the order printer.
     */
    public static void margin(int billId) {
        // Prints a next-course slip for a bill on the order printer: date, bill name, committed-by
        // user, and the next-course text between two dividers.
        billActive = false;
        Bill bill = AppCache.BillHandler.getBill(billId);
        List<String> list = new ArrayList<>();

        // Order width setting, where 1 means it is resolved from the order printer type.
        int width;
        if (PrefUtils.getSirkaOrder() != 1) {
            width = PrefUtils.getSirkaOrder();
        } else {
            width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
        }

        list.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), width));
        list.add(PrinterUtils.getLine(App.getStr(R.string.print_bill), bill.getName(), width) + ao4NewLine());
        try {
            // Without a logged user, the committed-by line is left out.
            list.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by), PrefUtils.getLoggedUser().getName(), width) + ao4NewLine());
        } catch (Exception e) {
        }

        StringBuilder razitko = new StringBuilder();
        for (int i = 0; i < width; i++) {
            razitko.append("-");
        }
        list.add(razitko.toString() + ao4NewLine());
        list.add(App.getStr(R.string.next_course));
        list.add(razitko.toString() + ao4NewLine());

        // Padding uses the order padding setting with the N-1 rule.
        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                list.add("\n");
            }
        } catch (Exception e) {
        }

        // The print type is set to ORDERS before the order printer service is obtained.
        PrefUtils.setPrintType(TypePrint.ORDERS);

        PrinterService kitchen = PrinterFactory.forOrders();
        if (kitchen != null) {
            kitchen.print((Activity) getBillContext(), diacriticless(list));
        }
    }

    public static String diacriticless(String text) {
        // With the diacritic setting off, the text goes through removeAccentsOld, then NFD
        // decomposition, and combining marks are removed; for example "č" becomes "c". With it on,
        // only the euro sign is replaced with "E".
        boolean diacritic = PrefUtils.isDiacritic();
        if (!diacritic) {
            return Normalizer
                    .normalize(PrinterUtils.removeAccentsOld(text), Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        } else {
            return text.replace("€", "E");
        }
    }

    public static List<String> diacriticless(List<String> text) {
        // Converts each line into a new list and leaves the input list unchanged.
        List<String> result = new ArrayList<>();
        for (String line : text) {
            result.add(diacriticless(line));
        }
        return result;
    }


    /**
     * Prints a pre-bill on a background thread, choosing the layout by printer type
     *
     * @param bill     Object with data about document
     * @param items    List of items that need to be printed
     * @param paidSum  Sum that was actually paid
     */
    public static void printPredtisk(final Bill bill, final List<BillItem> items, final BigDecimal paidSum) {
        // Builds a pre-bill with the prePrint label at the top and the bottom. There is no EET
        // request, no stored record and no change to the bill number, which shows the current
        // counter value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared state is reset as in printBill, so a pre-bill started while a bill
                // waits for EET replaces that bill's lines.
                sBill = bill;
                stLeastOneEet = false;
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                billActive = true;

                boolean mpop = false;
                // mPOP detection for USB printers. Exceptions are ignored and leave the flag
                // false.
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        mpop = USBPrinterService.isMpop();
                    } catch (Exception e) {
                    }
                }

                // && binds tighter than ||, so this matches Bluetooth printers named with "STAR",
                // or any mPOP printer, as in printBill.
                if (PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR") || mpop) {
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    String line = PrinterUtils.getDivider(billWidth);
                    StringBuilder items_str = new StringBuilder();

                    // The logo is loaded from its path once, turned into a String with the
                    // configured charset, and cached in ImagePrinter.ACTUAL_CACHED_LOGO. Later
                    // bills reuse that cache. In this layout it is placed at the top of toPrint.
                    if (PrefUtils.printLogo()) {
                        if (PrefUtils.getLogoPath() != null) {
                            if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } else {
                                if (PrefUtils.getLogoPath() != null) {
                                    ImagePrinter imagePrinter = new ImagePrinter();
                                    try {
                                        ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                        toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                    } catch (Exception e) {
                                        App.log(e);
                                    }
                                }
                            }
                        }
                    }

                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(line);

                    // Address, phone and note need an active customer selection with a valid
                    // position. These checks are not wrapped in a try here.
                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                    }

                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    }

                    if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    }

                    toPrint.add(line);
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));
                    // The current bill number is shown, but the counter is not raised, so the
                    // final bill keeps this number.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                    User user = PrefUtils.getLoggedUser();
                    String dic = PrefUtils.getDIC();
                    String dicPov = PrefUtils.getDIC();
                    if (user != null) {
                        if (user.isProved()) {
                            dic = user.getDic();
                            dicPov = user.getDicPov();
                        }
                    }


                    // The bill name, the tax ids (the second only when it differs), date, server
                    // and optional motto follow, as on the final receipt.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), bill.getName(), billWidth));
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                        if (!dic.equals(dicPov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicPov, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), user == null ? "" : user.getName(), billWidth));

                    if (PrefUtils.isPrintMoto()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                    }

                    toPrint.add(line);

                    // Name and VAT lookups are not guarded in this layout.
                    for (BillItem item : items) {
                        String nameOnBill = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID()).getNameOnBill();
                        // items with zero amount are not printed
                        if (item.getAmount().compareTo(BigDecimal.ZERO) == 0) continue;

                        // The VAT label printed after the price is the tax id from getIdTax. The
                        // generic layout prints the VAT entity id.
                        VAT vat = AppStorage.VATHandler.getVAT(item.getPriceListItem().getVatID());
                        if (vat != null) {
                            toPrint.add(PrinterUtils.getLine(nameOnBill, " " + (item.ismHalfPriceNew() ? "0.5 x " + item.getmHalfPriceNew() : ""), billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getIdTax(), billWidth));
                        } else {
                            toPrint.add(PrinterUtils.getLine(nameOnBill, " " + (item.ismHalfPriceNew() ? "0.5 x " + item.getmHalfPriceNew() : ""), billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item), billWidth));
                        }
                    }


                    toPrint.add(line);


                    items_str.setLength(0);
                    // The total text is stored in the shared totalString, as printBill does.
                    totalString = BillingUtils.convert(paidSum);

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(items.get(0)), billWidth));
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));

                    BigDecimal CurrValue = BigDecimal.ZERO;

                    // The undiscounted value adds up every item, including the zero-amount items
                    // skipped in the printed list.
                    for (BillItem item : items) {
                        if (item.getPriceListItem().isPriceOnDemand()) {
                            CurrValue = CurrValue.add(item.getPriceOnDemand());
                        } else {
                            CurrValue = CurrValue.add(item.getAmount().multiply(item.getPriceListItem().getPrice()));
                        }
                    }


                    // A discount line is printed whenever the undiscounted value and the paid sum
                    // are not equal by BigDecimal.equals, and help-currency mode is off.
                    if (!PexesoActivity.isHelpCurrency() && !CurrValue.equals(paidSum)) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(CurrValue.subtract(paidSum)), billWidth));
                    }

                    // The VAT recap groups items by the VAT id of their price list entry. The
                    // generic layout below groups them by rate value.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal total_vat = BigDecimal.ZERO;
                            BigDecimal total_ex_vat = BigDecimal.ZERO;
                            for (BillItem item : items) {
                                if (item.getPriceListItem().getVatID() == vat.getId()) {
                                    BigDecimal coefficient = VAT.calculateCoefficient(item.getCurrentVAT());
                                    BigDecimal sum = BillingUtils.getSumOfItem(item);
                                    total_vat = total_vat.add(sum.multiply(coefficient));
                                    total_ex_vat = total_ex_vat.add(sum);
                                }
                            }

                            if (!BigDecimal.ZERO.equals(total_ex_vat)) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getIdTax(), BillingUtils.convert(total_vat), billWidth));
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(total_ex_vat.subtract(total_vat)), billWidth));
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer));
                    }

                    toPrint.add(PrefUtils.getBillFooter());
                    // With a logo, the gap after the footer is two lines instead of one.
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    try {
                        // Padding uses the bill padding setting with the N-1 rule.
                        for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {
                        // invalid padding setting, no extra lines
                    }

                    PrinterService service = PrinterFactory.forBills();
                    if (service != null) {
                        if (logo != null) {
                            service.print((Activity) getBillContext(), logo);
                        }
                        // Lines over 500 characters are kept unchanged and the rest are converted.
                        // The list is saved as the last bill, written to the log file and printed.
                        List<String> list = new ArrayList<>();
                        for (String s : toPrint) {
                            // long entries are raw image data and are sent unchanged
                            if (s.length() > 500) {
                                list.add(s);
                            } else {
                                list.add(diacriticless(s));
                            }
                        }
                        PrefUtils.saveLastBill(list);
                        App.logToFile(list.toString());
                        service.print((Activity) getBillContext(), list);
                    }
                } else {
                    // Generic layout: same width rule, with the ESC alignment commands.
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    String line = PrinterUtils.getDivider(billWidth);
                    StringBuilder items_str = new StringBuilder();
                    toPrint.add("\u001ba1");


                    // Non-Bluetooth printers get the logo inline in toPrint. On Bluetooth it goes
                    // into logo, which is printed as a separate job before the pre-bill.
                    if (PrefUtils.getPrinterTypeBills() != PrinterType.BLUETOOTH) {

                        if (PrefUtils.printLogo()) {
                            if (PrefUtils.getLogoPath() != null) {
                                if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                    toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                } else {
                                    if (PrefUtils.getLogoPath() != null) {
                                        ImagePrinter imagePrinter = new ImagePrinter();
                                        try {
                                            ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                        } catch (Exception e) {
                                            // logo is optional
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        if (PrefUtils.printLogo()) {
                            if (PrefUtils.getLogoPath() != null) {
                                if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                    logo = new ArrayList<>();
                                    logo.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                } else {
                                    if (PrefUtils.getLogoPath() != null) {
                                        ImagePrinter imagePrinter = new ImagePrinter();
                                        try {
                                            ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                            logo = new ArrayList<>();
                                            logo.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                        } catch (Exception e) {
                                            // logo is optional
                                        }
                                    }
                                }
                            }
                        }
                    }

                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(line);
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                        // customer data is optional
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                        // customer data is optional
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                        // customer data is optional
                    }
                    toPrint.add(line + ao4NewLine());
                    toPrint.add("\u001ba0");
                    // The number is shown as in the STAR layout and the counter is not raised.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                    User user = PrefUtils.getLoggedUser();
                    String dic = PrefUtils.getDIC();
                    String dicPov = PrefUtils.getDIC();
                    if (user != null) {
                        if (user.isProved()) {
                            dic = user.getDic();
                            dicPov = user.getDicPov();
                        }
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), bill.getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                        if (!dic.equals(dicPov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicPov, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), user == null ? "" : user.getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isPrintMoto()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(line + ao4NewLine());

                    BigDecimal CurrValue = BigDecimal.ZERO;

                    // Items use the same skip rule as printBill: zero amounts are printed only
                    // when half-priced.
                    for (BillItem item : items) {

                        String nameOnBill = "item";
                        try {
                            nameOnBill = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID()).getNameOnBill();
                        } catch (Exception e) {
                            // keep the default name
                        }
                        // items with zero amount are not printed unless half priced
                        if (item.getAmount().compareTo(BigDecimal.ZERO) == 0 && !item.ismHalfPriceNew())
                            continue;
                        try {
                            if (item.getPriceListItem().isPriceOnDemand()) {
                                CurrValue = CurrValue.add(item.getPriceOnDemand());
                            } else {
                                CurrValue = CurrValue.add(item.getAmount().multiply(item.getPriceListItem().getPrice()));
                            }
                        } catch (Exception e) {
                            // item without price list entry
                        }
                        // When the price list item cannot be read, VAT id 0 is used for the
                        // lookup.
                        int id = 0;
                        try {
                            id = item.getPriceListItem().getVatID();
                        } catch (Exception e) {
                            id = 0;
                        }
                        VAT vat = AppStorage.VATHandler.getVAT(id);
                        if (vat != null) {
                            toPrint.add(PrinterUtils.getLine(nameOnBill + " " + (item.ismHalfPriceNew() ? "0.5 x " + item.getmHalfPriceNew() : ""), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                        } else {
                            toPrint.add(PrinterUtils.getLine(nameOnBill + " " + (item.ismHalfPriceNew() ? "0.5 x " + item.getmHalfPriceNew() : ""), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item), billWidth) + ao4NewLine());
                        }
                    }


                    toPrint.add(line + ao4NewLine());

                    items_str.setLength(0);
                    totalString = BillingUtils.convert(paidSum);
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(items.get(0)), billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());

                    if (!PexesoActivity.isHelpCurrency()) {
                        // The discount line is printed only when the undiscounted value exceeds
                        // the paid sum, and help-currency mode is off.
                        if (CurrValue.compareTo(paidSum) > 0) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(CurrValue.subtract(paidSum)), billWidth) + ao4NewLine());
                        }
                    }

                    // The VAT recap matches items by current VAT rate value, as printBill does.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal total_vat = BigDecimal.ZERO;
                            BigDecimal total_ex_vat = BigDecimal.ZERO;
                            for (BillItem item : items) {
                                if (item.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                    BigDecimal coefficient = VAT.calculateCoefficient(item.getCurrentVAT());
                                    BigDecimal sum = BillingUtils.getSumOfItem(item);
                                    total_vat = total_vat.add(sum.multiply(coefficient));
                                    total_ex_vat = total_ex_vat.add(sum);
                                }
                            }

                            if (BigDecimal.ZERO.compareTo(total_ex_vat) != 0) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(), BillingUtils.convert(total_vat), billWidth) + ao4NewLine());
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(total_ex_vat.subtract(total_vat)), billWidth) + ao4NewLine());
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }

                    // Center alignment is turned back on for the footer and the closing pre-print
                    // label.
                    toPrint.add("\u001ba1");
                    if (!PrefUtils.getBillFooter().equals("")) {
                        toPrint.add(PrefUtils.getBillFooter());
                        toPrint.add("\n");
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    try {
                        for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {
                        // invalid padding setting, no extra lines
                    }

                    // This layout prints the converted lines without saving them as the last bill.
                    PrinterService service = PrinterFactory.forBills();
                    if (service != null) {
                        if (logo != null) {
                            service.print((Activity) getBillContext(), logo);
                        }
                        List<String> list = new ArrayList<>();
                        for (String s : toPrint) {
                            // long entries are raw image data and are sent unchanged
                            if (s.length() > 500) {
                                list.add(s);
                            } else {
                                list.add(diacriticless(s));
                            }
                        }
                        service.print((Activity) getBillContext(), list);
                    }
                }
            }
        }).start();
    }


    // Suffix appended to printed lines; currently adds nothing.
    private static String ao4NewLine() {
        return "";
    }

    /**
     * Builds and prints a calculator pre-bill on a new thread. Items are printed by VAT name and
     * expression text, amounts use the bill's currency, and fixed feed lines replace the padding
     * setting. The number counter is not raised.
     */
    public static void printCalculationPredTisk(final CalculatorBill biill, final List<CalculatorBillItems> billItems, final BigDecimal sum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                toPrint = new ArrayList<>();
                eet = new EET();

                logo = null;
                toPrint = new ArrayList<>();
                billActive = true;
                // mPOP detection for USB printers. Any exception counts as not mPOP.
                boolean isMPOP = false;
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        isMPOP = USBPrinterService.isMpop();
                    } catch (Exception e) {
                        isMPOP = false;
                    }
                }
                // Bluetooth STAR printers and mPOP use their own layout
                if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || isMPOP) {
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    String divider = PrinterUtils.getDivider(billWidth);
                    StringBuilder str = new StringBuilder();
                    // Logo caching works as in printPredtisk: the cached logo is reused, or
                    // prepared from its path with the configured charset and cached. It is placed
                    // inline at the top.
                    if (PrefUtils.printLogo() && PrefUtils.getLogoPath() != null) {
                        if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                        } else if (PrefUtils.getLogoPath() != null) {
                            ImagePrinter imagePrinter = new ImagePrinter();
                            try {
                                ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }

                    }
                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    // Customer address, phone and note need an active selection with a valid
                    // position.
                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());

                    toPrint.add(divider);

                    // The current bill number is shown and the counter is not raised.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), PrefUtils.getNumberLine() + "", billWidth));
                    User logged = PrefUtils.getLoggedUser();
                    String DIC = PrefUtils.getDIC();
                    String DIC_pov = PrefUtils.getDIC();
                    if (logged != null && logged.isProved()) {
                        DIC = logged.getDic();
                        DIC_pov = logged.getDicPov();
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", DIC, billWidth) + ao4NewLine());
                        if (!DIC.equals(DIC_pov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", DIC_pov, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), logged == null ? "" : logged.getName(), billWidth));

                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                    }
                    toPrint.add(divider);
                    // Each item prints two lines: VAT name (or "item") with the expression text,
                    // then the total with the tax id. The currency argument is the bill's
                    // other-currency type when set, otherwise 0.
                    for (CalculatorBillItems item : billItems) {
                        VAT vat = AppStorage.VATHandler.getVAT(item.getIdVat());
                        if (vat != null) {
                            toPrint.add(PrinterUtils.getLine(vat.getName() + " " + BillingUtils.convertWithoutRoundingBase1(item.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0) + " " + vat.getIdTax(), billWidth));
                        } else {
                            toPrint.add(PrinterUtils.getLine("item " + BillingUtils.convertWithoutRoundingBase1(item.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth));

                        }
                    }
                    toPrint.add(divider);
                    str.setLength(0);
                    // The total is formatted in the same currency as the items.
                    String total = BillingUtils.convert(sum, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), total, billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod()), billWidth));
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));
                    // Per-rate recap by VAT id: VAT is each item total times the rate's
                    // coefficient, and the base is the rest. Rates with a base equal to zero by
                    // BigDecimal.equals are skipped.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal vatPrice = BigDecimal.ZERO;
                            BigDecimal basePrice = BigDecimal.ZERO;
                            for (CalculatorBillItems item : billItems) {
                                if (item.getIdVat() == vat.getId()) {
                                    BigDecimal coefficient = vat.getCoefficient();
                                    BigDecimal price = item.getTotal();
                                    vatPrice = vatPrice.add(price.multiply(coefficient));
                                    basePrice = basePrice.add(price);
                                }
                            }
                            if (!BigDecimal.ZERO.equals(basePrice)) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getIdTax(), BillingUtils.convert(vatPrice, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth));
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(basePrice.subtract(vatPrice), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth));
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer));
                    }
                    toPrint.add(PrefUtils.getBillFooter());
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }

                    // The pre-print label closes the slip, followed by a two-line feed.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add("\n\n");
                    // USB printers and 48-column widths get four more feed lines.
                    if (PrefUtils.getPrinterTypeBills() == PrinterType.USB || billWidth == 48) {
                        toPrint.add("\n\n\n\n");
                    }
                    PrinterService printer = PrinterFactory.forBills();
                    if (printer != null) {
                        List<String> newPrint = new ArrayList<>();
                        // Entries over 500 characters go through unchanged. The rest are converted
                        // before printing.
                        for (String t : toPrint) {
                            // long entries are raw image data and must not be altered
                            if (t.length() > 500) {
                                newPrint.add(t);
                            } else {
                                newPrint.add(diacriticless(t));
                            }
                        }
                        printer.print((Activity) Printer.getBillContext(), newPrint);
                    }

                } else {
                    // A local width is declared here, so the static billWidth keeps its previous
                    // value in this layout.
                    int billWidth = PrefUtils.getBillWidth() != 1 ? PrefUtils.getBillWidth() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    final String divider = PrinterUtils.getDivider(billWidth);
                    final StringBuilder str = new StringBuilder();

                    // Same logo handling as the STAR layout, placed inline at the top.
                    if (PrefUtils.printLogo() && PrefUtils.getLogoPath() != null) {
                        if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                        } else if (PrefUtils.getLogoPath() != null) {
                            ImagePrinter imagePrinter = new ImagePrinter();
                            try {
                                ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }

                    }

                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    toPrint.add(divider + ao4NewLine());

                    User logged = PrefUtils.getLoggedUser();
                    String DIC = PrefUtils.getDIC();
                    String DIC_pov = PrefUtils.getDIC();
                    if (logged != null && logged.isProved()) {
                        DIC = logged.getDic();
                        DIC_pov = logged.getDicPov();

                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", DIC, billWidth) + ao4NewLine());
                        if (!DIC.equals(DIC_pov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", DIC_pov, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), PrefUtils.getNumberLine() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), logged == null ? "" : logged.getName(), billWidth) + ao4NewLine());

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));

                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat2), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(divider + ao4NewLine());
                    // Here the expression text is formatted without the currency argument. Totals
                    // still use the bill's currency.
                    for (CalculatorBillItems item : billItems) {
                        int vatID = 0;
                        try {
                            vatID = item.getIdVat();
                        } catch (Exception e) {
                        }
                        VAT vat = AppStorage.VATHandler.getVAT(vatID);
                        if (vat != null) {
                            toPrint.add(PrinterUtils.getLine(vat.getName() + " " + BillingUtils.convertWithoutRoundingBase1(item.getItem()), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());

                        } else {
                            toPrint.add(PrinterUtils.getLine("item " + BillingUtils.convertWithoutRoundingBase1(item.getItem()), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                        }
                    }

                    toPrint.add(divider + ao4NewLine());
                    str.setLength(0);
                    // The total is also stored in the shared totalString in this layout.
                    totalString = BillingUtils.convert(sum, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod()), billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());
                    // Recap lines here are formatted without rounding, in the bill's currency.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal vatPrice = BigDecimal.ZERO;
                            BigDecimal basePrice = BigDecimal.ZERO;
                            for (CalculatorBillItems item : billItems) {
                                if (item.getIdVat() == vat.getId()) {
                                    BigDecimal coefficient = vat.getCoefficient();
                                    BigDecimal price = item.getTotal();
                                    vatPrice = vatPrice.add(price.multiply(coefficient));
                                    basePrice = basePrice.add(price);
                                }
                            }
                            if (!BigDecimal.ZERO.equals(basePrice)) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convertWithoutRoundingBase(vatPrice, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convertWithoutRoundingBase(basePrice.subtract(vatPrice), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }
                    toPrint.add(PrefUtils.getBillFooter());
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add("\n\n");
                    // The same extra feed rule applies: four more lines for USB printers or width
                    // 48.
                    if (PrefUtils.getPrinterTypeBills() == PrinterType.USB || billWidth == 48) {
                        toPrint.add("\n\n\n\n");
                    }

                    PrinterService printer = PrinterFactory.forBills();
                    if (printer != null) {
                        List<String> newPrint = new ArrayList<>();
                        for (String t : toPrint) {
                            if (t.length() > 500) {
                                newPrint.add(t);
                            } else {
                                newPrint.add(diacriticless(t));
                            }
                        }
                        printer.print((Activity) Printer.getBillContext(), newPrint);
                    }

                }
            }
        }).start();
    }


    /**
     * Prints a paid calculator bill on the bill printer, on a background thread: header, one pair
     * of lines per item (VAT and expression, total), total, payment method, VAT recap and footer.
     * With EET the record is sent with CalculatorActivity as the listener, which ends the bill
     * through setFikCall or failEETCall; otherwise the bill is stored for a reprint, printed and
     * the calculator reset. An e-mail address sends the same lines by e-mail.
     */
    public static void printCalculatorBill(final CalculatorBill bill, final List<CalculatorBillItems> items, final String email) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                toPrint = new ArrayList<>();
                eet = new EET();
                billActive = true;
                int currency = bill.isOtherCurrency() ? bill.getOtherCurrencyType() : 0;
                // The static width is set here because setFikCall and failEETCall format their
                // closing lines with it.
                billWidth = PrefUtils.getBillWidth() != 1 ? PrefUtils.getBillWidth() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                String divider = PrinterUtils.getDivider(billWidth);

                toPrint.add(PrinterUtils.getLineCenter(PrefUtils.getBillHeader(), billWidth));
                toPrint.add(divider);
                // The bill number is printed and then the counter is raised by one.
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);
                if (PrefUtils.isEetUse()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));
                }
                User server = PrefUtils.getLoggedUser();
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), server == null ? "" : server.getName(), billWidth));
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                toPrint.add(divider);
                for (CalculatorBillItems item : items) {
                    VAT vat = AppStorage.VATHandler.getVAT(item.getIdVat());
                    // Each item prints its VAT name (or "item") with the unrounded expression
                    // text, then its total on a second line.
                    toPrint.add(PrinterUtils.getLine((vat != null ? vat.getName() : "item") + " " + BillingUtils.convertWithoutRoundingBase1(item.getItem()), "", billWidth));
                    toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), currency), billWidth));
                }
                toPrint.add(divider);
                // The total is stored in the shared totalString for the record and the EET
                // completion methods.
                totalString = BillingUtils.convert(bill.getTotalSum(), currency);
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth));
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(bill.getPaymentMethod()), billWidth));
                toPrint.add(PrinterUtils.getLine(" ", billWidth));
                if (PrefUtils.getVatPayer()) {
                    for (VAT vat : AppStorage.VATHandler.getAll()) {
                        BigDecimal vatPrice = BigDecimal.ZERO;
                        BigDecimal basePrice = BigDecimal.ZERO;
                        for (CalculatorBillItems item : items) {
                            if (item.getIdVat() == vat.getId()) {
                                vatPrice = vatPrice.add(item.getTotal().multiply(vat.getCoefficient()));
                                basePrice = basePrice.add(item.getTotal());
                            }
                        }
                        // signum is used, so a zero base of any scale skips the rate.
                        if (basePrice.signum() != 0) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()), BillingUtils.convert(vatPrice, currency), billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()), BillingUtils.convert(basePrice.subtract(vatPrice), currency), billWidth));
                        }
                    }
                } else {
                    toPrint.add(App.getStr(R.string.not_vat_payer));
                }
                toPrint.add(PrefUtils.getBillFooter());
                toPrint.add("\n");

                Eet eetCall = null;
                if (PrefUtils.isEetUse()) {
                    // The SOAP call is built from the items in the bill's currency. The BKP line
                    // follows the footer.
                    eetCall = eet.makeSoapFromListBillItemsCall(items, currency);
                    toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), billWidth));
                }
                if (email != null) {
                    // The e-mail gets a copy taken now, so PKP, FIK and padding lines added later
                    // are not in it. The send itself runs on the UI thread.
                    final List<String> lines = new ArrayList<>(toPrint);
                    ((Activity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((CalculatorActivity) CalculatorActivity.getContext()).sendEmailWithBill(email, lines);
                        }
                    });
                }
                // Online with EET: the request is started on the UI thread and this thread
                // returns. Nothing is stored or printed here, and the calculator is not reset.
                if (eetCall != null && NetworkingUtils.INSTANCE.isOnline()) {
                    final PostEET eetRequest = new PostEET(eetCall.getEnvelope());
                    ((Activity) CalculatorActivity.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CalculatorActivity.getmAPICallManager().executeTask(eetRequest, (CalculatorActivity) CalculatorActivity.getContext());
                        }
                    });
                    return;
                }
                // Offline EET adds the PKP line and the offline notice.
                if (eetCall != null) {
                    toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                }
                User u = PrefUtils.getLoggedUser();
                // The record is named after the logged user, or "Calc" when nobody is logged in.
                // It is stored before the padding is added.
                AppStorage.BillPrintedHandler.add(new BillPrinted(u != null ? u.getName() : "Calc", toPrint, totalString, false));
                try {
                    // Padding uses the bill padding setting with the N-1 rule.
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        toPrint.add("\n");
                    }
                } catch (Exception e) {
                }
                PrinterService printerService = PrinterFactory.forBills();
                if (printerService != null) {
                    // The whole list goes through diacriticless and is saved as the last bill
                    // before printing. When no printer service exists, nothing is saved or
                    // printed.
                    List<String> lines = diacriticless(toPrint);
                    PrefUtils.saveLastBill(lines);
                    printerService.print((Activity) CalculatorActivity.getContext(), lines);
                }
                // The progress indicator is dismissed and the calculator payment is finished
                // whether or not a printer was available.
                CalculatorActivity.dismistakeProgress();
                CalculatorFragment.finnishPayment();
            }
        }).start();
    }

}
